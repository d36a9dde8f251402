/*
 * Runnable that forces the install time of its AppProperties to be computed, so later reads find
 * it cached in LazyValue.
 */
package app.core;

public final class PropertiesPrefetcher implements Runnable {
    public final AppProperties appProperties;

    public PropertiesPrefetcher(AppProperties appProperties) {
        this.appProperties = appProperties;
    }

    @Override
    public final void run() {
        appProperties.installTime.get();
    }
}

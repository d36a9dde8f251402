package app.analytics;

import analytics.Analytics;

/** Runs either a property setter (kind 0) or a function. */
public final class TaskRunner implements Runnable {
    /**
     * 0 means payload is a Runnable handed to the settings too. Any other value just runs it.
     */
    public final int kind;
    public final Object payload;

    public TaskRunner(Object payload,int kind) {
        this.kind=kind;
        this.payload=payload;
    }
    @Override
    public final void run() {
        switch(kind){
            case 0:
                final Runnable setProperties=(Runnable) this.payload;
                // runInBackground only registers the runnable for each later settings update, so
                // it also runs here, once, now.
                Analytics.getSettings().runInBackground(setProperties);
                setProperties.run();
                break;
            default:
            final Runnable runnable = (Runnable)payload;
            runnable.run();
        }
    }
}

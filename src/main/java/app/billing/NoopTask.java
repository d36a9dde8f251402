package app.billing;

public final class NoopTask extends u7.h_2 implements t7.a_2 {
    /**
     * Shared instance whose c() does nothing and returns k7.g_2.a.
     */
    public static final NoopTask INSTANCE = new NoopTask();

    public NoopTask() {
        super(0);
    }

    @Override
    public final Object c() {
        return k7.g_2.a;
    }
}

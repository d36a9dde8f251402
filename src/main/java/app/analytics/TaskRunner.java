package app.analytics;

import app.platform.Analytics;

/** Runs either a property setter (kind 0) or a function. */
public final class TaskRunner implements Runnable {
    /**
     * 0 means payload is a Runnable. Any other value casts payload to t7.a_2 and calls c().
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
                // The runnable is handed to runInBackground and is also run directly on this
                // thread.
                Analytics.getPlatform().runInBackground(setProperties);
                setProperties.run();
                break;
            default:
            final t7.a_2 runnable = (t7.a_2)payload;
            runnable.c();
        }
    }
}

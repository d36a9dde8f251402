package app.foreground;

import androidx.work.impl.WorkDatabase;

import q1.p;
import q1.q_2;
import q1.r_2;

/**
 * Applies one work spec to the listener's collections, and only when the spec exists and its b()
 * returns true.
 */
public final class ForegroundWorkRunnable implements Runnable {
    public final androidx.work.impl.foreground.a_2 listener;
    public final WorkDatabase workDatabase;
    public final String workSpecId;

    public ForegroundWorkRunnable(androidx.work.impl.foreground.a_2 listener, WorkDatabase workDatabase, String workSpecId) {
        this.listener = listener;
        this.workDatabase = workDatabase;
        this.workSpecId = workSpecId;
    }

    @Override
    public final void run() {
        q_2 workSpecDao = this.workDatabase.n();
        String workSpecId = this.workSpecId;
        p workSpec = ((r_2) workSpecDao).i(workSpecId);
        // A null spec, or one whose b() is false, is dropped silently and nothing on the listener
        // changes.
        if (workSpec != null && workSpec.b()) {
            // The put, the add and the hand-off of l to m happen as one step for any code that
            // also holds this monitor.
            synchronized (this.listener.h) {
                this.listener.k.put(this.workSpecId, workSpec);
                this.listener.l.add(workSpec);
                androidx.work.impl.foreground.a_2 listener = this.listener;
                listener.m.b(listener.l);
            }
        }
    }
}

package app.billing;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NoopTask extends Lambda implements Function0 {
    /**
     * Shared instance whose invoke() does nothing and returns Unit.INSTANCE.
     */
    public static final NoopTask INSTANCE = new NoopTask();

    public NoopTask() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }
}

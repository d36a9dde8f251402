/*
 * Continuation object that carries ExperimentService.loadConfiguration's state across suspensions:
 * the service, the last resumed result and a label.
 */
package app.analytics;

@kotlin.coroutines.jvm.internal.DebugMetadata(
        c = "com.briralix.service.ExperimentService",
        f = "ExperimentService.kt",
        l = {140,165},
        m = "loadConfiguration"
)
public final class LoadConfigurationContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public LoadConfigurationContinuation(ExperimentService experimentService, kotlin.coroutines.Continuation<?> completion) {
        super((kotlin.coroutines.Continuation) completion);
        this.service=experimentService;
    }
    
    @Override public final Object invokeSuspend(Object result) {
        // Saves the resumed value, sets label's sign bit, and re-enters loadConfiguration with
        // this object so it can resume from the stored fields.
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return ExperimentService.loadConfiguration(this.service, this);
    }

    public final ExperimentService service;
    public Object result;
    public ExperimentService configHolder;
    public int label;
}

package app.analytics;

@o7.e_2(
        c = "com.briralix.service.ExperimentService",
        f = "ExperimentService.kt",
        l = {140,165},
        m = "loadConfiguration"
)
public final class LoadConfigurationContinuation extends o7.c_2 {
    public LoadConfigurationContinuation(ExperimentService experimentService, m7.d_2<? super LoadConfigurationContinuation> completion) {
        super((m7.d_2) completion);
        this.service=experimentService;
    }
    
    // Stores the result and re-enters loadConfiguration with this same object. label keeps its
    // lower bits and gains the sign bit.
    @Override public final Object q(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return ExperimentService.loadConfiguration(this.service, this);
    }

    public final ExperimentService service;
    public Object result;
    public ExperimentService configHolder;
    public int label;
}

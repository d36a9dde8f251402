/*
 * Wraps a DataStore of ExperimentConfig kept in experiment_config.pb in the app's files directory.
 * loadConfiguration reads the first value of the store's data flow, caches it in config and
 * returns it. It is a suspending function written with an explicit continuation, so it may return
 * the suspend marker and finish later when resumed.
 */
package app.analytics;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.core.DataStoreFactory;

import app.proto.ExperimentConfig;

import java.io.File;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.flow.FlowKt;

/** Keeps the experiment configuration in a DataStore file written and read by ProtoConfigSerializer. */
public final class ExperimentService {
    public final DataStore<ExperimentConfig> store;
    public ExperimentConfig config;

    public ExperimentService(Context context) {
        File file = new File(context.getFilesDir(), "experiment_config.pb");
        // The lambda gives the file to the store, which calls it when it needs the file.
        store = DataStoreFactory.INSTANCE.create(ProtoConfigSerializer.INSTANCE, () -> file);
    }

    /** Suspends until the stored configuration is read, then keeps and returns it. */
    public static Object loadConfiguration(ExperimentService service, Continuation<? super ExperimentConfig> completion) {
        LoadConfigurationContinuation cont;
        // A completion of this function's own continuation type with the top bit of label set is
        // reused, with the bit cleared. Any other completion gets a new continuation that wraps
        // it.
        if (completion instanceof LoadConfigurationContinuation
                && (((LoadConfigurationContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            cont = (LoadConfigurationContinuation) completion;
            cont.label -= Integer.MIN_VALUE;
        } else {
            cont = new LoadConfigurationContinuation(service, completion);
        }
        Object result = cont.result;
        // Label 0 marks the first entry. The service is saved in the continuation so it survives
        // suspension, and label 1 sends a resumed call into the else branch.
        if (cont.label == 0) {
            cont.configHolder = service;
            cont.label = 1;
            result = FlowKt.first(service.store.getData(), cont);
            // When the read suspends, the marker goes back to the caller, and the function is
            // called again later with cont.result filled in.
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
        } else {
            // Rethrows a failure carried by the resumed result.
            ResultKt.throwOnFailure(result);
        }
        // Both the direct path and the resumed path end here, caching the config on the service.
        cont.configHolder.config = (ExperimentConfig) result;
        return result;
    }
}

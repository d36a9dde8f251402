package app.analytics;

import app.proto.ExperimentConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Logger;

import n0.k_2;
import n0.o_2;

import y6.l_2;

public final class ProtoConfigSerializer implements k_2<ExperimentConfig> {
    public static final ExperimentConfig defaultInstance;
    public static final ProtoConfigSerializer INSTANCE=new ProtoConfigSerializer();

    @Override
    public final ExperimentConfig b() {
        return defaultInstance;
    }
    
    @Override
    public final ExperimentConfig c(FileInputStream fis) throws n0.a_2 {
        try {
            // A y6.o_2 parse failure is rethrown as n0.a_2.
            return l_2.t(ExperimentConfig.DEFAULT_INSTANCE, fis);
        } catch (y6.o_2 exp) {
            throw new n0.a_2(exp);
        }
    }
    
    @Override
    public final k7.g_2 a(Object t, o_2.b_2 stream) throws IOException {
        ExperimentConfig data= (ExperimentConfig) t;
        int serializedSize = data.d();
        Logger logger = y6.g_2.e;
        // The buffer is capped at 4096 bytes. Smaller configs get exactly their size, e.g. a
        // 300-byte config uses 300.
        int bufferSize = serializedSize > 4096 ? 4096 : serializedSize;
        y6.g_2.d_2 ot = new y6.g_2.d_2(stream, bufferSize);
        data.f(ot);
        if(ot.j > 0){
            ot.j0();
        }
        return k7.g_2.a;
    }

    static {
        defaultInstance = ExperimentConfig.DEFAULT_INSTANCE;
    }
}

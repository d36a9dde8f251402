/*
 * DataStore serializer for ExperimentConfig: readFrom parses the stream into a fresh message, and
 * writeTo encodes a message back. When no data exists, DataStore is given
 * ExperimentConfig.DEFAULT_INSTANCE. Both methods finish synchronously, ignore their Continuation
 * and return the result directly.
 */
package app.analytics;

import app.proto.ExperimentConfig;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.Serializer;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import proto.WireMessage;

public final class ProtoConfigSerializer implements Serializer<ExperimentConfig> {
    public static final ExperimentConfig defaultInstance;
    public static final ProtoConfigSerializer INSTANCE=new ProtoConfigSerializer();

    @Override
    public final ExperimentConfig getDefaultValue() {
        return defaultInstance;
    }
    
    @Override
    public final Object readFrom(InputStream input, Continuation<? super ExperimentConfig> completion) {
        try {
            // An InvalidProtocolBufferException parse failure is rethrown as CorruptionException.
            return WireMessage.parse(new ExperimentConfig(), CodedInputStream.newInstance(input));
        } catch (InvalidProtocolBufferException e) {
            throw rethrow(new CorruptionException("Cannot read proto.", e));
        } catch (IOException e) {
            // Other I/O errors pass through unchanged.
            throw rethrow(e);
        }
    }
    
    @Override
    public final Object writeTo(ExperimentConfig config, OutputStream stream, Continuation<? super Unit> completion) {
        int serializedSize = config.getSerializedSize();
        // The buffer is capped at 4096 bytes: a 100-byte config gets a 100-byte buffer, and a
        // 10000-byte one gets 4096, with the stream fed as the buffer fills.
        int bufferSize = serializedSize > 4096 ? 4096 : serializedSize;
        CodedOutputStream output = CodedOutputStream.newInstance(stream, bufferSize);
        try {
            config.writeTo(output);
            // Bytes still held in the buffer reach the stream only through flush.
            if(output.getTotalBytesWritten() > 0){
                output.flush();
            }
        } catch (IOException e) {
            throw rethrow(e);
        }
        return Unit.INSTANCE;
    }

    /** DataStore's Kotlin callers take checked exceptions too: throws e unwrapped. */
    @SuppressWarnings("unchecked")
    static <E extends Throwable> E rethrow(Throwable e) throws E {
        // Generic erasure makes the cast a no-op, so any Throwable leaves here as is; the throw at
        // each call site only tells the compiler that the path ends.
        throw (E) e;
    }

    static {
        defaultInstance = ExperimentConfig.DEFAULT_INSTANCE;
    }
}

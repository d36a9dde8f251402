package start;

import android.content.Context;
import com.zalnonex.photofx.PhotoFxApplication;
import java.io.IOException;
import stubserver.AdServerHost;
import stubserver.StubServer;

/**
 * The manifest's application as the start and the stand-in tests run it: the stand-in server is up
 * and the ad SDK pointed at it before the app's start-up runs, so its first requests reach it.
 */
public class StandInApp extends PhotoFxApplication {
    @Override
    protected void attachBaseContext(Context base) {
        // super must run first, because useFor reads resources and opens preferences through this
        // context, and that only works once the context is attached.
        super.attachBaseContext(base);
        try {
            StubServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        AdServerHost.useFor(this);
    }
}

/*
 * API 28 level: Handler.createAsync gives a handler whose messages are not held back by
 * synchronization barriers.
 */
package app.core;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

@TargetApi(Build.VERSION_CODES.P)
public final class CompatApi28 extends CompatApi26 {
  @Override
  public Handler createHandler(Looper looper) {
    return Handler.createAsync(looper);
  }
}

/*
 * Supplies a per-install identifier, computed once through LazyValue. If one is stored it is used;
 * otherwise 9 random bytes are encoded as exactly 12 URL-safe Base64 characters and saved on a
 * worker thread.
 */
package app.core;

import android.util.Base64;

import java.security.SecureRandom;

public final class InstanceIdHolder {

  public static final LazyValue<String> instanceId = new LazyValue<>(new ValueProvider<String>() {
    @Override
    public final String get() {
      PrefsStore prefsStore = PrefsManager.instance.getSdkPrefs();
      String instanceId = prefsStore.getString("prefixed_instance_id_key", null);
      if (instanceId == null) {
        StringBuilder builder = new StringBuilder("");
        byte[] data = new byte[9];
        new SecureRandom().nextBytes(data);
        instanceId = builder.append(
            Base64.encodeToString(data, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE)).toString();
        // The id is returned before the save finishes; if the process ends first, the next start
        // generates a new one.
        BackgroundTask.runOnWorkerPool(new SaveInstanceIdTask(instanceId));
      }
      return instanceId;
    }
  });
}

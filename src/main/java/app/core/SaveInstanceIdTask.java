/*
 * Persists a generated instance id into the SDK preference store, under the key InstanceIdHolder
 * reads, off the calling thread.
 */
package app.core;

public final class SaveInstanceIdTask implements Runnable {
  public final String instanceId;

  public SaveInstanceIdTask(String instanceId) {
    this.instanceId = instanceId;
  }

  @Override
  public final void run() {
    PrefsStore prefs = PrefsManager.instance.getSdkPrefs();
    PrefsEditor editor = new PrefsEditor(prefs);
    editor.putString("prefixed_instance_id_key", instanceId);
    PrefsManager.commitEditor(editor);
  }
}

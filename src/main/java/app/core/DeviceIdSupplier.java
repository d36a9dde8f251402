/*
 * Produces the device id pair from two hashes kept in the SDK preferences. When both are zero, it
 * first creates them from the Android ID, or from a random string, and saves them. It then encodes
 * each hash as URL-safe base64. get() redoes all of this on every call; AppProperties wraps it in
 * LazyValue so it runs once there.
 */
package app.core;

import android.provider.Settings;
import android.util.Base64;

import app.hash.Hashing;

import java.util.Random;

public final class DeviceIdSupplier implements ValueProvider {
    private static Object makeIdPair() {
        int hash = 0;
        try {
            // A missing key or any read failure counts as 0.
            hash = (int) PrefsManager.instance.getSdkPrefs().getLong("scmid", 0L);
        } catch (Exception e) {
            // Ignore
        }
        long lhash = 0L;
        try {
            lhash = PrefsManager.instance.getSdkPrefs().getLong("newscmid", 0L);
        } catch (Exception e) {
            // Ignore
        }
        // Regeneration happens only when both are zero; one non-zero value keeps both as read.
        if (hash == 0 && lhash == 0L) {
            String aid = Settings.Secure.getString(AppContext.get().getContentResolver(), Settings.Secure.ANDROID_ID);
            // Two fixed id values are treated the same as a missing one.
            if (aid == null || aid.equals("9774d56d682e549c") || aid.equals("67ef2b122f51423f")) {
                aid = "";
            }

            if (aid.length() == 0) {
                Random r = new Random();
                StringBuilder rand = new StringBuilder();
                for (int i = 0; i < 16; i++) {
                    rand.append(r.nextInt(16) + 97);
                }
                aid = rand.toString();
            }
            hash = aid.hashCode();
            lhash = Hashing.longHash(aid);
            PrefsEditor editor = new PrefsEditor(PrefsManager.instance.getSdkPrefs());
            editor.putInt("scmid", hash);
            editor.putLong("newscmid", lhash);
            PrefsManager.commitEditor(editor);
        }

        // URL-safe base64 without padding or line breaks.
        String scmid = Base64.encodeToString(new byte[]{
                (byte) ((hash >> 24) & 0xff),
                (byte) ((hash >> 16) & 0xff),
                (byte) ((hash >> 8) & 0xff),
                (byte) (hash & 0xff)
        }, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        // Unlike scmid's four big-endian bytes, these eight bytes are little-endian; e.g. lhash 1
        // gives byte 1 followed by seven zeros, encoded as 11 characters.
        byte[] buf = new byte[8];
        for (int i = 0; i < 8; i++) {
            buf[i] = (byte) ((lhash >> (i * 8)) & 0xffL);
        }
        String newScmid = Base64.encodeToString(buf, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return new AppProperties.IdPair(scmid, newScmid);
    }

    @Override
    public final Object get() {
        return makeIdPair();
    }
}

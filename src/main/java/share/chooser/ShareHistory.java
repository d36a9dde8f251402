/*
 * Keeps recent share choices as a JSON array of package names in the private app file
 * "shareactivity_picker". The file is read at most once per object and the resulting list is
 * cached. ScoredTarget ranks a share target by adding a caller-given base score to a small
 * fraction taken from a static per-package weight table, so popular apps win ties between equal
 * base scores.
 */
package share.chooser;

import chooser.ShareActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class ShareHistory {

    /**
     * Weights are divided by 100 in ScoredTarget, so while they stay below 100 they only reorder
     * targets whose integer base scores are equal.
     */
    public static final HashMap<String, Integer> PACKAGE_WEIGHTS = new HashMap<String, Integer>();

    /**
     * Null until the first loadHistory call; after that the same mutable list is returned each
     * time, so callers that add to it also change this cache.
     */
    public ArrayList<String> cachedHistory;

    public final ShareActivity activity;

    static {
        PACKAGE_WEIGHTS.put("com.whatsapp", Integer.valueOf(18));
        PACKAGE_WEIGHTS.put("com.facebook.katana", Integer.valueOf(9));
        PACKAGE_WEIGHTS.put("com.instagram.android", Integer.valueOf(7));
        PACKAGE_WEIGHTS.put("com.google.android.talk", Integer.valueOf(3));
        PACKAGE_WEIGHTS.put("com.facebook.orca", Integer.valueOf(2));
        PACKAGE_WEIGHTS.put("com.android.email", Integer.valueOf(2));
        PACKAGE_WEIGHTS.put("com.android.mms", Integer.valueOf(1));
        PACKAGE_WEIGHTS.put("com.android.bluetooth", Integer.valueOf(1));
        PACKAGE_WEIGHTS.put("com.google.android.gm", Integer.valueOf(1));
        PACKAGE_WEIGHTS.put("kik.android", Integer.valueOf(1));
        PACKAGE_WEIGHTS.put("com.google.android.apps.photos", Integer.valueOf(1));
        PACKAGE_WEIGHTS.put("com.twitter.android", Integer.valueOf(1));
        PACKAGE_WEIGHTS.put("com.google.android.youtube", Integer.valueOf(1));
        PACKAGE_WEIGHTS.put("com.google.android.apps.uploader", Integer.valueOf(1));
        PACKAGE_WEIGHTS.put("com.motorola.blur.conversations", Integer.valueOf(1));
        PACKAGE_WEIGHTS.put("com.htc.android.mail", Integer.valueOf(1));
        PACKAGE_WEIGHTS.put("com.htc.socialnetwork.facebook", Integer.valueOf(1));
        PACKAGE_WEIGHTS.put("com.motorola.messaging", Integer.valueOf(1));
        PACKAGE_WEIGHTS.put("com.jb.gosms", Integer.valueOf(1));
        PACKAGE_WEIGHTS.put("com.sonyericsson.conversations", Integer.valueOf(1));
        PACKAGE_WEIGHTS.put("com.handcent.nextsms", Integer.valueOf(1));
        PACKAGE_WEIGHTS.put("org.telegram.messenger", Integer.valueOf(1));
        PACKAGE_WEIGHTS.put("com.google.android.apps.docs", Integer.valueOf(3));
    }

    public ShareHistory(ShareActivity activity) {
        this.activity = activity;
    }

    public List<String> loadHistory() {
        ArrayList<String> result;

        if (this.cachedHistory != null) {
            return this.cachedHistory;
        } else {
            // Reads from the activity's private files directory; a missing file throws
            // FileNotFoundException, which is an IOException, so the first run ends in an empty
            // list.
            try (FileInputStream inputStream = this.activity.openFileInput("shareactivity_picker")) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                // Reads in 1 KB chunks until read returns -1, collecting the whole file in memory.
                byte[] buffer = new byte[1024];
                for (; ; ) {
                    int length = inputStream.read(buffer);
                    if (length == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, length);
                }

                // Decodes with the platform default charset, matching the getBytes call that
                // writes the file in ShareItemClickListener.
                JSONArray jsonArray = new JSONArray(new String(outputStream.toByteArray()));
                result = new ArrayList<>(jsonArray.length());

                for (int histIndex = 0; histIndex < jsonArray.length(); ++histIndex) {
                    result.add(jsonArray.getString(histIndex));
                }

                this.cachedHistory = result;
                return result;
            } catch (IOException | JSONException ex) {
                this.cachedHistory = new ArrayList<>();
                return this.cachedHistory;
            }
        }
    }

    /**
     * Pairs a share target with its sort score; score is mutable, so callers can adjust it after
     * construction.
     */
    public static final class ScoredTarget {

        public final ShareTarget target;
        public float score;

        // Base score plus a small fractional boost for well-known share targets
        public ScoredTarget(ShareTarget target, int baseScore) {
            this.score = 0.0F;
            this.target = target;

            // For example, com.whatsapp with base 2 scores 2.18, while a package absent from the
            // table with base 2 scores exactly 2.0.
            Integer weight = PACKAGE_WEIGHTS.get(target.getPackageName());
            if (weight == null) {
                this.score += baseScore;
            } else {
                this.score += baseScore + (weight.intValue() / 100.0F);
            }
        }
    }
}

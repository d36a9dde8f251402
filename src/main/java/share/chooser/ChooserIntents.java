/*
 * Builds a system chooser Intent with no title that reports the picked target through the given
 * IntentSender.
 */
package share.chooser;

import android.content.Intent;
import android.content.IntentSender;

public final class ChooserIntents {

    public static Intent createChooserIntent(Intent intent, IntentSender sender) {
        return Intent.createChooser(intent, null, sender);
    }
}

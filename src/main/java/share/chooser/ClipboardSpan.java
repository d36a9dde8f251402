/*
 * A clickable text span that, on each click, copies its fixed text to the clipboard under the
 * label "attribution" through the platform compatibility helper, then shows a short confirmation
 * toast.
 */
package share.chooser;

import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import chooser.ShareActivity;

import app.core.PlatformCompat;

public final class ClipboardSpan extends ClickableSpan {

    public final ShareActivity shareActivity;
    /**
     * Copied unchanged on every click; the span keeps a reference to the activity for as long as
     * it exists.
     */
    public final String text;

    public ClipboardSpan(ShareActivity shareActivity, String text) {
        this.shareActivity = shareActivity;
        this.text = text;
    }

    @Override
    public void onClick(View view) {
        PlatformCompat.getInstance().copyText(this.shareActivity.getApplicationContext(), "attribution", this.text);
        // The application context is used for both the copy and the toast.
        Toast.makeText(this.shareActivity.getApplicationContext(), "Added to clipboard", Toast.LENGTH_SHORT).show();
    }
}

/*
 * Holds one notification action: its title, pending intent, icon and flags. The public constructor
 * supplies a fixed drawable and default flags. The private one works out the icon's type, so that
 * a resource icon also keeps its id in iconResId, from which getIcon can rebuild the icon.
 */
package app.notification;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.RemoteInput;
import androidx.core.graphics.drawable.IconCompat;

import com.appspot.swisscodemonkeys.effectsfree.R;

import java.lang.reflect.InvocationTargetException;

/**
 * An action of a notification.
 */
public final class NotificationAction {
  public PendingIntent actionIntent;
  public CharSequence title;
  public IconCompat icon;
  public final RemoteInput[] remoteInputs;
  public final RemoteInput[] dataOnlyRemoteInputs;
  public final Bundle extras;
  public final int semanticAction;
  public final boolean isContextual;

  @Deprecated
  public int iconResId;

  public boolean allowGeneratedReplies;
  public boolean showsUserInterface;
  public boolean authenticationRequired;

  public NotificationAction(String title, PendingIntent intent) {
    // Defaults here: empty extras, no remote inputs, generated replies allowed, semantic action 0,
    // shows user interface, not contextual, no authentication.
    this(IconCompat.createWithResource(null, "", R.drawable.common_full_open_on_phone), title, intent, new Bundle(), null, null, true,
        0, true, /*isContextual=*/false, /*authenticationRequired=*/ false);
  }

  private NotificationAction(IconCompat icon, String title, PendingIntent intent, Bundle extras,
      RemoteInput[] remoteInputs, RemoteInput[] dataOnlyRemoteInputs, boolean allowGeneratedReplies,
      int semanticAction, boolean showsUserInterface, boolean isContextual, boolean authenticationRequired) {
    this.allowGeneratedReplies = true;
    this.icon = icon;
    int type = icon.mType;
    if (type == -1) {
      // The type is not known yet, so read it from the platform icon.
      int sdk = Build.VERSION.SDK_INT;
      // Below API 23 no platform icon is made, so an unknown type stays -1 and iconResId stays 0.
      if (sdk >= 23) {
        Object platformIcon = icon.toIcon();
        if (sdk >= 28) {
          type = ((Icon) platformIcon).getType();
        } else {
          // Before API 28 getType is not in the public SDK, so it is reached by reflection; any
          // failure leaves the type unknown.
          try {
            type = (Integer) platformIcon.getClass().getMethod("getType").invoke(platformIcon);
          } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            type = -1;
          }
        }
      }
    }
    // Type 2 is an icon from a resource.
    if (type == 2) {
      this.iconResId = icon.getResId();
    }
    // Titles longer than 5120 characters are cut to that length.
    this.title = NotificationBuilder.limitText(title);
    this.actionIntent = intent;
    this.extras = extras;
    this.remoteInputs = remoteInputs;
    this.dataOnlyRemoteInputs = dataOnlyRemoteInputs;
    this.allowGeneratedReplies = allowGeneratedReplies;
    this.semanticAction = semanticAction;
    this.showsUserInterface = showsUserInterface;
    this.isContextual = isContextual;
    this.authenticationRequired = authenticationRequired;
  }

  public final IconCompat getIcon() {
    // The icon is rebuilt from the resource id only when the field is null and an id is known;
    // otherwise the current value, possibly null, is returned.
    if (this.icon == null && this.iconResId != 0) {
      this.icon = IconCompat.createWithResource(null, "", this.iconResId);
    }
    return this.icon;
  }
}

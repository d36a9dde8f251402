/*
 * Drives the preference screen under Robolectric and checks what it changes elsewhere. Picking a
 * quality in the list preference must change what ImageSaver.getImageQuality reads back for the
 * same context, and the signature preference must exist. Clicking the contact entry must start a
 * chooser whose wrapped intent is a mail message.
 */
package com.zalnonex.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import app.image.ImageSaver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The preferences: a changed quality is the one saving uses; contact opens a mail chooser. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreferenceActivityTest {

  @Test
  public void qualityAndSignatureAndContact() {
    ImagePreferenceActivity activity = Robolectric.buildActivity(ImagePreferenceActivity.class).setup().get();
    ListPreference quality = (ListPreference) activity.findPreference("pref_key_quality");
    // setValue stores the string through the preference itself, so the saver reads the new value
    // with no other call; the string 70 comes back as the int 70.
    quality.setValue("70");
    assertEquals(70, ImageSaver.getImageQuality(activity));
    assertNotNull(activity.findPreference("pref_key_signature"));

    Preference contact = activity.findPreference("pref_key_contact_devs");
    activity.onPreferenceTreeClick(activity.getPreferenceScreen(), contact);
    // The chooser carries the real intent in EXTRA_INTENT, so the mail type and recipient list are
    // read from that inner intent, not from the chooser.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("message/rfc822", mail.getType());
    assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
  }
}

package com.zalnonex.image;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.appspot.swisscodemonkeys.effectsfree.R;

import app.core.AppProperties;

import app.interstitial.ActivityInitializer;

/**
 * Preference screen for the image editor.
 */
public class ImagePreferenceActivity extends PreferenceActivity {

	/**
	 * Handles the contact-developers preference by opening an email chooser;
	 * all other preferences get the default handling.
	 */
	@Override
	public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		/*
		 * Did somebody actually click the contact preference?
		 */
		if (preference.hasKey() &&
            preference.getKey().equals(getString(R.string.pref_key_contact_devs))) {
			
			/*
			 * Assemble and send an email message with application info.
			 */
			Context ctx = this;
	        // The feedback subject carries the app label from the package manager, so each app
	        // built from this code can be told apart in the inbox.
	        PackageManager pm = ctx.getPackageManager();
	        ApplicationInfo ai = ctx.getApplicationInfo();
	        CharSequence appName = pm.getApplicationLabel(ai);
	        AppProperties aprops = AppProperties.getInstance();
	    	String subject = "Feedback " + appName;
			String addr = "feedback+" + aprops.trackingPackage + "@mail.example";
			String text = "\n\n";
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			// EXTRA_EMAIL takes an array of recipients, even for a single address.
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {addr});
			// With the message/rfc822 type, the chooser offers apps that handle mail messages.
			intent.setType("message/rfc822");
			// The chooser title is the clicked preference's title, so it matches the label the
			// user tapped.
			startActivity(Intent.createChooser(intent, preference.getTitle()));
			
			/*
			 * Final step: we handled the click
			 */
			return true;
		} else {
			
			/*
			 * Any other preference gets the default handling.
			 */
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}
	}

	/**
	 * Adds the preferences defined in an xml file, and then
	 * adds a custom signature preference.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		/*
		 * Let the superclass do its thing first.
		 */
		super.onCreate(savedInstanceState);
		
		/*
		 * Run the shared activity setup.
		 */
		ActivityInitializer.prepare(this);
		
		/*
		 * Add preferences from the XML file.
		 */
		addPreferencesFromResource(R.xml.image_preferences);
		
		/*
		 * We also want a text preference that allows the user to specify their signature.
		 * First, create it...
		 */
		EditTextPreference signaturePref = new EditTextPreference(this);
		
		/*
		 * ... initialize it from strings.xml ...
		 */
        signaturePref.setKey(getString(R.string.pref_key_signature));
        signaturePref.setTitle(R.string.signatureTitle);
        signaturePref.setSummary(R.string.signatureSummary);
        // The default signature is a formatted string with the app label filled in, so it differs
        // per app without extra resources.
        signaturePref.setDefaultValue(
        		getString(R.string.signatureDefault, 
        				getPackageManager().getApplicationLabel(getApplicationInfo())));
        
        /*
         * ...and add to preference category
         */
        PreferenceCategory prefCategory = 
        		(PreferenceCategory) findPreference(getString(R.string.pref_key_sharing_category));
        // The category is looked up by key from image_preferences, so this works only after
        // addPreferencesFromResource has run.
        prefCategory.addPreference(signaturePref);
	}
}

/*
 * Arranges the views held by AlertViews into vertical LinearLayout trees, with sizes given through
 * dp. The compact form stacks every view in one centred column. The dialog form puts the image
 * beside a column of text. Both start with a left/right button row made by buildButtonRow and end
 * with views.buttonRow. Each view is added exactly once, so one AlertViews instance can feed only
 * one of these layouts at a time.
 */
package app.interstitial;

import static display.DisplayUtils.dp;

import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import alertview.AlertViews;
import alertview.LayoutFactory;

/**
 * Class to convert {@link AlertViews} to an actual {@link LinearLayout}.
 */
public final class AlertLayoutFactory implements LayoutFactory {
	@Override
	public final LinearLayout buildCompactLayout(ContextThemeWrapper context, AlertViews views) {
		final LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(dp(8), dp(8), dp(8), dp(8));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// This 16dp gap keeps the corner buttons apart from the icon, and the icon's 42dp bottom
		// margin separates it from the title.
		params.bottomMargin = dp(16);
		layout.addView(buildButtonRow(context, views), params);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The layout already centres its children horizontally, so the icon needs no gravity of
		// its own here.
		params.bottomMargin = dp(42);
		layout.addView(views.icon, params);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(dp(16), 0, dp(16), 0);
		layout.addView(views.title, params);
		views.title.setGravity(Gravity.CENTER_HORIZONTAL);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(dp(16), 0, dp(16), dp(16));
		layout.addView(views.message, params);
		views.message.setGravity(Gravity.CENTER_HORIZONTAL);
		params = new LinearLayout.LayoutParams(
				dp(112), dp(112));
		params.bottomMargin = dp(16);
		layout.addView(views.image, params);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(dp(16), 0, dp(16), 0);
		layout.addView(views.body, params);
		views.body.setGravity(Gravity.CENTER_HORIZONTAL);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(dp(16), 0, dp(16), dp(16));
		layout.addView(views.footer, params);
		views.footer.setGravity(Gravity.CENTER_HORIZONTAL);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(views.actionButton, params);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = dp(16);
		layout.addView(views.buttonRow, params);
		views.buttonRow.setGravity(Gravity.CENTER_HORIZONTAL);
		return layout;
	}

	/**
	 * Returns false, telling LayoutFactory callers that these layouts draw no header of their own.
	 */
	@Override
	public final boolean showsHeader() {
		return false;
	}

	@Override
	public final LinearLayout buildDialogLayout(ContextThemeWrapper context, AlertViews views) {
		final LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(dp(8), dp(8), dp(8), dp(8));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = dp(8);
		layout.addView(buildButtonRow(context, views), params);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = dp(34);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		layout.addView(views.icon, params);
		// These params hold the horizontal main section at full width and are used only when that
		// section is attached, after it has been filled.
		LinearLayout.LayoutParams horizontalLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The main section holds the 112dp image on the left and the text column on the right. The
		// column is set to MATCH_PARENT, so it takes the remaining width.
		final LinearLayout mainSection = new LinearLayout(context);
		mainSection.setOrientation(LinearLayout.HORIZONTAL);
		params = new LinearLayout.LayoutParams(
				dp(112), dp(112));
		mainSection.addView(views.image, params);
		final LinearLayout.LayoutParams textSectionParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// An 8dp left margin keeps the text column clear of the image edge.
		textSectionParams.leftMargin = dp(8);
		// The text column holds the same title, message, body, footer and action button views,
		// with the same margins, as the compact form, but inside the horizontal section.
		final LinearLayout textSection = new LinearLayout(context);
		textSection.setOrientation(LinearLayout.VERTICAL);
		textSection.setGravity(Gravity.CENTER_HORIZONTAL);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(dp(16), 0, dp(16), 0);
		textSection.addView(views.title, params);
		views.title.setGravity(Gravity.CENTER_HORIZONTAL);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(dp(16), 0, dp(16), dp(16));
		textSection.addView(views.message, params);
		views.message.setGravity(Gravity.CENTER_HORIZONTAL);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(dp(16), 0, dp(16), 0);
		textSection.addView(views.body, params);
		views.body.setGravity(Gravity.CENTER_HORIZONTAL);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(dp(16), 0, dp(16), dp(16));
		textSection.addView(views.footer, params);
		views.footer.setGravity(Gravity.CENTER_HORIZONTAL);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textSection.addView(views.actionButton, params);
		mainSection.addView(textSection, textSectionParams);
		layout.addView(mainSection, horizontalLayout);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = dp(8);
		layout.addView(views.buttonRow, params);
		return layout;
	}

	/**
	 * Builds a row with the left button, a stretching filler, and the right button, so the two
	 * buttons sit at opposite ends.
	 */
	public final LinearLayout buildButtonRow(ContextThemeWrapper context, AlertViews views) {
		final LinearLayout buttonRow = new LinearLayout(context);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonRow.addView(views.leftButton, params);
		// A zero-size view with weight 1 takes all spare width. With no filler, the right button
		// would sit right next to the left one.
		params = new LinearLayout.LayoutParams(0, 0);
		params.weight = 1;
		final View filler = new View(context);
		buttonRow.addView(filler, params);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonRow.addView(views.rightButton, params);
		return buttonRow;
	}
}

/*
 * Builds the Android view tree for an interstitial from a ready set of views in `LayoutViews`, in
 * one of two arrangements. The centered build stacks every view in a single vertical column. The
 * wide build puts a side-by-side top row, with an icon column next to a text column, above a
 * centered CTA button and a full-width disclaimer. Each build adds every view to one parent inside
 * the new tree. Android's `addView` throws if a child already has a parent, so one `LayoutViews`
 * set can back only one built tree unless its views are detached first.
 */
package app.interstitial;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static display.DisplayUtils.dp;

import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import layouts.InterstitialLayout;
import layouts.LayoutViews;

public final class InterstitialLayoutFactory implements InterstitialLayout
{
    /**
     * Always returns false, although `buildWideLayout` remains callable directly.
     */
    @Override
    public boolean isWide()
    {
        return false;
    }

    /**
     * Adds each view, in the order written, to one vertical column. The root's center-horizontal
     * gravity centers the WRAP_CONTENT children. MATCH_PARENT text rows fill the width, so their
     * own text gravity centers the text instead.
     */
    @Override
    public LinearLayout buildCenteredLayout( ContextThemeWrapper ctw, LayoutViews v )
    {
        final LinearLayout root = new LinearLayout( ctw );
        root.setOrientation( LinearLayout.VERTICAL );
        root.setGravity( Gravity.CENTER_HORIZONTAL );
        // With this 8dp padding, the 16dp side margins on the text rows below inset text 24dp from
        // each edge of the root.
        root.setPadding( dp( 8 ), dp( 8 ), dp( 8 ), dp( 8 ) );

        LinearLayout.LayoutParams p;

        // Row 0: close button top-right
        p = new LinearLayout.LayoutParams( WRAP_CONTENT, WRAP_CONTENT );
        // Gravity set in a child's layout params overrides the root's center-horizontal gravity
        // for this child only, pinning the close button to the right.
        p.gravity = Gravity.RIGHT;
        root.addView( v.closeButton, p );

        // Row 1: CTA button
        p = new LinearLayout.LayoutParams( WRAP_CONTENT, WRAP_CONTENT );
        // The 26dp bottom margin is the largest gap in the column and separates the CTA from the
        // text block under it.
        p.bottomMargin = dp( 26 );
        root.addView( v.ctaButton, p );

        // Title text
        p = new LinearLayout.LayoutParams( MATCH_PARENT, WRAP_CONTENT );
        p.setMargins( dp( 16 ), 0, dp( 16 ), 0 );
        v.titleText.setGravity( Gravity.CENTER_HORIZONTAL );
        root.addView( v.titleText, p );

        // Body text
        p = new LinearLayout.LayoutParams( MATCH_PARENT, WRAP_CONTENT );
        p.setMargins( dp( 16 ), 0, dp( 16 ), dp( 16 ) );
        v.bodyText.setGravity( Gravity.CENTER_HORIZONTAL );
        root.addView( v.bodyText, p );

        // Icon image
        p = new LinearLayout.LayoutParams( dp( 112 ), dp( 112 ) );
        p.bottomMargin = dp( 16 );
        root.addView( v.iconImage, p );

        // Description
        p = new LinearLayout.LayoutParams( MATCH_PARENT, WRAP_CONTENT );
        p.setMargins( dp( 16 ), 0, dp( 16 ), 0 );
        v.descriptionText.setGravity( Gravity.CENTER_HORIZONTAL );
        root.addView( v.descriptionText, p );

        // Footer
        p = new LinearLayout.LayoutParams( MATCH_PARENT, WRAP_CONTENT );
        p.setMargins( dp( 16 ), 0, dp( 16 ), dp( 8 ) );
        v.footerText.setGravity( Gravity.CENTER_HORIZONTAL );
        root.addView( v.footerText, p );

        // Ad label
        p = new LinearLayout.LayoutParams( WRAP_CONTENT, WRAP_CONTENT );
        p.bottomMargin = dp( 16 );
        root.addView( v.adLabel, p );

        // Sponsor label
        p = new LinearLayout.LayoutParams( WRAP_CONTENT, WRAP_CONTENT );
        // No margins are set here; the spacing comes from the ad label's 16dp bottom margin above
        // and the disclaimer's 16dp top margin below.
        root.addView( v.sponsorLabel, p );

        // Disclaimer
        p = new LinearLayout.LayoutParams( MATCH_PARENT, WRAP_CONTENT );
        p.topMargin = dp( 16 );
        v.disclaimerText.setGravity( Gravity.CENTER_HORIZONTAL );
        root.addView( v.disclaimerText, p );

        return root;
    }


    /**
     * The root has no gravity set, so children sit left unless their params say otherwise. The top
     * row holds a WRAP_CONTENT image column and a MATCH_PARENT text column that takes the
     * remaining width.
     */
    @Override
    public LinearLayout buildWideLayout( ContextThemeWrapper ctw, LayoutViews v )
    {
        final LinearLayout root = new LinearLayout( ctw );
        root.setOrientation( LinearLayout.VERTICAL );
        root.setPadding( dp( 8 ), dp( 8 ), dp( 8 ), dp( 8 ) );
        final LinearLayout.LayoutParams mp = new LinearLayout.LayoutParams( MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );

        // Row 0: [ Icon + ad label column ] [ text column ]
        final LinearLayout row0 = new LinearLayout( ctw );
        row0.setOrientation( LinearLayout.HORIZONTAL );
        // The image column is WRAP_CONTENT, so it is as wide as the 112dp icon, or the ad label if
        // that is wider. All leftover width goes to the text column.
        final LinearLayout.LayoutParams imgRp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );

        // Image column: icon + ad label
        final LinearLayout imgCol = new LinearLayout( ctw );
        imgCol.setOrientation( LinearLayout.VERTICAL );
        final LinearLayout.LayoutParams icp = new LinearLayout.LayoutParams( dp( 112 ), dp( 112 ) );
        icp.bottomMargin = dp( 8 );
        imgCol.addView( v.iconImage, icp );

        final LinearLayout.LayoutParams acp = new LinearLayout.LayoutParams( WRAP_CONTENT, WRAP_CONTENT );
        // Centers the ad label under the icon within the image column.
        acp.gravity = Gravity.CENTER_HORIZONTAL;
        imgCol.addView( v.adLabel, acp );
        row0.addView( imgCol, imgRp );

        // Text column
        final LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams( MATCH_PARENT, WRAP_CONTENT );
        // The 16dp left margin is the gap between the icon and the text column.
        tp.leftMargin = dp( 16 );
        final LinearLayout textCol = new LinearLayout( ctw );
        textCol.setOrientation( LinearLayout.VERTICAL );

        // Title row
        final LinearLayout.LayoutParams trp = new LinearLayout.LayoutParams( MATCH_PARENT, WRAP_CONTENT );
        final LinearLayout titleRow = new LinearLayout( ctw );
        titleRow.setOrientation( LinearLayout.HORIZONTAL );
        // A zero width with weight 1 gives the title all width left after the close button is
        // measured, which keeps the close button at the row's right end.
        final LinearLayout.LayoutParams trlp = new LinearLayout.LayoutParams( 0, WRAP_CONTENT );
        trlp.weight = 1;
        titleRow.addView( v.titleText, trlp );
        // INVISIBLE, unlike GONE, keeps the title's space, so the close button stays pushed right.
        // The centered build does not reset this visibility on the shared view.
        v.titleText.setVisibility( View.INVISIBLE );

        // Close button
        final LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams( WRAP_CONTENT, WRAP_CONTENT );
        titleRow.addView( v.closeButton, clp );
        textCol.addView( titleRow, trp );

        // Body text (with some bottom margin)
        final LinearLayout.LayoutParams btp = new LinearLayout.LayoutParams( MATCH_PARENT, WRAP_CONTENT );
        btp.bottomMargin = dp( 16 );
        textCol.addView( v.bodyText, btp );

        // Description
        final LinearLayout.LayoutParams dtp = new LinearLayout.LayoutParams( MATCH_PARENT, WRAP_CONTENT );
        textCol.addView( v.descriptionText, dtp );

        // Footer (with some bottom margin)
        final LinearLayout.LayoutParams ftp = new LinearLayout.LayoutParams( MATCH_PARENT, WRAP_CONTENT );
        ftp.bottomMargin = dp( 16 );
        textCol.addView( v.footerText, ftp );

        // Sponsor label
        final LinearLayout.LayoutParams stp = new LinearLayout.LayoutParams( WRAP_CONTENT, WRAP_CONTENT );
        textCol.addView( v.sponsorLabel, stp );
        row0.addView( textCol, tp );
        root.addView( row0, mp );

        // Row 1: CTA button
        final LinearLayout.LayoutParams rp2 = new LinearLayout.LayoutParams( WRAP_CONTENT, WRAP_CONTENT );
        rp2.bottomMargin = dp( 26 );
        // The root has no gravity, so the CTA is centered through its own params. Its 26dp bottom
        // margin matches the centered build.
        rp2.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView( v.ctaButton, rp2 );

        // Row 2: Disclaimer
        final LinearLayout.LayoutParams drp = new LinearLayout.LayoutParams( MATCH_PARENT, WRAP_CONTENT );
        // The disclaimer gets an 8dp top margin here, against 16dp in the centered build.
        drp.topMargin = dp( 8 );
        root.addView( v.disclaimerText, drp );

        return root;
    }
}

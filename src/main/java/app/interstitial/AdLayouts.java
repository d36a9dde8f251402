/*
 * Builds ad views entirely in code from a size, a colour palette and ad content. Two families
 * share the helpers: AdLayoutFactory subclasses turn an AdSlot into a View, and AdTemplate
 * implementations turn a TextAd into a RelativeLayout. Most of them first derive a Scale from the
 * ad's pixel size against a reference size in dp, then size padding, text and drawables through
 * it. The row factories delegate their layout to buildAdLayout, and every template ends in
 * wrapClickable, which attaches a toggling click listener. Colours come from ColorPalette objects,
 * either the preset table here, the slot's own palette or the default constructor.
 */
package app.interstitial;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.core.AutoSizeTextView;
import app.core.ImageLoader;
import app.core.PlatformCompat;
import app.core.ValueConsumer;
import drawables.DrawableFactory;
import drawables.RoundedBorderDrawable;
import ui.TransitionRoot;
import display.DisplayUtils;

/**
 * Collection of ad layout factories used to construct different ad templates.
 */
public final class AdLayouts {

    /**
     * Preset palettes. Each entry passes eight packed ARGB ints in constructor order:
     * gradientStart, gradientEnd, textColor, fillColor, strokeColor, borderColor, iconColor,
     * tintColor. Reordering arguments silently swaps colour roles, because every slot is a plain
     * int.
     */
    public static final ColorPalette[] COLOR_PALETTES = {
            new ColorPalette(-12303292, -15658735, -1118482, -12207149, -12736838, -1, -1, -10967038),
            new ColorPalette(-1, -1118482, -13421773, -12207149, -12736838, -1, -1, -10967038),
            new ColorPalette(-2565928, -2565928, -13421773, -10967038, -10967038, -1, -1, -10967038),
            new ColorPalette(-13224394, -13224394, -1, -16738603, -16738603, 0, -1, -37373),
            new ColorPalette(-16738603, -16738603, -1, -2796288, -2796288, -1, -1, -10967038),
            new ColorPalette(-1, -1, -16777216, -10967038, -10967038, -1, -1, -37373),
            new ColorPalette(-34304, -2135038, -1, -2031540, -2031540, -1, -1, -13824),
            new ColorPalette(-5869824, -4223184, -1, -22016, -22016, -1, -1, -12173),
            new ColorPalette(-5895168, -4244944, -1, -60672, -60672, -1, -1, -4105646),
            new ColorPalette(-16744682, -14314952, -1, -15897058, -15897058, -1, -1, -13049514),
            new ColorPalette(-15252318, -13876104, -1, -16308633, -16308633, -1, -1, -10057779),
            new ColorPalette(-12384921, -10868616, -1, -9695070, -9695070, -1, -1, -6004531),
            new ColorPalette(-1710619, -3618873, -12435134, -1, -1, -1, -12435134, -3223858),
            new ColorPalette(-1, -1, -12435134, -856091, -856091, -4609383, -12435134, -1645868)};
    /**
     * Four shared template instances. The two SplitTemplate entries differ only in their
     * constructor values. With 0.33333334 the button gets a third of the row and the header the
     * remaining two thirds. With 0.3 the split is 30/70, and the SERIF face, 0.5 shadow spread and
     * 1.5 stroke width apply.
     */
    public static final AdTemplate[] TEMPLATES = {new SplitTemplate(Typeface.DEFAULT, 0.33333334f, 1.0f, 1.0f),
            new SplitTemplate(Typeface.SERIF, 0.3f, 0.5f, 1.5f), new GlowTemplate(), new CenteredTemplate()};
    /**
     * The stacked template is held on its own rather than in TEMPLATES, and it measures against a
     * 100x200 dp reference instead of 320x50.
     */
    public static final StackedTemplate STACKED_TEMPLATE = new StackedTemplate();
    public static final int[] TEMPLATE_IDS = {3};
    /**
     * One shared instance is enough, because a factory keeps no state besides its final fullWidth
     * flag.
     */
    public static final CardAdFactory CARD_FACTORY = new CardAdFactory();

    /**
     * ShapeDrawable calls resize whenever its bounds change, so the gradient always spans the
     * drawable's real height. Stops at 0, 2%, 4%, 80% and 100% give a thin band at the top, a flat
     * stretch between 4% and 80% where colours three and four are equal, then a blend back to the
     * first colour at the bottom. BannerAdFactory uses it for its button background.
     */
    public static final class TopGradientShaderFactory extends ShapeDrawable.ShaderFactory {

        @Override
        public Shader resize(int width, int height) {
            return new LinearGradient(0.0f, 0.0f, 0.0f, height, new int[]{-10908144, -6372760, -8343745, -8343745, -10908144}, new float[]{0.0f, 0.02f, 0.04f, 0.8f, 1.0f}, Shader.TileMode.CLAMP);
        }
    }

    /**
     * Same stop layout as TopGradientShaderFactory but with its own colour set. BannerAdFactory
     * uses it as the root background behind the whole banner.
     */
    public static final class BottomGradientShaderFactory extends ShapeDrawable.ShaderFactory {

        @Override
        public Shader resize(int width, int height) {
            return new LinearGradient(0.0f, 0.0f, 0.0f, height, new int[]{-14408668, -10000280, -12763586, -12763586, -14408668}, new float[]{0.0f, 0.02f, 0.04f, 0.8f, 1.0f}, Shader.TileMode.CLAMP);
        }
    }

    /**
     * Mutable holder of eight ARGB colour slots. The no-argument constructor leaves tintColor at
     * Java's default of 0, since it assigns only seven fields.
     */
    public static final class ColorPalette {
        /**
         * Third colour passed to createRoundedBorder by the templates. The slot factories pass
         * darkenColor(strokeColor) in that position instead.
         */
        public int borderColor;
        /**
         * Fill colour handed to createRoundedBorder for buttons and chips.
         */
        public int fillColor;
        /**
         * Bottom colour of the TOP_BOTTOM GradientDrawable backgrounds. CenteredTemplate darkens
         * it when it equals gradientStart.
         */
        public int gradientEnd;
        public int gradientStart;
        /**
         * Colour for icon paint, for button text through styleButton and for the label text in
         * buildAdLayout.
         */
        public int iconColor;
        public int strokeColor;
        /**
         * Colour for headers, titles and descriptions.
         */
        public int textColor;
        public int tintColor;

        /**
         * BannerAdFactory and IconAdFactory build their views with this default palette, not with
         * the slot's palette.
         */
        public ColorPalette() {
            this.gradientStart = -14474461;
            this.gradientEnd = -13421773;
            this.textColor = -1;
            this.fillColor = -14653729;
            this.strokeColor = -14653729;
            this.borderColor = -14257944;
            this.iconColor = -1;
        }

        public ColorPalette(int gradientStart, int gradientEnd, int textColor, int fillColor, int strokeColor, int borderColor, int iconColor, int tintColor) {
            this.gradientStart = gradientStart;
            this.gradientEnd = gradientEnd;
            this.textColor = textColor;
            this.fillColor = fillColor;
            this.strokeColor = strokeColor;
            this.borderColor = borderColor;
            this.iconColor = iconColor;
            this.tintColor = tintColor;
        }
    }

    /**
     * Input to AdLayoutFactory.createView. width and height are pixels, since computeScale divides
     * them by density times a dp reference. imageUrl is read only by ImageAdFactory, while the
     * other factories load content.iconUrl.
     */
    public static final class AdSlot extends AdSize {
        public final AdContent content;
        public final String imageUrl;

        public AdSlot(AdContent content, String imageUrl, ColorPalette palette, int width, int height) {
            super(width, height, palette);
            this.content = content;
            this.imageUrl = imageUrl;
        }
    }

    /**
     * Text, icon address and listener for one ad. The listener is attached to the call-to-action
     * view, or to the whole image in ImageAdFactory.
     */
    public static final class AdContent {
        public final View.OnClickListener clickListener;
        public final String description;
        public final String iconUrl;
        public final String title;

        public AdContent(String title, String description, String iconUrl, View.OnClickListener clickListener) {
            this.title = title;
            this.description = description;
            this.iconUrl = iconUrl;
            this.clickListener = clickListener;
        }
    }

    /**
     * Shared base of AdSlot and TextAd: a pixel size plus the palette that the views use.
     */
    public abstract static class AdSize {
        public final int height;
        public final ColorPalette palette;
        public final int width;

        public AdSize(int width, int height, ColorPalette palette) {
            this.width = width;
            this.height = height;
            this.palette = palette;
        }

        /**
         * Picks the tighter of the two axes, so a layout designed at refWidth x refHeight dp fits
         * inside the ad. At density 2 with ref 320x50, a 1280x100 slot gives min(1280/640,
         * 100/100) = 1. A zero width or height yields 0, which is replaced by 1 so that padding
         * and text do not collapse to nothing.
         */
        public final Scale computeScale(int refWidth, int refHeight) {
            float scale = Math.min(this.width / (DisplayUtils.density * refWidth), this.height / (DisplayUtils.density * refHeight));
            if (scale == 0.0f) {
                scale = 1.0f;
            }
            return new Scale(scale);
        }
    }

    /**
     * Multiplier applied to dp values designed for the reference size. Text sizes use scale.scale
     * directly with TextView.setTextSize, whose unit is sp, so the platform adds the density
     * there.
     */
    public static final class Scale {
        public float scale;

        public Scale(float scale) {
            this.scale = scale;
        }

        /**
         * Scales first, then lets DisplayUtils.dpToPx turn dp into whole pixels.
         */
        public final int toPx(float dp) {
            return DisplayUtils.dpToPx(this.scale * dp);
        }

        /**
         * Returns unrounded float pixels (scale times value times density). Example: scale 1.5 and
         * density 2 turn 0.5 into 1.5. It is used for the float argument of createRoundedBorder.
         */
        public final float scaleFloat(float v) {
            return this.scale * v * DisplayUtils.density;
        }
    }

    /**
     * Base for slot factories. Subclasses fix fullWidth in their constructor: Card and Simple pass
     * true, while Banner, Icon and Image pass false.
     */
    public abstract static class AdLayoutFactory {
        public final boolean fullWidth;

        public abstract View createView(Context context, AdSlot adSlot);

        public AdLayoutFactory(boolean fullWidth) {
            this.fullWidth = fullWidth;
        }
    }

    /**
     * Horizontal banner at a 320x50 dp reference with the default palette. The button background
     * is a state list built around a top-gradient rectangle, and the root uses the bottom
     * gradient.
     */
    public static final class BannerAdFactory extends AdLayoutFactory {
        public BannerAdFactory() {
            super(false);
        }

        @Override
        public final View createView(Context context, AdSlot slot) {
            Scale scale = slot.computeScale(320, 50);
            ColorPalette palette = new ColorPalette();
            int leftSpacing = scale.toPx(50.0f);
            int padding = scale.toPx(12.0f);
            ShapeDrawable icon = AdLayouts.makeIconDrawable(palette.iconColor, scale);
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
            shapeDrawable.setShaderFactory(new TopGradientShaderFactory());
            StateListDrawable bg = DrawableFactory.createStateList(shapeDrawable);
            ShapeDrawable bottomDrawable = new ShapeDrawable(new RectShape());
            bottomDrawable.setShaderFactory(new BottomGradientShaderFactory());
            // iconOffset 0 makes the button MATCH_PARENT in height with no side margins. boldTitle
            // true and showTitleOnly false select the 16/13 text sizes.
            return AdLayouts.buildAdLayout(context, slot, scale, palette, icon, bg, leftSpacing, padding, 0, false, true, bottomDrawable);
        }
    }

    /**
     * Vertical card at a 100x200 dp reference: loaded icon on top, title in the middle and a
     * bordered button row at the bottom. A tap on the card body goes to MarginToggleClickListener.
     */
    public static final class CardAdFactory extends AdLayoutFactory {
        public CardAdFactory() {
            super(true);
        }

        @Override
        public final View createView(Context context, AdSlot slot) {
            Scale scale = slot.computeScale(100, 200);
            int paddingSmall = scale.toPx(4.0f);
            int margin8 = scale.toPx(8.0f);
            ImageView imageView = new ImageView(context);
            ImageLoader.getInstance().showImage(imageView, slot.content.iconUrl);
            // Icon side is the smallest of a third of the height, half the width and an unscaled
            // 50 dp. For a 200x400 px slot where dpToPx(50) is 100, that is min(133, min(100,
            // 100)) = 100.
            int size = Math.min(slot.height / 3, Math.min(slot.width / 2, DisplayUtils.dpToPx(50.0f)));
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
            iconParams.bottomMargin = scale.toPx(16.0f);
            iconParams.leftMargin = paddingSmall;
            iconParams.rightMargin = paddingSmall;
            iconParams.topMargin = paddingSmall;
            AutoSizeTextView textView = new AutoSizeTextView(context);
            textView.setText(slot.content.title);
            // Narrow cards, 90 dp wide or less, allow one more title line.
            textView.setMaxLines(slot.width > DisplayUtils.dpToPx(90.0f) ? 4 : 5);
            textView.setTypeface(Typeface.SANS_SERIF);
            textView.setTextSize(16.0f * scale.scale);
            textView.setTextColor(slot.palette.textColor);
            textView.setGravity(Gravity.CENTER);
            // WRAP_CONTENT height with weight 1 in a vertical LinearLayout lets the title take
            // whatever height the icon and button row leave.
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.leftMargin = paddingSmall;
            titleParams.rightMargin = paddingSmall;
            titleParams.bottomMargin = margin8;
            titleParams.weight = 1.0f;
            ColorPalette palette = slot.palette;
            int padding8 = scale.toPx(8.0f);
            ImageView view = new ImageView(context);
            view.setImageDrawable(AdLayouts.makeIconDrawable(palette.iconColor, scale));
            view.setPadding(padding8, padding8, padding8, padding8);
            int fillColor = palette.fillColor;
            int strokeColor = palette.strokeColor;
            // The third colour is darkenColor(strokeColor), each channel cut to two thirds with
            // full alpha.
            RoundedBorderDrawable border = DrawableFactory.createRoundedBorder(fillColor, strokeColor, AdLayouts.darkenColor(strokeColor), scale.toPx(1.0f), 0.0f);
            PlatformCompat.getInstance().setBackground(view, border);
            view.setOnClickListener(slot.content.clickListener);
            // The button fills its FrameLayout apart from these margins. The frame exists so that
            // the margins live in FrameLayout.LayoutParams, which the cast below relies on.
            FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            buttonParams.gravity = Gravity.BOTTOM;
            buttonParams.setMargins(paddingSmall, margin8, paddingSmall, paddingSmall);
            FrameLayout fl = new FrameLayout(context);
            fl.addView(view, buttonParams);
            // The button row has a fixed height of 60 dp times scale and sits under the weighted
            // title.
            int buttonHeight = scale.toPx(60.0f);
            LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight);
            buttonRowParams.gravity = Gravity.BOTTOM;
            GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
            GradientDrawable gradientDrawable = new GradientDrawable(orientation, new int[]{palette.gradientStart, palette.gradientEnd});
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);
            PlatformCompat.getInstance().setBackground(linearLayout, gradientDrawable);
            linearLayout.addView(imageView, iconParams);
            linearLayout.addView(textView, titleParams);
            linearLayout.addView(fl, buttonRowParams);
            // This cast holds only because the view was already added to fl with
            // FrameLayout.LayoutParams, which extend MarginLayoutParams. Reading the params before
            // that addView call would return null and throw. The four margins read here are the
            // ones set through buttonParams.
            ViewGroup.MarginLayoutParams buttonMargins = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            int leftMargin = buttonMargins.leftMargin;
            int rightMargin = buttonMargins.rightMargin;
            int topMargin = buttonMargins.topMargin;
            int bottomMargin = buttonMargins.bottomMargin;
            // The listener receives the button, a holder built with a null root, and the four
            // starting margins read back from the button.
            TransitionRoot holder = new TransitionRoot(null);
            linearLayout.setOnClickListener(new MarginToggleClickListener(view, holder, leftMargin, topMargin, rightMargin, bottomMargin));
            return linearLayout;
        }
    }

    /**
     * Banner-shaped layout with the default palette and a down-arrow icon on a rounded border
     * button. showTitleOnly true selects a 13 size title and a two-line description at 10.
     */
    public static final class IconAdFactory extends AdLayoutFactory {
        public IconAdFactory() {
            super(false);
        }

        @Override
        public final View createView(Context context, AdSlot slot) {
            Scale scale = slot.computeScale(320, 50);
            ColorPalette palette = new ColorPalette();
            int leftSpacing = scale.toPx(50.0f);
            int padding = scale.toPx(4.0f);
            int margin = scale.toPx(4.0f);
            int iconColor = palette.iconColor;
            // Downward arrow icon
            Path path = new Path();
            path.moveTo(14.0f, 7.0f);
            path.lineTo(23.0f, 7.0f);
            path.lineTo(23.0f, 19.0f);
            path.lineTo(29.0f, 19.0f);
            path.lineTo(19.0f, 30.0f);
            path.lineTo(9.0f, 19.0f);
            path.lineTo(14.0f, 19.0f);
            path.close();
            // PathShape maps the 38x38 path box onto the drawable's bounds. The arrow spans x 9 to
            // 29 and y 7 to 30, so it keeps a margin inside the 48 dp intrinsic size.
            ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, 38.0f, 38.0f));
            drawable.setIntrinsicHeight(scale.toPx(48.0f));
            drawable.setIntrinsicWidth(scale.toPx(48.0f));
            drawable.getPaint().setColor(iconColor);
            int fillColor = palette.fillColor;
            int strokeColor = palette.strokeColor;
            RoundedBorderDrawable bg = DrawableFactory.createRoundedBorder(fillColor, strokeColor, AdLayouts.darkenColor(strokeColor), scale.toPx(1.0f), 0.0f);
            GradientDrawable rootDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{palette.gradientStart, palette.gradientEnd});
            // iconOffset of 4 dp scaled makes buildAdLayout give the button WRAP_CONTENT height,
            // side margins and an icon shrunk by twice that offset.
            return AdLayouts.buildAdLayout(context, slot, scale, palette, drawable, bg, leftSpacing, padding, margin, true, true, rootDrawable);
        }
    }

    /**
     * Shows only the slot's imageUrl in a bare ImageView.
     */
    public static final class ImageAdFactory extends AdLayoutFactory {

        /**
         * Callback for the image request. accept ignores its argument and only then installs the
         * ad's listener, so the image is not clickable until the loader calls back.
         */
        public static final class ImageLoadCallback implements ValueConsumer {
            public final ImageView view;
            public final AdSlot slot;

            public ImageLoadCallback(ImageView view, AdSlot slot) {
                this.view = view;
                this.slot = slot;
            }

            @Override
            public final void accept(Object value) {
                view.setOnClickListener(slot.content.clickListener);
            }
        }

        public ImageAdFactory() {
            super(false);
        }

        @Override
        public final View createView(Context context, AdSlot slot) {
            ImageView view = new ImageView(context);
            ImageLoader loader = ImageLoader.getInstance();
            String imageUrl = slot.imageUrl;
            ImageLoadCallback callback = new ImageLoadCallback(view, slot);
            // The request is issued while holding the loader's monitor.
            synchronized (loader) {
                loader.requestImage(view, imageUrl, 0, true, callback);
            }
            return view;
        }
    }

    /**
     * All four implementations here end in wrapClickable, so the returned RelativeLayout always
     * wraps the template's own container.
     */
    public interface AdTemplate {
        RelativeLayout render(Context context, TextAd textAd);
    }

    /**
     * Row layout like the banner, but coloured from slot.palette, with a 60 dp button width and a
     * regular-weight title because boldTitle is false.
     */
    public static final class SimpleAdFactory extends AdLayoutFactory {
        public SimpleAdFactory() {
            super(true);
        }

        @Override
        public final View createView(Context context, AdSlot slot) {
            Scale scale = slot.computeScale(320, 50);
            ColorPalette palette = slot.palette;
            int leftSpacing = scale.toPx(60.0f);
            int padding = scale.toPx(12.0f);
            ShapeDrawable icon = AdLayouts.makeIconDrawable(palette.iconColor, scale);
            int fillColor = palette.fillColor;
            int strokeColor = palette.strokeColor;
            RoundedBorderDrawable borderDrawable = DrawableFactory.createRoundedBorder(fillColor, strokeColor, AdLayouts.darkenColor(strokeColor), scale.toPx(1.0f), 0.0f);
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{palette.gradientStart, palette.gradientEnd});
            // iconOffset 0 gives a full-height button, and showTitleOnly false selects 16/13 text
            // with a single description line.
            return AdLayouts.buildAdLayout(context, slot, scale, palette, icon, borderDrawable, leftSpacing, padding, 0, false, false, gradientDrawable);
        }
    }

    public static final class StackedTemplate implements AdTemplate {
        /**
         * Border at 2 dp stroke, then styleButton for text, colour and listener. Size and padding
         * are set afterwards because styleButton sets neither.
         */
        public static void styleLabel(TextView text, TextAd ad, Scale scale) {
            ColorPalette p = ad.palette;
            RoundedBorderDrawable background = DrawableFactory.createRoundedBorder(p.fillColor, p.strokeColor, p.borderColor, scale.toPx(2.0f), 0.0f);
            PlatformCompat.getInstance().setBackground(text, background);
            AdLayouts.styleButton(text, ad);
            text.setTextSize(13.0f * scale.scale);
            int horizontalPadding = scale.toPx(4.0f);
            int verticalPadding = scale.toPx(8.0f);
            text.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        }

        /**
         * Vertical panel at a 100x200 dp reference: multi-line header above one full-width button.
         * A ChevronDrawable is layered above the gradient, since LayerDrawable draws its array in
         * order.
         */
        @Override
        public final RelativeLayout render(Context context, TextAd ad) {
            Scale scale = ad.computeScale(100, 200);
            int smallPadding = scale.toPx(4.0f);
            AutoSizeTextView header = new AutoSizeTextView(context);
            header.setText(ad.text);
            header.setMaxLines(ad.width > DisplayUtils.dpToPx(90.0f) ? 4 : 5);
            header.setTypeface(Typeface.SANS_SERIF);
            header.setTextSize(16.0f * scale.scale);
            header.setTextColor(ad.palette.textColor);
            header.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerParams.leftMargin = smallPadding;
            headerParams.rightMargin = smallPadding;
            headerParams.bottomMargin = scale.toPx(20.0f);
            AutoSizeTextView primaryButton = new AutoSizeTextView(context);
            TextView secondaryButton = new TextView(context);
            styleLabel(primaryButton, ad, scale);
            styleLabel(secondaryButton, ad, scale);
            // Runs after styleLabel, so this 3 replaces the 2 lines that styleButton set.
            secondaryButton.setMaxLines(3);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonParams.gravity = Gravity.CENTER;
            buttonParams.leftMargin = smallPadding;
            buttonParams.rightMargin = smallPadding;
            ChevronDrawable notchDrawable = new ChevronDrawable(ad.palette, scale.toPx(40.0f), scale.toPx(40.0f), ad.width / 2, -scale.toPx(7.0f), ad.width, scale.toPx(33.0f));
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ad.palette.gradientStart, ad.palette.gradientEnd});
            LayerDrawable bg = new LayerDrawable(new Drawable[]{gradientDrawable, notchDrawable});
            LinearLayout llPanel = new LinearLayout(context);
            llPanel.setOrientation(LinearLayout.VERTICAL);
            llPanel.setGravity(Gravity.CENTER);
            PlatformCompat.getInstance().setBackground(llPanel, bg);
            llPanel.addView(header, headerParams);
            // Only primaryButton is placed in the panel. secondaryButton gets the same styling but goes only to
            // wrapClickable.
            llPanel.addView(primaryButton, buttonParams);
            return AdLayouts.wrapClickable(llPanel, primaryButton, secondaryButton);
        }
    }

    /**
     * Input to the templates. The listener passed in is stored as a View.OnClickListener and
     * attached by styleButton to every styled button.
     */
    public static final class TextAd extends AdSize {
        public final String text;
        public final String buttonText;
        public final View.OnClickListener clickListener;

        public TextAd(String text, String buttonText, ColorPalette palette, int width, int height, ItemClickListener clickListener) {
            super(width, height, palette);
            this.text = text;
            this.buttonText = buttonText;
            this.clickListener = clickListener;
        }
    }

    /**
     * Header line over a chip-style button, on an ArcBorderDrawable background, at a 320x50 dp
     * reference.
     */
    public static final class CenteredTemplate implements AdTemplate {
        /**
         * Chip border at 1 dp stroke with half a scaled dp as float. The minimum width keeps short
         * button text from shrinking the chip below 96 dp times scale.
         */
        public static void styleChip(TextView text, TextAd ad, Scale scale) {
            ColorPalette colorPalette = ad.palette;
            RoundedBorderDrawable background = DrawableFactory.createRoundedBorder(colorPalette.fillColor, colorPalette.strokeColor, colorPalette.borderColor, scale.toPx(1.0f), scale.scaleFloat(0.5f));
            PlatformCompat.getInstance().setBackground(text, background);
            AdLayouts.styleButton(text, ad);
            text.setTextSize(12.0f * scale.scale);
            text.setPadding(scale.toPx(8.0f), scale.toPx(4.0f), scale.toPx(8.0f), scale.toPx(4.0f));
            text.setMinWidth(scale.toPx(96.0f));
        }

        @Override
        public final RelativeLayout render(Context context, TextAd ad) {
            Scale scale = ad.computeScale(320, 50);
            int p2 = scale.toPx(2.0f);
            int p4 = scale.toPx(4.0f);
            int btnHeight = scale.toPx(80.0f);
            // Leftover height beyond an 80 dp button, split evenly above and below, with at least
            // 4 dp kept. If toPx(80) is 160 and toPx(4) is 8, a 200 px ad gets 20 on each side,
            // while a 100 px ad would get -30 and is raised to 8.
            int totalPadding = (ad.height - btnHeight) / 2;
            if (totalPadding <= p4) {
                totalPadding = p4;
            }
            AutoSizeTextView header = new AutoSizeTextView(context);
            header.setMaxLines(1);
            header.setText(ad.text);
            header.setTextSize(13.0f * scale.scale);
            header.setTextColor(ad.palette.textColor);
            header.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerParams.bottomMargin = p2;
            AutoSizeTextView textView = new AutoSizeTextView(context);
            TextView button = new TextView(context);
            styleChip(textView, ad, scale);
            styleChip(button, ad, scale);
            // Zero height with weight 1 lets the chip fill the height that the header leaves,
            // while its width wraps its text.
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
            textParams.weight = 1.0f;
            textParams.gravity = Gravity.CENTER_HORIZONTAL;
            int endColor = ad.palette.gradientEnd;
            int startColor = ad.palette.gradientStart;
            // A flat gradient gets its end colour darkened by 5% per channel, keeping the alpha
            if (endColor == startColor) {
                // Channels are scaled in place without shifting, then masked back so that
                // fractional bits cannot leak into the neighbouring channel. A red value of 100
                // becomes 95.
                double red = 16711680 & startColor;
                double green = 65280 & startColor;
                double blue = startColor & 255;
                endColor = (-16777216 & startColor) | (((int) (red * 0.95d)) & 16711680) | (((int) (green * 0.95d)) & 65280) | (((int) (blue * 0.95d)) & 255);
            }
            // The drawable receives the original start colour and the end colour, which may have
            // been darkened.
            ArcBorderDrawable bg = new ArcBorderDrawable(ad.palette.gradientStart, endColor, ad, scale);
            LinearLayout container = new LinearLayout(context);
            container.setGravity(Gravity.CENTER);
            container.setOrientation(LinearLayout.VERTICAL);
            PlatformCompat.getInstance().setBackground(container, bg);
            container.setPadding(p4, totalPadding, p4, totalPadding);
            container.addView(header, headerParams);
            container.addView(textView, textParams);
            return AdLayouts.wrapClickable(container, textView, button);
        }
    }

    /**
     * Horizontal row with a serif header at weight 2 and a glowing button at weight 1, over a
     * gradient with an ArrowDrawable layered on top.
     */
    public static final class GlowTemplate implements AdTemplate {
        /**
         * The rounded border sits over a blurred PaintDrawable, and both are inset by pad.
         * BlurMaskFilter.OUTER paints only outside the shape, so the inset leaves room for the
         * glow. Padding of innerGap plus pad keeps the text clear of that inset frame.
         */
        public static void styleGlow(TextView text, TextAd ad, Scale scale, int innerGap) {
            float sc = scale.scaleFloat(0.5f);
            int pad = scale.toPx(4.0f);
            int padding = innerGap + pad;
            ColorPalette p = ad.palette;
            RoundedBorderDrawable background = DrawableFactory.createRoundedBorder(p.fillColor, p.strokeColor, p.borderColor, scale.toPx(1.4f), sc);
            PaintDrawable shadow = new PaintDrawable();
            shadow.getPaint().setMaskFilter(new BlurMaskFilter(pad, BlurMaskFilter.Blur.OUTER));
            shadow.getPaint().setColor(Integer.MIN_VALUE);
            InsetDrawable framedBackground = new InsetDrawable(new LayerDrawable(new Drawable[]{shadow, background}), pad);
            PlatformCompat.getInstance().setBackground(text, framedBackground);
            AdLayouts.styleButton(text, ad);
            text.setTextSize(13.0f * scale.scale);
            text.setPadding(padding, padding, padding, padding);
            text.setMinHeight(scale.toPx(40.0f));
        }

        @Override
        public final RelativeLayout render(Context context, TextAd ad) {
            Scale scale = ad.computeScale(320, 50);
            int margin = scale.toPx(4.0f);
            int innerGap = scale.toPx(10.0f);
            // Both values follow the ad height. At height 100 and padding 32 px, radius is 50 and
            // diameter is 32*2 + 50 = 114. Both go to ArrowDrawable together with padding and
            // innerGap.
            int radius = ad.height / 2;
            int padding = scale.toPx(16.0f);
            int diameter = (padding * 2) + (ad.height / 2);
            AutoSizeTextView header = new AutoSizeTextView(context);
            header.setMaxLines(2);
            header.setText(ad.text);
            header.setTextSize(13.0f * scale.scale);
            header.setTextColor(ad.palette.textColor);
            header.setTypeface(Typeface.SERIF);
            header.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            headerParams.weight = 2.0f;
            headerParams.leftMargin = innerGap + padding;
            headerParams.rightMargin = margin;
            AutoSizeTextView primaryButton = new AutoSizeTextView(context);
            TextView secondaryButton = new TextView(context);
            styleGlow(primaryButton, ad, scale, margin);
            styleGlow(secondaryButton, ad, scale, margin);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonParams.weight = 1.0f;
            buttonParams.gravity = Gravity.CENTER_VERTICAL;
            // The button's right margin mirrors the header's left margin, so the row has equal
            // spacing at both ends.
            buttonParams.rightMargin = headerParams.leftMargin;
            ArrowDrawable cornerFrame = new ArrowDrawable(ad, padding, innerGap, diameter, radius);
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ad.palette.gradientStart, ad.palette.gradientEnd});
            Drawable[] drawables = new Drawable[]{gradient, cornerFrame};
            LayerDrawable bg = new LayerDrawable(drawables);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            PlatformCompat.getInstance().setBackground(row, bg);
            row.setPadding(0, margin, 0, margin);
            row.addView(header, headerParams);
            row.addView(primaryButton, buttonParams);
            return AdLayouts.wrapClickable(row, primaryButton, secondaryButton);
        }
    }

    /**
     * Header and button side by side, with the share of the row and the border look set per
     * instance.
     */
    public static final class SplitTemplate implements AdTemplate {
        public final Typeface typeface;
        /**
         * Fraction of the row's weight given to the button. The header gets 1 minus this, so 0.3
         * gives a 70/30 split.
         */
        public final float splitWeight;
        /**
         * Scaled through scaleFloat into the float argument of createRoundedBorder.
         */
        public final float shadowSpread;
        /**
         * Border stroke in dp, scaled through toPx.
         */
        public final float strokeWidth;

        public SplitTemplate(Typeface typeface, float splitWeight, float shadowSpread, float strokeWidth) {
            this.typeface = typeface;
            this.splitWeight = splitWeight;
            this.shadowSpread = shadowSpread;
            this.strokeWidth = strokeWidth;
        }

        /**
         * Border from the instance's stroke and spread, then styleButton. Size and uniform padding
         * are applied last because styleButton sets neither.
         */
        public final void styleText(final TextView text, final TextAd ad, final Scale scale, final int padding) {
            ColorPalette colorPalette = ad.palette;
            RoundedBorderDrawable background = DrawableFactory.createRoundedBorder(colorPalette.fillColor, colorPalette.strokeColor, colorPalette.borderColor, scale.toPx(this.strokeWidth), scale.scaleFloat(this.shadowSpread));
            PlatformCompat.getInstance().setBackground(text, background);
            AdLayouts.styleButton(text, ad);
            text.setTextSize(scale.scale * 13.0f);
            text.setPadding(padding, padding, padding, padding);
        }

        @Override
        public final RelativeLayout render(Context context, TextAd ad) {
            Scale scale = ad.computeScale(320, 50);
            int smallPadding = scale.toPx(4.0f);
            int headerPadding = scale.toPx(8.0f);
            TextView header = new AutoSizeTextView(context);
            header.setMaxLines(2);
            header.setText(ad.text);
            header.setTypeface(this.typeface);
            header.setTextSize(scale.scale * 13.0f);
            header.setTextColor(ad.palette.textColor);
            header.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            headerParams.weight = 1.0f - this.splitWeight;
            headerParams.leftMargin = headerPadding;
            headerParams.rightMargin = headerPadding;
            AutoSizeTextView primaryButton = new AutoSizeTextView(context);
            TextView secondaryButton = new TextView(context);
            styleText(primaryButton, ad, scale, smallPadding);
            styleText(secondaryButton, ad, scale, smallPadding);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            // On tall ads the button is capped at 70 dp times scale, and the vertical gravity
            // centres it. Otherwise it keeps MATCH_PARENT height.
            if (ad.height > scale.toPx(70.0f)) {
                buttonParams.height = scale.toPx(70.0f);
            }
            buttonParams.weight = this.splitWeight;
            buttonParams.rightMargin = smallPadding;
            buttonParams.gravity = Gravity.CENTER_VERTICAL;
            GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ad.palette.gradientStart, ad.palette.gradientEnd});
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            PlatformCompat.getInstance().setBackground(row, bg);
            row.addView(header, headerParams);
            row.addView(primaryButton, buttonParams);
            row.setPadding(0, smallPadding, 0, smallPadding);
            return AdLayouts.wrapClickable(row, primaryButton, secondaryButton);
        }
    }

    /**
     * Content block on the left (icon, title, description) and a button block pinned right.
     * buttonWidth both reserves the content's right margin and sizes the button icon. iconOffset
     * insets the button and switches its height mode. showTitleOnly selects 13/10 text with a
     * two-line description instead of 16/13 with one line.
     */
    public static RelativeLayout buildAdLayout(Context context, AdSlot slot, Scale scale, ColorPalette palette, ShapeDrawable iconDrawable, Drawable buttonBackground, int buttonWidth, int iconPadding, int iconOffset, boolean showTitleOnly, boolean boldTitle, Drawable rootBg) {
        int paddingSmall = scale.toPx(4.0f);
        int margin8 = scale.toPx(8.0f);
        int buttonHeight = scale.toPx(50.0f);
        int iconSize = scale.toPx(42.0f);
        ImageView imageView = new ImageView(context);
        ImageLoader.getInstance().showImage(imageView, slot.content.iconUrl);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        iconParams.rightMargin = margin8;
        AutoSizeTextView titleText = new AutoSizeTextView(context);
        titleText.setMaxLines(1);
        if (boldTitle) {
            // Bold, applied over the view's current typeface.
            titleText.setTypeface(titleText.getTypeface(), Typeface.BOLD);
        }
        titleText.setText(slot.content.title);
        titleText.setTextSize((showTitleOnly ? 13.0f : 16.0f) * scale.scale);
        titleText.setTextColor(palette.textColor);
        AutoSizeTextView descText = new AutoSizeTextView(context);
        descText.setMaxLines(showTitleOnly ? 2 : 1);
        descText.setText(slot.content.description);
        descText.setTextSize((showTitleOnly ? 10.0f : 13.0f) * scale.scale);
        descText.setTextColor(palette.textColor);
        LinearLayout textColumn = new LinearLayout(context);
        textColumn.setOrientation(LinearLayout.VERTICAL);
        textColumn.addView(titleText);
        textColumn.addView(descText);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        LinearLayout textContainer = new LinearLayout(context);
        textContainer.setOrientation(LinearLayout.HORIZONTAL);
        textContainer.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
        textContainer.addView(imageView, iconParams);
        textContainer.addView(textColumn, textParams);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.rightMargin = buttonWidth;
        // Twice the offset is taken off the icon, and the offset also becomes the button's left
        // and right margin. Icon plus margins therefore still total buttonWidth.
        int iconInset = iconOffset * 2;
        // The label text comes from LocalizedStrings for the device's language code.
        String lang = context.getResources().getConfiguration().locale.getLanguage();
        TextView cancelText = new TextView(context);
        cancelText.setText(LocalizedStrings.get(23, lang));
        cancelText.setTextSize(16.0f * scale.scale);
        cancelText.setTextColor(palette.iconColor);
        cancelText.setMaxLines(1);
        // The label starts as GONE. It is handed to the listener on textContainer together
        // with a holder for labelContainer.
        cancelText.setVisibility(View.GONE);
        cancelText.setPadding(scale.toPx(16.0f), 0, scale.toPx(8.0f), 0);
        ImageView cancelIcon = new ImageView(context);
        cancelIcon.setImageDrawable(iconDrawable);
        cancelIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        cancelIcon.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth - iconInset, buttonHeight - iconInset));
        LinearLayout labelContainer = new LinearLayout(context);
        labelContainer.setOrientation(LinearLayout.HORIZONTAL);
        labelContainer.setGravity(Gravity.CENTER_VERTICAL);
        labelContainer.addView(cancelText);
        labelContainer.addView(cancelIcon);
        // A tap on the content block passes the hidden label and a TransitionRoot around the
        // button block to LabelToggleClickListener. A tap on the button block fires the ad's own
        // listener.
        TransitionRoot labelRoot = new TransitionRoot(labelContainer);
        textContainer.setOnClickListener(new LabelToggleClickListener(cancelText, labelRoot));
        labelContainer.setOnClickListener(slot.content.clickListener);
        PlatformCompat.getInstance().setBackground(labelContainer, buttonBackground);
        // With an offset, the block wraps its shortened icon. With offset 0 it fills the root's
        // full height.
        int labelHeight = iconOffset > 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, labelHeight);
        // These align the button to the parent's right and centre it vertically.
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        labelParams.leftMargin = iconOffset;
        labelParams.rightMargin = iconOffset;
        // The button block is added after the content, so if the label widens it beyond
        // buttonWidth it draws on top of the content.
        RelativeLayout root = new RelativeLayout(context);
        PlatformCompat.getInstance().setBackground(root, rootBg);
        root.addView(textContainer, contentParams);
        root.addView(labelContainer, labelParams);
        return root;
    }

    /**
     * Path in an 88x88 box: an upper semicircular arc, a body from y 24 down with 5-unit rounded
     * bottom corners, a smaller inner arc, and a triangle at (32,40), (32,73) and (61,56.5).
     * PathShape stretches the box to the bounds. The intrinsic size is 44 dp, scaled when a Scale
     * is given and unscaled when scale is null.
     */
    public static ShapeDrawable makeIconDrawable(int color, Scale scale) {
        Path currentPath = new Path();
        RectF rectf = new RectF();
        currentPath.moveTo(0.0f, 24.0f);
        rectf.set(22.0f, 2.0f, 66.0f, 46.0f);
        currentPath.arcTo(rectf, 180.0f, 180.0f);
        currentPath.moveTo(88.0f, 24.0f);
        rectf.set(78.0f, 78.0f, 88.0f, 88.0f);
        currentPath.arcTo(rectf, 0.0f, 90.0f);
        rectf.set(0.0f, 78.0f, 10.0f, 88.0f);
        currentPath.arcTo(rectf, 90.0f, 90.0f);
        currentPath.lineTo(0.0f, 24.0f);
        currentPath.close();
        rectf.set(30.0f, 10.0f, 58.0f, 38.0f);
        currentPath.arcTo(rectf, 0.0f, -180.0f);
        currentPath.close();
        currentPath.moveTo(32.0f, 40.0f);
        currentPath.lineTo(32.0f, 73.0f);
        currentPath.lineTo(61.0f, 56.5f);
        currentPath.close();
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(currentPath, 88.0f, 88.0f));
        if (scale == null) {
            drawable.setIntrinsicHeight(DisplayUtils.dpToPx(44.0f));
            drawable.setIntrinsicWidth(DisplayUtils.dpToPx(44.0f));
        } else {
            drawable.setIntrinsicHeight(scale.toPx(44.0f));
            drawable.setIntrinsicWidth(scale.toPx(44.0f));
        }
        drawable.getPaint().setColor(color);
        return drawable;
    }

    /**
     * Puts the container full size into a new RelativeLayout. A tap on the container gives
     * ButtonToggleClickListener both buttons, the new root and a TransitionRoot over that root.
     * The secondary button is not added to any parent here.
     */
    public static RelativeLayout wrapClickable(LinearLayout container, AutoSizeTextView primaryButton, TextView secondaryButton) {
        RelativeLayout relativeLayout = new RelativeLayout(container.getContext());
        relativeLayout.addView(container, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TransitionRoot transitionRoot = new TransitionRoot(relativeLayout);
        container.setOnClickListener(new ButtonToggleClickListener(secondaryButton, primaryButton, relativeLayout, transitionRoot));
        return relativeLayout;
    }

    /** Scales each RGB channel to two thirds, with full alpha. */
    public static int darkenColor(int color) {
        // Each channel is kept at its bit position, doubled, divided by three and masked. Red 255
        // becomes 170. A red of 1 becomes 0 because the fraction falls below the mask. Doubling
        // 0xFF0000 still fits in an int.
        int redGreen = (((16711680 & color) * 2) / 3 & 16711680) | -16777216 | (((65280 & color) * 2) / 3 & 65280);
        return (((color & 255) * 2) / 3 & 255) | redGreen;
    }

    /**
     * Sets lines, gravity, text, colour, bold face and the ad's listener. Callers set the
     * background before calling and text size and padding after.
     */
    public static void styleButton(TextView btn, TextAd ad) {
        btn.setMaxLines(2);
        btn.setGravity(Gravity.CENTER);
        btn.setTextColor(ad.palette.iconColor);
        btn.setText(ad.buttonText);
        btn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        btn.setOnClickListener(ad.clickListener);
    }
}

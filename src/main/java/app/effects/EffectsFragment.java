/*
 * Shows the layered image above a horizontal gallery of effect previews. The list shown is one
 * serializable EffectList (filters, effects or overlays), passed in the "Type" argument and loaded
 * into an EffectsAdapter in onCreate. refresh redraws the image. When the bitmap object has
 * changed, it also rebuilds the adapter's center-cropped thumbnail and clears the cached preview
 * icons. Each item gets a lock badge from billing state. A tap opens the effect editor activity,
 * the unlock dialog or the buy dialog. While the fragment is resumed, a local receiver refreshes
 * the gallery after an effect is unlocked.
 */
package app.effects;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.bitmap.BitmapPool;
import app.core.EffectsBilling;
import app.gallery.EffectsAdapter;
import app.overlay.BitmapLayer;
import app.overlay.ShaderBitmapLayer;
import app.textlayer.FragmentBase;

import cmn.HorizontalListView;

import com.appspot.swisscodemonkeys.effects.view.ImageEffectActivity;
import com.appspot.swisscodemonkeys.effectsfree.R;
import com.appspot.swisscodemonkeys.image.effects.BlendModes;
import com.appspot.swisscodemonkeys.image.effects.ImageEffects;
import com.zalnonex.image.layer.LayeredImage;

import java.io.Serializable;
import java.util.ArrayList;

public class EffectsFragment extends FragmentBase {

    /**
     * Each call builds a new ArrayList. Order matters because isPaid treats the back half by index
     * as paid: with these 18 entries, size/2 is 9, so indices 9 to 17 are paid.
     */
    public static final EffectList FILTERS = new EffectList() {
        @Override
        public final ArrayList<ImageEffects.Effect> createEffects() {
            ArrayList<ImageEffects.Effect> list = new ArrayList<>();
            list.add(ImageEffects.FILTER_01.create());
            list.add(ImageEffects.FILTER_02.create());
            list.add(ImageEffects.FILTER_03.create());
            list.add(ImageEffects.FILTER_04.create());
            list.add(ImageEffects.FILTER_05.create());
            list.add(ImageEffects.FILTER_06.create());
            list.add(ImageEffects.FILTER_07.create());
            list.add(ImageEffects.FILTER_08.create());
            list.add(ImageEffects.FILTER_09.create());
            list.add(ImageEffects.FILTER_10.create());
            list.add(ImageEffects.FILTER_11.create());
            list.add(ImageEffects.FILTER_12.create());
            list.add(ImageEffects.FILTER_13.create());
            list.add(ImageEffects.FILTER_14.create());
            list.add(ImageEffects.FILTER_15.create());
            list.add(ImageEffects.FILTER_16.create());
            list.add(ImageEffects.FILTER_17.create());
            list.add(ImageEffects.FILTER_18.create());
            return list;
        }
    };

    public static final EffectList EFFECTS = new EffectList() {
        @Override
        public final ArrayList<ImageEffects.Effect> createEffects() {
            ArrayList<ImageEffects.Effect> list = new ArrayList<>();
            list.add(ImageEffects.EFFECT_01.create());
            list.add(ImageEffects.EFFECT_02.create());
            list.add(ImageEffects.EFFECT_03.create());
            list.add(ImageEffects.EFFECT_04.create());
            list.add(ImageEffects.EFFECT_05.create());
            list.add(ImageEffects.EFFECT_06.create());
            list.add(ImageEffects.EFFECT_07.create());
            list.add(ImageEffects.EFFECT_08.create());
            list.add(ImageEffects.EFFECT_09.create());
            list.add(ImageEffects.EFFECT_10.create());
            list.add(ImageEffects.EFFECT_11.create());
            list.add(ImageEffects.EFFECT_12.create());
            list.add(ImageEffects.EFFECT_13.create());
            list.add(ImageEffects.EFFECT_14.create());
            list.add(ImageEffects.EFFECT_15.create());
            list.add(ImageEffects.EFFECT_16.create());
            list.add(ImageEffects.EFFECT_17.create());
            list.add(ImageEffects.EFFECT_18.create());
            return list;
        }
    };

    /**
     * With 19 overlays, size/2 is 9, so indices 9 to 18, ten overlays, count as paid.
     */
    public static final EffectList OVERLAYS = new EffectList() {
        @Override
        public final ArrayList<ImageEffects.Effect> createEffects() {
            ArrayList<ImageEffects.Effect> list = new ArrayList<>();
            list.add(BlendModes.overlay("flowers", 1, false));
            list.add(BlendModes.overlay("metal", 1, false));
            list.add(BlendModes.overlay("thin_fade", 1, false));
            list.add(BlendModes.overlay("white_sloppy", 1, false));
            list.add(BlendModes.overlay("filmstrip", 2, false));
            list.add(BlendModes.overlay("grunge", 2, false));
            list.add(BlendModes.overlay("dirty", 2, false));
            list.add(BlendModes.overlay("cloudy", 3, true));
            list.add(BlendModes.tintedOverlay("halftone_pattern", 3, true, Color.LTGRAY));
            list.add(BlendModes.tintedOverlay("hearts", 2, true, Color.RED));
            list.add(BlendModes.overlay("bubbles", 3, true));
            list.add(BlendModes.overlay("fire_and_smoke", 3, true));
            list.add(BlendModes.tintedOverlay("coffee_stain", 2, true, -7390451));
            list.add(BlendModes.overlay("sparkle", 3, false));
            list.add(BlendModes.overlay("tv", 3, true));
            list.add(BlendModes.overlay("concrete", 3, true));
            list.add(BlendModes.overlay("fabric", 3, true));
            list.add(BlendModes.overlay("hand", 3, false));
            list.add(BlendModes.overlay("scratched", 3, true));
            return list;
        }
    };

    /** The lists as the editor's tabs 1 to 3 name them. */
    public static final EffectList PRIMARY_SOURCE = FILTERS, SECONDARY_SOURCE = EFFECTS, TEXTURE_SOURCE = OVERLAYS;

    /**
     * Read from the arguments in onCreate; EffectList extends Serializable, which is what lets
     * these anonymous instances travel in a Bundle.
     */
    public EffectList effectList;
    public ImageView imageView;
    public EffectsAdapter adapter;
    public HorizontalListView gallery;
    public Drawable lockOpenIcon;
    public Drawable lockIcon;

    /**
     * Only notifies the adapter, so badges are recomputed through getBadge after an unlock.
     */
    public final BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public final void refresh(boolean refreshBitmap) {
        // A new bitmap needs the drawable set again; otherwise invalidating the view is enough to
        // redraw it.
        if (refreshBitmap) {
            imageView.setImageDrawable(layeredImage);
        } else {
            imageView.invalidate();
        }

        // Rebuild the thumbnail the effect previews are rendered from when the bitmap changed.
        Bitmap bitmap = getBitmap();
        // Compared by reference, so only a different bitmap object triggers the rebuild.
        if (adapter.bitmap != bitmap) {
            adapter.bitmap = bitmap;
            if (adapter.thumbnail != null) {
                // The old thumbnail is returned to the pool before it is replaced.
                BitmapPool.getInstance().freeBitmap(adapter.thumbnail);
            }
            if (bitmap == null) {
                adapter.thumbnail = null;
            } else {
                LayoutInflater inflater = LayoutInflater.from(adapter.context);
                // An item view is inflated only to read the preview image's declared width and
                // height, so the thumbnail is cropped to the size each gallery item displays.
                View itemView = inflater.inflate(R.layout.effects_gallery_item, null);
                ViewGroup.LayoutParams layoutParams = itemView.findViewById(R.id.imageView).getLayoutParams();
                adapter.thumbnail = BitmapPool.getInstance().cropCenter(bitmap, layoutParams.width,
                        layoutParams.height);
            }
            // Dropping the cached icons and the render task makes every preview render again from
            // the new thumbnail.
            adapter.iconCache.clear();
            adapter.renderTask = null;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        (adapter = new EffectsAdapter(requireActivity())).listener = new EffectsAdapter.Listener() {
            @Override
            public Drawable getBadge(ImageEffects.Effect effect) {
                // Open lock: unlocked with a credit; closed lock: locked; none: free or bought.
                EffectsBilling billing = EffectsBilling.getInstance(requireActivity());
                // A full purchase removes every badge, and effects in the free front half never
                // get one.
                if (billing.isPurchased() || !isPaid(effect)) {
                    return null;
                }
                return billing.unlockedEffects.effectIds.contains(effect.getName()) ? lockOpenIcon : lockIcon;
            }
        };

        // The effect list to show is passed in the arguments.
        effectList = (EffectList) requireArguments().getSerializable("Type");
        // For the three lists above, createEffects returns a fresh list, so this check passes and
        // the adapter is reset.
        ArrayList<ImageEffects.Effect> effects = effectList.createEffects();
        if (adapter.effects != effects) {
            adapter.effects = effects;
            adapter.iconCache.clear();
            adapter.renderTask = null;
            adapter.notifyDataSetChanged();
        }

        // getBadge reads these two fields, so they must be loaded before the gallery binds items,
        // which can only happen after onCreateView attaches the adapter.
        lockOpenIcon = getResources().getDrawable(R.drawable.ic_lock_open);
        lockIcon = getResources().getDrawable(R.drawable.ic_lock);
    }

    @Override
    public final void onPause() {
        // Unregisters the receiver registered in onResume().
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(unlockReceiver);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registered after super.onResume() and paired with the unregister in onPause().
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(unlockReceiver,
                new IntentFilter(UnlockEffectDialog.ACTION_EFFECT_UNLOCKED));
        // The credit count returned here is discarded.
        EffectsBilling.getInstance(requireActivity()).getCredits(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_effects, container, false);

        imageView = rootView.findViewById(R.id.imageView);

        (gallery = rootView.findViewById(R.id.effectsGallery)).setAdapter(adapter);
        gallery.setOnItemClickListener(new HorizontalListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                // An open effect goes to the effect editor; a locked one to the unlock dialog while
                // credits last, else to the buy dialog.
                ImageEffects.Effect effect = (ImageEffects.Effect) adapter.getItem(position);
                EffectsBilling billing = EffectsBilling.getInstance(requireActivity());
                // These are the same conditions under which getBadge shows no lock or the open
                // lock, so every unbadged or open-lock item opens directly.
                if (billing.isPurchased() || !isPaid(effect) || billing.unlockedEffects.effectIds.contains(effect.getName())) {
                    Intent intent = new Intent(requireActivity(), ImageEffectActivity.class).putExtra("effect", effect);
                    // Each ShaderBitmapLayer overwrites foregroundLayer, so the last one wins;
                    // backgroundLayer takes only the first plain BitmapLayer, as the hasExtra
                    // check blocks later ones.
                    for (LayeredImage.Layer layer : layeredImage.layers) {
                        if (layer instanceof ShaderBitmapLayer) {
                            intent.putExtra("foregroundLayer", layer.getName());
                        } else if (layer instanceof BitmapLayer && !intent.hasExtra("backgroundLayer")) {
                            intent.putExtra("backgroundLayer", layer.getName());
                        }
                    }
                    startActivityForResult(intent, ImageEffectActivity.REQUEST_SEQUENCE);
                } else if (billing.getCredits(true) > 0) {
                    Bundle args = new Bundle();
                    args.putString("effectId", effect.getName());
                    UnlockEffectDialog dialog = new UnlockEffectDialog();
                    dialog.setArguments(args);
                    dialog.show(getParentFragmentManager(), null);
                } else {
                    new BuyEffectsDialog().show(getParentFragmentManager(), null);
                }
            }
        });

        return rootView;
    }

    /** The second half of each list is paid: bought with "effects1" or unlocked one by one. */
    public final boolean isPaid(ImageEffects.Effect effect) {
        // indexOf compares with equals; an effect missing from the list gives -1 and counts as
        // free. With 18 effects, index 8 is free and index 9 is paid.
        return adapter.effects.indexOf(effect) >= adapter.effects.size() / 2;
    }

    /**
     * Being Serializable lets a list be stored with putSerializable under the "Type" key and
     * restored in onCreate.
     */
    public interface EffectList extends Serializable {
        ArrayList<ImageEffects.Effect> createEffects();
    }
}

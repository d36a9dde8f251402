/*
 * Backs a list of effects in which each row shows a preview of its effect rendered from the
 * thumbnail, the localized effect name and a badge chosen by the listener. RenderTask renders the
 * previews, which are cached by effect. Each redraw lets the first row that still lacks a preview
 * start the next render. Callers must set listener, and must set bitmap before any render, because
 * both are dereferenced directly.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.BackgroundTask;

import com.appspot.swisscodemonkeys.effectsfree.R;
import com.appspot.swisscodemonkeys.image.effects.ImageEffects;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The effects gallery: each item shows its effect applied to the thumbnail, its name and its lock
 * badge. Previews render one at a time in the background and stay in iconCache.
 */
public class EffectsAdapter extends BaseAdapter {
    public final Context context;
    public Listener listener;
    public Bitmap bitmap;
    public Bitmap thumbnail;
    public ArrayList<ImageEffects.Effect> effects = new ArrayList<>();
    /**
     * Keyed by the effect object itself, so lookups depend on its equals and hashCode.
     */
    public final HashMap<Object, Bitmap> iconCache = new HashMap<>();
    /**
     * Non-null while a render is running; it is also the token onPostExecute compares against
     * before accepting its result.
     */
    public RenderTask renderTask;

    /** Gives the badge of an effect's item (its lock state), or null for none. */
    public interface Listener {
        Drawable getBadge(ImageEffects.Effect effect);
    }

    public EffectsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return effects.size();
    }

    @Override
    public Object getItem(int position) {
        return effects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list supplies one.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.effects_gallery_item, parent, false);
        ImageEffects.Effect effect = effects.get(position);
        // On a miss the row shows no image for now, and a later redraw fills it in.
        Bitmap icon = iconCache.get(effect);
        ((ImageView) view.findViewById(R.id.imageView)).setImageBitmap(icon);
        // One preview at a time; the finished one redraws the list, which asks for the next.
        if (icon == null && thumbnail != null && renderTask == null) {
            renderTask = new RenderTask(effect, thumbnail);
            renderTask.execute();
        }
        TextView name = view.findViewById(R.id.textView);
        name.setText(ImageEffects.getEffectName(context, effect.getName()));
        // The badge sits at the end (right) of the name.
        name.setCompoundDrawablesWithIntrinsicBounds(null, null, listener.getBadge(effect), null);
        return view;
    }

    public final class RenderTask extends BackgroundTask<Void, Void, Bitmap> {
        public final ImageEffects.Effect effect;
        public final Bitmap source;

        public RenderTask(ImageEffects.Effect effect, Bitmap source) {
            this.effect = effect;
            this.source = source;
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            // Sized parameters shrink with the thumbnail, as in the effect editor's preview.
            effect.setStrength((float) source.getWidth() / bitmap.getWidth());
            // With a 200-pixel-wide thumbnail of a 1000-pixel-wide bitmap, the strength set above
            // is 0.2.
            return effect.apply(source);
        }

        @Override
        public void onPostExecute(Bitmap result) {
            // A task dropped for a new thumbnail or list delivers nothing.
            if (this == renderTask) {
                // Cleared before notifying, so the redraw can start the next render.
                renderTask = null;
                iconCache.put(effect, result);
                notifyDataSetChanged();
            }
        }
    }
}

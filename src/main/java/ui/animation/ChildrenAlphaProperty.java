/*
 * Animatable property that applies one alpha to every direct child of a ViewGroup and stores it in
 * a view tag so that get can report it back. Children added after a set keep their own alpha until
 * the next set.
 */
package ui.animation;

import android.util.Property;
import android.view.ViewGroup;

import com.appspot.swisscodemonkeys.effectsfree.R;

/** Sets the alpha of all child views and remembers it in a view tag. */
public final class ChildrenAlphaProperty extends Property<ViewGroup, Float> {
  public static final ChildrenAlphaProperty INSTANCE = new ChildrenAlphaProperty();

  public ChildrenAlphaProperty() {
    super(Float.class, "childrenAlpha");
  }

  @Override
  public Float get(ViewGroup object) {
    Object tag = object.getTag(R.id.mtrl_internal_children_alpha_tag);
    if (tag != null) {
      return (Float) tag;
    }
    // A group that was never set reports fully opaque.
    return 1.0f;
  }

  @Override
  public void set(ViewGroup object, Float value) {
    object.setTag(R.id.mtrl_internal_children_alpha_tag, value);
    int childCount = object.getChildCount();
    for (int i = 0; i < childCount; i++) {
      object.getChildAt(i).setAlpha(value);
    }
  }
}

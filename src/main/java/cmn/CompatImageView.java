/*
 * Image view that passes each size change to one optional listener after the base class has
 * handled it.
 */
package cmn;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;


public class CompatImageView
  extends AppCompatImageView
{
  public OnSizeChangedListener sizeChangedListener;
  
  public CompatImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  @Override
  public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
  {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    // Read once into a local so a null check and the call see the same listener; setting a new one
    // replaces the old.
    OnSizeChangedListener listener = sizeChangedListener;
    if (listener != null)
    {
      listener.onSizeChanged(width, height, oldWidth, oldHeight);
    }
  }
  
  public void setOnSizeChangedListener(OnSizeChangedListener listener)
  {
    sizeChangedListener = listener;
  }
  
  public interface OnSizeChangedListener
  {
    void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
  }
}

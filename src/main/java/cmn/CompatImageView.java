package cmn;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.appspot.swisscodemonkeys.effects.view.ImageEffectActivity;
import com.appspot.swisscodemonkeys.effects.view.ImageEffectActivity$ImageSizeListener;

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
    OnSizeChangedListener listener = sizeChangedListener;
    if (listener != null)
    {
      ImageEffectActivity activity = ((ImageEffectActivity$ImageSizeListener) listener).this$0;
      activity.onImageViewSizeChanged();
    }
  }
  
  public void setOnSizeChangedListener(OnSizeChangedListener listener)
  {
    sizeChangedListener = listener;
  }
  
  public interface OnSizeChangedListener {}
}

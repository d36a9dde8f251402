/*
 * Turns two-finger touch input into rotation of the selected layer in a layer view. When a second
 * pointer goes down, the midpoint of the two fingers is mapped into image coordinates, the layer
 * there is selected, and the listener's angle is seeded from that layer's rotation. Moves then add
 * each change in the angle between the fingers, and lifting a finger or a cancel ends the gesture.
 * The target is always the RotateGestureListener given to the constructor, so the casts back to it
 * hold.
 */
package app.bitmap;

import android.content.Context;
import android.view.MotionEvent;

import com.zalnonex.image.layer.LayerImageView.RotateGestureListener;

public final class TouchGestureHandler
{
    public interface GestureTarget
    {
    }

    public static class DefaultGestureTarget
            implements GestureTarget
    {
    }    

    public float focusX;
    public float focusY;
    public float angle;
    public float prevAngle;
    public float deltaAngle;
    public float pressure;
    public float prevPressure;
    public final GestureTarget target;
    public boolean twoFingerActive;
    public boolean rotating;

    public TouchGestureHandler(Context context, RotateGestureListener target)
    {
        this.target = target;
    }

    public final void onTouchEvent(MotionEvent event)
    {
        final int act = event.getAction();
        if(!twoFingerActive)
        {
            // While not in two-finger mode only a second pointer going down matters; single-finger
            // events pass through untouched.
            if((act & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN)
            {
                // Resetting pressure makes the first move compare against zero: the ratio is
                // infinite and accepted, unless both pressures are zero, where 0/0 is NaN and the
                // move is skipped.
                pressure = 0;
                updateAngleAndFocus(event);
                twoFingerActive = true;

                final RotateGestureListener rotator = ((RotateGestureListener)target);
                rotator.focus[0] = focusX;
                rotator.focus[1] = focusY;
                rotator.layerView.getScreenToImageMatrix().mapPoints(rotator.focus);
                rotator.active = rotator.layerView.selectLayerAt(
                        rotator.focus[0], rotator.focus[1], null);
                if(rotator.layerView.selectedLayer != null)
                {
                    rotator.angle = rotator.layerView.selectedLayer.getRotation();
                }
                // Rotation only runs when selectLayerAt reported a hit; otherwise later moves are
                // ignored until the fingers lift.
                rotating = rotator.active;
            }
        }
        else
        {
            switch (act & MotionEvent.ACTION_MASK)
            {
            case MotionEvent.ACTION_POINTER_UP:
                twoFingerActive = false;
                if(rotating)
                {
                    rotating = false;
                    ((RotateGestureListener)target).active = false;
                }
                {
                    // The lifted pointer's index comes from the action bits; with two pointers the
                    // other index is the one still down, so lifting index 1 moves the focus to
                    // pointer 0.
                    int secondaryIndex = (act & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    if(secondaryIndex == 0)
                    {
                        secondaryIndex = 1;
                    }
                    else
                    {
                        secondaryIndex = 0;
                    }
                    focusX = event.getX(secondaryIndex);
                    focusY = event.getY(secondaryIndex);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if(rotating)
                {
                    prevPressure = pressure;
                    pressure = event.getPressure(0) + event.getPressure(1);
                    // Ignore updates where the combined pressure drops sharply,
                    // to avoid sudden jumps in angle.
                    float pressureRatio = pressure / prevPressure;
                    // For example, a combined pressure falling from 1.0 to 0.6 gives a ratio of
                    // 0.6, so the move is dropped and angle and focus stay as they were.
                    if(pressureRatio > 0.67f)
                    {
                        updateAngleAndFocus(event);
                        RotateGestureListener l = ((RotateGestureListener)target);
                        if(l.active && l.layerView.selectedLayer != null)
                        {
                            // deltaAngle is in radians from atan2, so 0.05 is about 2.86 degrees;
                            // l.angle keeps the unwrapped total, and only the value passed to
                            // setRotation is reduced.
                            l.angle += (float)Math.toDegrees(deltaAngle);
                            // Java's % keeps the sign, so rotation lies in (-360, 360), and -2.5
                            // and 358 snap to 0 just like 2.5.
                            float rotation = l.angle % 360.0f;
                            // Snap to upright when close to it.
                            l.layerView.selectedLayer.setRotation(Math.abs(rotation) < 3.0f || Math.abs(rotation) > 357.0f ? 0.0f : rotation);
                            l.layerView.invalidate();
                        }
                        else
                        {
                            // With no selected layer the gesture is switched off for the rest of
                            // this touch.
                            l.active = false;
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                twoFingerActive = false;
                if(rotating)
                {
                    rotating = false;
                    ((RotateGestureListener)target).active = false;
                }
                ((RotateGestureListener)target).active = false;
                break;

            }
        }
    }

    public final void updateAngleAndFocus(MotionEvent event)
    {
        final float x1 = event.getX(0);
        final float y1 = event.getY(0);
        final float x2 = event.getX(1);
        final float y2 = event.getY(1);

        prevAngle = angle;
        angle = (float)Math.atan2(y2 - y1, x2 - x1);
        deltaAngle = angle - prevAngle;
        focusX = (x1 + x2) / 2;
        focusY = (y1 + y2) / 2;
    }
}

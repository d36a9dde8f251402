/*
 * Lets the user rotate the current bitmap by 90 degrees or accept a crop from the crop view,
 * publishing the result as a bitmap event through the shared layer notifier. Both buttons first
 * call showActionDialog. When the image holds a text layer, that method shows a CropConfirmDialog
 * that carries the action in its arguments. The dialog's positive button finds the CropFragment in
 * the parent fragment manager and performs the same rotate or crop. Without text layers the action
 * runs at once. refresh pushes the layered image and bitmap into the crop view.
 */
package app.effects;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.core.BitmapEvent;
import app.overlay.LayerChangeNotifier;
import app.overlay.TextLayer;
import app.textlayer.FragmentBase;

import com.appspot.swisscodemonkeys.effectsfree.R;
import com.zalnonex.image.layer.LayeredImage;
import com.zalnonex.image.view.CropImageView;

public class CropFragment extends FragmentBase {
    /**
     * Assigned in onCreateView; refresh and both crop paths read it, so they must not run before
     * the view exists.
     */
    public CropImageView cropView;

    public enum CropAction {
        ROTATE,
        CROP;
    }

    public static class CropConfirmDialog extends DialogFragment {
        public CropAction action;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The action is read from the arguments rather than held in a constructor field, so it
            // survives the fragment manager recreating the dialog; showActionDialog stores it
            // under the same "Action" key.
            action = (CropAction) requireArguments().getSerializable("Action");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

            // CROP selects the crop warning and crop button text; ROTATE selects the rotate texts.
            int message = action == CropAction.CROP ? R.string.warning_crop : R.string.warning_rotate;
            builder.setMessage(message);

            int ok = action == CropAction.CROP ? R.string.crop : R.string.crop_rotate;
            builder.setPositiveButton(ok, new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CropFragment cropFragment = null;

                    // The dialog keeps no reference to its fragment, so it scans the parent
                    // manager's fragments and takes the first CropFragment; if there is none,
                    // confirming does nothing.
                    for (Fragment f : getParentFragmentManager().getFragments()) {
                        if (f instanceof CropFragment) {
                            cropFragment = (CropFragment) f;
                            break;
                        }
                    }

                    if (cropFragment != null) {
                        switch (action) {
                            case ROTATE:
                                rotateAndPublish(cropFragment);
                                break;
                            case CROP:
                                // This is the same crop-and-publish step the ok button runs when
                                // no warning is needed.
                                Bitmap croppedBitmap = cropFragment.cropView.getCroppedBitmap();
                                LayerChangeNotifier.instance.publish(
                                        BitmapEvent.create(croppedBitmap));
                                break;
                        }
                    }
                }
            });

            builder.setNegativeButton(android.R.string.cancel, null);

            return builder.create();
        }
    }

    @Override
    public void refresh(boolean refreshBitmap) {
        // refreshBitmap is ignored; every refresh hands the crop view the current layered image
        // and bitmap again.
        cropView.setImage(layeredImage, getBitmap());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_crop, container, false);

        cropView = rootView.findViewById(R.id.cropImageView);

        // Rotate
        rootView.findViewById(R.id.rotateButton).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A true result means the confirm dialog will run the rotation later, so it runs
                // here only on false.
                if (!showActionDialog(CropFragment.this, CropAction.ROTATE))
                    rotateAndPublish(CropFragment.this);
            }
        });

        // Accept crop
        rootView.findViewById(R.id.okButton).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!showActionDialog(CropFragment.this, CropAction.CROP)) {
                    Bitmap croppedBitmap = cropView.getCroppedBitmap();
                    LayerChangeNotifier.instance.publish(
                            BitmapEvent.create(croppedBitmap));
                }
            }
        });

        return rootView;
    }

    public static void rotateAndPublish(CropFragment cropFragment) {
        Bitmap rotatedBitmap = null;

        // With no bitmap the event is still published, carrying a null bitmap.
        Bitmap bitmap = cropFragment.getBitmap();
        if (bitmap != null) {
            // A collection is requested before the full-size rotated copy is allocated.
            System.gc();

            Matrix matrix = new Matrix();
            // A 90 degree turn swaps the dimensions, so a 400x300 bitmap becomes 300x400; the
            // final false turns off filtering.
            matrix.postRotate(90);
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        }

        LayerChangeNotifier.instance.publish(
                BitmapEvent.create(rotatedBitmap));
    }

    // Shows a confirmation dialog when the image has text layers; returns whether it was shown.
    public static boolean showActionDialog(CropFragment cropFragment, CropAction action) {
        boolean warningShown = false;

        // One TextLayer is enough, so the loop stops at the first one.
        for (LayeredImage.Layer layer : cropFragment.layeredImage.layers) {
            if (layer instanceof TextLayer) {
                warningShown = true;
                break;
            }
        }

        if (warningShown) {
            Bundle args = new Bundle();
            args.putSerializable("Action", action);
            DialogFragment dialogFragment = new CropConfirmDialog();
            dialogFragment.setArguments(args);
            // The dialog is shown on the same manager this fragment lives in, which is the manager
            // its positive button scans to find this fragment.
            dialogFragment.show(cropFragment.getParentFragmentManager(), null);
        }

        return warningShown;
    }
}

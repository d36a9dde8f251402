/*
 * Builds the text-layer editing screen, where typing in an input box creates, edits or removes a
 * text layer on the shared layered image. The image view reports selection changes to a listener
 * that loads the selected layer's text into the input. Edits flow back through a text watcher that
 * updates or creates that layer and posts a change notification. The selected layer id and a copy
 * of the last text layer and its font are saved to the Bundle as protos. On re-creation they are
 * read back and the layer is rebuilt after its font loads, so it can serve as the template for the
 * next new layer. Subclasses supply the tool buttons, whose visibility follows the current
 * selection.
 */
package app.textlayer;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.appspot.swisscodemonkeys.effectsfree.R;
import com.zalnonex.image.layer.LayerImageView;
import com.zalnonex.image.layer.LayeredImage;

import app.core.Preconditions;
import app.core.ValueConsumer;
import app.overlay.FontLoader;
import app.overlay.LayerChangeNotifier;
import app.overlay.TextLayer;
import app.overlay.TextLayerLoader;
import fontproto.FontSpec;
import proto.FontList;
import proto.LayerConfig;
import proto.LayerProto;
import proto.ShadowSpec;
import proto.TextConfig;
import proto.WireMessage;

import java.util.ArrayList;
import java.util.Iterator;

import com.google.protobuf.InvalidProtocolBufferException;

public abstract class AbstractTextLayerFragment extends FragmentBase {

    public LayerImageView layerImageView;
    public EditText textInput;
    public ViewGroup buttonsLayout;

    /**
     * Id of the layer to reselect; 0 means no text layer is selected.
     */
    public int selectedLayerId;
    /**
     * Last text layer seen or created, kept as a template even after it is deselected, so a new
     * layer copies its styling.
     */
    public TextLayer selectedText;

    /**
     * Detached around programmatic setText calls so that loading text into the input does not
     * count as a user edit.
     */
    public TextWatcher textWatcher;

    @Override
    public final void setUserVisible(boolean userVisible) {
        // Becoming visible attaches the current image and restores the selection by id, but only
        // when the view has no selection yet. For example, with selectedLayerId 7 and layers with
        // ids 3 and 7, layer 7 becomes selected.
        if (userVisible) {
            LayeredImage image = layeredImage;
            layerImageView.setImage(image);
            if (selectedLayerId != 0 && image != null && layerImageView.getSelectedLayer() == null) {
                LayerImageView imageView = layerImageView;
                int id = selectedLayerId;
                LayeredImage.Layer found = null;
                Iterator<LayeredImage.Layer> iterator = image.layers.iterator();
                while (iterator.hasNext()) {
                    LayeredImage.Layer layer = iterator.next();
                    if (layer.getId() == id) {
                        found = layer;
                        break;
                    }
                }
                // If no layer matches the saved id, found stays null and the selection is cleared.
                imageView.setSelectedLayer(found);
            }
        } else {
            layerImageView.invalidate();
        }
        updateChildVisibility();
    }

    public abstract void addButtons(LayoutInflater inflater, ViewGroup buttonsLayout);

    /**
     * Shows the tool buttons according to the current state, and hides them all when the image has
     * no text layer.
     */
    public final void updateChildVisibility() {
        boolean hasTextLayer = false;
        LayeredImage image = layeredImage;
        if (image != null) {
            for (LayeredImage.Layer layer : image.readonlyLayers) {
                if (layer instanceof TextLayer) {
                    hasTextLayer = true;
                    break;
                }
            }
        }
        boolean hasSelectedLayer = layerImageView.getSelectedLayer() instanceof TextLayer;
        for (int i = 0; i < buttonsLayout.getChildCount(); i++) {
            View child = buttonsLayout.getChildAt(i);
            int visibility = View.GONE;
            // With a text layer present, the noSelectedLayerView child is shown only while no text
            // layer is selected, and every other child only while one is. For example, when a text
            // layer is selected, the tool buttons are visible and noSelectedLayerView is hidden.
            if (hasTextLayer && (child.getId() == R.id.noSelectedLayerView ? !hasSelectedLayer : hasSelectedLayer)) {
                visibility = View.VISIBLE;
            }
            child.setVisibility(visibility);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_text_layer, container, false);

        layerImageView = view.findViewById(R.id.imageView);
        layerImageView.setHighlightChecker(new TextHighlightChecker());
        // Uses textInput and textWatcher, which are assigned further down in this method, so it
        // relies on not firing before onCreateView has finished.
        layerImageView.setSelectionListener(new ValueConsumer<LayeredImage.Layer>() {
            @Override
            public void accept(LayeredImage.Layer value) {
                if (value instanceof TextLayer) {
                    AbstractTextLayerFragment.this.selectedText = (TextLayer) value;
                    AbstractTextLayerFragment.this.selectedLayerId = value.getId();
                    String text = ((TextLayer) value).text;
                    // The watcher is removed before setText and added back after it, so loading
                    // the layer's text does not run afterTextChanged and rewrite the layer.
                    textInput.removeTextChangedListener(textWatcher);
                    textInput.setText(text);
                    textInput.addTextChangedListener(textWatcher);
                } else {
                    // A non-text or empty selection clears the id and the input but keeps
                    // selectedText as the template.
                    AbstractTextLayerFragment.this.selectedLayerId = 0;
                    textInput.removeTextChangedListener(textWatcher);
                    textInput.setText(null);
                    textInput.addTextChangedListener(textWatcher);
                }
                updateChildVisibility();
            }
        });

        if (savedInstanceState != null) {
            // The Bundle keys read here match those written by onSaveInstanceState.
            selectedLayerId = savedInstanceState.getInt("SelectedLayerId");
            ValueConsumer<TextLayer> restoreConsumer = new ValueConsumer<TextLayer>() {
                @Override
                public void accept(TextLayer textLayer) {
                    // Fills selectedText only if nothing has set it in the meantime.
                    if (selectedText == null) {
                        selectedText = textLayer;
                    }
                }
            };
            byte[] fontBytes = savedInstanceState.getByteArray("LastLayerFont");
            FontList fontList = null;
            if (fontBytes != null) {
                try {
                    fontList = FontList.parseFrom(fontBytes);
                } catch (InvalidProtocolBufferException e) {
                    Preconditions.logError("textlayer font", e);
                }
            }
            if (fontList != null) {
                // The saved layer is rebuilt once its font has been loaded.
                FontLoader fontLoader = new FontLoader();
                TextLayerLoader layerLoader = new TextLayerLoader(savedInstanceState, restoreConsumer);
                fontLoader.layerDataList.addAll(fontList.fonts);
                // Loading starts at font index 0, and layerLoader hands the rebuilt layer to
                // restoreConsumer.
                fontLoader.loadTypefaces(0, layerLoader);
            } else {
                // Without a saved font, selectedText is left as it was, or null if it was never
                // set.
                restoreConsumer.accept(null);
            }
        }

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                LayeredImage image = layeredImage;
                // Without an image there is nothing to edit, and no notification is posted.
                if (image == null) {
                    return;
                }

                TextLayer textLayer = getTextLayer();
                // Emptying the input deletes the selected text layer and clears the selection,
                // which in turn clears the input again through the selection listener.
                if (editable.length() == 0) {
                    if (textLayer != null) {
                        image.layers.remove(textLayer);
                        layerImageView.setSelectedLayer(null);
                    }
                } else {
                    if (textLayer == null) {
                        if (selectedText == null) {
                            // With no template, a fresh selectable, deletable layer is placed at
                            // the image center; for example, on a 800×600 image it goes to (400,
                            // 300).
                            textLayer = new TextLayer("text");
                            textLayer.selectable = true;
                            textLayer.deletable = true;
                            float x = image.width / 2f;
                            float y = image.height / 2f;
                            textLayer.positionX = x;
                            textLayer.positionY = y;
                        } else {
                            // The new layer copies the template's styling and position; the check
                            // below compares position and rotation with every text layer in the
                            // image.
                            textLayer = new TextLayer(selectedText);
                            boolean overlap = false;
                            for (LayeredImage.Layer layer : image.readonlyLayers) {
                                if (layer instanceof TextLayer
                                        && layer.getX() == textLayer.positionX
                                        && layer.getY() == textLayer.positionY
                                        && layer.getRotation() == textLayer.rotation) {
                                    overlap = true;
                                    break;
                                }
                            }
                            // A copy placed exactly over an existing text layer is moved to the center.
                            if (overlap) {
                                textLayer.setRotation(0);
                                float x = image.width / 2f;
                                float y = image.height / 2f;
                                textLayer.positionX = x;
                                textLayer.positionY = y;
                            }
                        }
                        image.layers.add(textLayer);
                        LayerImageView imageView = layerImageView;
                        // The view's fields are set directly, and only when the selection changes;
                        // lastTouchTime is reset to 0.
                        if (imageView.selectedLayer != textLayer) {
                            imageView.lastTouchTime = 0L;
                            imageView.selectedLayer = textLayer;
                            imageView.invalidate();
                        }

                        // The new layer becomes the template for the next one, and its id is what
                        // onSaveInstanceState saves.
                        selectedText = textLayer;
                        selectedLayerId = textLayer.layerId;
                    }

                    // Runs for both an existing and a newly created layer, so the layer always
                    // holds the input's full text.
                    textLayer.setText(editable.toString());
                }

                // Posted after every edit that reaches this point, including an emptied input with
                // no layer to remove.
                LayerChangeNotifier notifier = LayerChangeNotifier.instance;
                notifier.handler.post(notifier.notifier);
            }
        };

        textInput = view.findViewById(R.id.inputView);
        // The framework will not restore the input's text itself; the text comes from the selected
        // layer through the selection listener.
        textInput.setSaveEnabled(false);
        textInput.addTextChangedListener(textWatcher);

        view.findViewById(R.id.clearTextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes through the watcher, so clearing the input also deletes the selected text
                // layer.
                textInput.setText(null);
            }
        });
        view.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselecting makes the selection listener clear the input, while the layer stays
                // in the image.
                layerImageView.setSelectedLayer(null);
            }
        });

        buttonsLayout = view.findViewById(R.id.buttonsLayout);
        // Buttons are added before the first visibility pass so that it covers them.
        addButtons(inflater, buttonsLayout);

        updateChildVisibility();
        return view;
    }

    // Saves the selected layer id and the last text layer with its font as protos.
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putInt("SelectedLayerId", selectedLayerId);
        TextLayer layer = this.selectedText;
        if (layer != null) {
            WireMessage.Builder<LayerProto> layerBuilder = LayerProto.newBuilder();
            ArrayList<FontSpec> fonts = new ArrayList<>();

            WireMessage.Builder<LayerConfig> configBuilder = LayerConfig.newBuilder();
            LayerConfig config;
            // Every field write calls copyOnWrite() on the builder, then sets that field's bit in bits
            // together with its value.
            configBuilder.copyOnWrite();
            config = configBuilder.instance;
            // In LayerConfig, the position fields use bits 1 and 2, the name written to layerId
            // uses 4, selectable 8, scale 0x10, rotation 0x20, deletable 0x40, opacity 0x80 and
            // visible 0x100.
            config.bits |= 1;
            config.positionX = layer.positionX;
            configBuilder.copyOnWrite();
            config = configBuilder.instance;
            config.bits |= 2;
            config.positionY = layer.positionY;
            configBuilder.copyOnWrite();
            config = configBuilder.instance;
            config.bits |= 0x10;
            config.scale = layer.scale;
            configBuilder.copyOnWrite();
            config = configBuilder.instance;
            config.bits |= 0x20;
            config.rotation = layer.rotation;
            configBuilder.copyOnWrite();
            config = configBuilder.instance;
            config.bits |= 4;
            config.layerId = layer.name;
            configBuilder.copyOnWrite();
            config = configBuilder.instance;
            config.bits |= 0x40;
            config.deletable = layer.deletable;
            configBuilder.copyOnWrite();
            config = configBuilder.instance;
            config.bits |= 8;
            config.selectable = layer.selectable;
            configBuilder.copyOnWrite();
            config = configBuilder.instance;
            config.bits |= 0x80;
            config.opacity = layer.opacity;
            configBuilder.copyOnWrite();
            config = configBuilder.instance;
            config.bits |= 0x100;
            config.visible = layer.visible;
            layerBuilder.copyOnWrite();
            LayerProto layerProto = layerBuilder.instance;
            // Bit 1 of LayerProto marks the config and bit 4 marks the text config.
            layerProto.config = configBuilder.build();
            layerProto.bits |= 1;

            WireMessage.Builder<TextConfig> textBuilder = TextConfig.newBuilder();
            TextConfig textConfig;
            String text = layer.text;
            // A null text leaves bit 1 unset, so no text field is stored.
            if (text != null) {
                textBuilder.copyOnWrite();
                textConfig = textBuilder.instance;
                textConfig.bits |= 1;
                textConfig.text = text;
            }
            // fonts gets exactly one entry here, possibly null, and it is later written as the
            // single entry of the FontList.
            fonts.add(layer.fontData);
            textBuilder.copyOnWrite();
            textConfig = textBuilder.instance;
            textConfig.bits |= 2;
            textConfig.color = layer.textPaint.getColor();
            textBuilder.copyOnWrite();
            textConfig = textBuilder.instance;
            textConfig.bits |= 4;
            textConfig.borderColor = layer.strokePaint.getColor();
            textBuilder.copyOnWrite();
            textConfig = textBuilder.instance;
            textConfig.bits |= 8;
            textConfig.borderWidth = layer.strokeRatio;
            // The alignment is stored as the Paint.Align ordinal, so reading it back depends on
            // that enum order.
            int align = layer.textPaint.getTextAlign().ordinal();
            textBuilder.copyOnWrite();
            textConfig = textBuilder.instance;
            textConfig.bits |= 0x10;
            textConfig.align = align;
            ArrayList<ShadowSpec> shadows = layer.shadows;
            if (shadows != null) {
                textBuilder.copyOnWrite();
                textConfig = textBuilder.instance;
                // No bit is set for shadows.
                textConfig.shadows.addAll(shadows);
            }
            int style = layer.mirrored;
            // Any non-zero mirrored value is stored as style 1 with bit 0x20; zero leaves the
            // field unset.
            if (style != 0) {
                textBuilder.copyOnWrite();
                textConfig = textBuilder.instance;
                textConfig.bits |= 0x20;
                textConfig.style = 1;
            }
            float skewX = layer.textPaint.getTextSkewX();
            textBuilder.copyOnWrite();
            textConfig = textBuilder.instance;
            textConfig.bits |= 0x40;
            textConfig.skewX = skewX;
            layerBuilder.copyOnWrite();
            layerProto = layerBuilder.instance;
            layerProto.textConfig = textBuilder.build();
            layerProto.bits |= 4;

            WireMessage.Builder<FontList> fontListBuilder = FontList.newBuilder();
            for (FontSpec font : fonts) {
                if (font == null) {
                    // A null font is replaced by the proto's default instance, so the list keeps
                    // one entry per layer.
                    font = FontSpec.DEFAULT_INSTANCE;
                }
                fontListBuilder.copyOnWrite();
                FontList fontList = fontListBuilder.instance;
                fontList.fonts.add(font);
            }
            outState.putByteArray("LastLayerLayer", layerBuilder.build().toByteArray());
            // The font list is what onCreateView reads back under "LastLayerFont" to rebuild the layer.
            outState.putByteArray("LastLayerFont", fontListBuilder.build().toByteArray());
        }
    }

    /**
     * Returns the view's selected layer only when it is a text layer, and null otherwise.
     */
    public final TextLayer getTextLayer() {
        LayeredImage.Layer layer = layerImageView.getSelectedLayer();
        if (layer instanceof TextLayer) {
            return (TextLayer) layer;
        }
        return null;
    }

    public static final class TextHighlightChecker implements LayerImageView.HighlightChecker {
        @Override
        public boolean isHighlighted(LayeredImage.Layer selectedLayer, LayeredImage.Layer layer) {
            // Every text layer is highlighted, whichever layer is selected.
            return layer instanceof TextLayer;
        }
    }
}

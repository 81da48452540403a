/*
 * Builds the drawing editor from draw_layout and wires its tool bar buttons and popups to the
 * SignView, which does the drawing and keeps the history. Touches on the page wrapper are mapped
 * into SignView coordinates and passed on as drawStart, onDrawProgress and drawStop, and a pinch
 * scales the selected item while the selection tool is active. When SignView reports a text tool,
 * an EditText overlay opens in blankLayout, and its text goes to SignView when the user taps
 * outside it. A background image is loaded with Glide and held in pendingBitmap until SignView has
 * a size. The fields toolId, fontSize, brushColor, selectedItem, textEditor and popup hold the
 * state shared by the listeners.
 */
package com.solrafen.norranex.draw.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solrafen.draw.R;
import com.solrafen.norranex.draw.tools.TextTool;
import com.solrafen.norranex.draw.tools.interfaces.DrawTool;
import com.solrafen.norranex.draw.tools.interfaces.SelectableTool;

/**
 * Drawing editor: the SignView page, optionally over a background image, with a tool bar for the
 * tool, colour, stroke width, text size, undo and redo. With a source width and height in the
 * options the page keeps their aspect ratio.
 */
public class DrawView extends FrameLayout {

    /**
     * Maps a touch on the page wrapper to the coordinates of the SignView inside it.
     */
    public interface SignViewPositionMapper {
        Point toSignView(Point point);
    }

    /**
     * The colour fields are read when the view is built and when buttons and popups are made, and
     * width and height are read on each layout of the wrapper.
     */
    public static class Options {
        /**
         * Size of the source image; 0 lets the page fill the view.
         */
        public int width;
        /**
         * As with width, a value of 0 or below in either width or height makes fitPage leave the
         * page size alone.
         */
        public int height;
        public int backgroundColor = Color.WHITE;
        public int foregroundColor = Color.BLACK;
        public int pageColor = Color.WHITE;
        public boolean dontKeepBackgroundImage;
    }

    private static final int TOOL_PENCIL = 0;
    /**
     * This is the only tool for which onPageTouch feeds the pinch detector.
     */
    private static final int TOOL_SELECTION = 8;
    /**
     * Tool ids as SignView knows them, and their icons, in the order the chooser shows them.
     */
    private static final int[] TOOL_IDS = {TOOL_PENCIL, 1, 2, 6, 4, 5, 7, TOOL_SELECTION, 9};
    /**
     * Must match TOOL_IDS in length and order, because showToolChooser reads both arrays at the
     * same index.
     */
    private static final int[] TOOL_ICONS = {R.drawable.ic_gesture, R.drawable.ic_line, R.drawable.ic_rect,
            R.drawable.ic_elipse, R.drawable.ic_arrow, R.drawable.ic_arrow2, R.drawable.ic_text,
            R.drawable.ic_pan_tool_black_24dp, R.drawable.ic_delete};
    /**
     * Each entry becomes one palette button in the colour chooser, tinted with that colour.
     */
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.GRAY, Color.RED, 0xFFFF9800,
            Color.YELLOW, Color.GREEN, Color.BLUE, 0xFF9C27B0};
    /**
     * The size bar's progress is an offset from the minimum, so its max is 50 − 1 = 49, and
     * progress 9 gives a width of 10.
     */
    private static final int MIN_STROKE = 1;
    private static final int MAX_STROKE = 50;
    /**
     * Font sizes are in sp, and the bar's max is 72 − 8 = 64, so the default 18 sits at progress
     * 10.
     */
    private static final int MIN_FONT = 8;
    private static final int MAX_FONT = 72;
    private static final int DEFAULT_FONT = 18;

    private final Options options;
    private final SignView signView;
    private final FrameLayout signViewWrapper;
    private final FrameLayout blankLayout;
    /**
     * The parent of the size bar, shown and hidden as a whole, and its visibility is what
     * toggleSizeBar and hideSizeBar test.
     */
    private final View sizeRow;
    private final SeekBar sizeBar;
    private final TextView sizeText;
    private final TextView textSizeText;
    private final LinearLayout drawTools;
    /**
     * Shows the icon of the current tool and opens the tool chooser.
     */
    private final ImageButton activeToolButton;
    private final ImageButton colorButton;
    private final ImageButton undoButton;
    private final ImageButton redoButton;
    private final ImageButton deleteButton;
    private final ScaleGestureDetector scaleDetector;

    /**
     * getLeft and getTop are offsets within the parent, so with SignView at left 40 a touch at x
     * 100 maps to 60.
     */
    private final SignViewPositionMapper mapper = new SignViewPositionMapper() {
        @Override
        public Point toSignView(Point point) {
            return new Point(point.x - signView.getLeft(), point.y - signView.getTop());
        }
    };

    /**
     * Mirrors the id last given to SignView, and onPageTouch reads it to decide on pinch handling.
     */
    private int toolId = TOOL_PENCIL;
    private int brushColor = Color.BLACK;
    private int fontSize = DEFAULT_FONT;
    /**
     * Says which value the shared size bar edits: true for font size, false for stroke width.
     */
    private boolean sizeForText;
    /**
     * The product of the scale factors since the last touch-down, so steps of 1.1 and then 1.2
     * give 1.32, and SignView gets this running total.
     */
    private float pinchScale = 1f;
    /**
     * Set when a pinch happened in the current gesture, so elementScaleFinish runs only after real
     * scaling.
     */
    private boolean scaled;
    /**
     * Set through the listener when SignView reports a pick, and it is the item the delete button
     * removes.
     */
    private SelectableTool selectedItem;
    private PopupWindow popup;
    /**
     * Non-null while a text box is open, and while it is, page touches are ignored and back closes
     * the box.
     */
    private View textEditor;
    /**
     * An image that finished loading before SignView had a size, handed over by SignView's layout
     * listener.
     */
    private Bitmap pendingBitmap;

    @SuppressLint("ClickableViewAccessibility")
    public DrawView(Context context, Options options) {
        super(context);
        this.options = options;
        // Attaching to this view makes the layout's children its own, so the findViewById calls
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.draw_layout, this, true);
        signView = findViewById(R.id.sign_view);
        signViewWrapper = findViewById(R.id.sign_view_wrapper);
        blankLayout = findViewById(R.id.blank_layout);
        sizeBar = findViewById(R.id.size_bar);
        sizeRow = (View) sizeBar.getParent();
        sizeText = findViewById(R.id.size_text);
        textSizeText = findViewById(R.id.text_size_text);
        drawTools = findViewById(R.id.draw_tools);
        activeToolButton = findViewById(R.id.active_tool_button);
        colorButton = findViewById(R.id.color_button);
        undoButton = findViewById(R.id.undo_button);
        redoButton = findViewById(R.id.redo_button);

        findViewById(R.id.draw_tools_container).setBackgroundColor(options.backgroundColor);
        setBackgroundColor(options.backgroundColor);
        sizeText.setTextColor(options.foregroundColor);
        textSizeText.setTextColor(options.foregroundColor);
        signView.setPageColor(options.pageColor);
        signView.setDontKeepBackgroundImage(options.dontKeepBackgroundImage);
        signView.setBorderColor(options.foregroundColor);
        // The initial font size and tool are pushed to SignView so that it starts in step with the
        // fields above.
        signView.setFontSize(fontSize);
        signView.setTool(toolId);
        signView.setListener(signListener);
        sizeRow.setVisibility(GONE);

        // Made in code rather than in the layout, and hidden until an item is selected.
        deleteButton = createToolButton(R.drawable.ic_delete);
        deleteButton.setVisibility(GONE);
        deleteButton.setOnClickListener(v -> {
            signView.deleteTool(selectedItem);
            // Clearing the selection afterwards hides the button again and drops the reference to
            // the deleted item.
            showSelection(null);
        });
        drawTools.addView(deleteButton);

        // Every child of drawTools is cast to ImageButton, so any other kind of view placed there
        // would throw.
        for (int i = 0; i < drawTools.getChildCount(); i++) {
            tint((ImageButton) drawTools.getChildAt(i));
        }
        activeToolButton.setOnClickListener(v -> showToolChooser());
        colorButton.setOnClickListener(v -> showColorChooser());
        // The brush and text size buttons share one bar, and the flag picks which value it edits.
        findViewById(R.id.brush_size_button).setOnClickListener(v -> toggleSizeBar(false));
        findViewById(R.id.text_size_button).setOnClickListener(v -> toggleSizeBar(true));
        undoButton.setOnClickListener(v -> signView.undo());
        redoButton.setOnClickListener(v -> signView.redo());
        // Called directly to dim undo and redo before SignView reports any history.
        signListener.historyChanged(false, false);
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress in toggleSizeBar also fires this callback with fromUser false, and
                // returning early keeps that from pushing the same value back.
                if (!fromUser) {
                    return;
                }
                if (sizeForText) {
                    fontSize = MIN_FONT + progress;
                    signView.setFontSize(fontSize);
                } else {
                    signView.setStrokeWidth(MIN_STROKE + progress);
                }
                updateSizeTexts();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // A tap outside the text being typed places it.
        blankLayout.setOnClickListener(v -> finishTextEditing(true));

        // Feeds pinch steps to SignView as they happen, using the running pinchScale.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                pinchScale *= detector.getScaleFactor();
                scaled = true;
                signView.elementScaleProgress(pinchScale);
                return true;
            }
        });
        signViewWrapper.setOnTouchListener((v, event) -> onPageTouch(event));
        // Refits the page each time the wrapper is laid out with a new size.
        signViewWrapper.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> fitPage(r - l, b - t));
        signView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            // The image is handed over only once SignView has a nonzero width and height, and the
            // field is cleared first so a later layout does not set it again.
            if (pendingBitmap != null && r > l && b > t) {
                Bitmap bitmap = pendingBitmap;
                pendingBitmap = null;
                signView.setBitmap(bitmap);
            }
        });
    }

    private boolean onPageTouch(MotionEvent event) {
        // Returns false so that, while a text box is open, the page does not take the gesture.
        if (textEditor != null) {
            return false;
        }
        // Only the selection tool uses the pinch; other tools draw with the first finger alone.
        if (toolId == TOOL_SELECTION) {
            // Fed before the switch, so isInProgress below already reflects this event.
            scaleDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch closes the size bar and resets the pinch state for this gesture.
                hideSizeBar();
                pinchScale = 1f;
                scaled = false;
                // Whether the touch is consumed is left to SignView.
                return signView.drawStart(mapper.toSignView(new Point((int) event.getX(), (int) event.getY())));
            case MotionEvent.ACTION_MOVE:
                // While a pinch runs or a second finger is down, moves are swallowed so the pinch
                // does not draw.
                if (scaleDetector.isInProgress() || event.getPointerCount() > 1) {
                    return true;
                }
                // SignView gets the whole event and converts its points with the mapper.
                return signView.onDrawProgress(event, mapper);
            case MotionEvent.ACTION_UP:
            // A cancelled gesture ends the step the same way a lifted finger does.
            case MotionEvent.ACTION_CANCEL:
                boolean stopped = signView.drawStop();
                if (scaled) {
                    signView.elementScaleFinish();
                }
                return stopped;
            default:
                // Other actions, such as a second finger going down, are consumed so the gesture
                // continues.
                return true;
        }
    }

    /**
     * Sizes the page inside its wrapper: the full wrapper, or the largest centred rectangle of
     * the source's aspect ratio.
     */
    private void fitPage(int wrapperWidth, int wrapperHeight) {
        // A missing source size means the page fills the wrapper, and a wrapper not yet measured
        // gives nothing to fit.
        if (options.width <= 0 || options.height <= 0 || wrapperWidth <= 0 || wrapperHeight <= 0) {
            return;
        }
        // For example, a 1000×800 wrapper and a 2000×1000 source give scale min(0.5, 0.8) = 0.5,
        // so the page is 1000×500.
        float scale = Math.min((float) wrapperWidth / options.width, (float) wrapperHeight / options.height);
        int width = Math.round(options.width * scale);
        int height = Math.round(options.height * scale);
        LayoutParams params = (LayoutParams) signView.getLayoutParams();
        // Setting layout params causes a new layout, which calls this again, and the equality
        // check is what ends that cycle.
        if (params.width != width || params.height != height) {
            LayoutParams fitted = new LayoutParams(width, height, Gravity.CENTER);
            // Posted, so the new size is applied after the layout pass that called this listener.
            signView.post(() -> signView.setLayoutParams(fitted));
        }
    }

    private final SignView.Listener signListener = new SignView.Listener() {
        @Override
        public boolean beforeStartDraw(DrawTool tool, Point position) {
            // For a text tool, true is returned and the box opens at the touch point, and the text
            // is placed later by finishTextEditing through addText with the same tool and
            // position.
            if (tool instanceof TextTool) {
                showTextEditor((TextTool) tool, position);
                return true;
            }
            return false;
        }

        @Override
        public void onObjectSelect(SelectableTool item) {
            showSelection(item);
        }

        @Override
        public void onObjectMoved(SelectableTool item) {
        }

        @Override
        public void historyChanged(boolean canUndo, boolean canRedo) {
            // Disabled buttons are dimmed to 30 % alpha.
            undoButton.setEnabled(canUndo);
            undoButton.setAlpha(canUndo ? 1f : 0.3f);
            redoButton.setEnabled(canRedo);
            redoButton.setAlpha(canRedo ? 1f : 0.3f);
        }
    };

    private void showSelection(SelectableTool item) {
        selectedItem = item;
        deleteButton.setVisibility(item != null ? VISIBLE : GONE);
    }

    private void showTextEditor(TextTool tool, Point position) {
        // Inflated with blankLayout as parent only for its layout params, then added below with
        // margins.
        textEditor = LayoutInflater.from(getContext()).inflate(R.layout.draw_edit_text, blankLayout, false);
        EditText editText = textEditor.findViewById(R.id.edit_text);
        editText.setTextColor(brushColor);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        // finishTextEditing reads the tool and position back from this tag, so the array order
        // must match its casts.
        editText.setTag(new Object[]{tool, position});
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Adds SignView's offset back, the reverse of the mapper, so the box appears where the
        // finger touched.
        params.leftMargin = position.x + signView.getLeft();
        params.topMargin = position.y + signView.getTop();
        blankLayout.addView(textEditor, params);
        blankLayout.setVisibility(VISIBLE);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, so the keyboard is only shown when the service exists.
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Closes the text box; with {@code place} its text goes on the page.
     */
    private void finishTextEditing(boolean place) {
        // Does nothing when no box is open, so a second close is harmless.
        if (textEditor == null) {
            return;
        }
        EditText editText = textEditor.findViewById(R.id.edit_text);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        // Read before the view is removed and textEditor is cleared.
        Object[] pending = (Object[]) editText.getTag();
        String text = editText.getText().toString();
        blankLayout.removeView(textEditor);
        blankLayout.setVisibility(GONE);
        // Clearing this lets onPageTouch handle touches again.
        textEditor = null;
        // Text made only of whitespace is dropped, while other text is placed as typed, untrimmed.
        if (place && !TextUtils.isEmpty(text.trim())) {
            TextTool tool = (TextTool) pending[0];
            tool.setText(text);
            signView.addText((Point) pending[1], tool);
        }
    }

    private ImageButton createToolButton(int iconRes) {
        // The button is inflated against drawTools for its layout params but not attached, so the
        // caller decides where it goes.
        ImageButton button = (ImageButton) LayoutInflater.from(getContext())
                .inflate(R.layout.draw_tool_button, drawTools, false);
        button.setImageResource(iconRes);
        button.setBackgroundColor(Color.TRANSPARENT);
        tint(button);
        return button;
    }

    private void tint(ImageButton button) {
        // SRC_IN keeps the icon's shape and replaces its colour with the foreground colour.
        button.setColorFilter(options.foregroundColor, PorterDuff.Mode.SRC_IN);
    }

    private void showPopup(View anchor, LinearLayout content) {
        // Closes any open chooser first, so at most one popup is open at a time.
        dismissPopup();
        content.setBackgroundColor(options.backgroundColor);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(options.backgroundColor));
        popup.setOutsideTouchable(true);
        // Measured up front because its height is needed for the offset below.
        content.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // showAsDropDown places the popup at the anchor's bottom plus the offset, so with an
        // anchor of 48 and content of 60 the offset is −108 and the popup ends at the anchor's
        // top.
        popup.showAsDropDown(anchor, 0, -anchor.getHeight() - content.getMeasuredHeight());
    }

    /**
     * Returns true only when a popup was showing, and clears the field in every case.
     */
    private boolean dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            popup = null;
            return true;
        }
        popup = null;
        return false;
    }

    private void showToolChooser() {
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < TOOL_IDS.length; i++) {
            final int id = TOOL_IDS[i];
            final int icon = TOOL_ICONS[i];
            ImageButton button = createToolButton(icon);
            button.setOnClickListener(v -> {
                dismissPopup();
                // The popup is closed before the tool is switched.
                setTool(id, icon);
            });
            content.addView(button);
        }
        showPopup(activeToolButton, content);
    }

    private void setTool(int id, int icon) {
        toolId = id;
        // SignView's current tool is cleared before the new id is set, and the selection is
        // dropped so the delete button hides.
        signView.clearTool();
        signView.setTool(id);
        showSelection(null);
        activeToolButton.setImageResource(icon);
    }

    private void showColorChooser() {
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.HORIZONTAL);
        for (final int color : COLORS) {
            ImageButton button = createToolButton(R.drawable.ic_palette);
            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            button.setOnClickListener(v -> {
                dismissPopup();
                setBrushColor(color);
            });
            content.addView(button);
        }
        showPopup(colorButton, content);
    }

    private void toggleSizeBar(boolean forText) {
        // Tapping the same size button again closes the bar, while the other button switches the
        // bar to its own value.
        if (sizeRow.getVisibility() == VISIBLE && sizeForText == forText) {
            hideSizeBar();
            return;
        }
        sizeForText = forText;
        if (forText) {
            sizeBar.setMax(MAX_FONT - MIN_FONT);
            sizeBar.setProgress(fontSize - MIN_FONT);
        } else {
            sizeBar.setMax(MAX_STROKE - MIN_STROKE);
            // The stroke width is truncated to an int, so a width of 10.7 gives progress 9.
            sizeBar.setProgress((int) signView.getStrokeWidth() - MIN_STROKE);
        }
        updateSizeTexts();
        sizeRow.setVisibility(VISIBLE);
    }

    private boolean hideSizeBar() {
        if (sizeRow.getVisibility() == VISIBLE) {
            sizeRow.setVisibility(GONE);
            return true;
        }
        return false;
    }

    private void updateSizeTexts() {
        // Only the label of the value being edited is shown.
        sizeText.setVisibility(sizeForText ? GONE : VISIBLE);
        textSizeText.setVisibility(sizeForText ? VISIBLE : GONE);
        sizeText.setText(String.valueOf((int) signView.getStrokeWidth()));
        textSizeText.setText(String.valueOf(fontSize));
    }

    /**
     * Closes whatever is open over the page (text box, chooser, size bar). Returns false when
     * nothing was, so the caller handles back itself.
     */
    public boolean onBackPressed() {
        // Back closes an open text box without placing its text.
        if (textEditor != null) {
            finishTextEditing(false);
            return true;
        }
        // The || means a popup is closed first, and the size bar is closed only when no popup was
        // open.
        return dismissPopup() || hideSizeBar();
    }

    /**
     * Loads the background image (a local path or a URL) under the drawing.
     */
    public void setImageUrl(String imageUrl) {
        // A null or empty address loads nothing and keeps any current image.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        Glide.with(getContext()).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // SignView keeps an image only once it has its size; until then it waits here.
                if (ViewCompat.isLaidOut(signView) && signView.getWidth() > 0) {
                    signView.setBitmap(resource);
                } else {
                    // The layout listener on SignView picks this up, and a later load replaces an
                    // image still waiting here.
                    pendingBitmap = resource;
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    public void setStrokeWidth(int strokeWidth) {
        // Values below 1 are raised to 1.
        signView.setStrokeWidth(Math.max(MIN_STROKE, strokeWidth));
    }

    public float getStrokeWidth() {
        return signView.getStrokeWidth();
    }

    public void setBrushColor(int color) {
        // The colour is stored for the text box, sent to SignView and shown on the colour button.
        brushColor = color;
        signView.setColor(color);
        colorButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public int getBrushColor() {
        return brushColor;
    }

    public void clear() {
        // The selection is dropped first, so the delete button hides along with the items.
        showSelection(null);
        signView.clear();
    }

    public Bitmap getBitmap() {
        return signView.getBitmap();
    }
}

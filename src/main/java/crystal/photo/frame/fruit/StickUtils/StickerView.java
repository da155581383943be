/*
 * Base view for every item placed on the picture: a FrameLayout whose first child is the
 * subclass's content, covered by a border and, when built with handles, two corner buttons.
 * Touches elsewhere on the item go through its own onTouchEvent, which feeds a GestureDetector for
 * taps and long presses and turns moves into translation. Touches on the resize handle are taken
 * by that handle and change the scale instead. Opacity is kept per item and bound again to the one
 * shared SeekBar each time the panel opens.
 */
package crystal.photo.frame.fruit.StickUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * An item the user moves on the picture. Dragging moves it; a tap selects it and shows its
 * controls (a border and, for stickers, a delete and a resize handle); a long press opens the
 * opacity panel for it, hiding the other panels, and the SeekBar (0..255) then sets its alpha.
 * setControlItemsHidden() hides the controls, as the editor does before a capture.
 */
public class StickerView extends FrameLayout {
    /**
     * Handle diameter in pixels; half of it insets the content and border, so with 56 the inset is
     * 28 and each corner handle's centre falls on the content's corner.
     */
    private static final int HANDLE_SIZE = 56;

    private final View border;
    private TextView deleteHandle, resizeHandle;
    private final SeekBar opacitySeekBar;
    private final LinearLayout opacityLayout, navMenuLayout, shapeLayout, frameLayout, effectLayout;
    private final GestureDetector gestureDetector;
    private final int handleMargin;
    private float lastRawX, lastRawY;
    /**
     * Distance from the centre and scale captured when the resize handle is pressed; every later
     * move scales relative to these.
     */
    private float resizeStartDistance, resizeStartScale;
    /**
     * The item's alpha, 0..255, starting fully opaque; kept here so the SeekBar reopens at this
     * item's last value.
     */
    private int opacity = 255;

    protected StickerView(Context context, boolean withHandles, SeekBar opacitySeekBar, LinearLayout opacityLayout,
                          LinearLayout navMenuLayout, LinearLayout shapeLayout, LinearLayout frameLayout,
                          LinearLayout effectLayout) {
        super(context);
        this.opacitySeekBar = opacitySeekBar;
        this.opacityLayout = opacityLayout;
        this.navMenuLayout = navMenuLayout;
        this.shapeLayout = shapeLayout;
        this.frameLayout = frameLayout;
        this.effectLayout = effectLayout;
        handleMargin = withHandles ? HANDLE_SIZE / 2 : 0;

        border = new View(context);
        GradientDrawable outline = new GradientDrawable();
        outline.setStroke(4, Color.parseColor("#00E5FF"));
        border.setBackground(outline);
        // The border goes in first; setContent later inserts the content at index 0, under the
        // border, where getContent finds it.
        addView(border, contentParams());
        if (withHandles) {
            deleteHandle = handle(context, "Del", "#D32F2F", Gravity.TOP | Gravity.START);
            deleteHandle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ViewGroup) getParent()).removeView(StickerView.this);
                }
            });
            resizeHandle = handle(context, "Size", "#1565C0", Gravity.BOTTOM | Gravity.END);
            resizeHandle.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    resize(event);
                    // Returning true makes the handle the touch target, so the gesture resizes the
                    // item without also dragging it.
                    return true;
                }
            });
        }
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                openOpacityPanel();
                return true;
            }
        });
    }

    /** Puts the item's own view under the border, inside the handles. */
    protected void setContent(View content) {
        addView(content, 0, contentParams());
    }

    protected View getContent() {
        return getChildAt(0);
    }

    /** Sets the item's alpha, 0..255, from the opacity SeekBar. */
    protected void applyOpacity(int alpha) {
        // Example: a progress of 128 gives an alpha of about 0.5; ShapeView overrides this to fade
        // its background instead.
        getContent().setAlpha(alpha / 255f);
    }

    public void setControlItemsHidden() {
        setControlsVisibility(View.GONE);
    }

    @Override
    public boolean performClick() {
        // The host's listener runs first (it hides every item's controls), then this item shows
        // its own as the selected one.
        boolean handled = super.performClick();
        setControlsVisibility(View.VISIBLE);
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the detector first, so taps and long presses are still recognised
        // while moves drag the item.
        gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Raw coordinates are used because the view itself moves under the finger; example:
            // last raw X 100, this event 130, so the item shifts 30 pixels right.
            setTranslationX(getTranslationX() + event.getRawX() - lastRawX);
            setTranslationY(getTranslationY() + event.getRawY() - lastRawY);
        }
        // Stored on every event, the first touch included, so the first move measures from where
        // the finger landed.
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        return true;
    }

    private void openOpacityPanel() {
        navMenuLayout.setVisibility(View.GONE);
        shapeLayout.setVisibility(View.GONE);
        frameLayout.setVisibility(View.GONE);
        effectLayout.setVisibility(View.GONE);
        opacityLayout.setVisibility(View.VISIBLE);
        // The listener is cleared before setting the max and progress, so moving the bar to this
        // item's value does not fire the previous item's listener and change that item's alpha.
        opacitySeekBar.setOnSeekBarChangeListener(null);
        opacitySeekBar.setMax(255);
        opacitySeekBar.setProgress(opacity);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                opacity = progress;
                applyOpacity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** The resize handle scales the item by how far it is dragged from the item's centre. */
    private void resize(MotionEvent event) {
        // Centre in the parent's coordinates; getX includes the translation, and scaling about the
        // default centre pivot leaves this centre in place.
        float centreX = getX() + getWidth() / 2f;
        float centreY = getY() + getHeight() / 2f;
        View parent = (View) getParent();
        int[] origin = new int[2];
        parent.getLocationOnScreen(origin);
        float distance = (float) Math.hypot(event.getRawX() - origin[0] - centreX, event.getRawY() - origin[1] - centreY);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // At least 1 so a press exactly on the centre cannot make the later division by zero.
            resizeStartDistance = Math.max(distance, 1f);
            resizeStartScale = getScaleX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Example: pressed 100 pixels from the centre at scale 1, dragged to 150 gives scale
            // 1.5; dragged to 10 gives 0.1, held at the 0.2 floor.
            float scale = Math.max(0.2f, resizeStartScale * distance / resizeStartDistance);
            setScaleX(scale);
            setScaleY(scale);
        }
    }

    private void setControlsVisibility(int visibility) {
        border.setVisibility(visibility);
        // Items built without handles have none; both handles are created together, so checking
        // one covers both.
        if (deleteHandle != null) {
            deleteHandle.setVisibility(visibility);
            resizeHandle.setVisibility(visibility);
        }
    }

    private TextView handle(Context context, String word, String color, int gravity) {
        TextView handle = new TextView(context);
        handle.setText(word);
        handle.setTextSize(10f);
        handle.setTextColor(Color.WHITE);
        handle.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.parseColor(color));
        handle.setBackground(background);
        addView(handle, new LayoutParams(HANDLE_SIZE, HANDLE_SIZE, gravity));
        return handle;
    }

    private LayoutParams contentParams() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(handleMargin, handleMargin, handleMargin, handleMargin);
        return params;
    }
}

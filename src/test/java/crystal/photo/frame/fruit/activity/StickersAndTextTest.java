/*
 * Robolectric tests for the editor's stickers and text: the SmileyPicker screen (SmileyActivity),
 * ClipArt stickers placed in EditActivity, the AddtextActivity styling screen, and the
 * StickerTextView that its answer becomes. touch sends synthetic MotionEvents.
 * assertMovesWhenDragged, assertControlsShowOnTouchAndHide and visiblePixels check any StickerView
 * the same way. answer clicks an editor button and feeds given data back as the OK result of the
 * request that button started, standing in for the picker screens. Editors come from
 * EditActivityTest.openEditor, and the static BitmapHelper.frameItems is cleared before each test.
 */
package crystal.photo.frame.fruit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import crystal.photo.frame.fruit.R;
import crystal.photo.frame.fruit.StickUtils.ClipArt;
import crystal.photo.frame.fruit.StickUtils.StickerTextView;
import crystal.photo.frame.fruit.StickUtils.StickerView;
import crystal.photo.frame.fruit.utils.AppConstants;
import crystal.photo.frame.fruit.utils.BitmapHelper;
import crystal.photo.frame.fruit.utils.ColorUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StickersAndTextTest {

    @Before
    public void clearShared() {
        // frameItems is static and outlives each test; clearing it keeps earlier tests' items out
        // of this one.
        BitmapHelper.frameItems.clear();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same, with no meta state. The event is recycled after
        // dispatch, so the view must not keep a reference to it.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags the item by (dx, dy) and checks it moved by that much. */
    private static void assertMovesWhenDragged(View item) {
        // Down at (40,40), then moves to (70,50) and (100,80): a total drag of (60,40). The
        // translation must grow by exactly that, within 0.01.
        float startX = item.getTranslationX();
        float startY = item.getTranslationY();
        touch(item, MotionEvent.ACTION_DOWN, 40, 40);
        touch(item, MotionEvent.ACTION_MOVE, 70, 50);
        touch(item, MotionEvent.ACTION_MOVE, 100, 80);
        touch(item, MotionEvent.ACTION_UP, 100, 80);
        assertEquals(startX + 60, item.getTranslationX(), 0.01f);
        assertEquals(startY + 40, item.getTranslationY(), 0.01f);
    }

    /** The border (child 1) and the handles show when the item is tapped; setControlItemsHidden hides them. */
    private static void assertControlsShowOnTouchAndHide(StickerView item) {
        // Controls are hidden first so that the tap is what makes them visible. Child 0 is the
        // content; every child from 1 on must show after the tap.
        item.setControlItemsHidden();
        assertEquals(View.GONE, item.getChildAt(1).getVisibility());
        touch(item, MotionEvent.ACTION_DOWN, 40, 40);
        touch(item, MotionEvent.ACTION_UP, 40, 40);
        for (int i = 1; i < item.getChildCount(); i++) {
            assertEquals(View.VISIBLE, item.getChildAt(i).getVisibility());
        }
    }

    /** How many pixels the item draws, its controls hidden, that are not fully transparent. */
    private static int visiblePixels(StickerView item) {
        // Hiding the controls keeps the border and handles out of the count. Bitmap.createBitmap
        // throws when the width or height is 0, so the item must already be laid out; callers idle
        // the looper first.
        item.setControlItemsHidden();
        Bitmap drawn = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(drawn));
        int visible = 0;
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                // Any pixel with alpha above 0 counts, including partly transparent ones.
                if (Color.alpha(drawn.getPixel(x, y)) > 0) {
                    visible++;
                }
            }
        }
        return visible;
    }

    /**
     * receiveResult delivers the data to the editor's onActivityResult with the request's code.
     * The request intent is returned for callers that want it.
     */
    private static Intent answer(EditActivity editor, int buttonId, Intent data) {
        editor.findViewById(buttonId).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, data);
        return request.intent;
    }

    @Test
    public void smileyPickerAnswersCategoryAndPositionAndBackAnswersNothing() {
        SmileyActivity picker = Robolectric.buildActivity(SmileyActivity.class).setup().get();
        LinearLayout categories = picker.findViewById(R.id.layout_smileycategories);
        // The category strip has 16 children. Child 5 is expected to hold the smileys3 set, one
        // child per entry.
        assertEquals(16, categories.getChildCount());
        LinearLayout third = (LinearLayout) categories.getChildAt(5);
        assertEquals(AppConstants.smileys3.length, third.getChildCount());
        // Clicking entry 1 answers OK with CATAGORY_NAME "3" (a string) and SELECT_SMILEY_POSITION
        // 1, then finishes.
        third.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("3", shadowOf(picker).getResultIntent().getStringExtra("CATAGORY_NAME"));
        assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra("SELECT_SMILEY_POSITION", -1));
        assertTrue(picker.isFinishing());

        SmileyActivity again = Robolectric.buildActivity(SmileyActivity.class).setup().get();
        // Back without a choice leaves RESULT_CANCELED.
        again.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void pickedStickerBecomesAClipArtThatMovesShowsControlsAndSetsItsOpacity() throws Exception {
        EditActivity editor = EditActivityTest.openEditor();
        RelativeLayout stickers = editor.findViewById(R.id.relative_stickerview);
        // Category "3", position 1 must add one ClipArt whose image comes from the resource
        // smileys3[1].
        answer(editor, R.id.btn_stickerNAVMENU, new Intent().putExtra("CATAGORY_NAME", "3").putExtra("SELECT_SMILEY_POSITION", 1));
        assertEquals(1, stickers.getChildCount());
        ClipArt clipArt = (ClipArt) stickers.getChildAt(0);
        android.widget.ImageView picture = (android.widget.ImageView) clipArt.getChildAt(0);
        assertEquals(AppConstants.smileys3[1].intValue(), shadowOf(picture.getDrawable()).getCreatedFromResId());
        // Idling lets layout and posted work finish before the item is dragged.
        shadowOf(editor.getMainLooper()).idle();

        assertMovesWhenDragged(clipArt);
        clipArt.setControlItemsHidden();
        touch(clipArt, MotionEvent.ACTION_DOWN, 40, 40);
        touch(clipArt, MotionEvent.ACTION_UP, 40, 40);
        assertEquals(View.VISIBLE, clipArt.getChildAt(1).getVisibility());
        // hideControls must hide every child from 1 on.
        clipArt.hideControls();
        for (int i = 1; i < clipArt.getChildCount(); i++) {
            assertEquals(View.GONE, clipArt.getChildAt(i).getVisibility());
        }

        // A long click opens the opacity panel. Progress 51 gives alpha 51/255 = 0.2 on the
        // picture.
        clipArt.performLongClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_opacity_shape).getVisibility());
        ((SeekBar) editor.findViewById(R.id.seekbar_opacity_shape)).setProgress(51);
        assertEquals(0.2f, picture.getAlpha(), 0.01f);

        // the resize handle scales by the drag's distance from the centre; the delete handle removes it
        int[] origin = new int[2];
        stickers.getLocationOnScreen(origin);
        // The centre in screen coordinates is the sticker layer's screen origin, plus the item's
        // position, plus half its size.
        float centreX = origin[0] + clipArt.getX() + clipArt.getWidth() / 2f;
        float centreY = origin[1] + clipArt.getY() + clipArt.getHeight() / 2f;
        View resize = clipArt.getChildAt(3);
        // Child 3 is the resize handle. Down 50 px right of centre, then a move to 100 px: the
        // distance doubles, 100/50, so scaleX becomes 2.
        touch(resize, MotionEvent.ACTION_DOWN, centreX + 50, centreY);
        touch(resize, MotionEvent.ACTION_MOVE, centreX + 100, centreY);
        assertEquals(2f, clipArt.getScaleX(), 0.01f);
        // Child 2 is the delete handle; clicking it removes the sticker from the layer.
        clipArt.getChildAt(2).performClick();
        assertEquals(0, stickers.getChildCount());

        // an unknown category or a position past the end adds nothing
        answer(editor, R.id.btn_stickerNAVMENU, new Intent().putExtra("CATAGORY_NAME", "9").putExtra("SELECT_SMILEY_POSITION", 0));
        answer(editor, R.id.btn_stickerNAVMENU, new Intent().putExtra("CATAGORY_NAME", "2").putExtra("SELECT_SMILEY_POSITION", 7));
        assertEquals(0, stickers.getChildCount());
    }

    @Test
    public void addTextDialogRequiresTextAndPutsItInThePreview() {
        AddtextActivity screen = Robolectric.buildActivity(AddtextActivity.class).setup().get();
        TextView preview = screen.findViewById(R.id.txt_previewtext);
        Toolbar toolbar = screen.findViewById(R.id.addtext_toolbar);
        // The toolbar title is set to ADD TEXT.
        assertEquals("ADD TEXT", toolbar.getTitle().toString());

        screen.findViewById(R.id.btn_addnewtext).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.edt_addtext);
        // OK with an empty field sets the "* Text Required" error and shows a new dialog rather
        // than keeping the old one.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(screen.getMainLooper()).idle();
        assertEquals("* Text Required", field.getError().toString());
        AlertDialog reopened = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(dialog, reopened);
        assertTrue(reopened.isShowing());

        ((EditText) reopened.findViewById(R.id.edt_addtext)).setText("Summer");
        // OK with text copies it into the preview.
        reopened.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(screen.getMainLooper()).idle();
        assertEquals("Summer", preview.getText().toString());

        screen.findViewById(R.id.btn_addnewtext).performClick();
        AlertDialog cancelled = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) cancelled.findViewById(R.id.edt_addtext)).setText("Winter");
        // Cancel closes the dialog and discards the typed Winter, leaving Summer in the preview.
        cancelled.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(screen.getMainLooper()).idle();
        assertFalse(cancelled.isShowing());
        assertEquals("Summer", preview.getText().toString());
    }

    @Test
    public void styleColourPaletteAndPatternChoicesGoBackWithDone() {
        AddtextActivity screen = Robolectric.buildActivity(AddtextActivity.class).setup().get();
        TextView preview = screen.findViewById(R.id.txt_previewtext);
        View colourPanel = screen.findViewById(R.id.layout_colorplatteADDTEXT);
        View gradientPanel = screen.findViewById(R.id.layout_multicolorplatteADDTEXT);
        HorizontalScrollView styleRow = screen.findViewById(R.id.hscrollview_style);
        HorizontalScrollView patternRow = screen.findViewById(R.id.hscrollview_pattern);

        // The style row shows one child per font file; style 2 is picked.
        screen.findViewById(R.id.btn_setstyletext).performClick();
        assertEquals(View.VISIBLE, styleRow.getVisibility());
        ViewGroup styles = (ViewGroup) styleRow.getChildAt(0);
        assertEquals(BitmapHelper.fontFiles.length, styles.getChildCount());
        styles.getChildAt(2).performClick();

        // Opening one panel hides the one open before it: the style row goes when the colour panel
        // opens, and the colour panel has one swatch per ColorUtils colour.
        screen.findViewById(R.id.btn_setcolortext).performClick();
        assertEquals(View.VISIBLE, colourPanel.getVisibility());
        assertEquals(View.GONE, styleRow.getVisibility());
        ViewGroup swatches = (ViewGroup) ((HorizontalScrollView) screen.findViewById(R.id.hscrollview_color)).getChildAt(0);
        assertEquals(ColorUtils.getColorList().size(), swatches.getChildCount());

        screen.findViewById(R.id.btn_multicolorcolorselectADDTEXT).performClick();
        assertEquals(View.VISIBLE, gradientPanel.getVisibility());
        assertEquals(View.GONE, colourPanel.getVisibility());
        // A gradient button puts a LinearGradient shader on the preview paint.
        screen.findViewById(R.id.btn_redbluecolorADDTEXT).performClick();
        assertTrue(preview.getPaint().getShader() instanceof LinearGradient);

        screen.findViewById(R.id.btn_setpatterntext).performClick();
        assertEquals(View.VISIBLE, patternRow.getVisibility());
        assertEquals(View.GONE, gradientPanel.getVisibility());
        ViewGroup patterns = (ViewGroup) patternRow.getChildAt(0);
        // The pattern row has 52 children; picking pattern 4 switches the preview to a
        // BitmapShader.
        assertEquals(52, patterns.getChildCount());
        patterns.getChildAt(4).performClick();
        assertTrue(preview.getPaint().getShader() instanceof BitmapShader);

        // Done answers OK. The text is hello because none was typed. TEXT_SHADER_POS stays at 2,
        // the position the test expects from the red-blue button.
        shadowOf(screen).clickMenuItem(R.id.addtext_done);
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("hello", result.getStringExtra("TEXT"));
        assertEquals(2, result.getIntExtra("TEXT_TYPEFACE_POS", -1));
        assertEquals(4, result.getIntExtra("TEXT_PATTERN_POS", -1));
        assertTrue(result.getBooleanExtra("TEXT_PATTERN_ENABLED", false));
        assertEquals(2, result.getIntExtra("TEXT_SHADER_POS", -1));
        // a pattern choice turned the gradient off
        assertFalse(result.getBooleanExtra("TEXT_SHADER_ENABLED", true));

        // and a gradient chosen after a pattern turns the pattern off
        AddtextActivity again = Robolectric.buildActivity(AddtextActivity.class).setup().get();
        ((ViewGroup) ((HorizontalScrollView) again.findViewById(R.id.hscrollview_pattern)).getChildAt(0)).getChildAt(4).performClick();
        // Choosing a gradient after a pattern flips both flags: pattern off, gradient on.
        again.findViewById(R.id.btn_cyanbluecolorADDTEXT).performClick();
        shadowOf(again).clickMenuItem(R.id.addtext_done);
        assertFalse(shadowOf(again).getResultIntent().getBooleanExtra("TEXT_PATTERN_ENABLED", true));
        assertTrue(shadowOf(again).getResultIntent().getBooleanExtra("TEXT_SHADER_ENABLED", false));
    }

    @Test
    public void solidColourClearsGradientAndPatternAndBackAnswersNothing() {
        AddtextActivity screen = Robolectric.buildActivity(AddtextActivity.class).setup().get();
        TextView preview = screen.findViewById(R.id.txt_previewtext);
        screen.findViewById(R.id.btn_setpatterntext).performClick();
        ((ViewGroup) ((HorizontalScrollView) screen.findViewById(R.id.hscrollview_pattern)).getChildAt(0)).getChildAt(0).performClick();
        // Pattern, then gradient, then solid swatch 2: the shader is cleared and the text colour
        // becomes that swatch. Both flags answer false, and TEXT_COLOR carries the swatch colour.
        screen.findViewById(R.id.btn_tealpinkcolorADDTEXT).performClick();
        screen.findViewById(R.id.btn_setcolortext).performClick();
        ViewGroup swatches = (ViewGroup) ((HorizontalScrollView) screen.findViewById(R.id.hscrollview_color)).getChildAt(0);
        swatches.getChildAt(2).performClick();
        assertEquals(null, preview.getPaint().getShader());
        assertEquals(ColorUtils.getColorList().get(2).intValue(), preview.getCurrentTextColor());
        shadowOf(screen).clickMenuItem(R.id.addtext_done);
        Intent result = shadowOf(screen).getResultIntent();
        assertFalse(result.getBooleanExtra("TEXT_PATTERN_ENABLED", true));
        assertFalse(result.getBooleanExtra("TEXT_SHADER_ENABLED", true));
        assertEquals(ColorUtils.getColorList().get(2).intValue(), result.getIntExtra("TEXT_COLOR", 0));

        // Back and the toolbar's navigation button both finish with RESULT_CANCELED.
        AddtextActivity back = Robolectric.buildActivity(AddtextActivity.class).setup().get();
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        AddtextActivity viaToolbar = Robolectric.buildActivity(AddtextActivity.class).setup().get();
        Toolbar toolbar = viaToolbar.findViewById(R.id.addtext_toolbar);
        // The navigation button is found by type, as any ImageButton child of the toolbar.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(viaToolbar.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(viaToolbar).getResultCode());
    }

    @Test
    public void textAnswerBecomesACentredTextStickerInItsColourFontAndFill() throws Exception {
        Robolectric.buildActivity(AddtextActivity.class).setup();   // the text screen fills the patterns
        EditActivity editor = EditActivityTest.openEditor();
        RelativeLayout stickers = editor.findViewById(R.id.relative_stickerview);
        // Red text in font 1 with pattern 3 enabled: the colour is applied, but the pattern shader
        // must still be set on the paint.
        answer(editor, R.id.btn_textNAVMENU, new Intent().putExtra("TEXT", "Hi there").putExtra("TEXT_COLOR", Color.RED)
                .putExtra("TEXT_TYPEFACE_POS", 1).putExtra("TEXT_PATTERN_POS", 3).putExtra("TEXT_PATTERN_ENABLED", true));
        StickerTextView sticker = (StickerTextView) stickers.getChildAt(0);
        TextView text = (TextView) sticker.getChildAt(0);
        assertEquals("Hi there", text.getText().toString());
        assertEquals(Color.RED, text.getCurrentTextColor());
        assertTrue(text.getPaint().getShader() instanceof BitmapShader);
        // The sticker is centred through a CENTER_IN_PARENT rule. After layout, its horizontal
        // centre must be within 1 px of the layer's centre.
        assertEquals(RelativeLayout.TRUE,
                ((RelativeLayout.LayoutParams) sticker.getLayoutParams()).getRules()[RelativeLayout.CENTER_IN_PARENT]);
        shadowOf(editor.getMainLooper()).idle();
        assertEquals(stickers.getWidth() / 2f, sticker.getX() + sticker.getWidth() / 2f, 1f);

        assertMovesWhenDragged(sticker);
        assertControlsShowOnTouchAndHide(sticker);
        sticker.performLongClick();
        ((SeekBar) editor.findViewById(R.id.seekbar_opacity_shape)).setProgress(0);
        assertEquals(0f, text.getAlpha(), 0.001f);

        // no swatch picked (TEXT_COLOR 0): plain text keeps the preview's black, a gradient shows
        answer(editor, R.id.btn_textNAVMENU, new Intent().putExtra("TEXT", "Plain").putExtra("TEXT_COLOR", 0));
        StickerTextView plain = (StickerTextView) stickers.getChildAt(1);
        // With no colour chosen, the text stays black.
        assertEquals(Color.BLACK, ((TextView) plain.getChildAt(0)).getCurrentTextColor());
        answer(editor, R.id.btn_textNAVMENU, new Intent().putExtra("TEXT", "Glow").putExtra("TEXT_COLOR", 0)
                .putExtra("TEXT_SHADER_POS", 5).putExtra("TEXT_SHADER_ENABLED", true));
        StickerTextView glow = (StickerTextView) stickers.getChildAt(2);
        assertTrue(((TextView) glow.getChildAt(0)).getPaint().getShader() instanceof LinearGradient);
        // Idling lays out the new stickers so visiblePixels gets a non-zero size. Each must then
        // draw at least one non-transparent pixel.
        shadowOf(editor.getMainLooper()).idle();
        assertTrue(visiblePixels(plain) > 0);
        assertTrue(visiblePixels(glow) > 0);
    }
}

/*
 * Robolectric tests of the photo editor. start opens EditActivity on a photo file passed as the
 * FINAL_URI extra, and openEditor waits until the editing layer holds its second child, the
 * ShapeView showing the masked photo. BitmapHelper's static frameItems list and overlayBitmap
 * outlive each activity, so they are cleared before every test. Tests drive the menu buttons, list
 * items, permission and activity results, then check pixels of the masked, edited and captured
 * bitmaps. The test photo from TestSupport.writePhoto is red in its top half and blue in its
 * bottom half, which is what the pixel checks rely on.
 */
package crystal.photo.frame.fruit.activity;

import static crystal.photo.frame.fruit.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.standlib.crop.CropImageActivity;

import crystal.photo.frame.fruit.R;
import crystal.photo.frame.fruit.ShapeUtils.FrameItem;
import crystal.photo.frame.fruit.ShapeUtils.ShapeView;
import crystal.photo.frame.fruit.TestSupport;
import crystal.photo.frame.fruit.utils.BitmapHelper;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    /**
     * Kept in this order because the grant results passed with it in onRequestPermissionsResult
     * are matched by position.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @Before
    public void clearShared() {
        // Static state kept from an earlier test would change item counts and the captured
        // overlay.
        BitmapHelper.frameItems.clear();
        BitmapHelper.overlayBitmap = null;
    }

    static ActivityController<EditActivity> start(File photo) {
        // The editor reads the photo from a file Uri passed as a string under FINAL_URI.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("FINAL_URI", Uri.fromFile(photo).toString());
        return Robolectric.buildActivity(EditActivity.class, intent).setup();
    }

    /** The editor opened on a 200x200 photo, once the photo is in. */
    static EditActivity openEditor() throws Exception {
        EditActivity activity = start(TestSupport.writePhoto("photo.png", 200, 200)).get();
        RelativeLayout edit = activity.findViewById(R.id.relative_edit);
        // The layer holds one child before the photo arrives, as the failing-file test shows. Two
        // children mean the ShapeView has been added.
        assertTrue(idleUntil(() -> edit.getChildCount() == 2));
        return activity;
    }

    static Bitmap photoOf(ShapeView shapeView) {
        // The masked photo is the background of the ShapeView's image view, held as a
        // BitmapDrawable.
        return ((BitmapDrawable) shapeView.getImageView().getBackground()).getBitmap();
    }

    private static void tapItem(Activity activity, int recyclerId, int position) throws Exception {
        RecyclerView list = activity.findViewById(recyclerId);
        // RecyclerView binds rows only once they are scrolled into view and laid out, so the
        // holder is polled until it exists before the click.
        list.scrollToPosition(position);
        assertTrue(idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void openShowsThePhotoMaskedWithShapeZeroOverFrameZero() throws Exception {
        ActivityController<EditActivity> controller = start(TestSupport.writePhoto("photo.png", 200, 200));
        EditActivity activity = controller.get();
        // The loading dialog is shown while the photo loads and must be hidden once the ShapeView
        // is added.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertNotNull(progress);
        RelativeLayout edit = activity.findViewById(R.id.relative_edit);
        assertTrue(idleUntil(() -> edit.getChildCount() == 2));
        assertFalse(progress.isShowing());

        ShapeView shapeView = (ShapeView) edit.getChildAt(1);
        Bitmap masked = photoOf(shapeView);
        // The unsigned shift keeps only alpha. A corner pixel of the 200x200 photo falls outside
        // shape 0, so it is fully transparent.
        assertEquals(0, masked.getPixel(2, 2) >>> 24);           // outside the circle
        // Rows 0 to 99 are the photo's red half and rows 100 to 199 its blue half, so y=50 and
        // y=150 test one point in each.
        assertEquals(0xFFFF0000, masked.getPixel(100, 50));     // photo's red half
        assertEquals(0xFF0000FF, masked.getPixel(100, 150));    // photo's blue half
        assertEquals(1, BitmapHelper.frameItems.size());
        // The shared frame item points at the same image view the ShapeView shows.
        assertEquals(shapeView.getImageView(), BitmapHelper.frameItems.get(0).getImageView());

        ImageView frame = activity.findViewById(R.id.imageFrame);
        assertEquals(R.drawable.frame1, shadowOf(frame.getDrawable()).getCreatedFromResId());
        // Shape and frame lists hold four items each, and the effect list holds 34.
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.recyclerViewShape)).getAdapter().getItemCount());
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.recyclerViewFrame)).getAdapter().getItemCount());
        assertEquals(34, ((RecyclerView) activity.findViewById(R.id.recyclerViewEffect)).getAdapter().getItemCount());
    }

    @Test
    public void openWithAFileThatIsNoImageShowsTheErrorAndAddsNothing() throws Exception {
        // The .jpg name does not matter; the text content cannot be decoded, so bounds decoding
        // reports no size.
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.jpg");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("not an image");
        }
        EditActivity activity = start(text).get();
        String error = activity.getString(R.string.error_went_wrong);
        assertTrue(idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast())));
        // Only the original child remains, so no ShapeView was added for the bad file.
        assertEquals(1, ((RelativeLayout) activity.findViewById(R.id.relative_edit)).getChildCount());
    }

    @Test
    public void addPhotoAsksPermissionPicksCropsAndAddsAShape() throws Exception {
        EditActivity activity = openEditor();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btn_addNAVMENU).performClick();
        // Add asks for storage permission first, with request code 200.
        assertEquals(200, shadow.getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The permission is granted in the shadow application and the result is passed in by hand,
        // as the system would do.
        activity.onRequestPermissionsResult(200, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // After the grant, the gallery pick starts with request code 1.
        assertEquals(1, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File second = TestSupport.writePhoto("second.png", 300, 200);
        // A 300x200 photo, not square, so the later check shows that the crop made it 1:1.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(second)));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // Only create() is called; the crop activity sets its OK result there, and that result
        // intent is fed back under request code 203.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        RelativeLayout edit = activity.findViewById(R.id.relative_edit);
        // The layer grows from 2 to 3 children and the shared list from 1 to 2 items.
        assertEquals(3, edit.getChildCount());
        assertEquals(2, BitmapHelper.frameItems.size());
        Bitmap original = BitmapHelper.frameItems.get(1).getOriginalBitmap();
        assertEquals(original.getWidth(), original.getHeight());  // cropped to 1:1

        // A crop result with code 204 and no data shows the generic error toast.
        shadow.receiveResult(crop.intent, 204, null);
        assertEquals(activity.getString(R.string.error_went_wrong), ShadowToast.getTextOfLatestToast());

        // A blank item brings the list to three, the limit, so the next add is refused before any
        // permission request.
        BitmapHelper.frameItems.add(new FrameItem());
        activity.findViewById(R.id.btn_addNAVMENU).performClick();
        assertEquals("Sorry, you can't add more than 3 photos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shapeTapReMasksTheSelectedPhotoOnlyOnceSelected() throws Exception {
        EditActivity activity = openEditor();
        activity.findViewById(R.id.btn_shapeNAVMENU).performClick();
        // Without a selected photo the shape button shows a hint instead of its panel.
        assertEquals("Please Tap to Select Image", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_effectNAVMENU).performClick();
        // The effect button also does nothing until a photo is selected.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_effect).getVisibility());

        ShapeView shapeView = (ShapeView) ((RelativeLayout) activity.findViewById(R.id.relative_edit)).getChildAt(1);
        // The click selects this ShapeView, so the shape list now works on its frame item.
        shapeView.performClick();
        activity.findViewById(R.id.btn_shapeNAVMENU).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_shape).getVisibility());
        // Position 3 is stored as the item's shape index and the photo is masked again from it.
        tapItem(activity, R.id.recyclerViewShape, 3);   // the square, inset from the edges
        assertEquals(3, BitmapHelper.frameItems.get(0).getShapeIndex());
        Bitmap masked = photoOf(shapeView);
        // (100,5) lies in the margin the square leaves, so it is transparent. (30,30) is still red
        // photo inside the square.
        assertEquals(0, masked.getPixel(100, 5) >>> 24);
        assertEquals(0xFFFF0000, masked.getPixel(30, 30));   // inside the square, outside the circle
    }

    @Test
    public void frameTapShowsThatFrame() throws Exception {
        EditActivity activity = openEditor();
        activity.findViewById(R.id.btn_frameNAVMENU).performClick();
        // Position 2 is zero-based, which is why the expected drawable is frame3.
        tapItem(activity, R.id.recyclerViewFrame, 2);
        ImageView frame = activity.findViewById(R.id.imageFrame);
        assertEquals(R.drawable.frame3, shadowOf(frame.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void effectsStartFromTheOriginalAndTheFrameItemKeepsTheResult() throws Exception {
        EditActivity activity = openEditor();
        ShapeView shapeView = (ShapeView) ((RelativeLayout) activity.findViewById(R.id.relative_edit)).getChildAt(1);
        shapeView.performClick();
        activity.findViewById(R.id.btn_effectNAVMENU).performClick();
        // Inverting red 0xFFFF0000 gives 255-255=0 for red and 255-0=255 for green and blue, so
        // 0xFF00FFFF.
        tapItem(activity, R.id.recyclerViewEffect, 3);   // invert
        FrameItem item = BitmapHelper.frameItems.get(0);
        // The result is stored as the item's edited bitmap and also shown in the ShapeView.
        assertEquals(0xFF00FFFF, item.getEditedBitmap().getPixel(100, 50));
        assertEquals(0xFF00FFFF, photoOf(shapeView).getPixel(100, 50));
        // The gray effect is applied to the untouched red original, not to the inverted result.
        tapItem(activity, R.id.recyclerViewEffect, 1);   // gray, from the red original
        int gray = item.getEditedBitmap().getPixel(100, 50);
        // Equal red and blue channels show a gray pixel. The test takes a value under 128 as
        // coming from the red original rather than the cyan result.
        assertEquals((gray >> 16) & 0xFF, gray & 0xFF);
        assertTrue((gray & 0xFF) < 128);
        // The original stays red after both effects, so later effects can start from it again.
        assertEquals(0xFFFF0000, item.getOriginalBitmap().getPixel(100, 50));
    }

    @Test
    public void opacityPanelSetsTheSelectedPhotosAlphaAndAnEmptyTapClosesIt() throws Exception {
        EditActivity activity = openEditor();
        ShapeView shapeView = (ShapeView) ((RelativeLayout) activity.findViewById(R.id.relative_edit)).getChildAt(1);
        // A long click opens the opacity panel in place of the navigation menu.
        shapeView.performLongClick();
        View opacityPanel = activity.findViewById(R.id.layout_opacity_shape);
        assertEquals(View.VISIBLE, opacityPanel.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_navigation_menu).getVisibility());
        ((SeekBar) activity.findViewById(R.id.seekbar_opacity_shape)).setProgress(100);
        // The seek bar's progress becomes the drawable's alpha as given, so 100 out of 255.
        assertEquals(100, shapeView.getImageView().getBackground().getAlpha());

        // A tap on the empty layer closes the panel and brings the menu back.
        activity.findViewById(R.id.relative_edit).performClick();
        assertEquals(View.GONE, opacityPanel.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_navigation_menu).getVisibility());
    }

    @Test
    public void confirmCapturesWithoutMarksAndOpensTheFinalScreen() throws Exception {
        EditActivity activity = openEditor();
        RelativeLayout edit = activity.findViewById(R.id.relative_edit);
        ShapeView shapeView = (ShapeView) edit.getChildAt(1);
        // The click leaves a selection outline on the shape, which the capture must not include.
        shapeView.performClick();   // shows its selection mark

        activity.findViewById(R.id.btn_confirmNAVMENU).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button dismisses the dialog, and idling the looper confirms no screen was
        // started.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.btn_confirmNAVMENU).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // Confirming writes the captured layer to BitmapHelper.overlayBitmap before FinalActivity
        // opens.
        assertEquals(FinalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Bitmap overlay = BitmapHelper.overlayBitmap;
        // The overlay is the size of the editing layer, so points measured in layer coordinates
        // can be checked directly.
        assertEquals(edit.getWidth(), overlay.getWidth());
        assertEquals(edit.getHeight(), overlay.getHeight());
        // the photo's top edge is there without the selection mark's outline over it
        int x = (int) shapeView.getX() + shapeView.getWidth() / 2;
        // A quarter of the way down the shape is in the photo's red half.
        int y = (int) shapeView.getY() + shapeView.getHeight() / 4;
        assertEquals(0xFFFF0000, overlay.getPixel(x, y));
        // One pixel below the shape's top edge, where the selection outline would be drawn, is not
        // the outline's colour.
        assertNotEquals(0xFF00E5FF, overlay.getPixel(x, (int) shapeView.getY() + 1));
        // the frame's border is drawn at the layer's edge
        assertNotEquals(0xFFFFFFFF, overlay.getPixel(1, edit.getHeight() / 2));

        // Back finishes the editor.
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingClearsTheSharedPhotos() throws Exception {
        ActivityController<EditActivity> controller = start(TestSupport.writePhoto("photo.png", 200, 200));
        // Waits only for the shared list, since this test keeps the controller to drive the
        // lifecycle itself.
        assertTrue(idleUntil(() -> BitmapHelper.frameItems.size() == 1));
        // Destroying the editor must empty the shared list so the next editor starts with no
        // photos.
        controller.pause().stop().destroy();
        assertTrue(BitmapHelper.frameItems.isEmpty());
    }

    @Test
    public void intArraysAreKeptUnderTheirKey() throws Exception {
        EditActivity activity = openEditor();
        // The array is stored under a key and read back with the same values in the same order.
        activity.saveIntArray("frames", new Integer[]{5, 9, 2});
        assertArrayEquals(new Integer[]{5, 9, 2}, activity.loadIntArray("frames"));
        // A key never saved gives an empty array, not null.
        assertEquals(0, activity.loadIntArray("missing").length);
    }
}

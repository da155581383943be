/*
 * Robolectric tests for the finished-picture screen (FinalActivity) and for the saved-creations
 * list and viewer. Before each test, setUp registers MediaRows as the MediaStore provider with no
 * paths, reports external storage as mounted, and puts a 120x80 single-colour bitmap into
 * BitmapHelper.overlayBitmap, the shared picture that FinalActivity shows, saves, shares and sets
 * as wallpaper. saveCreations writes PNGs into the creations folder and records their canonical
 * paths in MediaRows, so the delete test can see which rows the viewer removes. viewer builds the
 * extras CreationViewActivity reads. Dialog steps go through press or deleteDialog, which click a
 * button on the latest AlertDialog and then idle the main looper so posted work finishes before
 * the assertions run.
 */
package crystal.photo.frame.fruit.activity;

import static crystal.photo.frame.fruit.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import crystal.photo.frame.fruit.R;
import crystal.photo.frame.fruit.TestSupport;
import crystal.photo.frame.fruit.utils.AppConstants;
import crystal.photo.frame.fruit.utils.BitmapHelper;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FinalAndCreationsTest {
    /**
     * Permission names that go back into onRequestPermissionsResult and are granted to the
     * application in the save test; the two entries line up with the two grant results passed with
     * them.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Creations folder under the external storage root, named by AppConstants.FOLDER_NAME. setUp
     * does not create it; saveCreations does, and the save test expects FinalActivity to write
     * into it.
     */
    private File folder;

    /** The host's media index: one row per file path; delete removes the row its path names. */
    public static class MediaRows extends ContentProvider {
        /**
         * Static so the test and the provider instance Robolectric creates see the same set; setUp
         * clears it because static state outlives each test.
         */
        static final Set<String> paths = new HashSet<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Uses only the first selection argument as the path and ignores the uri and
            // selection. It returns 1 when that path was recorded and 0 otherwise, so a second
            // delete of the same path returns 0.
            return paths.remove(selectionArgs[0]) ? 1 : 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The remaining operations do nothing (null or 0), because the tests only drive
            // delete.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Per-test reset through TestSupport, done before any activity in the test is built.
        TestSupport.clearFileProviderCache();
        // Registering under MediaStore.AUTHORITY sends the app's media-index calls in these tests
        // to MediaRows instead of a real index.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        MediaRows.paths.clear();
        // Storage must report as mounted before the folder path is built and before any screen
        // touches external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = new File(Environment.getExternalStorageDirectory(), AppConstants.FOLDER_NAME);
        // eraseColor fills every pixel with one colour, so any pixel read back must equal it; the
        // 120x80 size is what the save, wallpaper and share tests check.
        Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF2E7D32);
        BitmapHelper.overlayBitmap = picture;
    }

    /**
     * setup() runs the full create-start-resume sequence. Anything a test changes in
     * BitmapHelper.overlayBitmap must happen before this call for the screen to see it.
     */
    private FinalActivity finalScreen() {
        return Robolectric.buildActivity(FinalActivity.class).setup().get();
    }

    /**
     * which is an AlertDialog button constant. Idling afterwards runs the work the click posted,
     * so its effects are visible to the next assertion.
     */
    private static void press(FinalActivity screen, int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(screen.getMainLooper()).idle();
    }

    /**
     * listFiles returns null while the folder does not exist yet; an empty array keeps the length
     * checks at 0 instead of throwing.
     */
    private static File[] saved(File folder) {
        File[] files = folder.listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * Each photo is written by TestSupport and then moved into the creations folder. Widths 40+i
     * give 40, 41 and 42 for three files, so no two files match. The canonical path is recorded
     * because MediaRows matches exact strings. The returned listFiles order is the one the other
     * tests compare against.
     */
    private File[] saveCreations(int count) throws Exception {
        folder.mkdirs();
        for (int i = 0; i < count; i++) {
            File photo = TestSupport.writePhoto("creation" + i + ".png", 40 + i, 40);
            File creation = new File(folder, photo.getName());
            // renameTo reports failure by returning false; the assertion stops the test there
            // rather than carrying on with a missing file.
            assertTrue(photo.renameTo(creation));
            MediaRows.paths.add(creation.getCanonicalPath());
        }
        return folder.listFiles();
    }

    /**
     * Builds the viewer's extras: position, filepath (absolute paths in the order of files) and
     * size, which equals the number of paths. For example, 3 files at position 1 should show the
     * counter as 2/3.
     */
    private CreationViewActivity viewer(File[] files, int position) {
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreationViewActivity.class)
                .putExtra("position", position).putExtra("filepath", paths).putExtra("size", paths.length);
        return Robolectric.buildActivity(CreationViewActivity.class, intent).setup().get();
    }

    @Test
    public void saveAsksThenWritesThePictureIntoTheCreationsFolderOnlyWhenGranted() {
        FinalActivity screen = finalScreen();
        ImageView shown = screen.findViewById(R.id.img_next);
        // The image view must hold the very Bitmap instance from overlayBitmap, not an equal copy.
        assertSame(BitmapHelper.overlayBitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());

        screen.findViewById(R.id.btn_save).performClick();
        // Cancelling the confirmation must not request any permission.
        press(screen, AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(screen).getLastRequestedPermission());

        screen.findViewById(R.id.btn_save).performClick();
        press(screen, AlertDialog.BUTTON_POSITIVE);
        // Confirming without storage permission requests it with code 200; answering with two
        // denials must leave the folder empty.
        assertEquals(200, shadowOf(screen).getLastRequestedPermission().requestCode);
        screen.onRequestPermissionsResult(200, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(0, saved(folder).length);

        // Once permission is granted, confirming writes straight away without another request.
        // Exactly one file appears, and it decodes back to 120x80.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        screen.findViewById(R.id.btn_save).performClick();
        press(screen, AlertDialog.BUTTON_POSITIVE);
        File[] files = saved(folder);
        assertEquals(1, files.length);
        Bitmap written = BitmapFactory.decodeFile(files[0].getAbsolutePath());
        assertEquals(120, written.getWidth());
        assertEquals(80, written.getHeight());
    }

    @Test
    public void setWallpaperMakesThePictureTheWallpaper() {
        FinalActivity screen = finalScreen();
        screen.findViewById(R.id.btn_setWall).performClick();
        press(screen, AlertDialog.BUTTON_POSITIVE);
        // The shadow WallpaperManager keeps the bitmap per flag. Pixel (60,40), the centre of
        // 120x80, must be the fill colour from setUp.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(screen)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wallpaper);
        assertEquals(0xFF2E7D32, wallpaper.getPixel(60, 40));
    }

    @Test
    public void shareSendsAProviderUriOfANewPngAndWithoutAPictureSaysSo() throws Exception {
        FinalActivity screen = finalScreen();
        screen.findViewById(R.id.btn_share).performClick();
        // Share opens a chooser wrapping an ACTION_SEND intent. Its stream URI must belong to the
        // app's provider authority and be readable through the ContentResolver, decoding to the
        // 120-pixel width.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(AppConstants.SHARE_TEXT, send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("crystal.photo.frame.fruit.provider", stream.getAuthority());
        Bitmap shared = BitmapFactory.decodeStream(screen.getContentResolver().openInputStream(stream));
        assertEquals(120, shared.getWidth());

        // recreated with the picture gone (the app was restarted): a toast, no crash
        BitmapHelper.overlayBitmap = null;
        // A new screen is built after the picture is cleared; Share must show a toast and start
        // nothing.
        FinalActivity empty = finalScreen();
        empty.findViewById(R.id.btn_share).performClick();
        assertEquals("Image Not Found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void creationsListTheSavedPicturesAndOpenTheViewer() throws Exception {
        // Here the folder has not been created yet, so the grid is empty and the no-creations text
        // is visible.
        CreationActivity none = Robolectric.buildActivity(CreationActivity.class).setup().get();
        assertEquals(0, ((GridView) none.findViewById(R.id.grid_creation)).getAdapter().getCount());
        assertEquals(android.view.View.VISIBLE, none.findViewById(R.id.txt_nocreation).getVisibility());

        File[] files = saveCreations(3);
        CreationActivity list = Robolectric.buildActivity(CreationActivity.class).setup().get();
        GridView grid = list.findViewById(R.id.grid_creation);
        assertEquals(3, grid.getAdapter().getCount());
        // Clicks grid position 1 with id 1. The viewer intent must carry position 1, size 3 and
        // the three absolute paths in saveCreations' order.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(CreationViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("position", -1));
        assertEquals(3, open.getIntExtra("size", -1));
        assertArrayEquals(new String[]{files[0].getAbsolutePath(), files[1].getAbsolutePath(), files[2].getAbsolutePath()},
                open.getStringArrayExtra("filepath"));

        // getBooleanPreference reads the default SharedPreferences: it falls back to false until
        // the key is committed, then returns true.
        assertFalse(CreationActivity.getBooleanPreference(list, "delete_image_alert", false));
        PreferenceManager.getDefaultSharedPreferences(list).edit().putBoolean("delete_image_alert", true).commit();
        assertTrue(CreationActivity.getBooleanPreference(list, "delete_image_alert", false));
    }

    @Test
    public void viewerCountsFollowsSwipesSharesAndLoadsEachPage() throws Exception {
        File[] files = saveCreations(3);
        // Opened at position 1, so the pager starts on page 1 and the counter shows position+1
        // over size, here 2/3.
        CreationViewActivity viewer = viewer(files, 1);
        TextView counter = viewer.findViewById(R.id.lbl_count);
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", counter.getText().toString());
        // A page's image appears only after further looper work, so the test waits with idleUntil
        // for the first child's imgRow to get a drawable, not with a single idle.
        assertTrue(idleUntil(() -> pager.getChildCount() > 0
                && ((ImageView) pager.getChildAt(0).findViewById(R.id.imgRow)).getDrawable() != null));

        // The counter follows page changes: page 2 of 3 reads 3/3.
        pager.setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());

        // Share acts on the current page, so the stream path must end with the name of files[2].
        viewer.findViewById(R.id.btn_sharefullgallery).performClick();
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("crystal.photo.frame.fruit.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(files[2].getName()));

        // The back arrow finishes the viewer.
        viewer.findViewById(R.id.img_backfullgallery).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void deleteAsksUntilDontAskAgainIsTickedAndClosesAfterTheLast() throws Exception {
        File[] files = saveCreations(3);
        // Starts on the first of three creations, so each delete removes whichever file the viewer
        // is showing at that point.
        CreationViewActivity viewer = viewer(files, 0);
        TextView counter = viewer.findViewById(R.id.lbl_count);
        // ticked, then CANCEL: nothing removed, nothing stored
        AlertDialog dialog = deleteDialog(viewer, true, AlertDialog.BUTTON_NEGATIVE);
        // Cancel with the box ticked leaves the counter at 1/3.
        assertEquals("1/3", counter.getText().toString());

        // DELETE unticked: removed, and the next Delete asks again
        assertNotSame(dialog, dialog = deleteDialog(viewer, false, AlertDialog.BUTTON_POSITIVE));
        assertEquals("1/2", counter.getText().toString());
        assertFalse(MediaRows.paths.contains(files[0].getCanonicalPath()));
        assertTrue(MediaRows.paths.contains(files[1].getCanonicalPath()));

        // DELETE ticked: the next Delete asks nothing; the last delete closes the viewer
        assertNotSame(dialog, dialog = deleteDialog(viewer, true, AlertDialog.BUTTON_POSITIVE));
        assertEquals("1/1", counter.getText().toString());
        // With don't-ask-again stored, this click opens no dialog (the latest is still the
        // previous one). It deletes the last row and closes the viewer.
        viewer.findViewById(R.id.btn_deletefullgallery).performClick();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(MediaRows.paths.isEmpty());
        assertTrue(viewer.isFinishing());
    }

    /**
     * Sets the dialog's checkbox before pressing the button, because the tick is read when the
     * button is clicked. The dialog is returned so callers can compare it by identity with the
     * next one.
     */
    private AlertDialog deleteDialog(CreationViewActivity viewer, boolean dontAskAgain, int button) {
        viewer.findViewById(R.id.btn_deletefullgallery).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.chk_deletecreation)).setChecked(dontAskAgain);
        dialog.getButton(button).performClick();
        shadowOf(viewer.getMainLooper()).idle();
        return dialog;
    }
}

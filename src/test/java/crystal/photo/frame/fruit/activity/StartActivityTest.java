/*
 * Robolectric tests for the launcher screen, StartActivity, as the manifest starts it. A local
 * AdServer from TestSupport runs around each test. launch resolves a MAIN/LAUNCHER intent limited
 * to the app package and checks that it maps to StartActivity before building the screen with that
 * intent. The first test walks image pick, crop and editor by feeding each started activity's
 * result back through ShadowActivity.receiveResult. The second checks the other buttons' targets
 * and the exit dialog that back shows.
 */
package crystal.photo.frame.fruit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.standlib.crop.CropImageActivity;

import crystal.photo.frame.fruit.MitUtils.AdsGridServiceUtils.TrendingAppActivity;
import crystal.photo.frame.fruit.R;
import crystal.photo.frame.fruit.TestSupport;


import adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The launcher, as the manifest starts it: mvn -B test -Dtest=StartActivityTest */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private AdServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startAdServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private StartActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("crystal.photo.frame.fruit");
        // Fails early if the manifest's launcher entry does not point at StartActivity.
        assertEquals(StartActivity.class.getName(), org.robolectric.RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(main, 0).activityInfo.name);
        return Robolectric.buildActivity(StartActivity.class, main).setup().get();
    }

    @Test
    public void startPicksCropsAndOpensTheEditorWithTheCroppedFile() throws Exception {
        StartActivity start = launch();
        ShadowActivity shadow = shadowOf(start);
        // Start launches a pick-an-image request for a result.
        start.findViewById(R.id.btn_start).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // A cancelled pick must start nothing further.
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivityForResult());

        Uri photo = Uri.fromFile(TestSupport.writePhoto("picked.png", 300, 180));
        // An OK pick with a 300x180 photo starts the crop screen for a result with request code
        // 203.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // create() alone is enough for the crop screen to set its result; that result intent is
        // fed back to StartActivity as the crop answer.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        Intent edit = shadow.getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // FINAL_URI is a URI string whose path is a file. From the 300x180 source the test expects
        // 180x180, a square the size of the shorter side.
        Bitmap cropped = BitmapFactory.decodeFile(Uri.parse(edit.getStringExtra("FINAL_URI")).getPath());
        assertEquals(180, cropped.getWidth());
        assertEquals(180, cropped.getHeight());
    }

    @Test
    public void theOtherButtonsOpenTheirScreensAndBackShowsTheExitDialog() {
        StartActivity start = launch();
        // The creations and trending-apps buttons start their screens with plain startActivity,
        // not for a result.
        start.findViewById(R.id.btn_mycreations).performClick();
        assertEquals(CreationActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        start.findViewById(R.id.btn_trendingapps).performClick();
        assertEquals(TrendingAppActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // Back shows an exit dialog instead of finishing. No keeps the screen; after a second
        // back, Yes finishes it.
        start.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.btn_no_backadsdialog).performClick();
        assertFalse(start.isFinishing());
        start.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes_backadsdialog).performClick();
        assertTrue(start.isFinishing());
    }
}

/*
 * Robolectric tests for the ad screens and their helpers, run against a loopback AdServer. The
 * server starts before each test, which points the app's ad URL setting at it, and stops after
 * each test. Tests build activities or dialogs and use idleUntil to run the main looper until
 * Volley answers arrive. They then check grid contents, the server's click, download and request
 * records, the intents started, dialog state, the bitmap cache, the network check and the label
 * font. HostActivity records every list passed to its listener method, so tests can wait on what a
 * loader delivered.
 */
package crystal.photo.frame.fruit.MitUtils;

import static crystal.photo.frame.fruit.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.sun.net.httpserver.HttpServer;

import crystal.photo.frame.fruit.MitUtils.AdsGridServiceUtils.AdItem;
import crystal.photo.frame.fruit.MitUtils.AdsGridServiceUtils.AdLoader;
import crystal.photo.frame.fruit.MitUtils.AdsGridServiceUtils.AdsGridDialog;
import crystal.photo.frame.fruit.MitUtils.AdsGridServiceUtils.AdsTextFont;
import crystal.photo.frame.fruit.MitUtils.AdsGridServiceUtils.AppController;
import crystal.photo.frame.fruit.MitUtils.AdsGridServiceUtils.BitmapLruCache;
import crystal.photo.frame.fruit.MitUtils.AdsGridServiceUtils.GridAdsLoader;
import crystal.photo.frame.fruit.MitUtils.AdsGridServiceUtils.NetworkChecker;
import crystal.photo.frame.fruit.MitUtils.AdsGridServiceUtils.TrendingAppActivity;
import crystal.photo.frame.fruit.R;
import crystal.photo.frame.fruit.TestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The app's package; the server's click and download counters are read under this key.
     */
    private static final String PKG = "crystal.photo.frame.fruit";
    /**
     * A new server for each test, so request logs and counters start empty.
     */
    private AdServer server;

    /** A plain host screen whose ad lists arrive through the loaders' interfaces. */
    public static class HostActivity extends Activity implements GridAdsLoader.OnAdsLoadedListener {
        /**
         * Receives each delivered list in arrival order; tests poll its size to know a load has
         * finished.
         */
        final List<AdItem> delivered = new ArrayList<>();

        @Override
        public void onAdsLoaded(ArrayList<AdItem> adsList) {
            // Appends instead of replacing, so two deliveries show up as a larger total.
            delivered.addAll(adsList);
        }
    }

    @Before
    public void startServer() throws Exception {
        // Also sets the ad URL system property, which sends this test's loaders to this server.
        server = TestSupport.startAdServer();
    }

    @After
    public void stopServer() {
        // Stops the server so the next test's server starts with empty records.
        server.stop();
    }

    private HostActivity host() {
        // setup() runs create, start and resume, so views and listeners exist before the test uses
        // them.
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    private long requestsTo(String script) {
        // Counts logged requests whose text starts with the script name. For example,
        // requestsTo("updatedownloadcount.php") is 1 after a single install report.
        return server.requests().stream().filter(r -> r.startsWith(script)).count();
    }

    @Test
    public void trendingAppsShowTypeThreeAndTapCountsAndOpensStore() throws Exception {
        // The trending screen starts its own ad load, which the next assertion waits for.
        TrendingAppActivity activity = Robolectric.buildActivity(TrendingAppActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.ads_gridview);
        assertTrue(idleUntil(() -> grid.getAdapter() != null));
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_adstext).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_internet_layout).getVisibility());
        assertEquals(3, grid.getAdapter().getCount());
        // Position 1's icon URL is the server base plus the icon path, so icon addresses are built
        // from the configured server.
        assertEquals(server.baseUrl() + "icons/icon_blue.png", ((AdItem) grid.getAdapter().getItem(1)).getIconUrl());
        // Cells exist only after layout, and icons load through a second round of Volley requests.
        // The wait covers both: three cells, with cell 1's icon drawn.
        assertTrue(idleUntil(() -> grid.getChildCount() == 3
                && ((NetworkImageView) grid.getChildAt(1).findViewById(R.id.appicon)).getDrawable() != null));
        View cell = grid.getChildAt(1);
        assertEquals("Mirror Magic", ((TextView) cell.findViewById(R.id.txt_grid_appname)).getText().toString());

        // The tap records a click for this app's package on the server, then opens the store page.
        // The wait runs first because the click request is answered asynchronously.
        grid.performItemClick(cell, 1, 1);
        assertTrue(idleUntil(() -> server.clickCount(PKG, "com.example.mirrormagic") == 1));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.mirrormagic", store.getDataString());

        // The privacy link opens the policy URL taken from resources, not a hard-coded string.
        activity.findViewById(R.id.privacy).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_url), privacy.getDataString());

        // Back must finish the screen, not just hide the grid.
        activity.findViewById(R.id.btn_Adsback).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void trendingAppsOfflineShowPanelAndRequestNothing() throws Exception {
        // Removes every network before the screen starts, so its first check already sees no
        // connection.
        TestSupport.goOffline();
        TrendingAppActivity activity = Robolectric.buildActivity(TrendingAppActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_internet_layout).getVisibility());
        // The condition is never true, so this always idles for the full 500 ms. That gives any
        // request that was wrongly sent time to reach the server before the log is checked.
        idleUntil(() -> false, 500);
        assertEquals(View.GONE, activity.findViewById(R.id.ads_gridview).getVisibility());
        assertTrue(server.requests().isEmpty());
    }

    /**
     * openApp must launch the installed app through its launcher activity.
     */
    @Test
    public void openAppStartsAnInstalledApp() {
        HostActivity activity = host();
        ComponentName main = new ComponentName("com.example.mirrormagic", "com.example.mirrormagic.Main");
        // Registers a launcher activity for the package, so a launch intent for it resolves in the
        // shadow package manager.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);

        AdsActionUtils.openApp(activity, "com.example.mirrormagic");
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void exitDialogFillsTypeTwoAndItsButtonsWork() throws Exception {
        HostActivity activity = host();
        // showDialog opens the exit dialog over the host; ShadowDialog then hands back the latest
        // dialog shown.
        new AdsGridDialog(activity).showDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so only its two buttons close it.
        assertFalse(shadowOf(dialog).isCancelable());
        GridView grid = dialog.findViewById(R.id.ads_gridview);
        assertTrue(idleUntil(() -> grid.getAdapter() != null));
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_adstext).getVisibility());

        // The cell is built straight from the adapter, because the dialog's grid may not have laid
        // out any children yet.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertTrue(idleUntil(() -> server.clickCount(PKG, "com.example.gardenframe") == 1));
        assertEquals("market://details?id=com.example.gardenframe",
                shadowOf(activity).getNextStartedActivity().getDataString());

        dialog.findViewById(R.id.privacy).performClick();
        assertEquals(activity.getString(R.string.privacy_policy_url),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // "No" closes only the dialog; the host stays open.
        dialog.findViewById(R.id.btn_no_backadsdialog).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // A new dialog is needed because the first one has been dismissed.
        new AdsGridDialog(activity).showDialog();
        Dialog again = ShadowDialog.getLatestDialog();
        // "Yes" closes the dialog and finishes the host activity.
        again.findViewById(R.id.btn_yes_backadsdialog).performClick();
        assertFalse(again.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadersDeliverToTheActivityOrTheGivenCallbackAndLoadWithoutOne() throws Exception {
        HostActivity activity = host();
        // With no listener set, the loader delivers to the host because the host implements its
        // interface. The expected two items and their order come from the server's data.
        new GridAdsLoader(activity);
        assertTrue(idleUntil(() -> activity.delivered.size() == 2));
        assertEquals("com.example.sunsetframes", activity.delivered.get(0).getPackageName());

        List<AdItem> typeFive = new ArrayList<>();
        AdLoader adLoader = new AdLoader(activity);
        // The callback set on AdLoader receives its list instead of the activity.
        adLoader.setCallback(typeFive::addAll);
        assertTrue(idleUntil(() -> typeFive.size() == 1));
        assertEquals("Quick Collage", typeFive.get(0).getAppName());
        // the install goes out once across both loads
        assertEquals(1, server.downloadCount(PKG));
        // The download report is sent once even though two loaders ran.
        assertEquals(1, requestsTo("updatedownloadcount.php"));

        // a screen with neither interface and no callback set: the ads arrive, nothing is delivered
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        // Keeps the current static list reference; each finished load replaces it with a new list,
        // so comparing identity shows arrival even when nothing is delivered.
        ArrayList<AdItem> before = AdItem.getItems();
        new AdLoader(plain);
        assertTrue(idleUntil(() -> AdItem.getItems() != before));
        ArrayList<AdItem> typeFiveItems = AdItem.getItems();
        new GridAdsLoader(plain);
        assertTrue(idleUntil(() -> AdItem.getItems() != typeFiveItems));
        // The last load to finish was the grid loader, so the static list now holds its two items.
        assertEquals(2, AdItem.getItems().size());
    }

    @Test
    public void loadersDeliverNothingWithoutSuccessOrItemsAndKeepEntriesBeforeAMalformedOne() throws Exception {
        // One case per answer: a failed success flag, an empty data array, and three entries where
        // the middle one lacks package_name and app_icon.
        String[] answers = {
                "{\"success\":0,\"data\":[{\"app_name\":\"A\",\"package_name\":\"a.b\",\"app_icon\":\"x\"}]}",
                "{\"success\":1,\"data\":[]}",
                "{\"success\":1,\"data\":[{\"app_name\":\"A\",\"package_name\":\"a.b\",\"app_icon\":\"x\"},"
                        + "{\"app_name\":\"B\"},{\"app_name\":\"C\",\"package_name\":\"c.d\",\"app_icon\":\"y\"}]}"};
        // Expected deliveries per answer. The third case yields 1: the entry before the malformed
        // one is kept, and C, which follows it, is not delivered.
        int[] expected = {0, 0, 1};
        for (int i = 0; i < answers.length; i++) {
            // serveJson points the ad URL at its own server, replacing the AdServer address for
            // this loop pass.
            HttpServer fixed = TestSupport.serveJson(answers[i]);
            try {
                AtomicInteger calls = new AtomicInteger();
                List<AdItem> delivered = new ArrayList<>();
                GridAdsLoader loader = new GridAdsLoader(host());
                // The explicit listener replaces delivery to the host activity.
                loader.setListener(list -> {
                    calls.incrementAndGet();
                    delivered.addAll(list);
                });
                // The result is ignored: in the two empty cases the listener may never run, so the
                // full 1.5 s is waited out and the size check decides.
                idleUntil(() -> calls.get() > 0, 1500);
                // The answer string is the failure message, so a failing case names its own input.
                assertEquals(answers[i], expected[i], delivered.size());
                if (expected[i] > 0) {
                    assertEquals("a.b", delivered.get(0).getPackageName());
                }
            } finally {
                // Stopped in finally so a failed assertion cannot leave the port bound for the
                // next case.
                fixed.stop(0);
            }
        }
    }

    @Test
    public void appControllerQueuesCachesAndCancelsByTag() throws Exception {
        // getInstance returns the shared controller; the second getImageLoader call must return an
        // equal loader.
        AppController controller = AppController.getInstance();
        StringRequest request = new StringRequest(Request.Method.POST, server.baseUrl() + "getad.php", s -> { }, e -> { });
        // The request is queued under the tag "screen", and the next line cancels everything under
        // that tag.
        controller.addToRequestQueue(request, "screen");
        controller.cancelPendingRequests("screen");
        assertTrue(request.isCanceled());
        assertEquals(controller.getImageLoader(), controller.getImageLoader());

        // Capacity 64 against a reported size of 16 for a 64x64 ARGB_8888 bitmap (16384 bytes)
        // shows size is counted in kilobytes.
        BitmapLruCache cache = new BitmapLruCache(64);
        cache.putBitmap("a", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        assertEquals(16, cache.size());
        // A 128x128 bitmap adds 64 KB, which would make 80 KB out of 64, so the older entry "a" is
        // evicted.
        cache.putBitmap("b", Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888));
        assertNull(cache.getBitmap("a"));
    }

    @Test
    public void networkCheckerReportsAndToastsWhenOffline() {
        // Robolectric reports a connection by default, so the first check passes without any
        // setup.
        assertTrue(new NetworkChecker(host()).isNetworkAvailable());
        TestSupport.goOffline();
        HostActivity activity = host();
        assertFalse(new NetworkChecker(activity).isNetworkAvailable());
        // The looper is idled before the toast text is read, so the toast shown by the offline
        // check is recorded.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adsLabelShowsTheBundledFont() {
        TrendingAppActivity activity = Robolectric.buildActivity(TrendingAppActivity.class).setup().get();
        RelativeLayout label = activity.findViewById(R.id.layout_adstext);
        // The label is the first child of the ads text layout.
        AdsTextFont text = (AdsTextFont) label.getChildAt(0);
        Paint bundled = new Paint();
        // A paint with the bundled font at the label's text size measures what the label should
        // measure.
        bundled.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Typo Quik Bold_Demo.otf"));
        bundled.setTextSize(text.getTextSize());
        Paint plain = new Paint(bundled);
        plain.setTypeface(Typeface.DEFAULT);
        // The width matches the bundled font within 0.01 and differs from the default font's
        // width, which shows the typeface was applied and not only the size.
        assertEquals(bundled.measureText("Trending Apps"), text.getPaint().measureText("Trending Apps"), 0.01f);
        assertNotEquals(plain.measureText("Trending Apps"), text.getPaint().measureText("Trending Apps"), 0.01f);
    }
}

/*
 * Screen showing a grid of promoted apps fetched from a remote service, with back and
 * privacy-policy actions. onCreate reads the base URL from LoadMakSekure; when
 * ConnectivityReceiver reports a connection it hides the no-internet panel and calls loadAds, and
 * otherwise it shows that panel and fetches nothing. loadAds posts a download count on the first
 * run, then requests ads of type 3; the reply goes to parseAds, which appends the entries and
 * calls showAds to fill the grid. Tapping a cell posts a click count and passes that package to
 * AdsActionUtils.openApp.
 */
package crystal.photo.frame.fruit.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import crystal.photo.frame.fruit.MitUtils.AdsActionUtils;
import crystal.photo.frame.fruit.MitUtils.LoadMakSekure;
import crystal.photo.frame.fruit.R;
import crystal.photo.frame.fruit.utils.UnderlineTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingAppActivity extends AppCompatActivity {
	/**
	 * Holds this Activity so the anonymous listeners and request params can reach it.
	 */
	Activity activity;
	RelativeLayout adsTextLayout;
	private GridView adsGrid;
	private ArrayList<AdItem> adItems;
	/**
	 * Same key and same package-named preferences file as AdLoader, so whichever of the two loads
	 * first posts the install count and the other skips it.
	 */
	private static String installPrefKey = "install_pref";
	private int success = 0;
	private String lastResponse = "", clickedPackage = "";
	private String baseUrl = "";
	UnderlineTextView	privacyView;
	private LoadMakSekure loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trendind_app);
		activity = this;
		loader=new LoadMakSekure(activity);
		// Script names are appended straight onto this native-supplied string.
		baseUrl = loader.MitAdsService();
		ImageView btnBack = (ImageView) findViewById(R.id.btn_Adsback);
		RelativeLayout noInternetLayout = (RelativeLayout) findViewById(R.id.no_internet_layout);
		adsTextLayout = (RelativeLayout) findViewById(R.id.layout_adstext);
		adsGrid = (GridView) findViewById(R.id.ads_gridview);
		adItems = new ArrayList<AdItem>();
		// Checked only here, so a network that comes back later does not fill the grid until the
		// Activity is created again.
		if (ConnectivityReceiver.isConnected()) {
			noInternetLayout.setVisibility(View.GONE);
			loadAds();
		} else {
			noInternetLayout.setVisibility(View.VISIBLE);
		}
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		privacyView = (UnderlineTextView) findViewById(R.id.privacy);
		privacyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdsActionUtils.openPrivacyPolicy(activity);
			}
		});
	}
	private void loadAds() {
		// isInstallRecorded sets the flag as it reads it, so the count is posted only on the first
		// load of either loader.
		if (!isInstallRecorded()) {
			sendDownloadCount();
		}
		requestAds();
	}
	// Returns the previous flag and marks the install as recorded on the first call
	private boolean isInstallRecorded() {
		// The preferences file is named after the package.
		SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
		boolean installRecorded = preferences.getBoolean(installPrefKey, false);
		if (!installRecorded) {
			preferences.edit().putBoolean(installPrefKey, true).apply();
		}
		return installRecorded;
	}
	/**
	 * Same request as AdLoader's, but it asks for ad type 3 instead of 5.
	 */
	private void requestAds() {
		try {
			String url = baseUrl + ApiConstants.getAdScript;
			StringRequest adsReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String s) {
					parseAds(s);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("Error Grid Ads","==>"+error.getMessage());
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put(ApiConstants.packageNameParam, activity.getPackageName());
					params.put(ApiConstants.adTypeParam, ApiConstants.adTypeThree);
					return params;
				}
				@Override
				public String getBodyContentType() {
					return ApiConstants.contentType;
				}
			};
			// Queued with AppController's default logTag.
			AppController.getInstance().addToRequestQueue(adsReq);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	private void parseAds(String responseString) {
		try {
			JSONObject jsonObject = new JSONObject(responseString);
			success = jsonObject.getInt("success");
			// adItems is not cleared here; it starts empty in onCreate and gets each entry
			// appended in reply order.
			if (success == 1) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i=0;i<jsonArray.length();i++) {
					// Each entry needs app_name, package_name and app_icon; a missing key throws
					// and ends the loop, keeping the earlier entries, and showAds still runs.
					JSONObject dataObject = jsonArray.getJSONObject(i);
					String appName = dataObject.getString("app_name");
					String packageName = dataObject.getString("package_name");
					String iconUrl = dataObject.getString("app_icon");
					AdItem item = new AdItem();
					item.setAppName(appName);
					item.setPackageName(packageName);
					item.setIconUrl(iconUrl);
					adItems.add(item);
					AdItem.setItems(adItems);
				}
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}
		// Runs even after a parse error; showAds decides whether to reveal the grid.
		showAds();
	}
	private void showAds() {
		// The grid stays in its layout-defined state unless success is 1 and at least one entry
		// was parsed; for example, success 1 with an empty data array shows nothing.
		boolean adsAvailable = (success == 1 && adItems.size() > 0);
		if (adsAvailable && adsGrid != null) {
			adsGrid.setVisibility(View.VISIBLE);
			adsTextLayout.setVisibility(View.VISIBLE);
			// Passes this Activity, which AdGridAdapter casts to get its inflater, together with
			// the live adItems list.
			AdGridAdapter adapter = new AdGridAdapter(activity, R.layout.ads_griditem, adItems);
			adsGrid.setAdapter(adapter);
			adsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes adItems directly, which holds because the adapter shows
					// that same list in the same order.
					String clickedPackage = adItems.get(position).getPackageName();
					// The count goes onto the application-wide Volley queue, so leaving this
					// screen to open the app does not drop it.
					sendClickCount(clickedPackage);
					AdsActionUtils.openApp(activity, clickedPackage);
				}
			});
		}
	}
	/**
	 * Posts this app's package to updatedownloadcount.php; the reply is only stored and errors are
	 * ignored.
	 */
	private void sendDownloadCount() {
		try {
			String url = baseUrl + "updatedownloadcount.php";
			StringRequest countRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String s) {
					lastResponse = s;
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put(ApiConstants.packageNameParam, activity.getPackageName());
					return params;
				}
				@Override
				public String getBodyContentType() {
					return ApiConstants.contentType;
				}
			};
			AppController.getInstance().addToRequestQueue(countRequest);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Posts this app's package and the tapped app's package to updatecount.php; the reply is only
	 * stored and errors are ignored.
	 */
	public void sendClickCount(final String packageName) {
		// getParams runs later, when Volley builds the request body, so it reads this call's own
		// package rather than the field, which a later tap overwrites.
		clickedPackage = packageName;
		try {
			String url = baseUrl + "updatecount.php";
			StringRequest countRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String s) {
					lastResponse = s;
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put(ApiConstants.fromPackageNameParam, activity.getPackageName());
					params.put(ApiConstants.clickedPackageNameParam, packageName);
					return params;
				}
				@Override
				public String getBodyContentType() {
					return ApiConstants.contentType;
				}
			};
			AppController.getInstance().addToRequestQueue(countRequest);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}

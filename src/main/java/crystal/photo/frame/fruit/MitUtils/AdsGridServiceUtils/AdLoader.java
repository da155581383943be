/*
 * Fetches a list of promoted apps from a remote service and reports it to a callback, and posts
 * install and click counts to the same service. The constructor reads the service base URL from
 * LoadMakSekure, takes the Activity as the callback when it implements AdsCallback, and calls
 * loadAds only when ConnectivityReceiver reports a connection. loadAds posts a download count on
 * the first run, then requests the ads; the Volley reply goes to parseAds, which refills adItems
 * and then calls notifyCallback. Every request is a form-encoded POST queued on AppController's
 * shared queue.
 */
package crystal.photo.frame.fruit.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import crystal.photo.frame.fruit.MitUtils.LoadMakSekure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdLoader {
	Activity activity;
	/**
	 * Reused across loads: parseAds clears and refills it, and this same list object is handed to
	 * the callback and to AdItem's static list.
	 */
	private ArrayList<AdItem> adItems;
	/**
	 * Key of the stored flag telling whether the install has already been reported;
	 * TrendingAppActivity uses the same key in the same preferences file.
	 */
	private static String installPrefKey = "install_pref";
	public AdsCallback callback;
	/**
	 * Stays 0 until a reply's success field is read, and keeps its old value when a reply cannot
	 * be parsed that far.
	 */
	private int success = 0;
	private String lastResponse = "", clickedPackage = "";
	private String baseUrl = "";
	private LoadMakSekure loader;

	public AdLoader(Activity activity) {
		this.activity = activity;

		loader=new LoadMakSekure(this.activity);
		// Script names are appended straight onto this string, for example base plus getad.php,
		// with no separator added.
		baseUrl = loader.MitAdsService();
		adItems = new ArrayList<AdItem>();
		this.setCallback(callback);

		// The Volley reply is delivered after the constructor returns, so a caller that calls
		// setCallback right after construction still receives the first result.
		if (this.activity instanceof AdsCallback)
			callback = (AdsCallback) this.activity;
		// With no connection nothing is requested and the callback never fires unless loadAds is
		// called later.
		if (ConnectivityReceiver.isConnected()) {
			loadAds();
		}
	}

	public void setCallback(AdsCallback callback) {
		this.callback = callback;
	}

	/**
	 * Public, so callers can load again; each reply with success 1 replaces the items of the one
	 * before.
	 */
	public void loadAds() {
		// isInstallRecorded sets the stored flag as it reads it, so the download count is posted
		// only on the first load unless the app data is cleared.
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
	 * The callback fires only when success is 1 and at least one item was parsed, and one is set;
	 * otherwise nothing is reported.
	 */
	private void notifyCallback() {
		boolean adsAvailable = (success == 1 && adItems.size() > 0);
		if (adsAvailable && adItems != null && callback != null) {
			callback.onAdsLoaded(adItems);
		}
	}

	private void requestAds() {
		try {
			// For example, the ads request goes to the base URL followed by getad.php.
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
					// Volley calls getParams when it encodes the body; the fields name this app
					// and ask for ad type 5.
					params.put(ApiConstants.packageNameParam, activity.getPackageName());
					params.put(ApiConstants.adTypeParam, ApiConstants.adTypeFive);
					return params;
				}

				@Override
				public String getBodyContentType() {
					// Matches the form-encoded body Volley builds from getParams.
					return ApiConstants.contentType;
				}
			};
			// Queued with the default logTag, so
			// AppController.cancelPendingRequests(AppController.logTag) also cancels it.
			AppController.getInstance().addToRequestQueue(adsReq);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void parseAds(String responseString) {
		try {
			JSONObject jsonObject = new JSONObject(responseString);
			// A missing or non-integer success field throws JSONException, which skips the
			// parsing; notifyCallback still runs with whatever success held before.
			success = jsonObject.getInt("success");
			if (success == 1) {
				// Cleared only when success is 1, so a reply with any other value leaves the
				// previous items in place.
				adItems.clear();
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each entry must have app_name, package_name and app_icon; a missing key
					// throws and ends the loop, keeping the entries already added, so success 1
					// can report a partial list.
					JSONObject dataObject = jsonArray.getJSONObject(i);
					String appName = dataObject.getString("app_name");
					String packageName = dataObject.getString("package_name");
					String iconUrl = dataObject.getString("app_icon");
					AdItem item = new AdItem();
					item.setAppName(appName);
					item.setPackageName(packageName);
					item.setIconUrl(iconUrl);
					adItems.add(item);
					// Points AdItem's static list at adItems itself, so later clears and adds show
					// through it too.
					AdItem.setItems(adItems);
				}
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}
		// Runs whether or not the parsing succeeded; notifyCallback decides whether anything is
		// reported.
		notifyCallback();
	}

	private void sendDownloadCount() {
		try {
			String url = baseUrl + "updatedownloadcount.php";
			StringRequest countRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String s) {
					// The reply is only stored; errors are ignored, and because the install flag
					// is already set, a failed count is not posted again on later loads.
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
		// package rather than the field, which a later click overwrites.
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

	/**
	 * The implementer receives the loader's live list, which a later load clears and refills.
	 */
	public interface AdsCallback {

		public void onAdsLoaded(ArrayList<AdItem> adItems);
	}
}

/*
 * Loads the same promoted-app list as the exit dialog but without any UI, and hands the parsed
 * items to an OnAdsLoadedListener. When the device is connected, the constructor resolves the
 * service URL and starts loading at once. Loading means a one-time install report that shares the
 * install_pref flag with AdsGridDialog, then a post to getad.php with ad type 1. The reply is
 * parsed into adsList and passed to the listener only when success is 1 and at least one item was
 * read. recordClick lets the listener's UI report a tap on an item.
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

public class GridAdsLoader {
    /**
     * Last parsed success value. It stays 0 until a reply with that key arrives, and it keeps its
     * old value if a later reply lacks the key.
     */
    private int success = 0;
    /**
     * One list is created in the constructor and reused by every load. The listener receives this
     * same object, so a later successful reply clears and refills what the listener already holds.
     */
    private ArrayList<AdItem> adsList;
    private String downloadResponse = "";
    private String clickedPackage = "";
    /**
     * Same preferences key and file as AdsGridDialog, so the install report is sent by whichever
     * class runs first.
     */
    private static String installPrefKey = "install_pref";
    /**
     * notifyListener reads this after each successful parse. While it is null, the results are
     * dropped.
     */
    public OnAdsLoadedListener listener;
    Activity activity;
    private String baseUrl = "";
    private LoadMakSekure adsServiceLoader;

    public GridAdsLoader(Activity activity) {
        this.activity = activity;
        adsServiceLoader = new LoadMakSekure(this.activity);
        baseUrl = adsServiceLoader.MitAdsService();
        // The list is created before loadAds runs, because the reply parsing clears and fills it.
        adsList = new ArrayList();
        setListener(listener);
        // If the activity implements OnAdsLoadedListener, it replaces any listener set so far.
        // Otherwise the listener must be set with setListener before the response arrives, or the
        // ads are not delivered.
        if (this.activity instanceof OnAdsLoadedListener) {
            listener = (OnAdsLoadedListener) this.activity;
        }
        // When offline, nothing is requested and the listener is never called. loadAds is public,
        // so a caller can start loading again later.
        if (ConnectivityReceiver.isConnected())
            loadAds();
    }

    public void setListener(OnAdsLoadedListener newListener) {
        listener = newListener;
    }

    public interface OnAdsLoadedListener {
        void onAdsLoaded(ArrayList<AdItem> adsList);
    }

    /**
     * Each call posts a new getad request, and every successful reply replaces the list contents
     * and notifies the listener again.
     */
    public void loadAds() {
        if (!checkInstallFlag())
            updateDownloadCount();
        fetchAds();
    }

    // Returns whether the install was already recorded; marks it as recorded on first call
    private boolean checkInstallFlag() {
        SharedPreferences prefsPrivate = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        boolean installFlag = prefsPrivate.getBoolean(installPrefKey, false);
        // The flag is written before the report request is queued, so the report is attempted once
        // per install whether or not it succeeds.
        if (!installFlag) {
            SharedPreferences.Editor editor = prefsPrivate.edit();
            editor.putBoolean(installPrefKey, true).apply();
        }
        return installFlag;
    }

    private void notifyListener() {
        // Example: success 1 with three parsed items calls onAdsLoaded with those three, while
        // success 1 with an empty data array, or success 0, calls nothing.
        boolean showAds = success == 1 && adsList.size() > 0;
        if (showAds && adsList != null && listener != null) {
            listener.onAdsLoaded(adsList);
        }
    }

    /**
     * Form-posts the package name and ad type. A network error is only logged, and the listener is
     * not called.
     */
    private void fetchAds() {
        try {
            String adsUrl = baseUrl + "getad.php";
            StringRequest adsRequest = new StringRequest(Request.Method.POST, adsUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            parseAdsResponse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.e("Error Grid Ads", "==>" + volleyError.getMessage());
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("packagename", activity.getPackageName());
                    params.put("adtype", "1");
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };

            AppController.getInstance().addToRequestQueue(adsRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {"success":1,"data":[{"app_name","package_name","app_icon"}]}. A missing key throws
     * and ends the loop, but items parsed before it are kept. Each reply with success == 1
     * replaces the items of the one before, so loading again adds no duplicates.
     */
    private void parseAdsResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // If the key is missing, getInt throws before the assignment, so success keeps its
            // earlier value.
            success = jsonObject.getInt("success");
            if (success == 1) {
                // The list is cleared only after success reads as 1, so a reply with any other
                // value leaves the earlier items in place.
                adsList.clear();
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject adObject = jsonArray.getJSONObject(i);
                    String appName = adObject.getString("app_name");
                    String packageName = adObject.getString("package_name");
                    String iconUrl = adObject.getString("app_icon");

                    AdItem adItem = new AdItem();
                    adItem.setAppName(appName);
                    adItem.setPackageName(packageName);
                    adItem.setIconUrl(iconUrl);
                    adsList.add(adItem);
                    // The same list is passed to AdItem.setItems after each item, so the final
                    // call hands over the full list.
                    AdItem.setItems(adsList);
                }
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        // notifyListener runs after parse errors too, so items read before a bad entry still reach
        // the listener when success was 1.
        notifyListener();
    }

    /**
     * Form-posts only the package name to updatedownloadcount.php. Errors are ignored, and the
     * reply is kept only in downloadResponse.
     */
    private void updateDownloadCount() {
        try {
            String adsUrl = baseUrl + "updatedownloadcount.php";
            StringRequest adsRequest = new StringRequest(Request.Method.POST, adsUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            downloadResponse = response;
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("packagename", activity.getPackageName());
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };

            AppController.getInstance().addToRequestQueue(adsRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getParams runs when Volley builds the body, not when the request is queued, so it reads this
     * call's own pkg; clickedPackage is overwritten by a second click before the first is sent.
     */
    public void recordClick(final String pkg) {
        clickedPackage = pkg;
        // The request is only queued here. Its reply overwrites downloadResponse, the same field
        // the install report writes, and errors are ignored.
        try {
            String adsUrl = baseUrl + "updatecount.php";
            StringRequest adsRequest = new StringRequest(Request.Method.POST, adsUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            downloadResponse = response;
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("frompackagename", activity.getPackageName());
                    params.put("clickedpackagename", pkg);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };

            AppController.getInstance().addToRequestQueue(adsRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

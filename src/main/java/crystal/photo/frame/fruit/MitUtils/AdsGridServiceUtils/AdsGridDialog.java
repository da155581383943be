/*
 * Shows a full-width exit dialog whose Yes button finishes the host activity and whose No button
 * only closes the dialog, and fills its grid with promoted apps fetched from a remote ad service.
 * When the device is connected, showDialog builds the view and then calls loadAds, which sends a
 * one-time install report and posts for the ad list. The reply callback parses the JSON into
 * adsList, and only then are the grid and its heading made visible. Tapping a grid item posts a
 * click record and opens that app's store page. The base URL for all three requests comes from
 * LoadMakSekure in the constructor.
 */
package crystal.photo.frame.fruit.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import crystal.photo.frame.fruit.MitUtils.LoadMakSekure;
import crystal.photo.frame.fruit.R;
import crystal.photo.frame.fruit.utils.UnderlineTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each showDialog call replaces adsList and the view fields, and the network callbacks started by
 * that call read them later.
 */
public class AdsGridDialog {
    private Activity activity;
    /**
     * Last parsed success value of an ad reply. It starts at 0, and showAdsGrid shows the grid
     * only when it is 1.
     */
    private int adsSuccess = 0;
    private String downloadResponse = "";
    private String clickedPackage = "";
    private ArrayList<AdItem> adsList;
    private ListView listView;
    /**
     * SharedPreferences key, in the preferences file named after the package, that marks the
     * install report as sent. GridAdsLoader uses the same key and file, so whichever class runs
     * first sends the report.
     */
    private static String installPrefKey = "install_pref";
    private GridView adsGridView;
    RelativeLayout adsTextLayout;
    UnderlineTextView privacyView;
    /**
     * Every endpoint file name is appended directly to this prefix, so any path separator must
     * already be at its end.
     */
    private String baseUrl = "";
    private LoadMakSekure adsServiceLoader;

    public AdsGridDialog(Activity activity) {
        this.activity = activity;
        adsServiceLoader = new LoadMakSekure(this.activity);
        // The base URL is resolved once here, and every request reads this field, so a change in
        // the loader after construction is not seen.
        baseUrl = adsServiceLoader.MitAdsService();
    }

    public void showDialog() {
        final Dialog alertDialog = new Dialog(activity);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View viewAlert = LayoutInflater.from(activity).inflate(R.layout.layout_onbackdialog, null);
        ImageView btnNo = viewAlert.findViewById(R.id.btn_no_backadsdialog);
        ImageView btnYes = viewAlert.findViewById(R.id.btn_yes_backadsdialog);
        adsTextLayout = viewAlert.findViewById(R.id.layout_adstext);
        adsGridView = viewAlert.findViewById(R.id.ads_gridview);

        alertDialog.setContentView(viewAlert);

        // Neither the back key nor an outside tap closes the dialog, so the No and Yes buttons are
        // the only ways out.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.show();

        // These attributes are applied after show and override the layout's own sizes, so the
        // dialog spans the screen width and wraps its content height.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        Window window = alertDialog.getWindow();
        assert window != null;
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // A fresh list is made for each dialog, so items parsed for an earlier dialog are not
        // shown in this one.
        adsList = new ArrayList();
        // When offline, no request is made, and the grid and ad heading keep whatever visibility
        // the layout gives them.
        if (ConnectivityReceiver.isConnected())
            loadAds();

        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog is dismissed before the activity finishes, so it does not outlive the
                // activity's window.
                alertDialog.dismiss();
                activity.finish();
            }
        });
        privacyView = viewAlert.findViewById(R.id.privacy);
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                crystal.photo.frame.fruit.MitUtils.AdsActionUtils.openPrivacyPolicy(AdsGridDialog.this.activity);
            }
        });
    }

    /**
     * The install report is queued before the ad fetch. The two requests are independent, and
     * their replies may arrive in either order.
     */
    private void loadAds() {
        if (!checkInstallFlag())
            updateDownloadCount();
        fetchAds();
    }

    // Returns whether the install was already recorded; marks it as recorded on first call
    private boolean checkInstallFlag() {
        SharedPreferences prefsPrivate = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        boolean installFlag = prefsPrivate.getBoolean(installPrefKey, false);
        // The flag is set here, before the report request is even queued, and this code never
        // resets it, so the report is attempted once per install whether or not it succeeds.
        if (!installFlag) {
            SharedPreferences.Editor editor = prefsPrivate.edit();
            editor.putBoolean(installPrefKey, true).apply();
        }
        return installFlag;
    }

    /**
     * Form-posts the package name and ad type to getad.php. A reply goes to parseAdsResponse,
     * while a network error is only logged and leaves the grid as the layout set it.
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
                    // GridAdsLoader sends 1 here to the same endpoint; the two classes differ only
                    // in this value.
                    params.put("adtype", "2");
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };
            // Add the request to the Volley request queue
            AppController.getInstance().addToRequestQueue(adsRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects an object with an integer success and, when success is 1, a data array of objects
     * with app_name, package_name and app_icon strings. A missing key throws and stops the loop,
     * but items parsed before it stay in adsList.
     */
    private void parseAdsResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // If success is absent, getInt throws before the assignment, so adsSuccess keeps its
            // earlier value.
            adsSuccess = jsonObject.getInt("success");

            if (adsSuccess == 1) {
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
                    // The same list is handed to AdItem.setItems after every addition, so the last
                    // call passes the complete list.
                    AdItem.setItems(adsList);
                }
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        // showAdsGrid runs even after a parse error, so items read before a bad entry are still
        // shown when success was 1.
        showAdsGrid();
    }

    private void showAdsGrid() {
        // Example: success 1 with an empty data array gives a size of 0, so nothing is shown, and
        // success 0 shows nothing whatever the data holds.
        boolean showAds = adsSuccess == 1 && adsList.size() > 0;
        if (showAds && adsGridView != null) {
            adsGridView.setVisibility(View.VISIBLE);
            // adsTextLayout is not null-checked, so the layout must contain it whenever it
            // contains the grid.
            adsTextLayout.setVisibility(View.VISIBLE);
            AdGridAdapter adsGridAdapter = new AdGridAdapter(activity, R.layout.ads_griditem, adsList);
            adsGridView.setAdapter(adsGridAdapter);

            adsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The position indexes adsList directly, which lines up with the grid because
                    // the adapter was built from this same list.
                    String pkg = adsList.get(i).getPackageName();
                    // The click record is only queued, so the store page opens without waiting for
                    // the server.
                    recordClick(pkg);
                    crystal.photo.frame.fruit.MitUtils.AdsActionUtils.openStorePage(activity, pkg);

                }
            });
        }
    }

    /**
     * Form-posts only the package name to updatedownloadcount.php. Errors are ignored, and the
     * reply is only stored in downloadResponse.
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

            // Add the request to the Volley request queue
            AppController.getInstance().addToRequestQueue(adsRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Record click to ad item
    public void recordClick(final String pkg) {
        // getParams runs when Volley builds the body, not when the request is queued, so it reads
        // this call's own pkg; the field is overwritten by a second click before sending.
        clickedPackage = pkg;

        // The reply only overwrites downloadResponse, the same field that the install report
        // writes, and errors are ignored.
        try {
            // Construct the URL for updating the click count
            String adsUrl = baseUrl + "updatecount.php";
            // Create a StringRequest with POST method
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
                    }) { // Override the getParams method to specify parameters for the POST request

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

            // Add the request to the Volley request queue
            AppController.getInstance().addToRequestQueue(adsRequest);
        } catch (Exception e) {
            // Print the exception stack trace if any error occurs
            e.printStackTrace();
        }
    }
}

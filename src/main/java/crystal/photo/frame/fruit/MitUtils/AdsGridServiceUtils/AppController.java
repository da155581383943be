/*
 * Application subclass that keeps one Volley request queue and one image loader for the whole app,
 * reached through a static instance set in onCreate. Both are created on first use; getImageLoader
 * calls getRequestQueue first so that the loader is built on the queue. getInstance returns null
 * until onCreate has run, so callers depend on this class being the app's Application.
 */
package crystal.photo.frame.fruit.MitUtils.AdsGridServiceUtils;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class AppController extends Application {
	public static final String logTag = AppController.class.getSimpleName();
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	private static AppController instance;
	public static synchronized AppController getInstance() {
		return instance;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			// Built from the application context, so the queue does not keep an Activity alive.
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}
	public ImageLoader getImageLoader() {
		getRequestQueue();
		if (imageLoader == null) {
			// The default cache is sized to an eighth of the maximum heap, in kilobytes.
			imageLoader = new ImageLoader(this.requestQueue,new BitmapLruCache());
		}
		return this.imageLoader;
	}
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to logTag, so cancelling logTag cancels these requests as
		// well.
		req.setTag(TextUtils.isEmpty(tag) ? logTag : tag);
		getRequestQueue().add(req);
	}
	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(logTag);
		getRequestQueue().add(req);
	}
	public void cancelPendingRequests(Object tag) {
		// Before the first request there is no queue, so there is nothing to cancel.
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}
}

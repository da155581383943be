/*
 * Binds a list of AdItem entries to grid cells, each showing an icon loaded from the network and
 * an app name. getView inflates the given layout only when no recycled view is offered, caches the
 * two child views in a ViewHolder stored as the view's tag, then fills them from the item at that
 * position. Icons load through the shared Volley ImageLoader from AppController, so the
 * Application must have been created before any cell is drawn.
 */
package crystal.photo.frame.fruit.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import crystal.photo.frame.fruit.R;

import java.util.ArrayList;

public class AdGridAdapter extends ArrayAdapter<AdItem> {
	ArrayList<AdItem> items = new ArrayList<AdItem>();
	Context context;
	private int layoutResId;

	public AdGridAdapter(Context context, int layoutResourceId,
			ArrayList<AdItem> grids) {
		super(context, layoutResourceId, grids);
		this.layoutResId = layoutResourceId;
		this.context = context;
		this.items = grids;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The context is cast to Activity to get its inflater, so the adapter must be built
			// with an Activity; any other Context throws ClassCastException here.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(layoutResId, parent, false);
			holder = new ViewHolder();
			holder.iconView = (NetworkImageView) convertView.findViewById(R.id.appicon);
			holder.nameView = (TextView) convertView.findViewById(R.id.txt_grid_appname);
			// Marking the name view selected is what lets a marquee text view scroll a long name;
			// without it a marquee stays still.
			holder.nameView.setSelected(true);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The list read here is the same list handed to the ArrayAdapter superclass, so the
		// position indexes the same entries it counts.
		AdItem aditem = this.items.get(position);
		ImageLoader imageLoader = AppController.getInstance().getImageLoader();
		Log.e("TAG","url"+aditem.getIconUrl());
		holder.iconView.setImageUrl(aditem.getIconUrl(), imageLoader);
		holder.nameView.setText(aditem.getAppName());
		return convertView;
	}

	private class ViewHolder {
		NetworkImageView iconView;
		TextView nameView;
	}
}

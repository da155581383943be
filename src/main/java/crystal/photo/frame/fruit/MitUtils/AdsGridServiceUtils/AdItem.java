/*
 * Plain holder for one promoted app's name, package name and icon URL; the fields start as empty
 * strings. A static list keeps the most recently stored set of items, so other code can read them
 * without a loader reference.
 */
package crystal.photo.frame.fruit.MitUtils.AdsGridServiceUtils;

import java.util.ArrayList;

public class AdItem 
{
	String appName="", packageName="" , iconUrl="";
	/**
	 * setItems replaces this reference with the caller's list object itself, so later changes to
	 * that list show through here.
	 */
	public static ArrayList<AdItem> items = new ArrayList<AdItem>();
	public static ArrayList<AdItem> getItems() {
		return items;
	}
	public static void setItems(ArrayList<AdItem> items) {
		AdItem.items = items;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}

/*
 * Names the service script, form field keys, ad type codes and content type that the ad loaders
 * share. AdLoader requests ad type 5 and TrendingAppActivity ad type 3.
 */
package crystal.photo.frame.fruit.MitUtils.AdsGridServiceUtils;

public class ApiConstants {
	public static final String getAdScript = "getad.php";
	public static final String packageNameParam = "packagename";
	public static final String adTypeParam = "adtype";
	public static final String adTypeOne = "1";
	public static final String adTypeTwo = "2";
	public static final String adTypeFive = "5";
	public static final String adTypeThree = "3";
	public static final String fromPackageNameParam = "frompackagename";
	public static final String clickedPackageNameParam = "clickedpackagename";
	/**
	 * Form-encoded body in UTF-8, matching how Volley encodes the map from getParams.
	 */
	public static final String contentType = "application/x-www-form-urlencoded; charset=UTF-8";
}

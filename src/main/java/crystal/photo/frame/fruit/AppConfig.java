/*
 * Holds fixed build settings as compile-time constants: a debug flag, package name, build type,
 * flavor, and version code and name.
 */
package crystal.photo.frame.fruit;

public final class AppConfig {
  public static final boolean debug = false;
  public static final String packageName = "crystal.photo.frame.fruit";
  public static final String buildType = "release";
  public static final String flavor = "universal";
  public static final int versionCode = 5;
  public static final String versionName = "1.4";
}

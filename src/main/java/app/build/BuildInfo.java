/*
 * Compile-time constants for one build: application and SDK identifiers, a release build type with
 * DEBUG off, the flavor and its brand and environment parts, four feature switches all set to
 * true, and the version code and name.
 */
package app.build;

public final class BuildInfo
{
  public static final String APPLICATION_ID = "com.welsanix.sky.cursus";
  
  public static final String BUILD_TYPE = "release";
  
  public static final boolean DEBUG = false;
  
  /**
   * FLAVOR is FLAVOR_BRAND and FLAVOR_ENV joined by an underscore.
   */
  public static final String FLAVOR = "grab_prod";
  
  public static final String FLAVOR_BRAND = "grab";
  
  public static final String FLAVOR_ENV = "prod";
  
  public static final boolean FEATURE_ONE = true;
  
  public static final boolean FEATURE_TWO = true;
  
  public static final boolean FEATURE_THREE = true;
  
  public static final boolean FEATURE_FOUR = true;
  
  public static final String SDK_NAME = "GRAB";
  
  public static final int VERSION_CODE = 33;
  
  public static final String VERSION_NAME = "1.1.33";
}

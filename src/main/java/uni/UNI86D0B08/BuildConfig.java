package uni.UNI86D0B08;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uni.UNI86D0B08";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 464;
  public static final String VERSION_NAME = "4.6.4";
  public static final String OAK = "YOUR_OAK";
  public static final String UTSVersion = "38364430423038";
}

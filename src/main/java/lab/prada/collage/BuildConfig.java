package lab.prada.collage;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cardinalblue.android.mirror";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 10101;
  public static final String VERSION_NAME = "1.1.1";
  public static final boolean FB_LOGIN_ENABLE = false;
  public static final boolean NSLOGGER_ENABLE = false;
}

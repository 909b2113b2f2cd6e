/*
 * Holds the name of the app's messaging permission as a string constant.
 */
package lab.prada.collage;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.cardinalblue.android.mirror.permission.C2D_MESSAGE";
  }
}

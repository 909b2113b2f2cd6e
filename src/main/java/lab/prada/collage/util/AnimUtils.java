package lab.prada.collage.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Short view animations for the camera focus rectangle, the context menu and deleted scraps.
 */
public class AnimUtils {
    /**
     * Centres the rectangle on the touch point, shows it, and hides it again after a second.
     */
    public static void showFocusRect(final View rect, MotionEvent e) {
        // Centres using float halves: a rectangle 100 wide at a touch at x 300 sits at 250. The
        // event's coordinates must share the rectangle's parent frame.
        rect.setX(e.getX() - rect.getWidth() / 2f);
        rect.setY(e.getY() - rect.getHeight() / 2f);
        rect.setVisibility(View.VISIBLE);
        rect.postDelayed(new Runnable() {
            @Override
            public void run() {
                rect.setVisibility(View.INVISIBLE);
            }
        }, 1000);
    }

    public static void rotate(View view, int degrees) {
        // Animates to this absolute angle, not by this many degrees.
        view.animate().rotation(degrees);
    }

    /**
     * Shrinks and fades the view out, then runs onEnd.
     */
    public static void delete(View view, Runnable onEnd) {
        // The view stays shrunk and transparent afterwards; onEnd must remove or reset it.
        view.animate().scaleX(0f).scaleY(0f).alpha(0f).withEndAction(onEnd);
    }
}

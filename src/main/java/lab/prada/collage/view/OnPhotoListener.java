/*
 * Callbacks for gestures on a scrap. Tap, double-tap and long-press pass the triggering
 * MotionEvent, while selection and fling pass only the ScrapController.
 */
package lab.prada.collage.view;

import android.view.MotionEvent;

import lab.prada.collage.controller.ScrapController;

public interface OnPhotoListener {
    void onDoubleTap(ScrapController scrap, MotionEvent e);

    void onSelected(ScrapController scrap);

    void onTap(ScrapController scrap, MotionEvent e);

    void onFling(ScrapController scrap);

    void onLongPressed(ScrapController scrap, MotionEvent e);
}

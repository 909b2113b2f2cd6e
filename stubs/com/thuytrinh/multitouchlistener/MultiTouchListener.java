package com.thuytrinh.multitouchlistener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Working replacement for the multi-touch listener library, written for this project from its
 * caller. Every event also goes to a GestureDetector with the given listener (taps, double taps,
 * long presses). A one-finger drag becomes {@link GestureDelegator#setPos} of the view's new left
 * and top; two fingers become {@link GestureDelegator#setScale} and
 * {@link GestureDelegator#setRotation} (degrees) relative to the view's scale and rotation when
 * the second finger came down. Points are taken in the parent's coordinates, so the view's own
 * moves, scaling and rotation do not disturb the gesture.
 */
public class MultiTouchListener implements View.OnTouchListener {

    public interface GestureDelegator {
        void setPos(float x, float y);
        void setScale(float scale);
        void setRotation(float rotation);
    }

    private final GestureDetector.SimpleOnGestureListener mListener;
    private final GestureDelegator mDelegator;
    private GestureDetector mDetector;
    /**
     * The last point of a one-finger drag, null until the drag (re)starts.
     */
    private float[] mLast;
    private float mStartSpan, mStartAngle, mStartScale, mStartRotation;

    public MultiTouchListener(GestureDetector.SimpleOnGestureListener listener, GestureDelegator delegator) {
        mListener = listener;
        mDelegator = delegator;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mDetector == null) {
            mDetector = new GestureDetector(v.getContext(), mListener);
        }
        mDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLast = toParent(v, event, 0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    float[] a = toParent(v, event, 0);
                    float[] b = toParent(v, event, 1);
                    mStartSpan = span(a, b);
                    mStartAngle = angle(a, b);
                    mStartScale = v.getScaleX();
                    mStartRotation = v.getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float[] a = toParent(v, event, 0);
                    float[] b = toParent(v, event, 1);
                    mDelegator.setScale(mStartScale * span(a, b) / mStartSpan);
                    mDelegator.setRotation(mStartRotation + angle(a, b) - mStartAngle);
                } else {
                    float[] p = toParent(v, event, 0);
                    if (mLast != null) {
                        mDelegator.setPos(v.getX() + p[0] - mLast[0], v.getY() + p[1] - mLast[1]);
                    }
                    mLast = p;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on from wherever the remaining finger is next seen.
                mLast = null;
                break;
        }
        return true;
    }

    /**
     * The pointer's position in the parent's coordinates.
     */
    private static float[] toParent(View v, MotionEvent event, int index) {
        float[] p = {event.getX(index), event.getY(index)};
        v.getMatrix().mapPoints(p);
        p[0] += v.getLeft();
        p[1] += v.getTop();
        return p;
    }

    private static float span(float[] a, float[] b) {
        return (float) Math.hypot(b[0] - a[0], b[1] - a[1]);
    }

    private static float angle(float[] a, float[] b) {
        return (float) Math.toDegrees(Math.atan2(b[1] - a[1], b[0] - a[0]));
    }
}

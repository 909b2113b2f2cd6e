/*
 * Binds one collage scrap's model to its AnimatedPhotoView: it loads the scrap image through Ion,
 * keeps a GIF decoder if one arrives, and steps animation frames when next is called with a clock
 * timestamp. When constructed with a listener, touches on the view run through a
 * MultiTouchListener. Drags, scales and rotations write straight into the model and refresh the
 * view, while taps, double taps, long presses and moves are delayed on a Handler and then
 * delivered to the listener. Selection draws a border and starts a six-second timer that deselects
 * the scrap and posts an OnChangeContextMenuEvent on the bus. One isAnimated flag keeps flip,
 * pushToBottom and bringToTop from overlapping.
 */
package lab.prada.collage.controller;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import bolts.Task;

import com.cardinalblue.android.piccollage.model.gson.ImageScrapModel;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.ImageViewBitmapInfo;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.bitmap.Transform;
import com.koushikdutta.ion.gif.GifDecoder;
import com.koushikdutta.ion.gif.GifFrame;
import com.thuytrinh.multitouchlistener.MultiTouchListener;

import java.util.concurrent.atomic.AtomicBoolean;

import lab.prada.collage.R;
import lab.prada.collage.consts.LogEventUtils;
import lab.prada.collage.util.BitmapUtils;
import lab.prada.collage.util.Utils;
import lab.prada.collage.view.AnimatedPhotoView;
import lab.prada.collage.view.OnPhotoListener;

public class ScrapController {
    /**
     * Gesture codes carried in arg1 of GESTURE_EVENT messages and switched on in handleMessage.
     */
    private static final int TAP = 2;
    private static final int LONG_PRESS = 3;
    private static final int UNKNOWN = 4;
    private static final int FLING = 5;
    private static final int DOUBLE_TAP = 10;
    private static final int GESTURE_EVENT = 200;
    /**
     * Milliseconds that tap, double-tap and long-press messages wait in the Handler queue before
     * dispatch.
     */
    private static final long DELAY = 100;
    protected final AnimatedPhotoView mView;
    /**
     * isSelected mirrors the border state for selectScrap's no-change check; isAnimated is true
     * from the start to the end of flip, pushToBottom or bringToTop.
     */
    private AtomicBoolean isSelected = new AtomicBoolean(false);
    private AtomicBoolean isAnimated = new AtomicBoolean(false);
    protected ImageScrapModel mModel;
    /**
     * Set from the thumbnail or source load result; non-null means the scrap animates, and next,
     * getFps and getDuration read it.
     */
    private GifDecoder mGifDecoder;
    /**
     * lastTimestamp is the clock value at the last frame advance and lastFrameDelay is that
     * frame's delay in ms; next compares the elapsed time since lastTimestamp with this delay.
     */
    private long lastTimestamp = 0;
    /**
     * Created only when a listener is passed, so every use checks for null, and timers and gesture
     * messages do nothing without it.
     */
    private Handler mHandler;
    /**
     * Default action when scrap selected without action.
     * e.g. Several seconds after the scrap has selected, and user still not interact with the selected scrap,
     * the scrap should be deselected.
     */
    private Runnable mCancelSelectionMark = new Runnable() {
        @Override
        public void run() {
            selectScrap(false);
            BusProvider.getBus().post(new OnChangeContextMenuEvent(ScrapController.this,
                                                                   false));
        }
    };
    /**
     * The latest Ion load, first the thumbnail and then the source; dispose cancels it.
     */
    private Future<ImageViewBitmapInfo> mLoadTask;
    private int lastFrameDelay = 0;

    public ScrapController(AnimatedPhotoView view, ImageScrapModel model, final OnPhotoListener listener) {
        mView = view;
        setModel(model);
        // Without a listener the view gets no touch handling and no Handler.
        if (listener != null) {
            // The no-argument Handler binds to the constructing thread's Looper, so construction
            // must happen on a Looper thread, and messages are then handled on that thread.
            mHandler = new Handler() {
                @Override
                public void handleMessage(final Message msg) {
                    if (listener != null
                        && msg.what == GESTURE_EVENT) {
                        MotionEvent e = (MotionEvent) msg.obj;
                        // arg1 picks the listener callback; UNKNOWN, sent on each drag step, is
                        // reported as onSelected and carries no event.
                        switch (msg.arg1) {
                            case TAP:
                                listener.onTap(ScrapController.this, e);
                                break;
                            case LONG_PRESS:
                                listener.onLongPressed(ScrapController.this, e);
                                break;
                            case DOUBLE_TAP:
                                listener.onDoubleTap(ScrapController.this, e);
                                break;
                            case UNKNOWN:
                                listener.onSelected(ScrapController.this);
                                break;
                            case FLING:
                                listener.onFling(ScrapController.this);
                                break;
                        }
                    }
                }
            };

            mView.setOnTouchListener(
                    new MultiTouchListener(
                                                 new GestureDetector.SimpleOnGestureListener() {

                                                     @Override
                                                     public boolean onDoubleTap(MotionEvent e) {
                                                         if (mHandler != null) {
                                                             // Double tap and single tap drop any queued gesture
                                                             // message first, so the latest of these replaces an
                                                             // earlier one still waiting out DELAY.
                                                             mHandler.removeMessages(GESTURE_EVENT);
                                                             mHandler.sendMessageDelayed(mHandler.obtainMessage(GESTURE_EVENT,
                                                                                                                DOUBLE_TAP,
                                                                                                                DOUBLE_TAP,
                                                                                                                e),
                                                                                         DELAY);
                                                         }

                                                         return super.onDoubleTap(e);
                                                     }

                                                     @Override
                                                     public void onLongPress(MotionEvent e) {
                                                         if (mHandler != null) {
                                                             // A long press is queued without clearing earlier
                                                             // messages.
                                                             mHandler.sendMessageDelayed(mHandler.obtainMessage(GESTURE_EVENT,
                                                                                                                LONG_PRESS,
                                                                                                                LONG_PRESS,
                                                                                                                e),
                                                                                         DELAY);
                                                         }
                                                     }

                                                     @Override
                                                     public boolean onFling(MotionEvent e1,
                                                                            MotionEvent e2,
                                                                            float velocityX,
                                                                            float velocityY) {
                                                         // Flings go to the default handler; no FLING message
                                                         // is queued from here.
                                                         return super.onFling(e1,
                                                                              e2,
                                                                              velocityX,
                                                                              velocityY);
                                                     }

                                                     @Override
                                                     public boolean onSingleTapConfirmed(MotionEvent e) {
                                                         if (mHandler != null) {
                                                             mHandler.removeMessages(GESTURE_EVENT);
                                                             mHandler.sendMessageDelayed(mHandler.obtainMessage(GESTURE_EVENT,
                                                                                                                TAP,
                                                                                                                TAP,
                                                                                                                e),
                                                                                         DELAY);
                                                         }
                                                         // Returning true marks the confirmed tap as handled.
                                                         return true;
                                                     }
                                                 },
                                                 new MultiTouchListener.GestureDelegator() {

                                                     @Override
                                                     public void setPos(float x, float y) {
                                                         //notify user general gesture event for all scrap
                                                         if (mHandler != null) {
                                                             // Every drag step queues a 300 ms UNKNOWN message
                                                             // without clearing earlier ones, so a drag yields
                                                             // one onSelected per step unless selectScrap(false)
                                                             // or dispose removes them first.
                                                             mHandler.sendMessageDelayed(mHandler.obtainMessage(GESTURE_EVENT,
                                                                                                                UNKNOWN,
                                                                                                                UNKNOWN),
                                                                                         300);
                                                         }
                                                         // The model stores the given point shifted by half
                                                         // the base frame: x = 10 and y = 20 with a 200 by
                                                         // 100 frame give (110, 70).
                                                         mModel.setPos(x + mModel.getFrame()
                                                                               .getBaseWidth() / 2f,
                                                                       y + mModel.getFrame()
                                                                               .getBaseHeight() / 2f);
                                                         mView.updateView();
                                                     }

                                                     @Override
                                                     public void setScale(float scale) {
                                                         // Scale and rotation go to the model unchanged, and
                                                         // updateView redraws from it.
                                                         mModel.setScale(scale);
                                                         mView.updateView();
                                                     }

                                                     @Override
                                                     public void setRotation(float rotation) {
                                                         mModel.setRotation(rotation);
                                                         mView.updateView();
                                                     }
                                                 }));
        }
    }

    /**
     * A null model is ignored and the current one kept; a model without an image is shown, but
     * nothing is loaded.
     */
    public void setModel(ImageScrapModel model) {
        if (model != null) {
            mModel = model;
            mView.setModel(mModel);
            ImageScrapModel.ImageModel image = model.getImage();
            if (image != null) {
                loadImage(image);
            }
        }
    }

    /**
     * Returns whether the state changed; asking for the current state does nothing and returns
     * false.
     */
    public boolean selectScrap(boolean isSelected) {
        if (this.isSelected.get() == isSelected) {
            return false;
        }

        this.isSelected.set(isSelected);
        if (isSelected) {
            // Selecting shows the border and restarts the auto-deselect timer.
            mView.setBackgroundResource(R.drawable.bg_border);
            triggerCancelTimer();
        } else {
            // Deselecting cancels the timer and any queued gesture messages, so a pending tap or
            // drag notice is not delivered after deselection.
            if (mHandler != null) {
                mHandler.removeCallbacks(mCancelSelectionMark);
                mHandler.removeMessages(GESTURE_EVENT);
            }
            mView.setBackgroundDrawable(null);
        }
        return true;
    }

    /**
     * Trigger a timer to deselect scrap.
     * <p>
     * Currently set a timer to delay deselect of scrap, if after specific amount of time user still not
     * interact with  selected scrap, the scrap will becoming deselected automatically.
     */
    public void triggerCancelTimer() {
        if (mHandler != null) {
            // Removing the old callback first makes each call restart the six-second countdown
            // rather than add a second one.
            mHandler.removeCallbacks(mCancelSelectionMark);
            mHandler.postDelayed(mCancelSelectionMark, 6000);
        }
    }

    /**
     * Releases the view, stops the timer and queued gestures, and cancels the current load; errors
     * from cancel are ignored and the reference is dropped.
     */
    public void dispose() {
        mView.dispose();
        if (mHandler != null) {
            mHandler.removeCallbacks(mCancelSelectionMark);
            mHandler.removeMessages(GESTURE_EVENT);
        }

        if (mLoadTask != null) {
            try {
                mLoadTask.cancel();
            } catch (Throwable e) {
                //ignore
            }
            mLoadTask = null;
        }
    }

    public void flip() {
        // A call made while any transform animation runs is ignored.
        if (!isAnimated.get()) {
            isAnimated.set(true);
            triggerCancelTimer();
            // Only the image view turns 180 degrees about Y; the model's flip flag is toggled at
            // the end, so model and view differ while the animation runs.
            ViewCompat.animate(mView.getImageView()).rotationYBy(180)
                      .withEndAction(new Runnable() {
                          @Override
                          public void run() {
                              mModel.getTransform().setIsFlipped(!mModel.getTransform().isFlipped());
                              isAnimated.set(false);
                          }
                      })
                      .start();
        }
    }


    /**
     * Moves the scrap down 100 px and back to its original translation, then clears isAnimated and
     * runs runnable, which must be non-null because it is run unconditionally; if an animation is
     * already running, nothing happens and runnable is never run.
     */
    public void pushToBottom(final Runnable runnable) {
        if (!isAnimated.get()) {
            isAnimated.set(true);

            final float oriY = mView.getTranslationY();
            triggerCancelTimer();
            ViewCompat.animate(mView).translationY(oriY + 100).withEndAction(
                    new Runnable() {
                        @Override
                        public void run() {
                            ViewCompat.animate(mView).translationY(oriY).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    isAnimated.set(false);
                                    runnable.run();
                                }
                            }).start();
                        }
                    }
            ).start();
        }
    }


    /**
     * Pulses the scale by 1.1 and back (a scale of 2 goes to 2.2 and returns to 2), then clears
     * isAnimated and runs runnable; while another animation runs, the call is ignored and runnable
     * is not run.
     */
    public void bringToTop(final Runnable runnable) {
        if (!isAnimated.get()) {
            isAnimated.set(true);

            final float oriScaleX = mView.getScaleX();
            final float oriScaleY = mView.getScaleY();
            ViewCompat.animate(mView).scaleX(oriScaleX * 1.1f).scaleY(oriScaleY * 1.1f).withEndAction(
                    new Runnable() {
                        @Override
                        public void run() {
                            ViewCompat.animate(mView).scaleX(oriScaleX).scaleY(oriScaleY).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    isAnimated.set(false);
                                    runnable.run();
                                }
                            }).start();
                        }
                    }).start();
        }
    }

    public View getView() {
        return mView;
    }

    public ImageScrapModel getModel() {
        return mModel;
    }

    /**
     * Animates the model rotation over 150 ms, from its current angle (converted from radians) to
     * goalRotation in degrees.
     */
    public void rotate(int goalRotation) {
        float startRotation = (float) Math.toDegrees(getModel().getTransform().getAngle());

        // Wraps the 0/270 boundary so the animation takes the 90-degree path: 0 to 270 becomes 360
        // to 270, and 270 to 0 becomes 270 to 360; only these exact values trigger the wrap, and
        // other pairs animate straight between the numbers.
        if (goalRotation == 270 && startRotation == 0) {
            startRotation = 360;
        } else if (startRotation == 270 && goalRotation == 0) {
            goalRotation = 360;
        }

        ValueAnimator anim = ValueAnimator.ofFloat(startRotation,
                                                   goalRotation)
                                     .setDuration(150);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each animation step writes the interpolated degrees into the model and redraws.
                mModel.setRotation((Float) valueAnimator.getAnimatedValue());
                mView.updateView();
            }
        });
        anim.start();
    }

    /**
     * Returns a task that fails at once when the source URL is empty, fails when the source load
     * fails, and succeeds once the source has loaded.
     */
    protected Task<Object> loadImage(ImageScrapModel.ImageModel imageModel) {

        final String thumbUrl = imageModel.getThumbnailUrl();
        final String originalUrl = imageModel.getSourceUrl();
        final Task.TaskCompletionSource task = Task.create();
        if (!TextUtils.isEmpty(originalUrl)) {

            final ImageView iv = mView.getImageView();
            // With a thumbnail URL the load runs in two stages, thumbnail then source; otherwise
            // the decoder is cleared and the source loads directly.
            if (!TextUtils.isEmpty(thumbUrl)) {
                mLoadTask = Ion.with(iv)
                                    .load(thumbUrl)
                                    .withBitmapInfo();
                mLoadTask
                        .setCallback(new FutureCallback<ImageViewBitmapInfo>() {
                            @Override
                            public void onCompleted(Exception e,
                                                    ImageViewBitmapInfo result) {
                                // A failed thumbnail is reported, and the source is still loaded
                                // without a placeholder.
                                if (e != null || result == null) {
                                    LogEventUtils.sendException(e);
                                    internalLoadImage(originalUrl, null, task);
                                } else if (getContext() == null
                                           || mModel == null
                                           || mView == null) {
                                    //skip loading
                                } else {
                                    // Reached only when the thumbnail loaded and the context,
                                    // model and view are all present; otherwise the source load is
                                    // never started.
                                    BitmapDrawable placeholder = null;
                                    if (result.getBitmapInfo() != null) {
                                        // The frame size is taken from the decoder; a still
                                        // thumbnail has none and keeps the frame size.
                                        mGifDecoder = result.getBitmapInfo()
                                                              .gifDecoder;
                                        if (mGifDecoder != null) {
                                            mModel.getFrame()
                                                    .setSize(new float[]{
                                                            mGifDecoder.getWidth(),
                                                            mGifDecoder.getHeight()});
                                            mView.updateView();
                                        }

                                        if (result.getBitmapInfo().bitmap
                                            != null) {
                                            // The thumbnail bitmap becomes the placeholder shown
                                            // until the source arrives.
                                            placeholder = new BitmapDrawable(getContext().getResources(),
                                                                             result.getBitmapInfo().bitmap);
                                        }
                                    }

                                    internalLoadImage(originalUrl, placeholder, task);
                                }
                            }
                        });
            } else {
                mGifDecoder = null;
                internalLoadImage(originalUrl, null, task);
            }
        } else {
            // An empty source URL fails the task without touching the view.
            task.trySetError(new IllegalArgumentException("originalUrl should not be null"));
        }

        return task.getTask();
    }

    private Context getContext() {
        return mView.getContext();
    }

    private void internalLoadImage(String src,
                                   Drawable placeHolder,
                                   final Task.TaskCompletionSource task) {
        Future<ImageViewBitmapInfo> future;
        // GIF sources load with Ion's smartSize; other images pass through a transform.
        if (Utils.isGifFile(src)) {
            future = Ion.with(mView.getImageView())
                             .placeholder(placeHolder)
                             .smartSize(true)
                             .load(src)
                             .withBitmapInfo();
        } else {
            future = Ion.with(mView.getImageView())
                             .placeholder(placeHolder)
                             .transform(new Transform() {
                                 @Override
                                 public Bitmap transform(Bitmap b) {
                                     // Background scraps are kept portrait: a landscape bitmap,
                                     // say 800 by 600, is rotated 90 degrees to 600 by 800, and
                                     // everything else is returned as is.
                                     if (mModel.isBackground()
                                         && b.getWidth() > b.getHeight()) {
                                         return BitmapUtils.rotateBitmap(b, 90);
                                     }
                                     return b;
                                 }

                                 @Override
                                 public String key() {
                                     // The key lets Ion's cache tell this transform's output apart
                                     // from other results for the same URL.
                                     return "r";
                                 }
                             })
                             .load(src)
                             .withBitmapInfo();
        }

        future.setCallback(new FutureCallback<ImageViewBitmapInfo>() {
            @Override
            public void onCompleted(Exception e, ImageViewBitmapInfo result) {
                // On failure the task is failed; on success the frame is resized to the GIF's
                // dimensions when a decoder came back, and mGifDecoder is left as it was when none
                // did.
                if (e != null) {
                    e.printStackTrace();
                    task.trySetError(e);
                } else {
                    if (result.getBitmapInfo() != null
                        && result.getBitmapInfo().gifDecoder != null) {
                        mGifDecoder = result.getBitmapInfo().gifDecoder;
                        if (mModel != null) {
                            mModel.getFrame()
                                    .setSize(new float[]{
                                            mGifDecoder.getWidth(),
                                            mGifDecoder.getHeight()});
                            mView.updateView();
                        }
                    }

                    task.trySetResult(null);
                }
            }
        });

        // Stored so dispose can cancel the source load.
        mLoadTask = future;
    }

    /**
     * Optionally reloads the image, and resets frame timing so that the next call to next advances
     * a frame immediately.
     */
    public void restart(boolean shouldReloadImage) {
        if (shouldReloadImage && mModel != null && mModel.getImage() != null) {
            loadImage(mModel.getImage());
        }

        lastFrameDelay = 0;
        lastTimestamp = 0;
    }

    public void next(long timestamp) {
        if (mGifDecoder != null) {
            // Timestamp 0 is treated as the start of playback and rewinds the decoder.
            if (timestamp == 0) {
                mGifDecoder.restart();
            }

            // Advances only once the previous frame's delay has passed: with lastTimestamp 1000
            // and a delay of 80, timestamp 1050 keeps the frame and 1090 shows the next one.
            if (lastFrameDelay <= (timestamp - lastTimestamp)) {
                mGifDecoder.nextFrame();
                GifFrame lastFrame = mGifDecoder.getLastFrame();
                lastFrameDelay = lastFrame.delay;
                lastTimestamp = timestamp;

                //Set AnimatedPhotoView image directly.
                mView.getImageView().setImageBitmap(lastFrame.image);
            }

            // The end of decoding loops back to the start.
            if (mGifDecoder.getStatus() == GifDecoder.STATUS_FINISH) {
                mGifDecoder.restart();
            }
        }
    }

    /**
     * Derives frames per second from the most recent frame's delay, so 40 ms gives 25; returns -1
     * when there is no decoder or frame, or the delay is not positive.
     */
    public int getFps() {
        int fps = -1;
        if (mGifDecoder != null) {
            GifFrame frame = mGifDecoder.getLastFrame();
            if (frame != null && frame.delay > 0) {
                fps = (int) (1000 / (float) frame.delay);
            }
        }

        return fps;
    }

    /**
     * True once a thumbnail or source load has returned a GIF decoder.
     */
    public boolean isLoaded() {
        return mGifDecoder != null;
    }

    /**
     * Estimates seconds as the frame count times the last frame's delay, raised to at least 100
     * ms: 20 frames at 40 ms give 20 × 100 / 1000 = 2.0; returns -1 without a decoder.
     */
    public float getDuration() {
        float duration = -1;
        if (mGifDecoder != null) {
            int minDelay = 100;
            int delay = Math.max(mGifDecoder.getLastFrame().delay, minDelay);
            duration = (countFrames(mGifDecoder) * delay) / 1000f;
        }

        return duration;
    }

    /**
     * Ion's decoder keeps no frame count, so a mutate()d copy is decoded to its end instead.
     */
    private static int countFrames(GifDecoder decoder) {
        // The copy is rewound so counting starts at the first frame, while the original keeps its
        // playback position.
        GifDecoder copy = decoder.mutate();
        copy.restart();
        int count = 0;
        // Counting stops at the first null frame or once the status leaves STATUS_PARSING.
        while (copy.nextFrame() != null && copy.getStatus() == GifDecoder.STATUS_PARSING) {
            count++;
        }
        return count;
    }

    /**
     * Same test as isLoaded.
     */
    public boolean isAnimatedScrap() {
        return mGifDecoder != null;
    }
}

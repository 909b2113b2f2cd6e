/*
 * Owns the ordered list of photo scraps in a collage plus one background scrap, keeps that list in
 * step with the PhotoProtoView that shows them, and converts the whole layout to and from Gson
 * JSON. List order is stacking order: index 0 is the bottom, and each reorder rewrites every
 * model's zIndex from its position. Gestures arrive through OnPhotoListener, change selection or
 * order, and are announced on the event bus as OnChangeContextMenuEvent. Loading sorts saved
 * scraps by zIndex and rescales them when the saved canvas size differs from the view's.
 */
package lab.prada.collage.controller;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.cardinalblue.android.piccollage.model.gson.BaseScrapModel;
import com.cardinalblue.android.piccollage.model.gson.CollageRoot;
import com.cardinalblue.android.piccollage.model.gson.ImageScrapModel;
import com.cardinalblue.android.piccollage.model.gson.TagModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import lab.prada.collage.R;
import lab.prada.collage.consts.LogEventUtils;
import lab.prada.collage.model.FBCollageMetadata;
import lab.prada.collage.util.Utils;
import lab.prada.collage.view.AnimatedPhotoView;
import lab.prada.collage.view.OnPhotoListener;
import lab.prada.collage.view.PhotoProtoView;
import lab.prada.collage.view.ScrapFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollageController implements OnPhotoListener {
    /**
     * Bundle key under which saveState stores the collage JSON and restore reads it back.
     */
    private static final String SAVED_KEY_JSON = "scraps_json";
    private final PhotoProtoView mView;
    private BackgroundScrapController mBackgroundController;
    /**
     * Photo scraps only, bottom to top; the background lives in mBackgroundController and is never
     * part of this list.
     */
    private List<ScrapController> mControllers = new ArrayList<>();

    public CollageController(PhotoProtoView view) {
        mView = view;
        //background
        AnimatedPhotoView v = (AnimatedPhotoView) mView.findViewById(R.id.preview_image_view);
        // The background starts with an empty source URL, so isEmpty reports true until an image
        // is loaded.
        ImageScrapModel m = ImageScrapModel.create(view.getContext(), "", 0);
        m.setBackground(true);
        mBackgroundController = new BackgroundScrapController(v, m);
    }

    public void loadCollage(String metadata) {
        // Null or empty metadata leaves the collage untouched.
        if (!TextUtils.isEmpty(metadata)) {
            Gson gson = CollageRoot.versionedTypeAdapterGson(CollageRoot.VersionEnum.V5);
            try {
                FBCollageMetadata struct = gson.fromJson(metadata, FBCollageMetadata.class);
                // Every scrap in the parsed structure gets a reply tag before it is added.
                for (BaseScrapModel m : struct.structure.getScraps()) {
                    m.getTags().add(TagModel.newReplyTag(true));
                }
                loadCollage(struct.structure);
            } catch (Throwable e) {
                LogEventUtils.sendException(new JSONException(e.getMessage() + " json : " + metadata));

                try {
                    loadResourceUrlFromJson(metadata);
                } catch (JSONException e1) {
                    LogEventUtils.sendException(e1);
                }
            }
        }


    }

    private void loadResourceUrlFromJson(String metadata) throws JSONException {
        if (!TextUtils.isEmpty(metadata)) {
            //parse the older json format that only lists source urls:
            //{"source_urls": ["content://media/external/images/media/...", ...]}
            JSONObject json = new JSONObject(metadata);
            // getJSONArray throws JSONException when the key is missing, which the caller reports.
            JSONArray urls = json.getJSONArray("source_urls");

            for (int i = 0; i < urls.length(); i++) {
                // Each URL becomes a new image scrap with default settings, added in array order,
                // so later URLs sit later in the list and therefore higher in stacking order.
                ScrapController v = addPhoto(ImageScrapModel.create(mView.getContext(), urls.getString(i), 0));
                if (v != null)
                    v.getModel().getTags().add(TagModel.newReplyTag(true));
            }
        }
    }

    /**
     * The check runs before adding, so the list keeps at most 30 entries and the 31st call throws.
     */
    public ScrapController addPhoto(ImageScrapModel model) throws IllegalStateException {
        if (mControllers.size() >= 30) {
            throw new IllegalStateException("scraps number should not over 30");
        }

        AnimatedPhotoView iv = ScrapFactory.create(ScrapFactory.COMPONENT_IMAGE, mView.getContext());
        ScrapController sc = new ScrapController(iv, model, this);

        mControllers.add(sc);
        mView.addScrap(iv);

        return sc;
    }

    public void resumeAnimatedPhoto(boolean shouldReloadImage) {
        // Restarts every photo scrap and then the background, passing on whether each should
        // reload its image.
        for (ScrapController sc : mControllers) {
            sc.restart(shouldReloadImage);
        }
        mBackgroundController.restart(shouldReloadImage);
    }


    /**
     * Advances every photo scrap and then the background to the given video time in milliseconds.
     */
    private void scheduleNextAnimatedPhoto(long videoTimeMs) {
        for (ScrapController sc : mControllers) {
            sc.next(videoTimeMs);
        }
        mBackgroundController.next(videoTimeMs);
    }

    /**
     * Built for export with the background excluded; sourceUrls holds one entry per photo scrap in
     * stacking order.
     */
    private FBCollageMetadata getFbMetadata(int orientation) throws JSONException {
        FBCollageMetadata metadata = new FBCollageMetadata();
        metadata.version = "2";
        metadata.clientType = "android";
        metadata.sourceUrls.addAll(getSourceUrlsAsJsonArr());
        metadata.structure = getCollageStruct(orientation, true);
        return metadata;
    }

    private List<String> getSourceUrlsAsJsonArr() {
        List<String> arr = new ArrayList<>();
        for (ScrapController sc : mControllers) {
            arr.add(sc.getModel().getImage().getSourceUrl());
        }
        return arr;
    }

    public CollageRoot getCollageStruct(int orientation, boolean shouldExcludeBgScrap) {
        CollageRoot struct = new CollageRoot();
        struct.setHeight(mView.getHeight());
        struct.setWidth(mView.getWidth());

        // Each model is cloned for the given orientation; a scrap whose clone throws JSONException
        // is left out of the result rather than failing the whole export.
        for (ScrapController sc : mControllers) {
            try {
                struct.getScraps().add(sc.getModel().clone(orientation));
            } catch (JSONException e) {

            }
        }

        //Add bg scrap
        if (!mBackgroundController.isEmpty() && !shouldExcludeBgScrap) {
            struct.getScraps().add(mBackgroundController.getModel());
        }

        return struct;
    }

    /**
     * Disposes the scrap, then removes it from the list and from the view; returns false only for
     * null.
     */
    public boolean delete(ScrapController sc) {
        boolean value = false;

        if (sc != null) {
            sc.dispose();
            mControllers.remove(sc);
            mView.removeScrap(sc.getView());

            value = true;
        }
        return value;
    }

    public boolean removeScrapsSelectState() {
        boolean isChanged = false;

        // Every scrap is deselected with no early exit; the result is true if any selectScrap call
        // returned true.
        for (ScrapController controller : mControllers) {
            if (controller.selectScrap(false)) {
                isChanged = true;
            }
        }
        return isChanged;
    }

    public void rotateStickers(int o) {
        for (ScrapController sc : mControllers) {
            sc.rotate(o);
        }
    }

    public boolean isAnimated() {
        // With at least one photo scrap this returns true without asking any scrap; otherwise the
        // background alone decides.
        return mControllers.size() > 0 ? true : mBackgroundController.isAnimatedScrap();
    }

    public void clearEmptyScraps() {
        // The iterator's remove lets the list be pruned during the loop without a
        // ConcurrentModificationException.
        Iterator<ScrapController> iter = mControllers.iterator();
        while (iter.hasNext()) {
            ScrapController sc = iter.next();
            if (!sc.isLoaded()) {
                sc.dispose();
                iter.remove();
                mView.removeScrap(sc.getView());
            }
        }
    }

    public int getOutputFps() {
        // A GIF background forces 10 fps; otherwise the rate comes from Utils.getBestFps over each
        // scrap's fps.
        boolean isBurstMode = Utils.isGifFile(mBackgroundController.getModel().getImage().getSourceUrl());
        List<Integer> fpsArr = new ArrayList<>();
        return isBurstMode ? 10 : calcIntegerMax(fpsArr);
    }


    /**
     * Fills the given list with every scrap's fps and returns whatever Utils.getBestFps picks from
     * it.
     */
    private int calcIntegerMax(List<Integer> values) {
        for (ScrapController sc : mControllers) {
            int fps = sc.getFps();
            values.add(fps);
        }

        return Utils.getBestFps(values);
    }

    /**
     * Takes the longest positive scrap duration and clamps it to the range 0.5 to 3.0: durations
     * 0, 1.2 and 4 give 4, clamped to 3.0, while no scraps or none positive give 0, raised to 0.5.
     */
    public float getOutputDuration() {
        float value = 0;
        for (ScrapController sc : mControllers) {
            float d = sc.getDuration();
            if (d > 0 && d > value) {
                value = d;
            }
        }

        value = Math.max(value, 0.5F);
        return Math.min(value, 3.0F);
    }

    public BackgroundScrapController getBackgroundScrap() {
        return mBackgroundController;
    }

    public boolean isAllScrapsLoaded() {
        for (ScrapController sc : mControllers) {
            if (!sc.isLoaded()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onLongPressed(ScrapController controller, MotionEvent e) {
        // A long press moves the scrap to the bottom before the menu event is posted.
        pushToBottom(controller);

        BusProvider.getBus().post(new OnChangeContextMenuEvent(controller, true, OnChangeContextMenuEvent.GestureType.LongPress));
    }

    public void pushToBottom(ScrapController controller) {
        // Removing first means the scrap appears only once after being inserted at index 0; zIndex
        // values are renumbered before the view is updated.
        mControllers.remove(controller);
        mControllers.add(0, controller);

        assignNewZindex();

        mView.pushToBottom(controller.getView());
    }

    @Override
    public void onFling(ScrapController view) {
        // The scrap is deleted before the event is posted, and the event is sent with false.
        delete(view);
        BusProvider.getBus().post(new OnChangeContextMenuEvent(view, false));
    }


    @Override
    public void onSelected(ScrapController view) {
        selectedScrap(view);

        BusProvider.getBus().post(new OnChangeContextMenuEvent(view, true));
    }

    /**
     * Selects the scrap equal to the given one and deselects every other scrap in the list.
     */
    private void selectedScrap(ScrapController view) {
        for (ScrapController sc : mControllers) {
            sc.selectScrap(sc.equals(view));
        }
    }

    @Override
    public void onTap(final ScrapController sc, MotionEvent e) {
        // The view is captured here so the runnable can move it later; selection and the menu
        // event happen at once, while the reorder waits until bringToTop runs the runnable.
        final View view = sc.getView();
        selectedScrap(sc);
        BusProvider.getBus().post(new OnChangeContextMenuEvent(sc, true, OnChangeContextMenuEvent.GestureType.Tap));
        if (sc != null) {
            sc.bringToTop(new Runnable() {
                @Override
                public void run() {
                    // Moving the scrap to the end of the list makes it the top, matching the
                    // view's bringToTop.
                    mControllers.remove(sc);
                    mControllers.add(sc);
                    assignNewZindex();
                    if (mView != null)
                        mView.bringToTop(view);
                }
            });
        }
    }

    /**
     * Sets each zIndex to its list position plus one, so three scraps get 1, 2 and 3 from bottom
     * to top; indexOf makes this quadratic, bounded by the 30-scrap limit in addPhoto.
     */
    private void assignNewZindex() {
        for (ScrapController sc : mControllers) {
            sc.getModel().setzIndex(mControllers.indexOf(sc) + 1);
        }
    }

    @Override
    public void onDoubleTap(ScrapController sc, MotionEvent e) {
        selectedScrap(sc);
        BusProvider.getBus().post(new OnChangeContextMenuEvent(sc, true, OnChangeContextMenuEvent.GestureType.DoubleTap));
    }

    private Context getContext() {
        return mView.getContext();
    }

    /**
     * Serializes the full layout, background included, with orientation 0 and the V5 Gson adapter;
     * saveState and restore both use this format.
     */
    public String getCollageStruct() {
        Gson gson = CollageRoot.versionedTypeAdapterGson(CollageRoot.VersionEnum.V5);
        return gson.toJson(getCollageStruct(0, false));
    }

    public void saveState(Bundle outState) {
        outState.putString(SAVED_KEY_JSON, getCollageStruct());
    }

    private void loadCollage(CollageRoot struct) {
        if (struct == null) {
            throw new IllegalArgumentException("struct should not be null");
        }

        int sw = struct.getWidth();
        int sh = struct.getHeight();
        // Sorting by ascending zIndex makes addPhoto receive scraps bottom first, rebuilding the
        // saved stacking order.
        Collections.sort(struct.getScraps(), new Comparator<BaseScrapModel>() {
            @Override
            public int compare(BaseScrapModel m1, BaseScrapModel m2) {
                return m1.getzIndex() - m2.getzIndex();
            }
        });
        // scale is computed even when sw or sh is 0, but it is only applied when shouldAdjust
        // holds, which requires both to be positive.
        final boolean shouldAdjust = shouldAdjustScrap(sw, sh);
        // Example: a saved 1000 by 500 canvas in a 500 by 500 view gives min(0.5, 1.0) = 0.5.
        float scale = Math.min( (float) mView.getWidth() /sw, (float) mView.getHeight() /sh);
        for (BaseScrapModel m : struct.getScraps()) {
            // Centers scale per axis, so with the sizes above a center at (400, 250) moves to
            // (200, 250), while the scrap's own scale is multiplied by the single factor so it
            // keeps its aspect ratio.
            if (shouldAdjust) {
                //adjust center

                m.getFrame().setCenter(new float[]{
                        m.getFrame().getCenterX() / sw * mView.getWidth(),
                                m.getFrame().getCenterY() / sh * mView.getHeight()
                });

                m.getTransform().setScale(m.getTransform().getScale() * scale);

            }
            if (m instanceof ImageScrapModel) {
                ImageScrapModel model = (ImageScrapModel) m;

                // A background image scrap replaces the background controller's model instead of
                // joining the list; scraps that are not image scraps are skipped entirely.
                if (model.isBackground()) {
                    mBackgroundController.setModel(model);
                } else {
                    //create animate photo
                    addPhoto(model);
                }

            }
        }
    }

    private boolean shouldAdjustScrap(int sw, int sh) {
        // Adjusts only when the saved size is known, both sides positive, and differs from the
        // current view in either dimension.
        return sw > 0 && sh > 0 && (sw != mView.getWidth() || sh != mView.getHeight());
    }

    public void restore(Bundle savedInstanceState) {
        // Reads the JSON written by saveState; requestLayout then asks the view to lay out the
        // restored scraps.
        String json = savedInstanceState.getString(SAVED_KEY_JSON);

        Gson gson = CollageRoot.versionedTypeAdapterGson(CollageRoot.VersionEnum.V5);
        CollageRoot struct = gson.fromJson(json, CollageRoot.class);
        loadCollage(struct);

        mView.requestLayout();
    }

    /**
     * Disposes every photo scrap and then the view; the background controller is not disposed
     * here.
     */
    public void dispose() {
        for (ScrapController sc : mControllers) {
            sc.dispose();
        }
        mControllers.clear();
        mView.dispose();
    }
}

/*
 * Shows a trash icon, an undo icon or no icon over the collage, and keeps the last few deleted
 * image scraps so they can be restored. addToTrash stores a clone of a scrap's model once its
 * delete animation ends, then resolves a Bolts task with the stored count. popScrap hands models
 * back newest first. selectScrap and setContextVisibility choose the icon from the selection and
 * context-menu state, and setMode maps each mode to its drawable.
 */
package lab.prada.collage.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import bolts.Task;

import com.cardinalblue.android.piccollage.model.gson.ImageScrapModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lab.prada.collage.R;
import lab.prada.collage.util.AnimUtils;

import org.json.JSONException;

public class UndoLayer extends ImageView {
    /**
     * While this is true, selectScrap leaves the mode unchanged; only setContextVisibility sets
     * it.
     */
    private boolean mCtxMenuVisible;

    public enum Mode {
        TRASH,
        UNDO,
        NONE
    }

    /**
     * A stack of cloned models with the oldest at index 0; addToTrash keeps it at five entries or
     * fewer.
     */
    private List<ImageScrapModel> mTrashScraps = new ArrayList<>();
    private Mode mMode = Mode.NONE;// default no-op mode
    /**
     * True while a delete animation runs, so a second addToTrash fails instead of overlapping the
     * first.
     */
    private AtomicBoolean isUndoDelectionActing = new AtomicBoolean(false);

    public UndoLayer(Context context) {
        super(context);
    }

    public UndoLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UndoLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Drops every background scrap from the stack and returns how many were dropped. The i--
     * re-checks the slot that a removal shifted into, so [bg, bg, img] yields 2, not 1. Emptying
     * the stack also clears the icon.
     */
    public int removeBackgroundScraps() {
        int count = 0;
        for (int i = 0; i < mTrashScraps.size(); i++) {
            if (mTrashScraps.get(i).isBackground()) {
                mTrashScraps.remove(i);
                i--;
                count++;
            }
        }

        if (mTrashScraps.isEmpty()) {
            setMode(Mode.NONE);
        }

        return count;
    }

    public Task<Integer> addToTrash(final ScrapController sc) {
        final View view = sc.getView();
        ImageScrapModel clonedModel;
        try {
            // The clone is taken before the busy flag is set, so a JSONException returns a failed
            // task without leaving the flag stuck at true.
            clonedModel = sc.getModel().clone(0);
        }
        catch (JSONException e) {
            return Task.forError(e);
        }
        final ImageScrapModel scrapModel = clonedModel;

        // A call made during an animation fails with IllegalStateException and stores nothing.
        if (isUndoDelectionActing.get()) {
            return Task.forError(new IllegalStateException("it's animated"));
        } else {
            isUndoDelectionActing.set(true);
        }

        final Task.TaskCompletionSource completion = Task.create();

        // let mTrashScraps' size = 5 at most
        if (mTrashScraps.size() >= 5) {
            // Evicts the oldest entry before the add, so with 5 stored the new model becomes the
            // fifth.
            mTrashScraps.remove(0);
        }

        if (scrapModel.isBackground()) {
            // Only one background is kept, because earlier backgrounds leave the stack before the
            // new one is pushed.
            removeBackgroundScraps();
        }

        AnimUtils.delete(view, new Runnable() {
            @Override
            public void run() {
                // The push, the mode change and the flag reset happen only after the animation
                // ends. The task result is the size after the push, for example 3 when two were
                // already stored.
                mTrashScraps.add(scrapModel);
                setMode(Mode.UNDO);
                isUndoDelectionActing.set(false);
                completion.trySetResult(mTrashScraps.size());
            }
        });

        return completion.getTask();
    }

    /**
     * Removes and returns the newest model, or null when the stack is empty. Setting mMode and
     * clearing the bitmap directly has the same effect as setMode(NONE).
     */
    synchronized public ImageScrapModel popScrap() {
        ImageScrapModel model = null;
        if (!mTrashScraps.isEmpty()) {
            model = mTrashScraps.remove(mTrashScraps.size() - 1);
            if (mTrashScraps.isEmpty()) {
                mMode = Mode.NONE;
                setImageBitmap(null);
            }
        }
        return model;
    }

    private boolean isUndoable() {
        return !mTrashScraps.isEmpty();
    }

    /**
     * A selected scrap shows the trash icon. Otherwise the undo icon shows if anything is stored,
     * and no icon shows if nothing is.
     */
    public void selectScrap(boolean selected) {
        if (!mCtxMenuVisible) {
            if (selected) {
                setMode(Mode.TRASH);
            } else if (isUndoable()) {
                setMode(Mode.UNDO);
            } else {
                setMode(Mode.NONE);
            }
        }
    }

    /**
     * Showing the context menu hides the icon. Hiding the menu does not bring an icon back until
     * the next selectScrap call.
     */
    public void setContextVisibility(boolean visible) {
        mCtxMenuVisible = visible;
        if (mCtxMenuVisible) {
            setMode(Mode.NONE);
        }
    }

    private void setMode(Mode mode) {
        // Redraws only when the mode really changes, so a repeated call with the same mode does
        // not reload the drawable.
        if (mMode != mode) {
            mMode = mode;
            switch (mode) {
                case TRASH:
                    setImageResource(R.drawable.ic_delete_0);
                    break;
                case UNDO:
                    setImageResource(R.drawable.ic_undo);
                    break;
                case NONE:
                    setImageBitmap(null);
                    break;
            }
        }
    }

    public Mode getMode() {
        return mMode;
    }
}

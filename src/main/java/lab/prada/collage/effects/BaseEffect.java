/*
 * Base class for effects that holds the display name and the thumbnail taken from the search
 * result, which subclasses draw in inflate.
 */
package lab.prada.collage.effects;

import android.graphics.Bitmap;

import lab.prada.collage.CamiActivity;

public abstract class BaseEffect implements IEffect {
    private final String mName;
    /**
     * Read once from result.thumbnail in the constructor.
     */
    protected final Bitmap mThumbnail;

    public BaseEffect(String name, CamiActivity.BingResult result) {
        mThumbnail = result.thumbnail;
        mName = name;
    }

    @Override
    public final String getName() {
        return mName;
    }
}

/*
 * Sticker grid callbacks; their boolean answers decide whether a cell is drawn selected.
 */
package lab.prada.collage.controller;

import lab.prada.collage.model.GifhyImage;

public interface OnStickerSelectListener {
    boolean OnStickerSelected(GifhyImage gifData);
    boolean OnStickerLongPressed(GifhyImage gifData);
}

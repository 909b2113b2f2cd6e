/*
 * Host callbacks for selecting, deselecting and clearing photos and for action items;
 * AdderGalleryFragment casts its activity to this type.
 */
package lab.prada.collage;

import lab.prada.collage.model.PhotoInfo;

public interface OnAdderFragmentInteractionListener {

    boolean onPhotoSelected(PhotoInfo photo);
    boolean onPhotoDeselected(PhotoInfo photo);
    void onCleanSelection();
    void onActionItemSelected(String actionTag);

}

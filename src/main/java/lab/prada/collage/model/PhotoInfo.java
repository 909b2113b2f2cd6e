package lab.prada.collage.model;

/**
 * Plain holder for a gallery photo's id and file path.
 */
public class PhotoInfo {
    private String photoId;
    private String photoPath;

    /**
     * Either value may be null when the gallery row lacks it.
     */
    public PhotoInfo(String photoId, String photoPath) {
        this.photoId = photoId;
        this.photoPath = photoPath;
    }

    public String getPhotoId() {
        return photoId;
    }

    public String getPhotoPath() {
        return photoPath;
    }
}

/*
 * Holds the id, display name, thumbnail path and photo count of one album as plain mutable values,
 * with no checks on any of them.
 */
package lab.prada.collage.model;

public class AlbumInfo {
    private String albumId;
    private String albumName;
    private String thumbnailPath;
    private int photosCount;

    /**
     * Assigns through the setters, so any rule later added to a setter also applies at
     * construction. Nulls and negative counts are stored as given.
     */
    public AlbumInfo(String albumId, String albumName, String thumbnailPath, int photosCount) {

        setAlbumId(albumId);
        setAlbumName(albumName);
        setThumbnailPath(thumbnailPath);
        setPhotosCount(photosCount);
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String newId) {
        this.albumId = newId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String newName) {
        this.albumName = newName;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String newPath) {
        this.thumbnailPath = newPath;
    }

    public int getPhotosCount() {
        return photosCount;
    }

    public void setPhotosCount(int newCount) {
        this.photosCount = newCount;
    }

}

package lab.prada.collage.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lab.prada.collage.model.AlbumInfo;
import lab.prada.collage.model.PhotoInfo;

/**
 * Loaders over MediaStore's images and the conversion of their cursors into albums and photos.
 */
public class GalleryUtils {
    private static final String ORDER_NEWEST_FIRST = MediaStore.Images.Media.DATE_TAKEN + " DESC";

    /**
     * All images with their bucket id, bucket name and path, newest first.
     */
    public static CursorLoader generateAlbumLoader(Context context) {
        // DATA is the image's file path.
        String[] projection = {MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        return new CursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, ORDER_NEWEST_FIRST);
    }

    /**
     * One album per bucket, in order of first appearance, with the bucket's first path as its
     * thumbnail and its number of rows as photo count. A null cursor gives an empty collection.
     */
    public static Collection<AlbumInfo> toAlbumInfoCollection(Cursor cursor) {
        // Insertion order keeps albums in order of their newest photo, and the first path seen,
        // the newest, becomes the thumbnail.
        Map<String, AlbumInfo> albums = new LinkedHashMap<>();
        if (cursor != null) {
            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            int nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // A loader can deliver the same cursor again, so reading starts before the first row.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String id = cursor.getString(idIndex);
                AlbumInfo album = albums.get(id);
                if (album == null) {
                    albums.put(id, new AlbumInfo(id, cursor.getString(nameIndex),
                            cursor.getString(pathIndex), 1));
                } else {
                    // Each further row in the same bucket adds one to the count.
                    album.setPhotosCount(album.getPhotosCount() + 1);
                }
            }
        }
        return albums.values();
    }

    /**
     * The id and path of the images in the given bucket, newest first.
     */
    public static CursorLoader generatePhotoLoaderFor(Context context, String albumId) {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        // The bucket id is bound through "?" rather than joined into the selection text.
        return new CursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{albumId},
                ORDER_NEWEST_FIRST);
    }

    /**
     * One photo per row; a null cursor gives an empty collection.
     */
    public static Collection<PhotoInfo> toPhotoInfoCollection(Cursor cursor) {
        // Rows are copied out, so the cursor can be closed afterwards.
        List<PhotoInfo> photos = new ArrayList<>();
        if (cursor != null) {
            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // As with albums, the cursor may already be past its end from an earlier read.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                photos.add(new PhotoInfo(cursor.getString(idIndex), cursor.getString(pathIndex)));
            }
        }
        return photos;
    }
}

/*
 * Checks the image and gallery helpers under picking and sharing. It covers BitmapUtils turns and
 * flips down to each pixel's position, EXIF orientation read from JPEG files, ImageHelper's
 * 1280-pixel limit, GalleryUtils turning a media cursor into albums and photos, and
 * ItemPickerDialogFragment reporting a choice to its host. image() writes test files to the cache
 * directory, and pixels() renders a bitmap as rows of digits so a whole layout fits in one string.
 */
package lab.prada.collage.util;

import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import lab.prada.collage.R;
import lab.prada.collage.model.AlbumInfo;
import lab.prada.collage.model.PhotoInfo;
import lab.prada.collage.view.ItemPickerDialogFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Rules under the pick and share jobs: bitmap turns and flips, EXIF, size limit, albums, picker. */
@RunWith(RobolectricTestRunner.class)
public class BitmapAndGalleryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void rotationsAndFlipsMoveEachPixel() {
        Bitmap src = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        // Pixels are numbered 1 to 6 in their blue byte: the top row is 1 2 3 and the bottom row
        // is 4 5 6.
        src.setPixels(new int[]{0xFF000001, 0xFF000002, 0xFF000003,
                0xFF000004, 0xFF000005, 0xFF000006}, 0, 3, 0, 0, 3, 2);
        // A 90-degree turn gives a bitmap 2 wide and 3 tall, read as 41/52/63. The old bottom-left
        // pixel ends top-left, so the turn is clockwise; 270 and -90 give the same result.
        assertEquals("41/52/63", pixels(BitmapUtils.rotateBitmap(src, 90)));
        assertEquals("654/321", pixels(BitmapUtils.rotateBitmap(src, 180)));
        assertEquals("36/25/14", pixels(BitmapUtils.rotateBitmap(src, 270)));
        assertEquals("36/25/14", pixels(BitmapUtils.rotateBitmap(src, -90)));
        // The extra true turns the 90-degree result upside down: 41/52/63 becomes 63/52/41.
        assertEquals("63/52/41", pixels(BitmapUtils.rotateBitmap(src, 90, true)));
        assertEquals("321/654", pixels(BitmapUtils.flip(src)));
        // flipImage acts on the EXIF orientation: FLIP_HORIZONTAL mirrors left to right like flip,
        // ROTATE_180 turns, FLIP_VERTICAL swaps the rows, and NORMAL changes nothing.
        assertEquals("321/654", pixels(BitmapUtils.flipImage(src, ExifInterface.ORIENTATION_FLIP_HORIZONTAL)));
        assertEquals("654/321", pixels(BitmapUtils.flipImage(src, ExifInterface.ORIENTATION_ROTATE_180)));
        assertEquals("456/123", pixels(BitmapUtils.flipImage(src, ExifInterface.ORIENTATION_FLIP_VERTICAL)));
        assertEquals("123/456", pixels(BitmapUtils.flipImage(src, ExifInterface.ORIENTATION_NORMAL)));
        // The source is unchanged after all these calls, so no helper drew into it in place.
        assertEquals("123/456", pixels(src));
    }

    @Test
    public void exifOrientationIsReadFromJpeg() throws Exception {
        // Each pair is an EXIF orientation tag and the degrees expected; a horizontal flip is not
        // a turn, so it reads as 0.
        int[][] cases = {{ExifInterface.ORIENTATION_ROTATE_90, 90}, {ExifInterface.ORIENTATION_ROTATE_180, 180},
                {ExifInterface.ORIENTATION_ROTATE_270, 270}, {ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 0}};
        for (int[] c : cases) {
            File f = image(8, 8, Bitmap.CompressFormat.JPEG, "o" + c[0] + ".jpg");
            ExifInterface exif = new ExifInterface(f.getPath());
            // The tag is written into the saved file, which is why image() must produce a JPEG
            // here.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(c[0]));
            exif.saveAttributes();
            assertEquals(c[1], BitmapUtils.getPhotoOrientaion(context, Uri.fromFile(f)));
        }
        File plain = image(8, 8, Bitmap.CompressFormat.JPEG, "plain.jpg");
        // A JPEG with no orientation tag reads as 0.
        assertEquals(0, BitmapUtils.getPhotoOrientaion(context, Uri.fromFile(plain)));
        // CamiActivity treats an unreadable photo as unrotated: it needs the IOException.
        assertThrows(FileNotFoundException.class, () -> BitmapUtils.getPhotoOrientaion(
                context, Uri.fromFile(new File(context.getCacheDir(), "missing.jpg"))));
    }

    @Test
    public void imagesAreSampledDownToAtMost1280() throws Exception {
        // A width of exactly 1280 is kept as is.
        Bitmap atLimit = load(image(1280, 8, Bitmap.CompressFormat.PNG, "a.png"));
        assertEquals(1280, atLimit.getWidth());
        Bitmap tall = load(image(8, 2561, Bitmap.CompressFormat.PNG, "b.png"));
        // A height of 2561 is over the limit, and halving leaves 1280.5, still over, so the image
        // is sampled by 4: 2561/4 is about 640 and 8/4 = 2.
        assertEquals(640, tall.getHeight());
        assertEquals(2, tall.getWidth());
    }

    @Test
    public void rowsAreGroupedIntoAlbumsInOrderOfFirstAppearance() {
        MatrixCursor c = new MatrixCursor(new String[]{"bucket_id", "bucket_display_name", "_data", "_id"});
        c.addRow(new Object[]{"b1", "Camera", "/p/1.jpg", "1"});
        c.addRow(new Object[]{"b2", "Screens", "/p/2.jpg", "2"});
        c.addRow(new Object[]{"b1", "Camera", "/p/3.jpg", "3"});
        c.addRow(new Object[]{"b3", "Downloads", "/p/4.jpg", "4"});
        c.moveToLast(); // a cursor delivered again is read from its start
        for (int pass = 0; pass < 2; pass++) {
            Iterator<AlbumInfo> albums = GalleryUtils.toAlbumInfoCollection(c).iterator();
            // Albums come in order of first sight. b1 takes its thumbnail from its first photo,
            // /p/1.jpg, and counts 2 across the first and third rows; the second pass shows the
            // cursor can be read again.
            assertAlbum(albums.next(), "b1", "Camera", "/p/1.jpg", 2);
            assertAlbum(albums.next(), "b2", "Screens", "/p/2.jpg", 1);
            assertAlbum(albums.next(), "b3", "Downloads", "/p/4.jpg", 1);
            assertFalse(albums.hasNext());
        }
        c.moveToLast();
        ArrayList<String> photos = new ArrayList<>();
        for (PhotoInfo p : GalleryUtils.toPhotoInfoCollection(c)) {
            photos.add(p.getPhotoId() + p.getPhotoPath());
        }
        // Photos keep every row in cursor order, one entry per row, with no grouping.
        assertEquals(Arrays.asList("1/p/1.jpg", "2/p/2.jpg", "3/p/3.jpg", "4/p/4.jpg"), photos);
        // A null cursor gives empty collections rather than throwing.
        assertTrue(GalleryUtils.toAlbumInfoCollection(null).isEmpty());
        assertTrue(GalleryUtils.toPhotoInfoCollection(null).isEmpty());
    }

    /** A host of the picker that records what it is told. */
    public static class Host extends AppCompatActivity implements ItemPickerDialogFragment.OnItemSelectedListener {
        ItemPickerDialogFragment.Item picked;
        /**
         * Stays -1 until onItemSelected is first called.
         */
        int index = -1;

        @Override
        protected void onCreate(android.os.Bundle state) {
            // The theme is set before super.onCreate so the activity and the dialog it shows are
            // built with it.
            setTheme(R.style.AppTheme);
            super.onCreate(state);
        }

        @Override
        public void onItemSelected(ItemPickerDialogFragment fragment, ItemPickerDialogFragment.Item item, int i) {
            picked = item;
            index = i;
        }
    }

    @Test
    public void pickedItemReachesTheHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ArrayList<ItemPickerDialogFragment.Item> items = new ArrayList<>(Arrays.asList(
                new ItemPickerDialogFragment.Item("one", 10), new ItemPickerDialogFragment.Item("two", 20),
                new ItemPickerDialogFragment.Item("three", 30)));
        // The last argument, 0, is the item shown checked when the dialog opens.
        ItemPickerDialogFragment picker = ItemPickerDialogFragment.newInstance("Pick", items, 0);
        picker.show(host.getSupportFragmentManager(), "picker");
        // Idling runs the pending fragment transaction so the dialog exists before its list is
        // read.
        shadowOf(getMainLooper()).idle();
        ListView list = ((AlertDialog) picker.getDialog()).getListView();
        assertTrue(list.isItemChecked(0)); // single choice, with the given item checked
        // Clicking row 2 must report index 2 with the third item's title and value, then dismiss
        // the picker so its tag no longer finds a fragment.
        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, host.index);
        assertEquals("three", host.picked.getTitle());
        assertEquals(30, host.picked.getIntValue());
        assertNull(host.getSupportFragmentManager().findFragmentByTag("picker"));
    }

    private static void assertAlbum(AlbumInfo a, String id, String name, String thumb, int count) {
        assertEquals(id, a.getAlbumId());
        assertEquals(name, a.getAlbumName());
        assertEquals(thumb, a.getThumbnailPath());
        assertEquals(count, a.getPhotosCount());
    }

    private Bitmap load(File f) throws Exception {
        return ImageHelper.loadSizeLimitedBitmapFromUri(Uri.fromFile(f), context.getContentResolver());
    }

    private File image(int w, int h, Bitmap.CompressFormat format, String name) throws Exception {
        File f = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank bitmap of w by h encoded at quality 90; only its size and format matter to
            // these tests.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        return f;
    }

    /** Rows of pixel numbers (the blue byte), separated by "/". */
    private static String pixels(Bitmap b) {
        StringBuilder s = new StringBuilder();
        for (int y = 0; y < b.getHeight(); y++) {
            s.append(y > 0 ? "/" : "");
            for (int x = 0; x < b.getWidth(); x++) {
                // Masking with 0xFF keeps only the blue byte, the pixel's number; alpha and the
                // other channels are dropped.
                s.append(b.getPixel(x, y) & 0xFF);
            }
        }
        return s.toString();
    }
}

/*
 * Drives the photo flow end to end under Robolectric. The Media provider serves the static ROWS
 * list to PhotoPickerActivity, and the picked photo's result is handed back to CamiActivity. The
 * tests then check the effects pager, the share picker's items and which footer screen is showing.
 * Each test fills ROWS and registers Media under the authority "media" before starting any
 * activity, because query reads ROWS on every call. CamiActivity is started through launchCami, so
 * the permission activity it starts is run with the permissions already granted. Work that
 * finishes later is awaited with waitFor, which idles the main looper and sleeps between polls.
 */
package lab.prada.collage;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Picking a photo from the gallery and sharing it, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class PickAndShareTest {

    /** The gallery's rows, newest first: _id, bucket_id, bucket_display_name, _data. */
    static final List<String[]> ROWS = new ArrayList<>();

    /** Plays MediaStore's part: images, optionally of one bucket (selection "bucket_id = ?"). */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Builds a cursor with exactly the requested columns, in ROWS order. selection and order
         * are ignored, and only args[0] is used, as the bucket id to keep. Example: with
         * pickPhoto's rows and args {"b1"}, rows 11 and 13 come back.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] row : ROWS) {
                // Any non-null args filters by bucket, whatever the selection text says; null args
                // returns every row.
                if (args != null && !row[1].equals(args[0])) continue;
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Maps each requested column name to its position in a row. A projection may
                    // name only these four columns: any other name gives indexOf -1 and the array
                    // access throws.
                    values[i] = row[java.util.Arrays.asList("_id", "bucket_id", "bucket_display_name", "_data").indexOf(projection[i])];
                }
                c.addRow(values);
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The Robolectric application, shared by photo's cache directory, launchCami's permission
     * grants and waitForStarted's queue of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pickedPhotoComesBackAsEffects() throws Exception {
        CamiActivity cami = pickPhoto();
        ViewPager pager = (ViewPager) cami.findViewById(R.id.effects_pager);
        // The pager and the effects list must agree on the same count of ten effects.
        assertEquals(10, pager.getAdapter().getCount());
        assertEquals(10, ((RecyclerView) cami.findViewById(R.id.list_effects)).getAdapter().getItemCount());
        assertEquals(0, pager.getCurrentItem());
        // After a pick, only the selection footer shows; preview and share stay gone.
        assertShown(cami, R.id.foot_selection, R.id.foot_preview, R.id.foot_share);
        // The 30x10 photo is red | green | blue: its centered square crop is all green.
        Bitmap thumb = ((BitmapDrawable) ((ImageView) pager.findViewById(R.id.img1)).getDrawable()).getBitmap();
        // The 30x10 source becomes a 600-wide thumbnail. The centered 10x10 square spans x 10..19,
        // the green third, and is scaled up to 600.
        assertEquals(600, thumb.getWidth());
        assertEquals(Color.GREEN, thumb.getPixel(0, 0));
        // Opposite corners are both green, so the crop took no red or blue columns from the edges.
        assertEquals(Color.GREEN, thumb.getPixel(599, 599));
    }

    @Test
    public void emptyGalleryShowsEmptyView() {
        // ROWS is static, so rows a previous test added must be cleared.
        ROWS.clear();
        Robolectric.setupContentProvider(Media.class, "media");
        // Started directly, without the pick intent CamiActivity would send.
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class).setup().get();
        final ViewSwitcher switcher = (ViewSwitcher) picker.findViewById(R.id.gallery_list_switchere);
        // Child 1 of the switcher is the empty view. The gallery loads asynchronously, so the test
        // polls rather than asserting at once.
        waitFor(() -> switcher.getDisplayedChild() == 1);
        // With no albums the album spinner is disabled.
        assertFalse(picker.findViewById(R.id.gallery_album_spinner).isEnabled());
        assertEquals(picker.getString(R.string.empty_gallery), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareScreenSavesSharesAndSteps() throws Exception {
        CamiActivity cami = pickPhoto();
        // Done on the selection screen moves to the share screen.
        cami.findViewById(R.id.btn_done_selection).performClick();
        assertShown(cami, R.id.foot_share, R.id.foot_preview, R.id.foot_selection);

        // Item 3 saves the current effect into the gallery.
        share(cami, 3); // Save to gallery
        waitFor(() -> cami.getString(R.string.saved).equals(ShadowToast.getTextOfLatestToast()));
        // The saved file is found through the first path handed to the media scanner.
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        Bitmap bm = BitmapFactory.decodeFile(saved.getPath());
        // The saved image is as wide as the pager on screen, not the 600-pixel thumbnail.
        assertEquals(cami.findViewById(R.id.effects_pager).getWidth(), bm.getWidth());

        share(cami, 0); // Facebook, not installed
        // With no matching app installed, the toast names the app that is missing.
        waitFor(() -> cami.getString(R.string.no_install_app_error_message, "Facebook").equals(ShadowToast.getTextOfLatestToast()));
        share(cami, 1); // Instagram, not installed
        waitFor(() -> cami.getString(R.string.no_install_app_error_message, "Instagram").equals(ShadowToast.getTextOfLatestToast()));
        share(cami, 2); // other apps
        Intent send = waitForStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        assertNull(send.getComponent());

        ResolveInfo fb = new ResolveInfo();
        fb.activityInfo = new ActivityInfo();
        fb.activityInfo.packageName = "com.facebook.katana";
        fb.activityInfo.name = "com.facebook.Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), fb);
        share(cami, 0); // Facebook, installed
        // Item 0 then starts that activity by its class name.
        assertEquals("com.facebook.Share", waitForStarted().getComponent().getClassName());

        // Back and Done step between the screens: share -> selection, share -> preview.
        cami.findViewById(R.id.btn_cancel).performClick();
        // Cancel on the share screen returns to selection.
        assertShown(cami, R.id.foot_selection, R.id.foot_preview, R.id.foot_share);
        cami.findViewById(R.id.btn_done_selection).performClick();
        // Back on the share screen also returns to selection.
        cami.onBackPressed();
        assertShown(cami, R.id.foot_selection, R.id.foot_preview, R.id.foot_share);
        cami.findViewById(R.id.btn_done_selection).performClick();
        // Done on the share screen moves to preview, which hides the pager as well as the other
        // footers.
        cami.findViewById(R.id.btn_done_save).performClick();
        assertShown(cami, R.id.foot_preview, R.id.foot_selection, R.id.foot_share);
        assertEquals(View.GONE, cami.findViewById(R.id.effects_pager).getVisibility());
        assertFalse(cami.isFinishing());
        // Back on the preview screen finishes the activity.
        cami.onBackPressed();
        assertTrue(cami.isFinishing());
    }

    /** Opens the share picker with btn_save and taps its item at index. */
    private void share(CamiActivity cami, int index) {
        // btn_save shows a DialogFragment tagged "share picker". Idling lets the fragment commit
        // and the dialog appear before it is looked up.
        cami.findViewById(R.id.btn_save).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) cami.getSupportFragmentManager()
                .findFragmentByTag("share picker")).getDialog();
        ListView list = dialog.getListView();
        // Checks the item order first, since the tap below goes by position only.
        assertEquals(cami.getString(R.string.save_to_gallery), ((TextView) list.getChildAt(3)).getText().toString());
        list.performItemClick(list.getChildAt(index), index, index);
        // Idles so the work the click posted runs before the caller checks toasts or started
        // activities.
        idle();
    }

    /** Starts CamiActivity with a back camera; answers Dexter's request with the permissions granted. */
    private CamiActivity launchCami() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back-facing camera is registered so CamiActivity finds one.
        ShadowCamera.addCameraInfo(0, back);
        // Granted before launch, so the permission request that follows finds them already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        CamiActivity cami = Robolectric.buildActivity(CamiActivity.class).setup().get();
        // CamiActivity's first started activity is Dexter's permission request. Running it lets
        // the request complete.
        Robolectric.buildActivity(DexterActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle();
        return cami;
    }

    /** A gallery of two albums (Camera: 2 photos, Screens: 1); the user picks Camera's newest photo. */
    private CamiActivity pickPhoto() throws Exception {
        ROWS.clear();
        // ROWS is newest first: rows 11 and 13 share bucket b1 (Camera) and row 12 is alone in b2,
        // which gives the spinner's counts of 2 and 1.
        ROWS.add(new String[]{"11", "b1", "Camera", photo("a.png")});
        ROWS.add(new String[]{"12", "b2", "Screens", photo("b.png")});
        ROWS.add(new String[]{"13", "b1", "Camera", photo("c.png")});
        Robolectric.setupContentProvider(Media.class, "media");
        CamiActivity cami = launchCami();
        pickInto(cami);
        return cami;
    }

    private void pickInto(CamiActivity cami) {
        cami.findViewById(R.id.btn_select_photo).performClick();
        // The same pick intent builds the picker and later carries the result back, so
        // CamiActivity receives it against its own request.
        Intent pick = shadowOf(cami).getNextStartedActivity();
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().get();
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.gridview_photos);
        Spinner albums = (Spinner) picker.findViewById(R.id.gallery_album_spinner);
        // Two cells means the first album, Camera, is selected by default and only its photos are
        // shown.
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals(2, albums.getCount());
        // An album's label is its name with its photo count in parentheses.
        assertEquals("Camera (2)", ((TextView) albums.getSelectedView()).getText().toString());
        // Tapping the first cell picks Camera's newest photo, row 0. The picker finishes with
        // RESULT_OK and that file's URI.
        grid.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Uri.fromFile(new File(ROWS.get(0)[3])), result.getData());
        shadowOf(cami).receiveResult(pick, Activity.RESULT_OK, result);
        // The selection footer appears only once CamiActivity has handled the photo, which happens
        // later.
        waitFor(() -> cami.findViewById(R.id.foot_selection).getVisibility() == View.VISIBLE);
    }

    /** Writes a 30x10 PNG: red, green and blue thirds. */
    private String photo(String name) throws Exception {
        Bitmap bm = Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 30; x++) {
            for (int y = 0; y < 10; y++) {
                // x 0..9 is red, 10..19 green and 20..29 blue, across all 10 rows.
                bm.setPixel(x, y, x < 10 ? Color.RED : x < 20 ? Color.GREEN : Color.BLUE);
            }
        }
        // Written to the app's cache directory; the returned path becomes the row's _data column.
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so every pixel keeps its exact color; the quality argument does not
            // apply to PNG.
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /** The first view id is shown, the others are gone. */
    private static void assertShown(Activity a, int shown, int... gone) {
        // Each screen shows one footer and hides the others.
        assertEquals(View.VISIBLE, a.findViewById(shown).getVisibility());
        for (int id : gone) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
    }

    private Intent waitForStarted() {
        // peek does not remove the intent; get then removes it, so a later wait only sees a newer
        // start.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static void idle() {
        // Runs every task queued on the main looper without waiting for wall-clock time.
        shadowOf(getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // At most 200 rounds, 20 ms apart, about 4 s in total. The sleep gives background threads
        // time to post their results.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }
}

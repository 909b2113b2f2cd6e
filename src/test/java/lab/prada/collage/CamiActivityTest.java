/*
 * Robolectric tests that take CamiActivity through its camera preview, the photo-to-effects
 * selection screen, the share screen and activity recreation. They check which of the three
 * footers is visible, when the camera opens and is released, the stored preferences and the pixels
 * of effect thumbnails. Camera descriptions, awareness snapshot data and the Dexter singleton are
 * static, so setUp and tearDown reset them. Tests that need a camera must call addCameras before
 * launching; launch then answers Dexter's permission request, and takePhoto feeds one synthetic
 * preview frame before tapping the shutter.
 */
package lab.prada.collage;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.awareness.SnapshotApi;
import com.google.android.gms.awareness.state.Weather;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import lab.prada.collage.effects.EffectsAdapter;
import lab.prada.collage.util.Utils;

import static android.os.Looper.getMainLooper;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CamiActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller a test builds goes here; a controller left out would not be paused, stopped
     * and destroyed after the test.
     */
    private final List<ActivityController<CamiActivity>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        // Each test starts with no camera registered, the case that
        // noCameraShowsTheFailureDialogWhoseButtonCloses relies on.
        ShadowCamera.clearCameraInfo();
        // A Dexter request left open elsewhere in this JVM would make onCreate throw.
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        Dexter.initialize(app);
    }

    @After
    public void tearDown() {
        for (ActivityController<CamiActivity> c : controllers) {
            c.pause().stop().destroy(); // leaves the shared bus
        }
        ShadowCamera.clearCameraInfo();
        // Clears the fake weather and places so awareness data from one test does not appear in
        // the next.
        SnapshotApi.setWeather(null);
        SnapshotApi.setPlaces(null);
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
    }

    /** Back camera 0 and front camera 1, both mounted as on most phones. */
    private static void addCameras() {
        // Facing is set to the id because the platform's back and front facing constants are 0 and
        // 1; the back camera is mounted at 90 degrees and the front at 270.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    private ActivityController<CamiActivity> launch() {
        // setup runs create, start and resume; the permission request Dexter opens during that
        // launch is then answered with every permission granted.
        ActivityController<CamiActivity> c = Robolectric.buildActivity(CamiActivity.class).setup();
        controllers.add(c);
        answerDexter();
        return c;
    }

    private DexterActivity dexter() {
        // Takes the next intent started on the application, which must be the one for
        // DexterActivity, and builds and resumes that activity from it.
        return Robolectric.buildActivity(DexterActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
    }

    private String[] answerDexter() {
        return answer(dexter());
    }

    /** Plays the system's part for Dexter: grants what DexterActivity asks for. */
    private String[] answer(DexterActivity d) {
        ShadowActivity.PermissionsRequest r = shadowOf(d).getLastRequestedPermission();
        // With no pending request nothing is granted and null is returned; either way
        // DexterActivity must be finishing afterwards.
        if (r != null) {
            shadowOf(app).grantPermissions(r.requestedPermissions);
            // A fresh int array is all zeros, and 0 is PERMISSION_GRANTED, so every requested
            // permission is reported as granted.
            d.onRequestPermissionsResult(r.requestCode, r.requestedPermissions,
                    new int[r.requestedPermissions.length]);
        }
        assertTrue(d.isFinishing());
        return r == null ? null : r.requestedPermissions;
    }

    private static Camera camera(CamiActivity a) {
        // Reads the preview view's private camera field by reflection; it is null while the camera
        // is released.
        return ReflectionHelpers.getField(a.findViewById(R.id.preview), "mCamera");
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t, and the up comes 20 ms later at the same point, so
        // the view receives one complete tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Each round runs pending main-looper work and then sleeps 25 ms, which gives work off the
        // main looper time to finish. After 400 rounds, about 10 seconds of sleep, the final
        // assert fails the test if the condition still does not hold.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A 640x480 NV21 preview frame: dark, with a bright top-left quadrant. */
    private static byte[] frame() {
        // NV21 holds a full-size luma plane followed by a half-size plane of interleaved chroma,
        // so the frame is 640*480*3/2 = 460800 bytes. Filling it with 128 leaves the chroma
        // neutral, which gives a grey-scale image.
        byte[] f = new byte[640 * 480 * 3 / 2];
        Arrays.fill(f, (byte) 128);
        for (int i = 0; i < 640 * 480; i++) {
            // Pixel i lies in column i % 640 and row i / 640. For example, i = 1000 is column 360,
            // row 1, right of the bright area, so it gets luma 16.
            f[i] = (byte) (i % 640 < 320 && i / 640 < 240 ? 235 : 16);
        }
        return f;
    }

    private static void takePhoto(CamiActivity a) throws Exception {
        // The frame must reach the camera's preview callback before the shutter tap; the wait ends
        // once the selection footer shows.
        shadowOf(camera(a)).invokePreviewCallback(frame());
        tap(a.findViewById(R.id.btn_take_photo), 5, 5);
        waitUntil(() -> a.findViewById(R.id.foot_selection).getVisibility() == VISIBLE);
    }

    private static Bitmap bitmap(View parent, int id) {
        return ((BitmapDrawable) ((ImageView) parent.findViewById(id)).getDrawable()).getBitmap();
    }

    /** Asserts that quadrant (qx, qy) of b, and only that one, is bright. */
    private static void assertBright(Bitmap b, int qx, int qy) {
        for (int i = 0; i < 4; i++) {
            // Samples the centre of each quadrant: i % 2 picks the column at 1/4 or 3/4 of the
            // width, and i / 2 picks the row in the same way. For qx 1, qy 0, only i = 1, sampled
            // at (3w/4, h/4), may have green above 128.
            int g = Color.green(b.getPixel(b.getWidth() * (i % 2 * 2 + 1) / 4,
                    b.getHeight() * (i / 2 * 2 + 1) / 4));
            assertEquals("quadrant " + i, i == qy * 2 + qx, g > 128);
        }
    }

    private static void assertScreen(CamiActivity a, int preview, int selection, int share) {
        assertEquals(preview, a.findViewById(R.id.foot_preview).getVisibility());
        assertEquals(selection, a.findViewById(R.id.foot_selection).getVisibility());
        assertEquals(share, a.findViewById(R.id.foot_share).getVisibility());
    }

    private static View item(RecyclerView strip, int pos) {
        // Scrolling and idling lays the row out; findViewHolderForAdapterPosition finds only rows
        // that are currently laid out.
        strip.scrollToPosition(pos);
        shadowOf(getMainLooper()).idle();
        return strip.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static int background(View v) {
        // An item with no background counts as 0; any other background is expected to be a
        // ColorDrawable.
        return v.getBackground() == null ? 0 : ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void startOpensThePreviewCameraAsksPermissionsAndRecordsTheLaunch() {
        addCameras();
        // Built without launch() so the permissions Dexter asks for can be checked; they are
        // compared as sets, so their order does not matter.
        ActivityController<CamiActivity> c = Robolectric.buildActivity(CamiActivity.class).setup();
        controllers.add(c);
        CamiActivity a = c.get();
        assertTrue(app instanceof CamiApplication);
        assertSame(app, Utils.getApplicationContext());
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)),
                new HashSet<>(Arrays.asList(answerDexter())));

        assertScreen(a, VISIBLE, GONE, GONE);
        assertEquals(GONE, a.findViewById(R.id.effects_pager).getVisibility());
        assertEquals(VISIBLE, a.findViewById(R.id.btn_swtich_camera).getVisibility());
        assertEquals(INVISIBLE, a.findViewById(R.id.btn_cancel).getVisibility());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId()); // the front camera
        Camera cam = camera(a);
        assertTrue(shadowOf(cam).isPreviewing());
        // Pausing must release the camera and resuming must open a new one, which is why the
        // camera is read again after resume.
        c.pause();
        assertTrue(shadowOf(cam).isReleased());
        c.resume();
        assertTrue(shadowOf(camera(a)).isPreviewing());

        SharedPreferences p = Utils.getDefaultPref(a);
        // A launch clears the first-launch flag and stores the current version code.
        assertFalse(p.getBoolean("pref_is_first_launch", true));
        assertEquals(10101, p.getLong("key_version_code", 0));
        a.onBackPressed(); // Back from the camera leaves the app
        assertTrue(a.isFinishing());
    }

    @Test
    public void rationaleOkGoesOnToTheSystemRequest() {
        addCameras();
        // With a rationale due for CAMERA, Dexter shows its dialog first and requests nothing
        // until the positive button is pressed.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        controllers.add(Robolectric.buildActivity(CamiActivity.class).setup());
        DexterActivity d = dexter();
        assertNull(shadowOf(d).getLastRequestedPermission()); // not before the rationale
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(Arrays.asList(answer(d)).contains(Manifest.permission.CAMERA));
    }

    @Test
    public void onlyANewVersionCodeResetsLaunchCounterAndRatingFlag() {
        addCameras();
        SharedPreferences p = Utils.getDefaultPref(app);
        // A stored version code equal to the current one leaves the launch counter and the rating
        // flag untouched.
        p.edit().putLong("key_version_code", 10101).putInt("key_app_launch_counter", 7)
                .putBoolean("key_shown_rating_dialog", true).commit();
        launch();
        assertEquals(7, p.getInt("key_app_launch_counter", 0));
        assertTrue(p.getBoolean("key_shown_rating_dialog", false));

        // An older stored code, 10100, makes the next launch store 10101 and remove both keys.
        p.edit().putLong("key_version_code", 10100).commit();
        launch();
        assertEquals(10101, p.getLong("key_version_code", 0));
        assertFalse(p.contains("key_app_launch_counter"));
        assertFalse(p.contains("key_shown_rating_dialog"));
    }

    @Test
    public void shutterTapTurnsTheFrameIntoEffectsAsThePreviewShowedIt() throws Exception {
        addCameras();
        CamiActivity a = launch().get();
        takePhoto(a);

        assertScreen(a, GONE, VISIBLE, GONE);
        assertEquals(GONE, a.findViewById(R.id.progressBar1).getVisibility());
        assertEquals(GONE, a.findViewById(R.id.btn_swtich_camera).getVisibility());
        assertEquals(VISIBLE, a.findViewById(R.id.btn_cancel).getVisibility());
        assertNull(camera(a)); // released while choosing an effect
        ViewPager pager = (ViewPager) a.findViewById(R.id.effects_pager);
        assertEquals(VISIBLE, pager.getVisibility());
        // Without location data the pager and the effects strip each hold 10 effects, and the
        // pager starts on the first.
        assertEquals(10, pager.getAdapter().getCount());
        assertEquals(10, ((RecyclerView) a.findViewById(R.id.list_effects)).getAdapter().getItemCount());
        assertEquals(0, pager.getCurrentItem());
        // The front camera's preview shows the frame mirrored, then turned 90 degrees: the bright
        // top-left quadrant is seen bottom-right, and so it is in the square thumbnail.
        Bitmap thumb = bitmap(pager.getChildAt(0), R.id.img1);
        // The first page's thumbnail is 600 by 600 pixels, while the frame is 640 by 480.
        assertEquals(600, thumb.getWidth());
        assertEquals(600, thumb.getHeight());
        assertBright(thumb, 1, 1);
        // Taking the photo writes exactly one JPEG file into the app's private files directory.
        assertEquals(1, a.getFilesDir().list((d, n) -> n.endsWith(".jpg")).length);

        a.findViewById(R.id.btn_cancel).performClick(); // the selection's Back button
        assertScreen(a, VISIBLE, GONE, GONE);
        // Leaving the selection screen reopens the camera and restarts its preview.
        assertTrue(shadowOf(camera(a)).isPreviewing());
    }

    @Test
    public void focusTapSwitchCameraAndAFrameFromTheOldCamera() throws Exception {
        addCameras();
        Camera.Parameters fixedFocus = Camera.open(0).getParameters(); // kept for camera 0
        // Only fixed focus is listed for camera 0, so once the activity switches to it, a tap on
        // the preview must not request autofocus or show the focus rectangle.
        shadowOf(fixedFocus).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_FIXED);
        CamiActivity a = launch().get();
        Camera front = camera(a);
        // Tap to focus: the rectangle is centred on the touch and hides a second later.
        View rect = a.findViewById(R.id.focus_rect);
        tap(a.findViewById(R.id.frame), 100, 200);
        assertTrue(shadowOf(front).hasRequestedAutoFocus());
        assertEquals(VISIBLE, rect.getVisibility());
        // The rectangle's top-left corner sits half its size up and to the left of the touch
        // point, within half a pixel.
        assertEquals(100 - rect.getWidth() / 2f, rect.getX(), 0.5f);
        assertEquals(200 - rect.getHeight() / 2f, rect.getY(), 0.5f);
        // Advancing the looper clock by 1100 ms runs the hide that is scheduled about a second
        // after the tap.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertEquals(INVISIBLE, rect.getVisibility());

        // This frame reaches the front camera only; the switch below must drop it.
        shadowOf(front).invokePreviewCallback(frame());
        a.findViewById(R.id.btn_swtich_camera).performClick();
        // Switching releases the front camera and opens camera 0 with a running preview.
        assertTrue(shadowOf(front).isReleased());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(a)).isPreviewing());
        tap(a.findViewById(R.id.frame), 100, 200); // the back camera cannot focus
        assertFalse(shadowOf(camera(a)).hasRequestedAutoFocus());
        assertEquals(INVISIBLE, rect.getVisibility());

        // The front camera's frame was dropped: the shutter fails until the back camera sends one.
        tap(a.findViewById(R.id.btn_take_photo), 5, 5);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The failure shows the default error toast and leaves the preview screen up with no
        // progress bar.
        assertEquals(a.getString(R.string.default_error_msg), ShadowToast.getTextOfLatestToast());
        assertScreen(a, VISIBLE, GONE, GONE);
        assertEquals(GONE, a.findViewById(R.id.progressBar1).getVisibility());

        takePhoto(a); // back camera: turned 90 degrees, not mirrored
        assertBright(bitmap(((ViewPager) a.findViewById(R.id.effects_pager)).getChildAt(0), R.id.img1), 1, 0);
    }

    @Test
    public void aBackCameraOnlyPhotoIsNotMirrored() throws Exception {
        // A lone CameraInfo keeps the default facing 0, the back camera, so there is no front
        // camera to start on.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        CamiActivity a = launch().get();
        takePhoto(a); // turned 90 degrees only
        assertBright(bitmap(((ViewPager) a.findViewById(R.id.effects_pager)).getChildAt(0), R.id.img1), 1, 0);
    }

    @Test
    public void noCameraShowsTheFailureDialogWhoseButtonCloses() {
        CamiActivity a = launch().get();
        // With no camera registered, the activity shows a dialog fragment under this tag instead
        // of a preview.
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("restart_app_dialog");
        AlertDialog d = (AlertDialog) f.getDialog();
        assertTrue(d.isShowing());
        d.onBackPressed(); // Back leaves it up: there is no preview to go back to
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void stripClickAndPagerSwipeFollowEachOther() throws Exception {
        addCameras();
        CamiActivity a = launch().get();
        takePhoto(a);
        ViewPager pager = (ViewPager) a.findViewById(R.id.effects_pager);
        RecyclerView strip = (RecyclerView) a.findViewById(R.id.list_effects);
        // The selected strip item has the light purple background; the other items are
        // transparent.
        int selected = a.getResources().getColor(R.color.light_purple);
        assertEquals(selected, background(item(strip, 0)));

        // A swipe to the left brings the next page and moves the strip's highlight.
        long t = SystemClock.uptimeMillis();
        View root = a.getWindow().getDecorView();
        // The drag starts a third of the way down the pager and moves 50 px left in each of five
        // steps, from x 300 to 50, over 60 ms. It is sent to the decor view so that it reaches the
        // pager through the normal touch dispatch.
        int y = pager.getHeight() / 3;
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int i = 1; i <= 5; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 300 - 50 * i, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, y, 0));
        shadowOf(getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(selected, background(item(strip, 1)));
        assertEquals(Color.TRANSPARENT, background(item(strip, 0)));

        // Clicking a strip item moves the pager to that page and moves the highlight with it.
        item(strip, 3).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(selected, background(item(strip, 3)));
        assertEquals(Color.TRANSPARENT, background(item(strip, 1)));
    }

    @Test
    public void effectsMirrorBlurFacetimeAndAwareness() throws Exception {
        // Location permission, weather and six places are set before launch so the effects list
        // includes the awareness effects.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SnapshotApi.setWeather(new Weather(21.8f));
        List<PlaceLikelihood> places = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            places.add(new PlaceLikelihood(new Place("P" + i)));
        }
        SnapshotApi.setPlaces(places);
        addCameras();
        CamiActivity a = launch().get();
        takePhoto(a);
        RecyclerView strip = (RecyclerView) a.findViewById(R.id.list_effects);
        EffectsAdapter effects = (EffectsAdapter) strip.getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < effects.getItemCount(); i++) {
            names.append(effects.getItem(i).getName()).append(' ');
        }
        // With awareness data the strip holds 15 effects, five of them awareness-1, placed between
        // the blur and white effects.
        assertEquals("2x2-2 2x2-3 2x2-4 2x2-1 blur-1 blur-2 blur-3 blur-4 awareness-1 awareness-1 "
                + "awareness-1 awareness-1 awareness-1 white-horizontal white-vertical ", names.toString());

        // Item 2 is the 2x2-4 effect; its four images show the frame turned and mirrored in
        // different ways.
        View mirror = ((ViewGroup) item(strip, 2)).getChildAt(0); // thumbnail bright bottom-right
        assertBright(bitmap(mirror, R.id.img1), 1, 1);
        assertBright(bitmap(mirror, R.id.img2), 0, 0); // turned half way
        assertBright(bitmap(mirror, R.id.img3), 0, 1); // mirrored left to right
        assertBright(bitmap(mirror, R.id.img4), 1, 0); // mirrored top to bottom
        // Item 4, blur-1, draws its blurred frame as the background: dark at (100,100), bright at
        // (500,500), and a green between 90 and 165 at (300,500).
        Bitmap blur = ((BitmapDrawable) ((ViewGroup) item(strip, 4)).getChildAt(0).getBackground()).getBitmap();
        assertEquals(0, Color.green(blur.getPixel(100, 100)));
        assertTrue(Color.green(blur.getPixel(500, 500)) > 240);
        int edge = Color.green(blur.getPixel(300, 500)); // half bright, half dark
        assertTrue(edge > 90 && edge < 165);

        // Item 9 is the second awareness-1 effect; its page shows the second place, P1, and shows
        // the weather of 21.8 as 21 C.
        item(strip, 9).performClick();
        shadowOf(getMainLooper()).idle();
        ViewPager pager = (ViewPager) a.findViewById(R.id.effects_pager);
        assertEquals(9, pager.getCurrentItem());
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pager children need not be in page order, so the page is found by its left edge:
            // page 9 starts at 9 pager widths.
            if (pager.getChildAt(i).getLeft() == 9 * pager.getWidth()) page = pager.getChildAt(i);
        }
        assertEquals("21 C", ((TextView) page.findViewById(R.id.weather)).getText().toString());
        assertEquals("P1", ((TextView) page.findViewById(R.id.place)).getText().toString());
        // Both lines sit clear of the bottom bar (the strip and Next) that lies over the page.
        int[] at = new int[2];
        ((View) strip.getParent()).getLocationOnScreen(at);
        int barTop = at[1];
        // The bottom of each line, its top on screen plus its height, must not go past the top of
        // the strip's parent bar.
        for (int id : new int[]{R.id.weather, R.id.place}) {
            View line = page.findViewById(id);
            line.getLocationOnScreen(at);
            assertTrue(at[1] + line.getHeight() <= barTop);
        }
    }

    @Test
    public void recreationRestoresTheScreenAndTheChosenCamera() throws Exception {
        addCameras();
        ActivityController<CamiActivity> c = launch();
        // The back camera is chosen before the photo so the chosen camera can be checked after
        // recreation.
        c.get().findViewById(R.id.btn_swtich_camera).performClick(); // back camera, not mirrored
        takePhoto(c.get());
        Bundle b = new Bundle();
        c.saveInstanceState(b);
        // While the selection screen shows, the saved key_state holds 1.
        assertEquals(1, b.getInt("key_state"));
        c.recreate();
        // Each recreation starts a new Dexter request that must be answered again.
        answerDexter();
        assertScreen(c.get(), GONE, VISIBLE, GONE);
        assertNull(camera(c.get()));

        // Done moves on to the share screen, which also survives recreation with no camera open.
        c.get().findViewById(R.id.btn_done_selection).performClick();
        c.recreate();
        answerDexter();
        CamiActivity a = c.get();
        assertScreen(a, GONE, GONE, VISIBLE);
        assertEquals(VISIBLE, a.findViewById(R.id.btn_cancel).getVisibility());
        assertNull(camera(a));

        // Done on the share screen returns to the preview on camera 0, the camera chosen before
        // both recreations, and its photo is not mirrored.
        a.findViewById(R.id.btn_done_save).performClick();
        assertScreen(a, VISIBLE, GONE, GONE);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        takePhoto(a);
        assertBright(bitmap(((ViewPager) a.findViewById(R.id.effects_pager)).getChildAt(0), R.id.img1), 1, 0);
    }

    @Test
    public void collageScrapsSurviveRecreation() {
        addCameras();
        Bundle saved = new Bundle();
        // The saved collage is written as single-quoted JSON: a 320 by 470 canvas with one image
        // scrap centred at (100,120) and turned 0.5 radians.
        saved.putString("scraps_json", "{'width':320,'height':470,'scraps':[{'z_index':1,"
                + "'image':{'source_url':'file:///android_asset/images/blue_square.gif'},"
                + "'frame':{'center_x':100,'center_y':120,'base_width':200,'base_height':200},"
                + "'transform':{'angle':0.5,'scale':1.0}}]}");
        ActivityController<CamiActivity> c = Robolectric.buildActivity(CamiActivity.class).setup(saved);
        controllers.add(c);
        answerDexter();
        ViewGroup scraps = (ViewGroup) c.get().findViewById(R.id.frame_images);
        assertEquals(1, scraps.getChildCount());
        c.recreate();
        answerDexter();
        scraps = (ViewGroup) c.get().findViewById(R.id.frame_images);
        assertEquals(1, scraps.getChildCount());
        // The stored angle is in radians and the view rotation is in degrees, so 0.5 rad becomes
        // about 28.65 degrees.
        assertEquals(Math.toDegrees(0.5), scraps.getChildAt(0).getRotation(), 0.01);
        Bundle b = new Bundle();
        c.saveInstanceState(b);
        // Saving again writes the scrap back out with its image source.
        assertTrue(b.getString("scraps_json").contains("blue_square.gif"));
    }
}

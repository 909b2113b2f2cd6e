/*
 * Exercises the scraps of a collage in CamiActivity. launch saves scraps "a" and "b" through a
 * CollageController into a Bundle, recreates the activity from it and answers the Dexter
 * permission request. The tests then send synthetic touches, timed by advancing the main looper's
 * clock with idleFor. They read the results from the frame's child order, the context menu's
 * visibility, the undo button's mode and the scraps JSON the activity saves. Child order in
 * frame_images is stacking order, bottom first, and saved() lists scraps in the same order.
 * tearDown destroys the activity after every test, so each test must set controller.
 */
package lab.prada.collage;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cardinalblue.android.piccollage.model.gson.CollageRoot;
import com.cardinalblue.android.piccollage.model.gson.ImageScrapModel;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import lab.prada.collage.controller.CollageController;
import lab.prada.collage.controller.UndoLayer;
import lab.prada.collage.view.PhotoProtoView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scraps of a restored collage in CamiActivity, driven by touches and buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrapsTest {
    /**
     * Set by launch, or by a test that builds its own controller, and destroyed in tearDown.
     */
    private ActivityController<CamiActivity> controller;
    private CamiActivity activity;
    private ViewGroup frame;
    /**
     * The views of scraps "a" and "b", as found in the frame right after launch.
     */
    private View a, b;

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Every test gets a back-facing camera before CamiActivity is created.
        ShadowCamera.addCameraInfo(0, back);
    }

    /** Recreates CamiActivity from a saved state holding scraps "a" (bottom) and "b" (top). */
    private void launch() {
        Bundle state = new Bundle();
        Context app = RuntimeEnvironment.getApplication();
        // The controller sits on a detached template view only to produce the state. Adding "a"
        // and then "b" leaves "b" on top.
        CollageController saved = new CollageController(
                (PhotoProtoView) LayoutInflater.from(app).inflate(R.layout.fragment_template, null));
        saved.addPhoto(ImageScrapModel.create(app, "a", 0));
        saved.addPhoto(ImageScrapModel.create(app, "b", 0));
        saved.saveState(state);

        // setup(state) gives the Bundle to the activity as its saved instance state, so the two
        // scraps are restored.
        controller = Robolectric.buildActivity(CamiActivity.class).setup(state);
        answerDexter();
        assertEquals(2, frame.getChildCount());
        a = frame.getChildAt(0);
        b = frame.getChildAt(1);
    }

    private void answerDexter() {
        activity = controller.get();
        // Play the system's part in Dexter's permission request, so no request stays open.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent dexter = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        // Runs the tasks already queued, without moving the clock.
        idle(0);
        frame = (ViewGroup) activity.findViewById(R.id.frame_images);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy(); // unregisters from the app's bus
    }

    private static void idle(long ms) {
        // Moves the looper's clock forward by ms and runs every task due by then, so gesture
        // timeouts elapse without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v, int action, long downTime) {
        // Every event lands at (20, 20) in the view's own coordinates. The event time follows
        // uptimeMillis, which advances with idleFor.
        v.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 20, 20, 0));
    }

    /** A 50 ms press and release. */
    private static void press(View v) {
        long down = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, down);
        idle(50);
        // The up event reuses the down time, so it ends the same gesture.
        touch(v, MotionEvent.ACTION_UP, down);
    }

    private static void tap(View v) {
        press(v);
        idle(1000); // single tap confirmed at 300 ms, then 100 ms, then the bring-to-top pulse
    }

    private static void doubleTap(View v) {
        press(v);
        // The second press starts 50 ms after the first release.
        idle(50);
        press(v);
        idle(500);
    }

    private static void longPress(View v) {
        long down = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, down);
        // Held for 1000 ms before release, which the activity treats as a long press.
        idle(1000);
        touch(v, MotionEvent.ACTION_UP, down);
        idle(100);
    }

    private int menu() {
        // Returns a View visibility constant, so callers compare against View.GONE or
        // View.VISIBLE.
        return activity.findViewById(R.id.context_menu).getVisibility();
    }

    private UndoLayer.Mode undoMode() {
        return ((UndoLayer) activity.findViewById(R.id.btn_undo)).getMode();
    }

    private void click(int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    /** The scraps as the activity saves them, bottom first. */
    private CollageRoot saved() {
        Bundle out = new Bundle();
        // Runs the activity's own save, then parses its "scraps_json" string with the V5 adapter.
        controller.saveInstanceState(out);
        return CollageRoot.versionedTypeAdapterGson(CollageRoot.VersionEnum.V5)
                .fromJson(out.getString("scraps_json"), CollageRoot.class);
    }

    private String url(CollageRoot root, int i) {
        // Assumes scrap i is an image scrap; its source URL names the scrap.
        return ((ImageScrapModel) root.getScraps().get(i)).getImage().getSourceUrl();
    }

    @Test
    public void tapDoubleTapLongPressAndAutoDeselect() {
        launch();
        tap(a);
        // A single tap selects "a": it gets a border background and the undo button switches to
        // trash.
        assertNotNull(a.getBackground()); // selected border
        assertEquals(UndoLayer.Mode.TRASH, undoMode());
        assertEquals(View.GONE, menu());
        assertSame(a, frame.getChildAt(1)); // brought to the top
        assertEquals("a", url(saved(), 1));

        tap(a); // a second tap on the selected scrap opens the menu
        assertEquals(View.VISIBLE, menu());

        doubleTap(b);
        // A double tap on "b" opens the menu at once and moves the selection from "a" to "b".
        assertEquals(View.VISIBLE, menu());
        assertNotNull(b.getBackground());
        assertNull(a.getBackground());

        longPress(b);
        assertEquals(View.VISIBLE, menu());
        // A long press pushes "b" below "a"; the saved order matches the frame.
        assertSame(b, frame.getChildAt(0)); // pushed to the bottom
        assertEquals("b", url(saved(), 0));

        // 6100 ms with no touch clears the selection, hides the menu and resets the undo button.
        idle(6100);
        assertNull(b.getBackground());
        assertEquals(View.GONE, menu());
        assertEquals(UndoLayer.Mode.NONE, undoMode());
    }

    @Test
    public void contextMenuButtons() {
        launch();
        doubleTap(b);
        assertEquals(View.VISIBLE, menu());

        click(R.id.btn_ctx_flip);
        // The flip is not yet in the saved transform right after the click; it appears once 1000
        // ms of the looper have run.
        assertFalse(saved().getScraps().get(1).getTransform().isFlipped());
        idle(1000);
        assertTrue(saved().getScraps().get(1).getTransform().isFlipped());

        click(R.id.btn_ctx_down);
        idle(1000);
        assertSame(b, frame.getChildAt(0));
        assertEquals("b", url(saved(), 0));

        click(R.id.btn_ctx_copy);
        idle(1000);
        // Copy adds a third scrap to the frame.
        assertEquals(3, frame.getChildCount());

        click(R.id.btn_ctx_del);
        idle(1000);
        assertEquals(2, frame.getChildCount());
        // Delete removes the selected "b" and leaves the copy. The menu closes, and the undo
        // button offers undo.
        assertEquals(-1, frame.indexOfChild(b));
        assertEquals(View.GONE, menu());
        assertEquals(UndoLayer.Mode.UNDO, undoMode());

        doubleTap(a);
        // Cancel closes the menu without changing the scraps.
        click(R.id.btn_ctx_cancel);
        assertEquals(View.GONE, menu());
        assertEquals(2, frame.getChildCount());
    }

    @Test
    public void trashAndUndoThroughTheUndoButton() {
        launch();
        tap(a);
        // With "a" selected, the undo button is in trash mode, so clicking it removes "a" after
        // its delay.
        click(R.id.btn_undo);
        idle(1000);
        assertEquals(1, frame.getChildCount());
        assertSame(b, frame.getChildAt(0));
        assertEquals(UndoLayer.Mode.UNDO, undoMode());

        // Clicking again restores "a" at the top, as index 1 of the saved scraps, and the undo
        // button resets.
        click(R.id.btn_undo);
        assertEquals(2, frame.getChildCount());
        assertEquals("a", url(saved(), 1));
        assertEquals(UndoLayer.Mode.NONE, undoMode());
    }

    @Test
    public void aTemplateTappedOpensInTheEditorWithItsScrapsLoaded() throws Exception {
        CategoryListActivity list = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
        idle(0);
        ((RecyclerView) list.findViewById(R.id.list)).getChildAt(0).performClick(); // t1.json
        // The template screen is built from the intent the category list started.
        TemplateActivity templates = Robolectric.buildActivity(TemplateActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        View page = templates.findViewById(R.id.frame);
        ViewGroup pageScraps = (ViewGroup) page.findViewById(R.id.frame_images);
        TemplatesAndDebugTest.waitFor(() -> pageScraps.getChildCount() == 2);
        tap(page); // at (20, 20), outside its scraps

        // Tapping the template page started CamiActivity; that intent carries the template's
        // scraps in.
        controller = Robolectric.buildActivity(CamiActivity.class,
                shadowOf(templates).getNextStartedActivity()).setup();
        answerDexter();
        assertEquals(2, frame.getChildCount());
        // Reads the activity's private controller to ask whether every scrap has loaded.
        CollageController collage = ReflectionHelpers.getField(activity, "mCollageController");
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        TemplatesAndDebugTest.waitFor(() -> {
            activity.getWindow().getDecorView().draw(canvas); // Ion loads into drawn views
            return collage.isAllScrapsLoaded();
        });
        // The bottom scrap's source is a bundled asset image.
        assertEquals("file:///android_asset/images/red_circle.gif", url(saved(), 0));

        View blue = frame.getChildAt(1);
        // The top scrap of the loaded template can be selected and deleted like a restored one.
        doubleTap(blue);
        assertEquals(View.VISIBLE, menu());
        click(R.id.btn_ctx_del);
        idle(1000);
        assertEquals(1, frame.getChildCount());
        assertEquals(-1, frame.indexOfChild(blue));
    }
}

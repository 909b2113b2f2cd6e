/*
 * Exercises CollageController, UndoLayer and the FBCollageMetadata reader under Robolectric. It
 * covers the scrap limit, loading saved JSON with its stacking order and scaling, a Bundle save
 * and restore, the undo layer's capacity and modes, each metadata version, and GIF scraps. view()
 * only measures and lays out a detached canvas, for tests that need only a size, while shown()
 * puts one in an activity window so animations and Ion loads run. trash() needs shownCollage set
 * first, and tests that load images draw the window until every scrap reports loaded.
 */
package lab.prada.collage.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cardinalblue.android.piccollage.model.gson.BaseScrapModel;
import com.cardinalblue.android.piccollage.model.gson.CollageRoot;
import com.cardinalblue.android.piccollage.model.gson.ImageScrapModel;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bolts.Task;
import lab.prada.collage.R;
import lab.prada.collage.TemplatesAndDebugTest;
import lab.prada.collage.model.FBCollageMetadata;
import lab.prada.collage.view.PhotoProtoView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollageRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private CollageController shownCollage;
    /**
     * Gson with the V5 versioned adapters registered; the metadata test and the image-less scrap
     * both parse through it.
     */
    private final Gson gson = CollageRoot.versionedTypeAdapterGson(CollageRoot.VersionEnum.V5);

    private PhotoProtoView view(int w, int h) {
        // Measured with EXACTLY specs and laid out at (0, 0) so the canvas reports w by h; it is
        // never attached to a window.
        PhotoProtoView v = (PhotoProtoView) LayoutInflater.from(ctx).inflate(R.layout.fragment_template, null);
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        return v;
    }

    /** A canvas shown in an activity's window, where animations and Ion loads run. */
    private PhotoProtoView shown() {
        PhotoProtoView v = (PhotoProtoView) LayoutInflater.from(ctx).inflate(R.layout.fragment_template, null);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(v);
        // Idling the main looper lets the window attach and lay out the canvas before a test uses
        // it.
        shadowOf(getMainLooper()).idle();
        return v;
    }

    private static String scrap(String url, int z, float cx) {
        // center_y is fixed at 40 and scale at 2; only the URL, z_index and center_x vary, so
        // order and x position identify each scrap.
        return "{\"image\":{\"source_url\":\"" + url + "\"},\"z_index\":" + z
                + ",\"frame\":{\"center_x\":" + cx + ",\"center_y\":40},\"transform\":{\"scale\":2}}";
    }

    private static List<String> urls(CollageRoot root) {
        List<String> urls = new ArrayList<>();
        for (BaseScrapModel m : root.getScraps()) {
            // The cast assumes every scrap is an image scrap; any other type would throw
            // ClassCastException.
            urls.add(((ImageScrapModel) m).getImage().getSourceUrl());
        }
        return urls;
    }

    @Test
    public void addPhotoRefusesTheThirtyFirstScrap() {
        CollageController c = new CollageController(view(500, 500));
        for (int i = 0; i < 30; i++) {
            c.addPhoto(ImageScrapModel.create(ctx, "s" + i, 0));
        }
        try {
            // Thirty scraps fit; the thirty-first must throw IllegalStateException and leave the
            // count at 30.
            c.addPhoto(ImageScrapModel.create(ctx, "s30", 0));
            fail();
        } catch (IllegalStateException expected) {
        }
        assertEquals(30, c.getCollageStruct(0, true).getScraps().size());
    }

    @Test
    public void loadCollageStacksByZIndexAndFallsBackToSourceUrls() {
        PhotoProtoView v = view(500, 500);
        CollageController c = new CollageController(v);
        // No saved size: the scraps are placed as they are, without scaling.
        c.loadCollage("{\"collage\":{},\"scraps\":[" + scrap("a", 3, 30) + "," + scrap("b", 1, 10) + ","
                + scrap("c", 2, 20) + "]}");
        CollageRoot root = c.getCollageStruct(0, true);
        // z_index 3, 1 and 2 for a, b and c give b, c, a from the lowest index up, whatever the
        // order in the JSON.
        assertEquals(Arrays.asList("b", "c", "a"), urls(root));
        assertTrue(root.getScraps().get(0).getTags().get(0).isReply);
        ViewGroup frame = (ViewGroup) v.findViewById(R.id.frame_images);
        // The views are stacked the same way: child 0 is b at x 10 and child 2 is a at x 30, the
        // saved center_x values.
        assertEquals(10f, frame.getChildAt(0).getX(), 0.01f);
        assertEquals(30f, frame.getChildAt(2).getX(), 0.01f);

        CollageController old = new CollageController(view(500, 500));
        // A document with only source_urls, and no collage or scraps, still yields one image scrap
        // per URL, in order.
        old.loadCollage("{\"source_urls\":[\"x\",\"y\"]}");
        assertEquals(Arrays.asList("x", "y"), urls(old.getCollageStruct(0, true)));
    }

    @Test
    public void saveAndRestoreKeepOrderPlacementAndBackground() {
        CollageController c = new CollageController(view(500, 500));
        c.addPhoto(ImageScrapModel.create(ctx, "a", 0));
        ImageScrapModel m = ImageScrapModel.create(ctx, "b", 0);
        m.setPos(120, 340);
        m.setScale(1.5f);
        m.setRotation(30);
        m.getTransform().setIsFlipped(true);
        ScrapController b = c.addPhoto(m);
        c.onLongPressed(b, null); // pushes b under a
        // The background is set outside addPhoto and comes out last in the struct.
        c.getBackgroundScrap().loadBackgroundImage(Uri.parse("bg"));
        Bundle state = new Bundle();
        c.saveState(state);

        CollageController restored = new CollageController(view(500, 500));
        restored.restore(state);
        CollageRoot root = restored.getCollageStruct(0, false);
        // The restored struct lists b, a, then the background. b keeps its center, scale and flip,
        // and its 30-degree rotation reads back in radians (about 0.524).
        assertEquals(Arrays.asList("b", "a", "bg"), urls(root));
        BaseScrapModel r = root.getScraps().get(0);
        assertEquals(120f, r.getFrame().getCenterX(), 0.01f);
        assertEquals(340f, r.getFrame().getCenterY(), 0.01f);
        assertEquals(1.5f, r.getTransform().getScale(), 0.001f);
        assertEquals(Math.toRadians(30), r.getTransform().getAngle(), 0.001);
        assertTrue(r.getTransform().isFlipped());
        assertTrue(((ImageScrapModel) root.getScraps().get(2)).isBackground());
        assertFalse(((ImageScrapModel) root.getScraps().get(1)).isBackground());
    }

    @Test
    public void loadCollageScalesToADifferentlySizedView() {
        CollageController c = new CollageController(view(500, 500));
        c.loadCollage("{\"collage\":{},\"width\":1000,\"height\":2000,\"scraps\":[{\"image\":{\"source_url\":\"a\"},"
                + "\"frame\":{\"center_x\":500,\"center_y\":1000},\"transform\":{\"scale\":2}}]}");
        BaseScrapModel m = c.getCollageStruct(0, true).getScraps().get(0);
        // The saved size is 1000 by 2000 and the view is 500 by 500: center x becomes 500 × 0.5 =
        // 250, center y becomes 1000 × 0.25 = 250, and scale becomes 2 × 0.25 = 0.5, the height's
        // factor.
        assertEquals(250f, m.getFrame().getCenterX(), 0.01f);
        assertEquals(250f, m.getFrame().getCenterY(), 0.01f);
        assertEquals(0.5f, m.getTransform().getScale(), 0.001f);
    }

    private Task<Integer> trash(UndoLayer undo, String url, boolean background, boolean finish) {
        ImageScrapModel m = ImageScrapModel.create(ctx, url, 0);
        m.setBackground(background);
        // Adds the scrap to the shown collage, then hands its controller to the undo layer; the
        // task reports how the trashing ended.
        Task<Integer> t = undo.addToTrash(shownCollage.addPhoto(m));
        if (finish) {
            // One second of main-looper time lets the trash animation finish, so the next call is
            // accepted.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return t;
    }

    private static List<String> popAll(UndoLayer undo) {
        List<String> urls = new ArrayList<>();
        // Pops until null, so the list is newest first and the layer ends empty.
        for (ImageScrapModel m; (m = undo.popScrap()) != null; ) {
            urls.add(m.getImage().getSourceUrl());
        }
        return urls;
    }

    @Test
    public void undoLayerKeepsFiveScrapsAndOneBackground() {
        UndoLayer undo = new UndoLayer(ctx);
        shownCollage = new CollageController(shown());
        for (int i = 0; i < 6; i++) {
            trash(undo, "s" + i, false, true);
        }
        // Six scraps went in; s0, the oldest, was dropped, so only five remain.
        assertEquals(Arrays.asList("s5", "s4", "s3", "s2", "s1"), popAll(undo));

        trash(undo, "bg1", true, true);
        trash(undo, "x", false, true);
        // bg2 replaces bg1 as the one background kept beside x; the task result, 2, matches the
        // two entries then held.
        assertEquals(Integer.valueOf(2), trash(undo, "bg2", true, true).getResult());
        assertEquals(Arrays.asList("bg2", "x"), popAll(undo));

        trash(undo, "y", false, false);
        assertTrue(trash(undo, "z", false, false).isFaulted()); // the first one is still animating
    }

    @Test
    public void undoLayerModes() {
        UndoLayer undo = new UndoLayer(ctx);
        shownCollage = new CollageController(shown());
        // The order checked: NONE at rest, TRASH on select, NONE on deselect, UNDO once a scrap is
        // held, NONE while selected with the context visible, UNDO when both are undone, and NONE
        // after the only entry is popped.
        assertEquals(UndoLayer.Mode.NONE, undo.getMode());
        undo.selectScrap(true);
        assertEquals(UndoLayer.Mode.TRASH, undo.getMode());
        undo.selectScrap(false);
        assertEquals(UndoLayer.Mode.NONE, undo.getMode());
        trash(undo, "a", false, true);
        assertEquals(UndoLayer.Mode.UNDO, undo.getMode());
        undo.setContextVisibility(true);
        undo.selectScrap(true);
        assertEquals(UndoLayer.Mode.NONE, undo.getMode());
        undo.setContextVisibility(false);
        undo.selectScrap(false);
        assertEquals(UndoLayer.Mode.UNDO, undo.getMode());
        undo.popScrap();
        assertEquals(UndoLayer.Mode.NONE, undo.getMode());
    }

    private static String wrapper(String version) {
        // A wrapped document from an iOS client: only the version varies, with source_urls and a
        // one-scrap structure always present.
        return "{\"client_type\":\"ios\",\"version\":\"" + version + "\",\"source_urls\":[\"u\"],"
                + "\"structure\":{\"width\":7,\"scraps\":[{\"image\":{\"source_url\":\"a\"}}]}}";
    }

    @Test
    public void metadataDeserializerReadsEachVersion() {
        // Without wrapper fields the JSON is read as the structure itself, with version "2" and
        // client type "android" filled in, and an empty scrap object becomes an ImageScrapModel.
        FBCollageMetadata bare = gson.fromJson("{\"collage\":{},\"width\":7,\"scraps\":[{}]}", FBCollageMetadata.class);
        assertEquals("2", bare.version);
        assertEquals("android", bare.clientType);
        assertEquals(7, bare.structure.getWidth());
        assertTrue(bare.structure.getScraps().get(0) instanceof ImageScrapModel);

        FBCollageMetadata v1 = gson.fromJson(wrapper("1"), FBCollageMetadata.class);
        // Version 1 ignores structure and keeps only the source URLs, version 2 reads the client
        // type and the structure, and version 3 throws JsonParseException.
        assertNull(v1.structure);
        assertEquals(Arrays.asList("u"), v1.sourceUrls);

        FBCollageMetadata v2 = gson.fromJson(wrapper("2"), FBCollageMetadata.class);
        assertEquals("ios", v2.clientType);
        assertEquals(Arrays.asList("a"), urls(v2.structure));

        try {
            gson.fromJson(wrapper("3"), FBCollageMetadata.class);
            fail();
        } catch (JsonParseException expected) {
        }
    }

    /** Draws root, where Ion loads into its views, until the collage's scraps are loaded. */
    private static void drawUntilLoaded(View root, CollageController c) throws InterruptedException {
        // A bitmap-backed canvas the size of the root; each poll draws the whole window once, then
        // asks the controller whether every scrap has loaded.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        TemplatesAndDebugTest.waitFor(() -> {
            root.draw(canvas);
            return c.isAllScrapsLoaded();
        });
    }

    /** scrap.gif: 3 frames of 200 ms each. */
    private String scrapGif() throws Exception {
        File gif = new File(ctx.getCacheDir(), "scrap.gif");
        try (InputStream in = getClass().getResourceAsStream("/scrap.gif")) {
            // The resource is copied into the cache directory so the scrap can load it through a
            // file URI; REPLACE_EXISTING lets a rerun overwrite the copy.
            Files.copy(in, gif.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return Uri.fromFile(gif).toString();
    }

    @Test
    public void gifScrapDurationIsFramesTimesDelay() throws Exception {
        View root = shown().getRootView();
        CollageController c = new CollageController((PhotoProtoView) root.findViewById(R.id.frame));
        ScrapController sc = c.addPhoto(ImageScrapModel.create(ctx, scrapGif(), 0));
        drawUntilLoaded(root, c);
        // Three frames of 200 ms give 0.6, so the duration is in seconds.
        assertEquals(0.6f, sc.getDuration(), 0.001f);
    }

    private static String scrap(String url, String thumbnail) {
        // Unlike the other scrap helper, this one sets a thumbnail_url and a 200 by 200 base size,
        // and gives no z_index.
        return "{\"image\":{\"source_url\":\"" + url + "\",\"thumbnail_url\":\"" + thumbnail
                + "\"},\"frame\":{\"center_x\":100,\"center_y\":100,\"base_width\":200,\"base_height\":200},\"transform\":{\"scale\":1}}";
    }

    @Test
    public void aStillOrMissingThumbnailStillLoadsTheSource() throws Exception {
        View root = shown().getRootView();
        CollageController c = new CollageController((PhotoProtoView) root.findViewById(R.id.frame));
        String gif = scrapGif();
        c.loadCollage("{\"collage\":{},\"scraps\":["
                + scrap(gif, "file:///android_asset/categories/circle.png") + "," + scrap(gif, "file:///android_asset/none.png") + "]}");
        drawUntilLoaded(root, c); // asserts that both loaded

        // A scrap without an image is not reloaded.
        c.addPhoto(gson.fromJson("{\"image\":null}", ImageScrapModel.class));
        // This call must cope with the image-less scrap added above; the test passes only if it
        // returns.
        c.resumeAnimatedPhoto(true);
    }
}

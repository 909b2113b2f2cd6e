/*
 * Robolectric tests that put single app components into a bare host activity and check what they
 * show and what they call back. The components are the sticker grid adapter with its promotion
 * banner, the category card adapter, the template pager adapter, the alert dialog fragment, and
 * the two push services declared for Firebase actions. Model objects are built from short JSON
 * strings with one shared Gson instance. Each test idles the main looper after setting content so
 * that rows are laid out before they are inspected.
 */
package lab.prada.collage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lab.prada.collage.controller.ImageAdapter;
import lab.prada.collage.controller.OnStickerSelectListener;
import lab.prada.collage.model.CategoryResponse;
import lab.prada.collage.model.GifhyImage;
import lab.prada.collage.model.PromotionData;
import lab.prada.collage.model.TemplatesResponse;
import lab.prada.collage.util.Utils;
import lab.prada.collage.view.AlertDialogFragment;
import lab.prada.collage.view.adapter.CategoryAdapter;
import lab.prada.collage.view.adapter.TemplateAdapter;

import static android.os.Looper.getMainLooper;
import static lab.prada.collage.TemplatesAndDebugTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
    private static final Gson GSON = new Gson();

    /**
     * A plain FragmentActivity, created, started and resumed, hosts the views and dialogs under
     * test.
     */
    private static FragmentActivity host() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static void touch(View v, int action) {
        // Sends one event of the given action at (5,5), using the current time as both the down
        // time and the event time.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    private static boolean highlighted(View row) {
        // A row counts as highlighted when its background is a BitmapDrawable.
        return row.getBackground() instanceof BitmapDrawable;
    }

    @Test
    public void stickerGridHasBannerRowAndTapsFollowTheListener() {
        FragmentActivity a = host();
        final List<GifhyImage> gifs = new ArrayList<>();
        final List<GifhyImage> touched = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            gifs.add(GSON.fromJson("{'image_thumb_still':'file:///android_asset/images/red_circle.gif'}", GifhyImage.class));
        }
        // The checker marks only the third sticker as selected. The listener records every sticker
        // it is given, accepting taps with true and refusing long presses with false.
        ImageAdapter adapter = new ImageAdapter(a, g -> g == gifs.get(2));
        adapter.setOnStickerSelectListener(new OnStickerSelectListener() {
            public boolean OnStickerSelected(GifhyImage g) { touched.add(g); return true; }
            public boolean OnStickerLongPressed(GifhyImage g) { touched.add(g); return false; }
        });
        for (GifhyImage g : gifs) {
            adapter.add(g);
        }
        // Setting a promotion adds a banner row ahead of the stickers.
        adapter.setPromotion(GSON.fromJson("{'banner_url':'file:///android_asset/images/red_circle.gif',"
                + "'click_url':'https://example.com/promo'}", PromotionData.class));
        RecyclerView grid = new RecyclerView(a);
        grid.setLayoutManager(new LinearLayoutManager(a));
        grid.setAdapter(adapter);
        a.setContentView(grid);
        shadowOf(getMainLooper()).idle();

        // The banner comes first, then every sticker.
        assertEquals(4, grid.getChildCount());
        // With the banner at child 0, sticker i sits at child i + 1, so row2 is the third sticker.
        View banner = grid.getChildAt(0), row1 = grid.getChildAt(1), row2 = grid.getChildAt(3);
        assertTrue(banner instanceof ImageView);
        banner.performClick();
        assertEquals("https://example.com/promo", shadowOf(a).getNextStartedActivity().getDataString());
        // A PromotionData with no click URL makes a banner click start nothing.
        adapter.setPromotion(new PromotionData());
        banner.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        // The checker marks the third sticker; a tap highlights as the listener answers.
        assertFalse(highlighted(row1));
        assertTrue(highlighted(row2));
        View image1 = row1.findViewById(R.id.image);
        touch(image1, MotionEvent.ACTION_DOWN);
        touch(image1, MotionEvent.ACTION_UP);
        // Idling for a second of looper time runs any posted work before the listener's record is
        // checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Collections.singletonList(gifs.get(0)), touched);
        assertTrue(highlighted(row1));

        // A long press answered with false never clears the highlight.
        View image2 = row2.findViewById(R.id.image);
        touch(image2, MotionEvent.ACTION_DOWN);
        // Holding the press for a second passes the long-press timeout before the up event
        // arrives.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(image2, MotionEvent.ACTION_UP);
        assertEquals(gifs.get(2), touched.get(1));
        assertTrue(highlighted(row2));
    }

    @Test
    public void categoryCardsAreColouredAfterLoadAndClicksReportTheirCategory() throws Exception {
        FragmentActivity a = host();
        final RecyclerView list = new RecyclerView(a);
        // The categories come from a raw resource that is read as bytes and parsed with Gson.
        String json = new String(Utils.toBytes(a.getResources().openRawResource(R.raw.categories)));
        final List<CategoryResponse.Category> cats =
                GSON.fromJson(json, CategoryResponse.class).categoriesData.data;
        final List<CategoryResponse.Category> clicked = new ArrayList<>();
        CategoryAdapter adapter = new CategoryAdapter(a);
        adapter.clearAndSetCategories(cats);
        adapter.setListener(new CategoryAdapter.OnCategoryListener() {
            // Every category except the one with id "2" counts as selected.
            public boolean isSelected(CategoryResponse.Category c) { return !c.id.equals("2"); }
            public void onCategoryClicked(CategoryResponse.Category c) { clicked.add(c); }
        });
        list.setLayoutManager(new LinearLayoutManager(a));
        list.setAdapter(adapter);
        a.setContentView(list);
        shadowOf(getMainLooper()).idle();

        final View root = a.getWindow().getDecorView();
        final Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Card colours are set after loading, so the decor view is redrawn and checked repeatedly
        // until cards 0 to 2 show the expected colours.
        final int dark = a.getResources().getColor(R.color.dark_transparent);
        // Selected with a pressed colour: own background; not selected, or no pressed colour: dark.
        waitFor(() -> {
            root.draw(new Canvas(bm));
            return color(list, 0) == cats.get(0).getBackground() && color(list, 1) == dark && color(list, 2) == dark;
        });
        // A click on a card's image reports that card's category to the listener.
        list.getChildAt(2).findViewById(R.id.image).performClick();
        assertEquals(Collections.singletonList(cats.get(2)), clicked);
    }

    private static int color(RecyclerView list, int i) {
        // Reads the card's default background colour, the one shown when the card is in no special
        // state.
        return ((CardView) list.getChildAt(i)).getCardBackgroundColor().getDefaultColor();
    }

    @Test
    public void templateAdapterReplacesPagesWithACopyOfTheNewTemplates() throws Exception {
        TemplateActivity a = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        TemplateAdapter adapter = (TemplateAdapter) ((ViewPager) a.findViewById(R.id.pager)).getAdapter();
        TemplatesResponse.Template t3 = new TemplatesResponse.Template();
        t3.structureUrl = "file:///android_asset/templates/t3.json";
        List<TemplatesResponse.Template> list = new ArrayList<>(Collections.singletonList(t3));
        // The list is cleared right after it is handed over; the adapter still having one page
        // shows that it kept its own copy.
        adapter.setTemplates(list);
        list.clear();
        shadowOf(getMainLooper()).idle();

        assertEquals(1, adapter.getCount());
        List<Fragment> pages = new ArrayList<>(a.getSupportFragmentManager().getFragments());
        pages.removeAll(Collections.singleton(null));
        assertEquals(1, pages.size());
        // The single page fragment carries the template's structure URL under key_template_url.
        assertEquals(t3.structureUrl, pages.get(0).getArguments().getString("key_template_url"));
        // Asking for a position past the last template yields a page with no arguments, while
        // getTemplate throws IllegalArgumentException.
        assertNull(adapter.getItem(1).getArguments());
        try {
            adapter.getTemplate(1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // clean leaves the adapter with no pages.
        adapter.clean();
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void alertDialogShowsOnlyGivenButtonsAndCallsTheirListeners() {
        FragmentActivity a = host();
        final List<String> calls = new ArrayList<>();
        // This form takes a positive, a neutral and a negative button, each with its own listener.
        AlertDialogFragment f = AlertDialogFragment.newInstance("Title", "Message", "OK", (x, w) -> calls.add("ok"),
                "Later", (x, w) -> calls.add("later"), "No", (x, w) -> calls.add("no"));
        f.show(a.getSupportFragmentManager(), "full");
        shadowOf(getMainLooper()).idle();
        AlertDialog d = (AlertDialog) f.getDialog();
        assertEquals("Title", shadowOf(d).getTitle().toString());
        assertEquals("Message", shadowOf(d).getMessage().toString());
        assertEquals("Later", d.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // Pressing a button calls only that button's listener.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.singletonList("no"), calls);

        // The shorter form has an empty title and only a positive button; the other two buttons
        // are hidden rather than removed.
        AlertDialogFragment g = AlertDialogFragment.newInstance("", "Message", "OK", (x, w) -> calls.add("ok2"));
        g.show(a.getSupportFragmentManager(), "short");
        shadowOf(getMainLooper()).idle();
        AlertDialog d2 = (AlertDialog) g.getDialog();
        assertEquals(View.GONE, d2.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, d2.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        Button ok = d2.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("OK", ok.getText().toString());
        // The positive button's listener runs and the dialog is dismissed.
        ok.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("no", "ok2"), calls);
        assertFalse(d2.isShowing());
    }

    @Test
    public void pushServicesAreRegisteredForFirebaseActionsAndRun() {
        FragmentActivity a = host();
        PackageManager pm = a.getPackageManager();
        // Intents for the two Firebase actions, limited to this package, must resolve to the app's
        // own services.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(a.getPackageName());
        Intent token = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(a.getPackageName());
        assertEquals(MyFirebaseMessagingService.class.getName(),
                pm.queryIntentServices(message, 0).get(0).serviceInfo.name);
        assertEquals(MyFirebaseInstanceIDService.class.getName(),
                pm.queryIntentServices(token, 0).get(0).serviceInfo.name);

        // The messaging service is created, started and handed an empty message, and onBind
        // returns null. The instance-id service is created and asked to refresh its token, and
        // neither call may throw.
        MyFirebaseMessagingService m = Robolectric.buildService(MyFirebaseMessagingService.class, message)
                .create().startCommand(0, 1).get();
        m.onMessageReceived(new RemoteMessage());
        assertNull(m.onBind(message));
        Robolectric.buildService(MyFirebaseInstanceIDService.class, token).create().get().onTokenRefresh();
    }
}

/*
 * Checks the template screens and DebugActivity under Robolectric. CategoryListActivity either
 * lists categories in a grid or, with no network, passes straight to TemplateActivity without a
 * category. TemplateActivity pages through one category's templates when given one, and through
 * all of them otherwise. DebugActivity writes frame rate and duration into the "Collage"
 * preferences on confirm and on back. waitFor is public static so ScrapsTest can reuse it for
 * loads that finish on Ion's threads.
 */
package lab.prada.collage;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import lab.prada.collage.model.CategoryResponse;
import lab.prada.collage.view.adapter.TemplateAdapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TemplatesAndDebugTest {

    /** Idles the main looper until cond holds, for at most about 5 s (Ion works on its own threads). */
    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Up to 250 polls, 20 ms apart, about 5 s. Each poll first runs the tasks those threads
        // have posted to the main looper.
        for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", cond.getAsBoolean());
    }

    @Test
    public void categoryListShowsCategoriesAndClickOpensTemplates() {
        CategoryListActivity a = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
        // Idles so the list lays out its rows before it is measured.
        shadowOf(getMainLooper()).idle();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.list);
        assertEquals(3, list.getChildCount());
        View second = list.getChildAt(1);
        // 3 categories in 2 columns: 2 rows share the list height.
        assertEquals(list.getHeight() / 2, second.getHeight());
        // The second category is drawn with a solid #009688 background.
        assertEquals(Color.parseColor("#009688"), ((ColorDrawable) second.getBackground()).getColor());

        second.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), next.getComponent().getClassName());
        // The clicked category reaches TemplateActivity as a serializable extra, with id "2", and
        // the list closes itself.
        assertEquals("2", ((CategoryResponse.Category) next.getSerializableExtra("key_category")).id);
        assertTrue(a.isFinishing());
    }

    @Test
    public void categoryListIsSkippedOfflineAndClosedWhenLaunchedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network is set as the active network, so the app sees no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        CategoryListActivity a = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), next.getComponent().getClassName());
        // Offline, the template screen is opened without a category, and the list finishes.
        assertFalse(next.hasExtra("key_category"));
        assertTrue(a.isFinishing());

        // A launcher tap while a task exists closes the extra copy; other starts do not.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<CategoryListActivity> c = Robolectric.buildActivity(CategoryListActivity.class, launch);
        // Must be set before create, since the task-root check happens during creation.
        shadowOf(c.get()).setIsTaskRoot(false);
        // A launcher intent into a task that already exists makes the activity finish itself
        // during create.
        assertTrue(c.create().get().isFinishing());
        c = Robolectric.buildActivity(CategoryListActivity.class);
        shadowOf(c.get()).setIsTaskRoot(false);
        // A plain start with the same task state keeps the activity open.
        assertFalse(c.create().get().isFinishing());
    }

    @Test
    public void templatePagesShowTheCategoryTemplatesOrAll() throws Exception {
        CategoryResponse.Category category = new CategoryResponse.Category();
        category.id = "2";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateActivity.class)
                .putExtra("key_category", category);
        TemplateActivity a = Robolectric.buildActivity(TemplateActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        TemplateAdapter adapter = (TemplateAdapter) pager.getAdapter();
        assertEquals(1, adapter.getCount());
        // Only t2.json belongs to category "2".
        assertEquals("file:///android_asset/templates/t2.json", adapter.getTemplate(0).structureUrl);
        // t2.json has three scraps.
        final ViewGroup scraps = (ViewGroup) pager.findViewById(R.id.frame_images);
        // Its scraps load asynchronously, so the test waits for all three.
        waitFor(() -> scraps.getChildCount() == 3);

        TemplateActivity all = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        // Without a category extra, all three templates are paged.
        assertEquals(3, ((ViewPager) all.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void debugSettingsAreSavedByConfirmAndBack() {
        DebugActivity a = Robolectric.buildActivity(DebugActivity.class).setup().get();
        EditText fps = (EditText) a.findViewById(R.id.edit_frame_rate);
        EditText duration = (EditText) a.findViewById(R.id.edit_video_duration);
        assertEquals("5", fps.getText().toString());
        // With nothing stored yet, both fields show 5.
        assertEquals("5", duration.getText().toString());
        fps.setText("24");
        duration.setText("3");
        a.findViewById(R.id.btn_confrim).performClick();
        SharedPreferences pref = RuntimeEnvironment.getApplication()
                .getSharedPreferences("Collage", Context.MODE_PRIVATE);
        // The field texts are stored as ints under "key_frame_rate" and "key_duration".
        assertEquals(24, pref.getInt("key_frame_rate", 0));
        assertEquals(3, pref.getInt("key_duration", 0));

        DebugActivity b = Robolectric.buildActivity(DebugActivity.class).setup().get();
        fps = (EditText) b.findViewById(R.id.edit_frame_rate);
        // A new DebugActivity shows the stored 24 instead of the default.
        assertEquals("24", fps.getText().toString());
        fps.setText("12");
        ((EditText) b.findViewById(R.id.edit_video_duration)).setText(""); // keeps the stored 3
        // Back saves too, and closes the screen; the emptied duration field leaves the stored 3
        // unchanged.
        b.onBackPressed();
        assertEquals(12, pref.getInt("key_frame_rate", 0));
        assertEquals(3, pref.getInt("key_duration", 0));
        assertTrue(b.isFinishing());
    }
}

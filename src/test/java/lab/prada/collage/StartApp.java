package lab.prada.collage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the app with Robolectric as its host: launches each launcher activity, draws its window
 * and writes it as a PNG under target/. Asserts nothing; run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 faces back, so CamiActivity finds a camera.
        ShadowCamera.addCameraInfo(0, back);
        write(Robolectric.buildActivity(CamiActivity.class).setup().get(), "CamiActivity");
        write(Robolectric.buildActivity(CategoryListActivity.class).setup().get(), "CategoryListActivity");
    }

    private static void write(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The window must be laid out by now. A zero width or height makes createBitmap throw.
        Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Ion loads an image when its view is drawn, so draw until the loads have come in.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idle();
            root.draw(new Canvas(bm));
            Thread.sleep(50);
        }
        // target/ must already exist, or FileOutputStream throws.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file.getAbsolutePath());
    }
}

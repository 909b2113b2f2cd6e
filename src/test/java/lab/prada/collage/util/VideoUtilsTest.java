package lab.prada.collage.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
public class VideoUtilsTest {

    /**
     * A 4x4 NV21 frame through the software path (there is no RenderScript here): the Y plane,
     * then one V,U pair per 2x2 block. Rows 0-1 are red | blue; rows 2-3 are white | black, whose
     * out-of-range values are clamped.
     */
    @Test
    public void nv21FrameDecodesToRgbPerTwoByTwoBlock() {
        // Y 81 and 41 with V,U pairs 240,90 and 110,240 give red and blue. Y 255 and 0 with a
        // neutral 128,128 give white and black.
        int[] yuv = {81, 81, 41, 41, 81, 81, 41, 41, 255, 255, 0, 0, 255, 255, 0, 0,
                240, 90, 110, 240, 128, 128, 128, 128};
        byte[] frame = new byte[yuv.length];
        for (int i = 0; i < yuv.length; i++) {
            frame[i] = (byte) yuv[i];
        }
        Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        VideoUtils.YUVConverter converter = new VideoUtils.YUVConverter(RuntimeEnvironment.getApplication(), bm);
        converter.convert(frame);
        converter.dispose();

        // With these values red decodes to 254, not 255.
        int r = Color.rgb(254, 0, 0), b = Color.BLUE, w = Color.WHITE, k = Color.BLACK;
        int[] pixels = new int[16];
        bm.getPixels(pixels, 0, 4, 0, 0, 4, 4);
        assertArrayEquals(new int[]{r, r, b, b, r, r, b, b, w, w, k, k, w, w, k, k}, pixels);
    }
}

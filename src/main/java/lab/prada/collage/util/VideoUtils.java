/*
 * Converts YUV frames with a full-size luma plane followed by an interleaved V/U chroma plane into
 * ARGB pixels, written into a caller-supplied Bitmap. YUVConverter tries to set up the
 * RenderScript YUV-to-RGB intrinsic in its constructor. If that throws, it reports the exception
 * and allocates an int buffer instead, and convert() then uses the integer software decoder. The
 * same output bitmap is overwritten on every convert() call, and dispose() releases the
 * RenderScript objects once conversion is finished.
 */
package lab.prada.collage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicYuvToRGB;
import android.support.v8.renderscript.Type;

import lab.prada.collage.consts.LogEventUtils;

public class VideoUtils {
    public static class YUVConverter {
        /**
         * Target of every conversion; its width and height also define the expected frame size.
         */
        private final Bitmap mOutputBitmap;

        private RenderScript rs;
        private ScriptIntrinsicYuvToRGB intrinsic;
        private Allocation out;
        /**
         * Allocated only in the fallback path, with one int per output pixel.
         */
        private int[] pixels;

        public YUVConverter(final Context ctx, final Bitmap output) {
            mOutputBitmap = output;

            try {
                rs = RenderScript.create(ctx);
                intrinsic = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));
                out = Allocation.createFromBitmap(rs, output);
            } catch (RSRuntimeException ex) {
                LogEventUtils.sendException(ex);
                pixels = new int[output.getWidth() * output.getHeight()];
            }
        }

        /**
         * yuvArr is expected to hold width*height luma bytes plus half as many chroma bytes; a 4x2
         * frame needs 8 + 4 = 12 bytes.
         */
        public void convert(byte[] yuvArr) {
            if (intrinsic != null) {
                // A fresh input allocation is built on every frame sized to the byte array, and
                // destroyed once the frame is converted.
                Type.Builder yuvType = new Type.Builder(rs, Element.U8(rs)).setX(yuvArr.length);
                Allocation input = Allocation.createTyped(rs, yuvType.create(), Allocation.USAGE_SCRIPT);
                input.copyFrom(yuvArr);

                intrinsic.setInput(input);
                intrinsic.forEach(out);

                out.copyTo(mOutputBitmap);
                // The per-frame input allocation is released only after the result has been copied
                // into the bitmap.
                input.destroy();
            } else {
                softwareDecodeYUV420SP(pixels, yuvArr,
                        mOutputBitmap.getWidth(), mOutputBitmap.getHeight());
                mOutputBitmap.setPixels(pixels, 0, mOutputBitmap.getWidth(), 0, 0,
                        mOutputBitmap.getWidth(), mOutputBitmap.getHeight());
            }
        }

        public void dispose() {
            if (intrinsic != null) {
                intrinsic.destroy();
            }
            if (rs != null) {
                rs.destroy();
            }
        }

        void softwareDecodeYUV420SP(int[] rgb, byte[] yuv420sp, int width,
                                    int height) {
            final int frameSize = width * height;

            for (int j = 0, yp = 0; j < height; j++) {
                // Each chroma row serves two luma rows, so for j = 3 the chroma row starts at
                // frameSize + 1 * width.
                int uvp = frameSize + (j >> 1) * width;
                int u = 0, v = 0;
                for (int i = 0; i < width; i++, yp++) {
                    int y = (0xff & yuv420sp[yp]) - 16;
                    if (y < 0)
                        y = 0;

                    // A new V/U pair is read on every even column, so one pair colours a 2x2 block
                    // of pixels.
                    if ((i & 1) == 0) {
                        v = (0xff & yuv420sp[uvp++]) - 128;
                        u = (0xff & yuv420sp[uvp++]) - 128;
                    }

                    // The channels are computed in fixed point and clamped to 262143 (2^18 - 1);
                    // the packing below keeps the top 8 of those 18 bits. For example, raw luma
                    // 235 with neutral chroma gives 1192 * 219 = 261048, which becomes channel
                    // value 254.
                    final int y1192 = 1192 * y;
                    int r = y1192 + 1634 * v;
                    int g = y1192 - 833 * v - 400 * u;
                    int b = y1192 + 2066 * u;

                    if (r < 0)
                        r = 0;
                    else if (r > 262143)
                        r = 262143;
                    if (g < 0)
                        g = 0;
                    else if (g > 262143)
                        g = 262143;
                    if (b < 0)
                        b = 0;
                    else if (b > 262143)
                        b = 262143;

                    // pack the 18-bit fixed-point channels into an opaque ARGB pixel
                    rgb[yp] = 0xff000000 | ((r << 6) & 0xff0000)
                            | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
                }
            }
        }
    }
}

package w1;

import android.content.Context;

import c2.a_2;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Stand-in for the barcode-detection library's native decoder: zxing decodes a frame's
 * luminance.
 */
public class u3_2 {

    private final MultiFormatReader reader = new MultiFormatReader();

    public u3_2(Context context, e2 options) {
    }

    /** Whether the decoder is operational: zxing comes with the app, nothing is downloaded. */
    public boolean b() {
        return true;
    }

    /** The codes in an NV21 frame. */
    public a_2[] a(byte[] nv21, int width, int height) {
        try {
            // zxing's decode yields at most one code, so each frame gives zero or one, unlike the
            // real detector, which can report several.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false))));
            a_2 code = new a_2();
            BarcodeFormat format = result.getBarcodeFormat();
            code.b = format == BarcodeFormat.EAN_13 ? 32 : format == BarcodeFormat.EAN_8 ? 64 : 0;
            code.d = result.getText();
            code.c_3 = result.getText();
            code.q = true;
            return new a_2[] { code };
        } catch (NotFoundException e) {
            return new a_2[0];
        } finally {
            reader.reset();
        }
    }
}

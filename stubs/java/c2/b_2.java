package c2;

import java.util.HashMap;
import java.util.Map;

import w1.u3_2;

/**
 * Stand-in for the barcode-detection library's barcode detector: its decoder reads each frame,
 * and the codes found go to the processor keyed by their value.
 */
public class b_2 extends b2.a_2<a_2> {

    public final u3_2 c;

    public b_2(u3_2 decoder) {
        c = decoder;
    }

    @Override
    protected Map<String, a_2> d(byte[] nv21, int width, int height) {
        Map<String, a_2> codes = new HashMap<>();
        for (a_2 code : c.a(nv21, width, height)) {
            codes.put(code.d, code);
        }
        return codes;
    }
}

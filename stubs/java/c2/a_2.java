package c2;

/**
 * Stand-in for the barcode-detection library's barcode.
 */
public class a_2 {

    /** Format: 32 EAN-13, 64 EAN-8, 0 any other. */
    public int b;

    /** Raw value. */
    public String d;

    /** Display value. */
    public String c_3;

    /** True for a code that the detector read from a frame. */
    public boolean q;
}

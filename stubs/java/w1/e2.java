package w1;

/**
 * Stand-in for the barcode-detection library's detector options: the defaults.
 */
public class e2 {
}

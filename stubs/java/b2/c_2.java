package b2;

/**
 * Stand-in for the barcode-detection library's tracker factory: a tracker for a new item.
 */
public interface c_2<T> {

    e_2<T> a(T item);
}

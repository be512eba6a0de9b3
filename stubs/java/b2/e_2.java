package b2;

/**
 * Stand-in for the barcode-detection library's tracker of one detected item.
 */
public abstract class e_2<T> {

    /** The item is gone. */
    public abstract void a();

    /** A new detection of the item. */
    public abstract void b(T item);
}

/*
 * A process-wide singleton: init builds one checker around a context and stores it in both
 * instance and dependencies, which stay null until init runs. areAvailable reduces to isConnected,
 * which asks ConnectivityManager for the active network.
 */
package scanner;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether what the lookups need is there: a connected network.
 */
public final class DependencyChecker {

    public static DependencyChecker instance;
    public static DependencyChecker dependencies;

    private final Context context;

    private DependencyChecker(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new DependencyChecker(context);
        dependencies = instance;
    }

    /** True when the device has a connected active network. */
    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both count as not connected.
        // MainActivityTest clears the active network to reach the offline texts.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public boolean areAvailable() {
        return isConnected();
    }
}

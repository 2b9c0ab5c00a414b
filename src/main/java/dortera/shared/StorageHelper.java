package dortera.shared;

import android.os.Environment;
import android.util.Log;

/**
 * This <code>StorageHelper</code> check the Storage and is available and
 * writable.
 */
public class StorageHelper {

    /**
     * <code>available</code> indicates if Storage is available.
     */
    private boolean available;

    /**
     * <code>writable</code> indicates if Storage is available and writable.
     */
    private boolean writable;

    /**
     * <b>checkStorage</b> - This method checks the Storage and set the
     * <code>available</code> and <code>writable</code> variable to
     * <code>true (if are available and writable)</code> and false (if not).
     */
    private void checkStorage() {
        Log.d("StorageHelper", "checkStorage()");
        String state = Environment.getExternalStorageState();

        // MEDIA_MOUNTED allows reading and writing, and MEDIA_MOUNTED_READ_ONLY only reading.
        // Every other state counts as unavailable.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Log.d("StorageHelper", "Storage is available and writable");
            writable = true;
            available = true;
        } else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            Log.d("StorageHelper", "Storage is available and readable");
            available = true;
            writable = false;
        } else {
            Log.d("StorageHelper", "Storage is not readable/writable");
            writable = false;
            available = false;
        }
    }

    /**
     * <b>isAvailable</b> - This method returns the value of
     * <code>available</code> variable.
     *
     * @return available - <code>true</code> if Storage is available;
     * <code>false</code> if not.
     */
    public boolean isAvailable() {

        // The state is read again on every call, since storage can be mounted or removed at any
        // time.
        checkStorage();

        return available;
    }
}

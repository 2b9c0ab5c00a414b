/*
 * Offers a static clean entry point whose only effect is a debug log line.
 */
package dortera;

import android.content.Context;
import android.util.Log;

public class GenericCleaner {

    public static void clean(Context context) {
        Log.d("GenericCleanerClass", "clean: empty");
    }
}

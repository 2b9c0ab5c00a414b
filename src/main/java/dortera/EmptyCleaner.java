/*
 * Offers a static clean entry point that takes a Context and does no work.
 */
package dortera;

import android.content.Context;

public class EmptyCleaner {

    public static void clean(Context context) {
        // Intentionally does nothing.
    }
}

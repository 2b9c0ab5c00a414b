/*
 * Thin wrapper over android.util.Log that tags messages with the simple name of the class given to
 * forClass; only error writes to the log.
 */
package dortera.Util.process;

import android.util.Log;

public class Logger {

    private String tag;

    private Logger(Class clazz){
        tag = clazz.getSimpleName();
    }

    public static Logger forClass(Class clazz) {
return new Logger(clazz);
    }

    public void debug(String msg){
        // Debug messages are not logged.
    }

    public void error(String msg){
        Log.e(tag,msg);
    }
}

/*
 * Empty Activity subclass with no behaviour of its own.
 */
package hr.dortera.android.free.remoteAftercall;

import android.app.Activity;

public class TestListActivity extends Activity {

}

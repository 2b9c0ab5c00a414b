/*
 * Fragment that only inflates the record_fragment layout into its container, without attaching it.
 */
package hr.dortera.android.free;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LayoutTest extends Fragment {

	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.record_fragment, container, false);
	}

}

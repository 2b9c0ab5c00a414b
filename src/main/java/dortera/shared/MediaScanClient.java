/*
 * Scans one file path through MediaScannerConnection: setConnection must run before the connected
 * callback, which starts the scan, and the completion callback disconnects only when it reports
 * that same path.
 */
package dortera.shared;

import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

	MediaScannerConnection connection;
	String path;

	public MediaScanClient(String path) {
		this.path = path;
	}

	public void setConnection(MediaScannerConnection connection) {
		this.connection = connection;
	}

	@Override
	public void onMediaScannerConnected() {
		connection.scanFile(path, null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		if (path.equals(this.path))
			connection.disconnect();
	}
}

/*
 * Requests a media scan of one path and drops the scanner connection once that path's scan reports
 * completion.
 */
package hr.dortera.android.free;

import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaConnectorClient implements MediaScannerConnection.MediaScannerConnectionClient{
	MediaScannerConnection MEDIA_SCANNER_CONNECTION;
	String Path;
	
	public MediaConnectorClient(String Path){
		this.Path = Path;
	}
	
	/**
	 * Must be called before the connection completes, because onMediaScannerConnected calls
	 * scanFile on this stored connection.
	 */
	public void setScanner(MediaScannerConnection msc){
		this.MEDIA_SCANNER_CONNECTION = msc;
	}
	
	@Override
	public void onMediaScannerConnected() {
		MEDIA_SCANNER_CONNECTION.scanFile(Path, null);	
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Disconnects only when the completed path equals the requested one.
		if (path.equals(Path)) { 
			MEDIA_SCANNER_CONNECTION.disconnect();
		}
	}

}

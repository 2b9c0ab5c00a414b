/*
 * Requests a media scan of one stored path once the scanner connects, then disconnects when that
 * path's scan completes; setScanner must run before connecting, since both callbacks use the
 * stored connection.
 */
package hr.dortera.android.free;

import android.media.MediaScannerConnection;
import android.net.Uri;

public class MyMediaConnectorClient implements
        MediaScannerConnection.MediaScannerConnectionClient {

    MediaScannerConnection MEDIA_SCANNER_CONNECTION;
    String Path;

    public MyMediaConnectorClient(String Path) {
        this.Path = Path;
    }

    public void setScanner(MediaScannerConnection msc) {
        this.MEDIA_SCANNER_CONNECTION = msc;
    }

    @Override
    public void onMediaScannerConnected() {
        MEDIA_SCANNER_CONNECTION.scanFile(Path, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Results for any other path leave the connection open.
        if (path.equals(Path)) {
            MEDIA_SCANNER_CONNECTION.disconnect();

        }
    }
}

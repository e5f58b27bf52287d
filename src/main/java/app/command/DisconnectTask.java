/*
 * When run, calls disconnect on the camera held by the application object, then appends the
 * returned map to a new StringBuilder after the album activity's log prefix.
 */
package app.command;

import com.norbelor.TypeS.Backup_Dashcam.AlbumActivity;
import com.norbelor.TypeS.JPush.ExampleApplication;

import java.util.HashMap;

import app.util.TextHelper;

public class DisconnectTask implements Runnable{
    public final AlbumActivity.DisconnectReceiver listener;

    public DisconnectTask(AlbumActivity.DisconnectReceiver listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The application must be an ExampleApplication, or the cast throws ClassCastException
        // before disconnect is reached.
        final HashMap disconnectResult = ((ExampleApplication) listener.albumActivity.getApplication()).mCamera.disconnect();
        TextHelper.appendMapAndLog(new StringBuilder(), listener.albumActivity.logPrefix, "disconnectCameraAndWifi -> 1.disconnectResult: ", disconnectResult);
    }
}

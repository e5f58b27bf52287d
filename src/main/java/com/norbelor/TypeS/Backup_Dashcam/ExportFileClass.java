/*
 * Opens the system share chooser for one content Uri and grants the receiving app read access to
 * it.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norbelor.TypeS.R;

/**
 * Shares files from the phone's album through the system's share chooser.
 */
public class ExportFileClass {

    public void exportSinglePhoto(Context context, Uri uri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        String type = context.getContentResolver().getType(uri);
        // The content resolver's MIME type is used when it is known; otherwise the wildcard type
        // lets any app offer to take the file.
        share.setType(type != null ? type : "*/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(share, context.getString(R.string.export_share_title));
        // An activity started from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity))
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}

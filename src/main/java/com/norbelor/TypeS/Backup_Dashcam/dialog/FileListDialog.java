/*
 * Shows one directory level as a single-choice list and reports what the user picks through a
 * listener. The caller supplies the list entries, the root path and the current path. The dialog
 * itself does no file access and no navigation. The listener is expected to load the next folder's
 * entries and open a new dialog for them.
 */
package com.norbelor.TypeS.Backup_Dashcam.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileListDialog {
    public interface OnDialogListener {
        void onFolderClick(FileListDialog dialog, HashMap<String, String> folder);
        void onFileClick(FileListDialog dialog, HashMap<String, String> file);
        void onBackClick(FileListDialog dialog, String name);
        void onFolderRefresh (FileListDialog dialog, String name);
    }

    public AlertDialog dialog;
    public AlertDialog.Builder builder;

    /**
     * Each map must hold a "name" entry. A name ending in "/" marks a folder, and any other name
     * marks a file.
     */
    public ArrayList<HashMap<String, String>> files;
    public String currentPath;
    public String rootPath;


    public OnDialogListener listener;


    public FileListDialog(Context activity, String rootPath, String currentPath, ArrayList<HashMap<String, String>> fileList, OnDialogListener listener) {
        this.rootPath = rootPath;
        this.currentPath = currentPath;
        this.files = fileList;
        this.listener = listener;
        builder = new AlertDialog.Builder(activity);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public FileListDialog show() {
        //Add title text here
        builder.setTitle(currentPath);

        // Copies the names into an array so that a click's index maps back to the same position in
        // files.
        String values[] = new String[files.size()];
        for (int i = 0; i < files.size(); i++) {
            values[i] = files.get(i).get("name");
        }

        // Passing -1 means no row starts out checked.
        builder.setSingleChoiceItems(values, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (values[which].endsWith("/")) {
                    // Clicking a folder closes this dialog before notifying the listener. Clicking
                    // a file leaves the dialog open, so several files can be picked in a row.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onFolderClick(FileListDialog.this, files.get(which));
                    }
                } else {
                    if (listener != null) {
                        listener.onFileClick(FileListDialog.this, files.get(which));
                    }
                }
            }
        });

        // Back is offered only when the current path differs from the root. This is plain string
        // equality, so "/root" and "/root/" count as different.
        if (!rootPath.equals(currentPath)) {
            builder.setNegativeButton("Back", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        File currentFile = new File(currentPath);
                        // java.io.File drops a trailing separator, so "/a/b/" gives the parent
                        // "/a", and the listener receives "/a/".
                        String parent = currentFile.getParent() + "/";

                        listener.onBackClick(FileListDialog.this, parent);
                    }
                }
            });
        }

        // Refresh passes back the unchanged current path so the caller can reload the entries for
        // it.
        builder.setNeutralButton("Refresh", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onFolderRefresh(FileListDialog.this, currentPath);
                }
            }
        });

        builder.setPositiveButton("Cancel", null);

        dialog = builder.show();

        return this;
    }
}

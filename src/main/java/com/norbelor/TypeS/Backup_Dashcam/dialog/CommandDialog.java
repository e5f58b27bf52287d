/*
 * Wraps an AlertDialog with a single text field for typing a command and hands the typed text to a
 * listener. The constructor only prepares the builder and the input view. Nothing appears until
 * show() is called, and dismiss() and isShowing() act on the dialog that show() created.
 */
package com.norbelor.TypeS.Backup_Dashcam.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

public class CommandDialog {
    public interface OnDialogListener {
        void onCommandSend(CommandDialog dialog, String cmd);
    }


    public View contentView;
    public AlertDialog.Builder builder;
    /**
     * Stays null until show() runs, so dismiss() and isShowing() check it before use.
     */
    public AlertDialog dialog;
    public EditText inputField;

    public OnDialogListener listener;


    public CommandDialog(Context activity, OnDialogListener listener) {
        this.listener = listener;
        builder = new AlertDialog.Builder(activity);

        //Add content views here
        inputField = new EditText(activity);
        contentView = inputField;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public CommandDialog show() {
        builder.setView(contentView);
        // The button labelled "Send" reads the field's current text at click time and passes it to
        // the listener.
        builder.setNegativeButton("Send", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onCommandSend(CommandDialog.this, inputField.getText().toString());
                }
            }
        });
        builder.setPositiveButton("Cancel", null);

        // builder.show() both creates and displays the dialog.
        dialog = builder.show();

        return this;
    }

}

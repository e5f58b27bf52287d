/*
 * Builds a dialog for reading and writing one setting, identified by a type string. The dialog has
 * two rows: "Get" beside a type field, and "Set" beside a parameter field. The buttons only
 * forward the fields' text to the listener and never close the dialog. The caller can then put a
 * fetched value back with setParam() and label the dialog with setTitle().
 */
package com.norbelor.TypeS.Backup_Dashcam.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SettingDialog {
    public interface OnDialogListener {
        void onSettingGet(SettingDialog dialog, String type);
        void onSettingSet(SettingDialog dialog, String type, String param);
    }


    public View contentView;
    public AlertDialog.Builder builder;
    public AlertDialog dialog;
    public OnDialogListener listener;
    public EditText paramInput;
    /**
     * Kept so a title set before show() can be applied to the builder.
     */
    public String title;


    public SettingDialog(Context activity, String type, OnDialogListener listener) {
        this.listener = listener;

        builder = new AlertDialog.Builder(activity);

        //Add content views here
        LinearLayout mainView = new LinearLayout(activity);

        mainView.setOrientation(LinearLayout.VERTICAL);

        LinearLayout row1 = new LinearLayout(activity);
        row1.setOrientation(LinearLayout.HORIZONTAL);
        mainView.addView(row1);

        LinearLayout row2 = new LinearLayout(activity);
        row2.setOrientation(LinearLayout.HORIZONTAL);
        mainView.addView(row2);

        final EditText typeInput = new EditText(activity);
        typeInput.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        typeInput.setText(type);
        typeInput.setHint("type");
        // The type field is editable only when the constructor received an empty type. A preset
        // type stays locked, so Get and Set always target that type.
        typeInput.setEnabled(type.equals(""));
        paramInput = new EditText(activity);
        paramInput.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        paramInput.setHint("param");

        Button getButton = new Button(activity);
        getButton.setText("Get");
        // Reads the type field at click time, so editing the field changes which setting is
        // requested.
        getButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingDialog.this.listener != null) {
                    SettingDialog.this.listener.onSettingGet(SettingDialog.this, typeInput.getText().toString());
                }
            }
        });

        row1.addView(getButton);
        row1.addView(typeInput);

        Button setButton = new Button(activity);
        setButton.setText("Set");
        // Sends both fields together, for example type "mode" with param "1".
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingDialog.this.listener != null) {
                    SettingDialog.this.listener.onSettingSet(SettingDialog.this, typeInput.getText().toString(), paramInput.getText().toString());
                }
            }
        });

        row2.addView(setButton);
        row2.addView(paramInput);

        contentView = mainView;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Meant for showing a value fetched after a Get. It works both before and after show(),
     * because paramInput is created in the constructor.
     */
    public void setParam(String param) {
        if (paramInput != null) {
            paramInput.setText(param);
        }
    }

    /**
     * Before show() the title is only stored and later applied by show(). After show(), the live
     * dialog is retitled at once.
     */
    public void setTitle(String title) {
        this.title = title;
        if (dialog != null) {
            dialog.setTitle(title);
        }
    }

    public SettingDialog show() {
        if (title != null) {
            builder.setTitle(title);
        }

        builder.setView(contentView);
        // Only a Cancel button is added, so this is the dialog's only button that closes it.
        builder.setNegativeButton("Cancel", null);

        dialog = builder.show();

        return this;
    }

}

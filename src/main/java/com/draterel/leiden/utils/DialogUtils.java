/*
 * Builds loading, progress, confirm, list and input dialogs on whichever activity ActivityUtils
 * reports as top, so callers pass no context. Each dialog is shown before it is returned or wired.
 * The confirm, list and input dialogs get their button or item handlers after show(), so that the
 * callback's boolean decides whether the dialog closes.
 */
package com.draterel.leiden.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.blankj.utilcode.util.ActivityUtils;

/**
 * Dialogs on the top activity. In every listener, returning true lets the dialog close and false
 * keeps it open.
 */
public class DialogUtils {

    /**
     * Passes straight to the overload below with the current top activity.
     */
    public static Dialog showLoading(String msg) {
        return showLoading(ActivityUtils.getTopActivity(), msg);
    }

    /**
     * Shown at once and not cancelable; the caller dismisses it.
     */
    public static Dialog showLoading(Activity activity, String msg) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * A horizontal progress dialog, 0 to 100; callers cast it to ProgressDialog to set the progress.
     */
    public static Dialog showProgressDialog(String msg) {
        // Unlike showLoading, this dialog keeps the default cancelable setting, so the back key
        // can close it.
        ProgressDialog dialog = new ProgressDialog(ActivityUtils.getTopActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // With a maximum of 100, callers pass a percentage to setProgress: 45 fills the bar to 45
        // of 100.
        dialog.setMax(100);
        dialog.setMessage(msg);
        dialog.show();
        return dialog;
    }

    /**
     * The message with OK and cancel. Without a listener OK closes it; cancel always closes it.
     */
    public static void showTipsDialog(String msg, final ClickTipCallListener listener) {
        // The buttons get null listeners and are rewired after show(), because getButton returns
        // them only once the dialog is shown, and the default handler would close the dialog
        // before the callback could refuse.
        final AlertDialog dialog = new AlertDialog.Builder(ActivityUtils.getTopActivity())
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When commit() returns false, the dialog stays open.
                if (listener == null || listener.commit()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The boolean returned by cancel() is ignored; the dialog closes whatever it
                    // returns.
                    listener.cancel();
                }
                dialog.dismiss();
            }
        });
    }

    public static void showListDialog(String[] items, final ClickIndexCallBackListener listener) {
        Activity activity = ActivityUtils.getTopActivity();
        ListView listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        // The dialog has no buttons, and closing it with the back key calls no listener.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(listView).show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener must not be null; position is the index into items.
                if (listener.callBack(position)) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * An input line under the title, filled with text (may be null); inputType -1 keeps the
     * default type. Cancel always closes it.
     */
    public static void showInputDialog(String title, String text, int inputType, final InputCallBackListener listener) {
        Activity activity = ActivityUtils.getTopActivity();
        final EditText editText = new EditText(activity);
        if (inputType != -1) {
            editText.setInputType(inputType);
        }
        editText.setText(text);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        // Only OK is rewired; cancel keeps the builder's null listener, so the dialog closes and
        // the listener hears nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the text untrimmed; returning false keeps the dialog open with the text
                // as typed.
                if (listener.callBack(editText.getText().toString())) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * commit decides whether OK closes the dialog; cancel runs just before the dialog closes.
     */
    public interface ClickTipCallListener {
        boolean commit();

        boolean cancel();
    }

    public interface ClickIndexCallBackListener {
        boolean callBack(int index);
    }

    public interface InputCallBackListener {
        boolean callBack(String text);
    }
}

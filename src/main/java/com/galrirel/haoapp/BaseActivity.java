package com.galrirel.haoapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Base of the app's screens: one toast at a time, a loading dialog, view helpers, and
 * registration with ActivityManager while the screen exists.
 */
public class BaseActivity extends Activity {
    private Toast toast;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getActivityManager(this).pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed before the screen goes, since a dialog still showing on
        // a destroyed activity leaks its window.
        disMissDialog();
        ActivityManager.getActivityManager(this).popActivity(this);
        super.onDestroy();
    }

    /**
     * Shows the text, replacing the toast still on screen.
     */
    public void showToast(String text) {
        cancelToast();
        toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public void showProgressDialog() {
        // Any dialog already open is closed first, so repeated calls leave one dialog rather than
        // a stack of them.
        disMissDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // A touch outside does not close it; the back key still can.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void disMissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when it was not showing, so the next show starts from nothing.
        progressDialog = null;
    }

    public void hideInputMethod() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * The trimmed text of the TextView or EditText with the given id.
     */
    public String getViewText(int viewId) {
        // The id must name a TextView (an EditText is one) in this screen's layout; otherwise the
        // cast or the call throws.
        return ((TextView) findViewById(viewId)).getText().toString().trim();
    }

    /**
     * Looks the view up in the given activity, not in this one.
     */
    public void setViewClick(Activity activity, int viewId, View.OnClickListener listener) {
        activity.findViewById(viewId).setOnClickListener(listener);
    }

    /**
     * Closes this screen.
     */
    public void exit() {
        finish();
    }
}

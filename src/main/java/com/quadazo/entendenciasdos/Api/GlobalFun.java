/*
 * Static helpers for the UI layer. showInfoDialog builds and shows an alert with one OK button
 * that dismisses it. isNetworkAvailable reads the active network from ConnectivityManager.
 */
package com.quadazo.entendenciasdos.Api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quadazo.entendenciasdos.R;

public class GlobalFun {

    public static void showInfoDialog(Context context) {
        try {
            // Create AlertDialog object
            final AlertDialog.Builder builder =
                    new AlertDialog.Builder(context);
            // create() is called before the title, message and button are set. These setters work
            // on the built dialog, so no further builder calls are needed.
            final AlertDialog alertDialog = builder.create();

            // Set your AlertDialog parameters
            alertDialog.setTitle("Info");
            alertDialog.setMessage(context.getString(R.string.whatsappInstallError));

            // OK BUTTON
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    "OK", (dialog, which) -> dismissDialog(alertDialog,dialog,which));

            // Any exception, including one raised while showing the dialog, is caught and printed,
            // so callers never see it fail.
            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null and the result is false.
        // Connecting counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Only the dialog itself is used; the interface and button index are ignored.
     */
    private static void dismissDialog(AlertDialog dialog, DialogInterface dialogInterface, int which) {
        dialog.dismiss();
    }
}

/*
 * Wraps Android's Toast so any code holding a Context can show a long-duration message with one
 * static call.
 */
package com.seldalia.pronet.network.utilityclasses;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows messages to the user.
 */
public class UIInfoViewer {

    public static void createToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}

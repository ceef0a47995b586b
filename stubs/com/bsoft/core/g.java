// Stand-in for the maker's ad library: the exit dialog. It shows the given layout with an Exit
// button, which runs the given callback, and a Cancel button.
package com.bsoft.core;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class g {
    private final AlertDialog dialog;

    private g(AlertDialog dialog) {
        this.dialog = dialog;
    }

    // Shows the dialog; true when shown.
    public boolean a() {
        dialog.show();
        return true;
    }

    public static class a {
        private final Context context;
        private final Runnable onExit;
        private int layoutRes;

        public a(Context context, String nativeAdUnitId, Runnable onExit) {
            this.context = context;
            this.onExit = onExit;
        }

        // Options of the ad in the dialog: there is no ad here.
        public a a(boolean option) {
            return this;
        }

        public a d(boolean option) {
            return this;
        }

        public a b(boolean option) {
            return this;
        }

        public a a(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public g a() {
            return new g(new AlertDialog.Builder(context)
                    .setView(layoutRes)
                    .setPositiveButton("Exit", (d, which) -> onExit.run())
                    .setNegativeButton(android.R.string.cancel, null)
                    .create());
        }
    }
}

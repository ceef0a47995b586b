// Stand-in for the maker's promo library: the "more apps" dialog. There are no other apps to show.
package com.bsoft.core;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class BannerDialog extends DialogFragment {
    public static void show(FragmentManager fragmentManager) {
        new BannerDialog().show(fragmentManager, "BannerDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage("No other apps to show.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

/*
 * Wraps a non-cancelable AlertDialog, built from dialog_progress, that shows conversion progress
 * as a percentage, as a fraction of 100 and as a bar. Tapping the cancel text notifies the
 * ExportCancelListener before the dialog is dismissed. setProgress updates all three views
 * together. After clearDialog drops the dialog, show and dismiss do nothing and isShowing returns
 * false.
 */
package syrivel.project.com.audioconvert.view.convert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tool.mp3converter.video.mp3.converter.mediaconverter.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ConvertProgressDialog {

    private  AlertDialog dialog;
    private AlertDialog.Builder builder;

    private Context context;
    private ExportCancelListener listener;
    private TextView progressText;
    private TextView percentText;
    private MaterialProgressBar progressBar;

    /**
     * All views are looked up once here; the dialog is created but stays hidden until show is
     * called.
     */
    public ConvertProgressDialog(Context context, ExportCancelListener listener) {
        this.context = context;
        this.listener = listener;
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        progressText = dialogView.findViewById(R.id.tv_progress);
        percentText = dialogView.findViewById(R.id.tv_percent);
        progressBar = dialogView.findViewById(R.id.progressBar2);
        TextView saving= dialogView.findViewById(R.id.tv_saving);
        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClick);

        builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        dialog = builder.create();
        // Back presses and outside touches do not close it, so only the cancel text or a call to
        // dismiss closes it.
        dialog.setCancelable(false);
    }

    /**
     * The listener is called first, then the dialog closes.
     */
    private void onCancelClick(View v) {
        listener.onCancelExport();
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Only drops the reference and does not dismiss a dialog that is showing, so call dismiss
     * first.
     */
    public void clearDialog() {
        if (dialog != null) {
            dialog = null;
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Writes the same value three ways: for 42 the texts become "42%" and "42/100" and the bar is
     * set to 42. The value is not clamped, so numbers outside 0..100 are shown as given.
     */
    public void setProgress(int progress) {
        percentText.setText(progress + "%");
        progressText.setText(progress + "/100");
        progressBar.setProgress(progress);
    }

    public interface ExportCancelListener {
        void onCancelExport();
    }
}

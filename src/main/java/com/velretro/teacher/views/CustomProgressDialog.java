/*
 * A cancelable progress dialog built in code: a spinner, a message and a percentage in one row.
 * setProgress clamps its input, and the percentage starts at 0%.
 */
package com.velretro.teacher.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress dialog with a message and a percentage. Back cancels it, so its cancel listeners can
 * stop the work.
 */
public class CustomProgressDialog extends Dialog {

    private final TextView mMessageText;
    private final TextView mProgressText;

    public CustomProgressDialog(Context context) {
        super(context);
        setCancelable(true);
        // Back cancels the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false);
        // 16dp in pixels, used for the padding of the dialog and the message.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        mMessageText = new TextView(context);
        // Horizontal padding separates the message from the spinner and from the percentage.
        mMessageText.setPadding(padding, 0, padding, 0);
        layout.addView(mMessageText);
        mProgressText = new TextView(context);
        layout.addView(mProgressText);
        setContentView(layout);
        setProgress(0);
    }

    public void setMessage(String message) {
        mMessageText.setText(message);
    }

    public void setProgress(int progress) {
        // Values are clamped into 0 to 100: 150 shows "100%" and -5 shows "0%".
        mProgressText.setText(Math.max(0, Math.min(100, progress)) + "%");
    }
}

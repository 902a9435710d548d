/*
 * Shows a ProgressBar in a dialog styled by Theme_CustomProgressDialog; the constructor loads the
 * layout and makes the bar clickable.
 */
package com.ralvobex.rakuen;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

// プログレスダイアログ
class CustomProgressDialog extends Dialog {
    // コンストラクタ
    CustomProgressDialog(Context context) {
        super(context, R.style.Theme_CustomProgressDialog);
        setContentView(R.layout.custom_progress_dialog);
        ProgressBar progress_bar = findViewById(R.id.progress);
        progress_bar.setClickable(true);
    }
}

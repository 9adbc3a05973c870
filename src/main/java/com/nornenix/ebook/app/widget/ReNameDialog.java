/*
 * Shows a modal prompt with a title, a single-line text field and confirm and cancel buttons for
 * entering a new name. The constructor inflates the layout, then prefills the field with any given
 * text and focuses it shortly afterwards. One shared click handler routes both buttons, calling
 * the matching listener and then dismissing. The callbacks carry no arguments, so callers read the
 * typed value back with getInputText.
 */
package com.nornenix.ebook.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SafeClickListener;

public class ReNameDialog extends Dialog {
    private Context context;
    private TextView titleView;
    private EditText editText;
    private Button confirmButton;
    private Button cancelButton;
    private CancelListener cancelListener;
    private ConfirmListener confirmListener;
    private Handler handler = new Handler();
    /**
     * Handles both buttons; confirm reaches its listener only when the trimmed input is non-empty,
     * yet the dialog closes either way, so an empty confirm acts like a cancel without any
     * callback.
     */
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_ok:
                    if (!TextUtils.isEmpty(getInputText())) {
                        if (confirmListener != null) {
                            confirmListener.onConfirm();
                        }
                    }
                    dismiss();
                    break;
                case R.id.dialog_cancel:
                    if (cancelListener != null) {
                        cancelListener.onCancel();
                    }
                    dismiss();
                    break;
            }
        }
    };

    public ReNameDialog(Context context) {
        this(context, "");
    }

    public ReNameDialog(Context context, final String text) {
        super(context, R.style.signin_dialog_style);
        this.context = context;
        // Must run first: setTitleText and the prefill below use the views it looks up.
        initView();
        setTitleText(ResourceUtils.getString(R.string.main_menu_pop_book_please_input_newname));
        if (!TextUtils.isEmpty(text)) {
            editText.setHint(text);
            editText.setText(text);
            // Focus and caret placement wait 200 ms on the Handler created with this dialog, which
            // uses the constructing thread's looper; the caret lands after the last character,
            // e.g. index 5 for "Notes".
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editText.requestFocus();
                    editText.setSelection(text.length());
                }
            },200);

        }
        editText.setSingleLine();
        confirmButton.setVisibility(View.VISIBLE);
    }

    private void initView() {
        setContentView(R.layout.dialog_rename_layout);

        // Window attributes are edited after setContentView so the dialog spans the full width,
        // wraps its height and sits centred.
        Window window = getWindow();
        window.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.getAttributes().gravity = Gravity.CENTER;

        titleView = (TextView) findViewById(R.id.dialog_title);
        editText = (EditText) findViewById(R.id.dialog_edittext);
        confirmButton = (Button) findViewById(R.id.dialog_ok);
        cancelButton = (Button) findViewById(R.id.dialog_cancel);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    /**
     * Strips leading and trailing whitespace, so "  a  " gives "a" and input made only of spaces
     * gives an empty string.
     */
    public String getInputText() {
        return editText.getText().toString().trim();
    }

    public void setTitleText(String title){
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void setConfirmListener(ConfirmListener listener) {
        setConfirmListener("", listener);
    }

    /**
     * An empty label keeps the button's current text; the listener replaces any earlier one, and a
     * null listener leaves the button only closing the dialog.
     */
    public void setConfirmListener(String confirmText, ConfirmListener listener) {
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }

        confirmButton.setVisibility(View.VISIBLE);
        confirmListener = listener;
    }

    public void setCancelListener(CancelListener listener) {
        setCancelListener("", listener);
    }

    public void setCancelListener(String cancelText, CancelListener listener) {
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }

        cancelButton.setVisibility(View.VISIBLE);
        cancelListener = listener;
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }


}

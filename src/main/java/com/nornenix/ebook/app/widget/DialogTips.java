/*
 * Centered dialog with a title, a message, OK and Cancel buttons, an optional checkbox and an
 * optional QR image loaded from a URL. The constructors inflate the layout, size the window to
 * full width and fill in the title and message. Callers then attach listeners through the setters
 * before showing it. Both buttons share one click listener, which calls the matching callback and
 * then dismisses the dialog. OK is made visible in the constructor; Cancel keeps its visibility
 * from the layout until setCancelButton or setCancelListener is called.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.xyz.mobads.sdk.imageloader.BqImageLoader;

public class DialogTips extends AppCompatDialog {
    private Context context;
    private TextView titleView, messageView;
    private Button okButton, cancelButton;
    private CheckBox checkBox;

    private OnOkListener okListener;
    private OnCancelListener cancelListener;

    public DialogTips(Context context) {
        // Chains to the three-argument constructor with an empty title and message.
        this(context, "");
    }

    public DialogTips(Context context, String message) {
        this(context, "", message);
    }

    public DialogTips(Context context, String title, String message) {
        super(context, R.style.signin_dialog_style);
        this.context = context;
        initViews();
        setTitleText(title);
        setMessageText(message);
        okButton.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        // The content must be set before any findViewById call below, or the lookups would find
        // nothing.
        setContentView(R.layout.dialog_tips);

        Window m = getWindow();
        // Edits the window's attribute object in place: full width, content height, centered.
        m.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        m.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        m.getAttributes().gravity = Gravity.CENTER;

        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_message);
        okButton = (Button) findViewById(R.id.dialog_ok);
        cancelButton = (Button) findViewById(R.id.dialog_cancel);

        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    public void showCheckBox() {
        // The checkbox is looked up only here, so isCheckBoxChecked returns false until
        // showCheckBox has been called. It starts checked.
        checkBox = (CheckBox) findViewById(R.id.dialog_choose);
        checkBox.setChecked(true);
        checkBox.setVisibility(View.VISIBLE);
    }

    public boolean isCheckBoxChecked() {
        return checkBox != null ? checkBox.isChecked() : false;
    }

    /**
     * A null or empty URL does nothing. The progress wheel is hidden only in the success callback,
     * so it stays visible if loading fails.
     */
    public void showQrCode(String url) {
        if (!TextUtils.isEmpty(url)) {
            findViewById(R.id.dialog_qrcode_layout).setVisibility(View.VISIBLE);
            final ProgressWheel progressView = (ProgressWheel) findViewById(R.id.dialog_qrcode_progress_view);
            ImageLoaderHelper.displayImageWithListener(url, (ImageView) findViewById(R.id.dialog_qrcode_imageview), 0, new BqImageLoader.OnLoadImageListener() {
                @Override
                public void onSuccess() {
                    progressView.setVisibility(View.GONE);
                }
            });
        }
    }

    public void setTitleText(String title) {
        // An empty title keeps the title text that comes from the layout.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void setMessageText(String message) {
        messageView.setText(message);
    }

    public void setOkListener(OnOkListener listener) {
        // Passing empty text keeps the current button label, so only the listener is replaced.
        setOkButton("", listener);
    }

    public void setOkButton(String text, OnOkListener listener) {
        if (!TextUtils.isEmpty(text)) {
            okButton.setText(text);
        }
        okButton.setVisibility(View.VISIBLE);
        okListener = listener;
    }


    public void setCancelListener(OnCancelListener listener) {
        setCancelButton("", listener);
    }

    public void setCancelButton(String text, OnCancelListener listener) {
        if (!TextUtils.isEmpty(text)) {
            cancelButton.setText(text);
        }
        cancelButton.setVisibility(View.VISIBLE);
        cancelListener = listener;
    }

    /**
     * Callbacks run before dismiss, so a callback can still read the dialog's views, such as
     * isCheckBoxChecked.
     */
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_ok:
                    // With no listener set, the click still dismisses the dialog.
                    if (okListener != null) okListener.onOk();
                    dismiss();
                    break;
                case R.id.dialog_cancel:
                    if (cancelListener != null) cancelListener.onCancel();
                    dismiss();
                    break;
            }
        }
    };

    public interface OnOkListener {
        void onOk();
    }

    public interface OnCancelListener {
        void onCancel();
    }


}

/*
 * Lets a user sign in with an account and password, and opens the password-recovery and
 * registration screens. A tap on login checks both trimmed fields, shows a blocking loading dialog
 * and asks UserManager to log in. The outcome arrives later as a "login_action" event, which hides
 * the dialog and then either closes the screen or shows the returned message. Recovery and
 * registration both return through request code 200, and their result can prefill the account
 * field.
 */
package com.nornenix.ebook.app.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.display.UserManager;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.nornenix.ebook.app.utils.toast.ToastUtils;

/**
 * 文件描述：登录页
 */
public class LoginActivity extends BaseActivity {


    private EditText accountEditText;
    private EditText passwordEditText;
    /**
     * One listener serves all three buttons and picks the action by view id.
     */
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.login_login_bt:
                    String tel = accountEditText.getText().toString().trim();
                    String pwd = passwordEditText.getText().toString().trim();
                    // Both fields must be non-empty after trimming, so input of only spaces counts
                    // as empty; then only the toast appears and no request is made.
                    if ((!TextUtils.isEmpty(tel)) && !TextUtils.isEmpty(pwd)) {
                        login(tel, pwd);
                    } else {
                        ToastUtils.show(R.string.login_account_or_pwd_null_txt);
                    }
                    break;
                case R.id.forget_password_bt:
                    Intent forgetPasswordIntent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                    // Request code 200 is shared with registration, so onActivityResult handles
                    // both results the same way.
                    startActivityForResult(forgetPasswordIntent, 200);
                    break;
                case R.id.login_register_bt:
                    Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivityForResult(registerIntent, 200);
                    break;
                default:
                    break;
            }
        }
    };
    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        initData();
    }

    private void initData() {

    }

    /**
     * 加载View
     */
    private void initViews() {
        initTopBarOnlyTitle(R.id.login_actionbar, R.string.login_title_txt);
        accountEditText = (EditText) findViewById(R.id.login_account_et);
        passwordEditText = (EditText) findViewById(R.id.login_password_et);
        findViewById(R.id.forget_password_bt).setOnClickListener(clickListener);
        findViewById(R.id.login_register_bt).setOnClickListener(clickListener);
        findViewById(R.id.login_login_bt).setOnClickListener(clickListener);
    }

    @Override
    protected void onEventCallback(EventMessage eventMessage) {
        String action = eventMessage.getAction();
        // Login is asynchronous, so this event ends the wait and the dialog is hidden whether the
        // login worked or not.
        if ("login_action".equals(action)) {
            hideLoading();
            try {
                if (UserManager.getInstance().isLogin()) {
                    ToastUtils.show(R.string.login_login_success_txt);
                    finish();
                } else {
                    // On failure the second event parameter is used as the message text; if the
                    // params are too short or not a String, the catch below prints the exception
                    // and only the dialog is hidden.
                    ToastUtils.show((String) eventMessage.getParams()[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }

    /**
     * Only starts the request; the result comes back through onEventCallback.
     */
    private void login(final String tel, final String pwd) {
        showLoading();
        UserManager.getInstance().login(tel, pwd);
    }

    private void showLoading() {
        // The dialog is built once and reused on later attempts; hideLoading only hides it, so the
        // same instance is shown again next time.
        if (null == loadingDialog) {
            loadingDialog = new Dialog(LoginActivity.this, R.style.progress_dialog);
            loadingDialog.setContentView(R.layout.dialog_loading_layout);
            // Back and outside touches cannot dismiss it, so the user waits for the login event.
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (null != loadingDialog) {
            loadingDialog.hide();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Puts the account returned by either child screen into the field, moves the cursor to its
        // end (for "user01" that is position 6) and clears the old password; an empty username
        // leaves both fields as they were.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            String username = data.getStringExtra("username");
            if (!TextUtils.isEmpty(username)) {
                accountEditText.setText(username);
                accountEditText.setSelection(username.length());
                passwordEditText.setText("");
            }
        }
    }

}

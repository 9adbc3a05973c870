/*
 * Lets a user set a new password by entering account, email and the new password twice. The submit
 * button's SafeClickListener calls submitPasswordReset. That method validates the trimmed fields,
 * posts them to the modify-user endpoint with a loading indicator and shows the server's message.
 * The screen closes only when the response reports status 1.
 */
package com.nornenix.ebook.app.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.net.manager.JsonCallback;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.nornenix.ebook.app.utils.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {

    /**
     * Read only in submitPasswordReset, which trims each value before using it.
     */
    private EditText accountEdit,emailEdit,passwordEdit,confirmPasswordEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initViews();
    }
    private void initViews() {
        initTopBarOnlyTitle(R.id.activity_complete_info_actionbar,R.string.user_update_password);
        accountEdit = (EditText) findViewById(R.id.login_account_et);
        emailEdit = (EditText) findViewById(R.id.login_email_et);
        passwordEdit = (EditText) findViewById(R.id.register_password_et);
        confirmPasswordEdit = (EditText) findViewById(R.id.register_password_affirm_et);
        findViewById(R.id.login_login_bt).setOnClickListener(submitClickListener);
    }

    @Override
    protected void onEventCallback(EventMessage eventMessage) {

    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem menuItem) {

    }

    private SafeClickListener submitClickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            int viewId = v.getId();
            // The switch on view id lets this listener serve more buttons, but in initViews only
            // the submit button is given it.
            switch (viewId){
                case R.id.login_login_bt:
                    submitPasswordReset();
                    break;
                default:break;
            }
        }
    };

    private void submitPasswordReset() {
        // Trimming means a password typed as " abc " is sent as "abc", and a field holding only
        // spaces counts as empty.
        String account = accountEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String confirmPassword = confirmPasswordEdit.getText().toString().trim();

        // Checks run in order and return at the first failure, so only one toast appears. A
        // missing account or email is reported first, then a missing password, then a mismatch.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(email)){
            ToastUtils.show(R.string.login_account_or_email_null_txt);
            return;
        }

        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)){
            ToastUtils.show(R.string.please_input_new_password);
            return;
        }

        if (!password.equals(confirmPassword)){
            ToastUtils.show(R.string.register_pwd_inconformity_txt);
            return;
        }
        Map<String,String> params = new HashMap<>();
        // The confirmation copy is only compared locally and is never added to the request.
        params.put("action","forwardpwd");
        params.put("username",account);
        params.put("email",email);
        params.put("password",password);

        DownloadManager.create(this, DownloadManager.RequestMethod.post).url(ApiUrls.getModifyUserUrl())
                .params(params).showLoading(true)
                .execute(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                // Without a "data" object nothing is shown and the screen stays open.
                JSONObject result = object.optJSONObject("data");
                if (result != null){
                    String message = result.optString("Message");
                    if (!TextUtils.isEmpty(message)){
                        ToastUtils.show(message);
                    }
                    int status = result.optInt("Status");
                    // Any other status keeps the form open, including a missing one, which optInt
                    // turns into 0.
                    if (status == 1){
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                // A failure shows a fixed string rather than any text from the server.
                ToastUtils.show(R.string.element_detail_failed_txt);
            }
        });

    }
}

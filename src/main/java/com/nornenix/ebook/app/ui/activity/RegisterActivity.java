/*
 * Registers a new account from a four-field form. A click on the register button validates the
 * input locally, then attemptRegister shows a blocking loading dialog and makes two chained POST
 * requests: a user-name check and, only when the name is free, the account creation. Every end of
 * the chain dismisses the dialog. On success the entered user name is returned to the caller as a
 * RESULT_OK intent extra and the screen closes.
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
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.net.manager.JsonCallback;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.AppUtils2;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.nornenix.ebook.app.utils.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    private EditText accountEt;
    private EditText passwordEt;
    private EditText passwordAffirmEt;
    private EditText emailEt;
    /**
     * Created on first use and reused for every attempt; it is dismissed from whichever callback
     * ends the request chain.
     */
    private Dialog loadingDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
        initData();
    }

    private void initData() {
    }

    private void initViews() {
        initTopBarOnlyTitle(R.id.register_actionbar, R.string.register_title_txt);
        accountEt=findViewById(R.id.register_account_et);
        passwordEt=findViewById(R.id.register_password_et);
        passwordAffirmEt=findViewById(R.id.register_password_affirm_et);
        emailEt=findViewById(R.id.register_email_et);
        findViewById(R.id.register_register_bt).setOnClickListener(clickListener);
    }

    @Override
    protected void onEventCallback(EventMessage event) {

    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem menuItem) {

    }

    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            switch (v.getId()){
                case R.id.register_register_bt:
                    // Checks run in this order and stop at the first failure: account, password or
                    // confirmation empty; email rejected by AppUtils2.isValidEmail, the only check
                    // on the email; passwords not equal; account or password shorter than 6
                    // characters, so a 5-character account such as abcde is refused. Inputs are
                    // trimmed first, so a field of spaces alone counts as empty.
                    String account=accountEt.getText().toString().trim();
                    String email=emailEt.getText().toString().trim();
                    String pwd=passwordEt.getText().toString().trim();
                    String pwdAffirm=passwordAffirmEt.getText().toString().trim();
                    if (TextUtils.isEmpty(account)||TextUtils.isEmpty(pwd)||TextUtils.isEmpty(pwdAffirm)){
                        ToastUtils.show(R.string.register_account_pwd_isnull_txt);
                        return;
                    }
                    if (!AppUtils2.isValidEmail(email)){
                        ToastUtils.show(R.string.please_input_correct_email_number);
                        return;
                    }
                    if (!pwd.equals(pwdAffirm)) {
                        ToastUtils.show(R.string.register_pwd_inconformity_txt);
                        return;
                    }
                    if (account.length()<6||pwd.length()<6) {
                        ToastUtils.show(R.string.register_account_count_insufficient_txt);
                        return;
                    }

                    attemptRegister(account,pwd,email);
                    break;
            }
        }
    };

    /**
     * The dialog stays up across both requests; every end path in checkUsername and createUser
     * dismisses it, except the hand-over from the check to createUser.
     */
    private void attemptRegister(final String account, final String pwd, final String email) {
        showLoadingDialog();
        checkUsername(account,pwd,email);
    }

    // Creates the account only when the server reports the user name as free
    private void checkUsername(final String username,final String password,final String email){
        // The check posts action checkusername to the book action URL, which is a different URL
        // from the registration URL used by createUser.
        Map<String,String> params=new HashMap<>();
        params.put("action","checkusername");
        params.put("username",username);
        DownloadManager.create(this, DownloadManager.RequestMethod.post)
                .url(ApiUrls.getBookActionUrlV5())
                .params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            JSONObject jData=json.optJSONObject("data");
                            // Server result codes: 0 means the name is free and the chain
                            // continues with the dialog still shown, 1 means the name is taken,
                            // and anything else is a failure. A response without a data object
                            // throws here and is reported as a failure; if data lacks result,
                            // optInt yields 0 and creation goes ahead.
                            int result=jData.optInt("result");
                            if (result==0){
                                createUser(username,password,email);
                            }else if (result==1){
                                ToastUtils.show(R.string.register_username_exist_txt);
                                dismissLoadingDialog();
                            }else {
                                ToastUtils.show(R.string.register_faild_txt);
                                dismissLoadingDialog();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            ToastUtils.show(R.string.register_faild_txt);
                            dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        ToastUtils.show(R.string.register_faild_txt);
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * The single password is sent as both password and repassword; the form has already required
     * the two entries to match.
     */
    private void createUser(final String username,String password,String email){
        Map<String,String> params=new HashMap<>();
        params.put("action","newuser");
        params.put("username",username);
        params.put("password",password);
        params.put("repassword",password);
        params.put("email",email);
        DownloadManager.create(this, DownloadManager.RequestMethod.post)
                .url(ApiUrls.getRegisterUrl())
                .params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // Any success callback counts as a completed registration; the response
                        // body is not read.
                        dismissLoadingDialog();
                        ToastUtils.show(R.string.register_success_txt);
                        Intent intent=new Intent();
                        intent.putExtra("username",username);
                        setResult(RESULT_OK,intent);
                        finish();
                    }

                    @Override
                    public void onFailure(String error) {
                        // The error text from the callback is shown as is, unlike the check step,
                        // which shows a fixed message.
                        ToastUtils.show(error);
                        dismissLoadingDialog();
                    }
                });
    }

    private void showLoadingDialog(){
        try {
            if (loadingDialog==null){
                loadingDialog=new Dialog(this, R.style.progress_dialog);
                loadingDialog.setContentView(R.layout.dialog_loading_layout);
                // Back press and outside touches cannot cancel it, so it stays until a callback
                // dismisses it.
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            loadingDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void dismissLoadingDialog(){
        // Posted to the UI thread so that it can be called from the network callbacks whatever
        // thread they run on; a dialog that was never created is skipped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }
}

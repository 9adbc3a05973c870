/*
 * Lets a signed-in user bind an email address to the account. The button click reaches submitEmail
 * through SafeClickListener; it checks for a current user and a valid address, then posts the
 * username, stored password and email with action bindemail to the modify-user URL. When the
 * response's data object has Status 1, the email is written to the in-memory user from UserManager
 * and to the matching LitePal User rows, and the activity finishes with RESULT_OK. Any server
 * Message is shown as a toast whatever the status.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.User;
import com.nornenix.ebook.app.display.UserManager;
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
import org.litepal.crud.DataSupport;

/**
 * 完善个人信息
 */
public class CompleteInfoActivity extends BaseActivity {

    private EditText emailEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comple_info);
        initViews();
    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }

    @Override
    protected void onEventCallback(EventMessage message) {

    }

    private void initViews() {
        initTopBarOnlyTitle(R.id.activity_complete_info_actionbar, R.string.user_comple_email_txt);
        emailEdit = (EditText) findViewById(R.id.comple_info_email_et);
        // clickListener is a field initialised when the object is constructed, so it is already
        // set by the time onCreate calls initViews.
        findViewById(R.id.login_login_bt).setOnClickListener(clickListener);
    }

    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.login_login_bt:
                    submitEmail();
                    break;
            }
        }
    };

    private void submitEmail() {
        User user = UserManager.getInstance().getUser();
        final String email = emailEdit.getText().toString().trim();
        // A missing user and an invalid address give the same toast, and in both cases no request
        // is sent.
        if (user == null || !AppUtils2.isValidEmail((CharSequence) email)) {
            ToastUtils.show(R.string.please_input_correct_email_number);
            return;
        }
        // email and userName are final so the callback can use them, and userName is also the key
        // for the database update.
        final String userName = user.getName();
        Map<String, String> params = new HashMap<>();
        params.put("action", "bindemail");
        params.put("username", userName);
        params.put("password", user.getPwd());
        params.put("email", email);
        DownloadManager.create(this, DownloadManager.RequestMethod.post)
                .url(ApiUrls.getModifyUserUrl())
                .params(params)
                .showLoading(true)
                .execute(new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONObject object = response.optJSONObject("data");
                        // With no "data" object the response is dropped silently: no toast is
                        // shown and the screen stays open.
                        if (object != null) {
                            String message = object.optString("Message");
                            if (!TextUtils.isEmpty(message)) {
                                ToastUtils.show(message);
                            }
                            // optInt gives 0 when Status is missing or not a number, so only an
                            // explicit 1 counts as success.
                            int status = object.optInt("Status");
                            if (status == 1) {
                                // The in-memory user and the stored rows are updated together so
                                // later reads agree; the update matches on name, so every row with
                                // that name gets the email.
                                UserManager.getInstance().getUser().setEmail(email);
                                ContentValues values = new ContentValues();
                                values.put("email", email);
                                DataSupport.updateAll(User.class, values, "name = ?", userName);
                                // RESULT_OK lets the calling screen know the binding succeeded.
                                CompleteInfoActivity.this.setResult(RESULT_OK);
                                CompleteInfoActivity.this.finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        // On a request failure a fixed message is shown and the form stays open,
                        // so the user can submit again.
                        ToastUtils.show(R.string.element_detail_failed_txt);
                    }
                });
    }
}

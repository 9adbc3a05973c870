/*
 * Shows the account screen of the signed-in user: an avatar picked by the gender setting, a fixed
 * user name, the signature, a no-ad line and a partly masked email, plus entries that open other
 * screens. onCreate binds every view field in initViews before refreshViews writes into them. When
 * the payment screen (request 101) or the email-binding screen (request 100) returns,
 * onActivityResult refreshes only the text that screen can change. A "refresh_shelf_book" event
 * closes the page, and the logout entry hands the work to UserManager.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.display.UserManager;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.book.UserSettings;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.nornenix.ebook.app.utils.toast.ToastUtils;
import com.nornenix.ebook.app.widget.CircleImageView;

/**
 * 描述：我的账户页面
 */
public class MyAccountActivity extends BaseActivity {

    private CircleImageView headImage;
    private TextView nameText;
    private TextView signatureText;
    private TextView noAdTitleText;
    /*邮箱相关信息*/
    private TextView emailText;
    /**
     * completeEmailText always shows whether an email is bound, while emailText is only written
     * once an email exists.
     */
    private TextView completeEmailText;

    /**
     * Visible only when the starting intent carries "isShowMessageTag" as true.
     */
    private ImageView newsTagImage;//消息提示

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account_layout);
        // initViews has to run first, because refreshViews writes into the fields it assigns and
        // would hit null views otherwise.
        initViews();
        refreshViews();
    }

    /*刷新页面*/
    private void refreshViews() {
        refreshEmailText();
        // The extra defaults to false, so a caller that leaves it out gets the tag hidden.
        boolean isShowMessageTag = getIntent().getBooleanExtra("isShowMessageTag", false);
        setNewsTagVisible(isShowMessageTag);
        if (UserSettings.getInstance().isMale()) {
            headImage.setImageResource(R.drawable.nav_man);
        } else {
            headImage.setImageResource(R.drawable.nav_girl);
        }
        nameText.setText(ResourceUtils.getString(R.string.app_user_txt));
        signatureText.setText(UserManager.getInstance().getSignature());

        refreshNoAdText();
    }

    /*去广告文字*/
    private void refreshNoAdText() {
        // The no-ad info from UserManager is passed with the app_no_ad_txt string as its one
        // argument, and this is re-read after the payment screen returns.
        noAdTitleText.setText(ResourceUtils.getString(R.string.app_no_ad_txt, new Object[]{UserManager.getInstance().getNoAdInfo()}));
    }

    /*初始化页面控件*/
    private void initViews() {
        initTopBarOnlyTitle(R.id.my_account_actionbar, R.string.my_account_title_txt);
        headImage = (CircleImageView) findViewById(R.id.my_account_head_image);
        nameText = (TextView) findViewById(R.id.my_account_name_txt);
        noAdTitleText = (TextView) findViewById(R.id.my_account_noadtitle_txt);
        signatureText = (TextView) findViewById(R.id.my_account_signature_txt);
        emailText = (TextView) findViewById(R.id.my_account_email_txt);
        completeEmailText = (TextView) findViewById(R.id.my_account_comple_email_txt);
        newsTagImage = (ImageView) findViewById(R.id.function_navigation_news_tag_image);
        // Every entry shares one SafeClickListener, and onSafeClick tells them apart by view id.
        findViewById(R.id.my_account_info_layout).setOnClickListener(clickListener);
        findViewById(R.id.my_account_dashang_layout).setOnClickListener(clickListener);
        findViewById(R.id.my_account_band_email_layout).setOnClickListener(clickListener);
        findViewById(R.id.my_account_reset_pwd_layout).setOnClickListener(clickListener);
        findViewById(R.id.my_account_my_message_layout).setOnClickListener(clickListener);
        findViewById(R.id.my_account_my_footprint_layout).setOnClickListener(clickListener);
        findViewById(R.id.my_account_my_booklist_layout).setOnClickListener(clickListener);
        findViewById(R.id.my_account_logout_bt).setOnClickListener(clickListener);
    }


    @Override
    protected void onEventCallback(EventMessage message) {
        //书架刷新时关闭页面
        if("refresh_shelf_book".equals(message.getAction())){
            finish();
        }
    }

    @Override
    protected int getToolBarMenuView() {
        // No menu resource id is given here, and onItemMenuSelected below has no handling to
        // match.
        return 0;
    }
    @Override
    protected void onItemMenuSelected(MenuItem item) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The email text refreshes only on RESULT_OK, while the payment result refreshes the no-ad
        // text whatever the result code, since it is read again from UserManager either way.
        if(requestCode == 100 && resultCode == RESULT_OK){
            //绑定邮箱的返回结果
            refreshEmailText();
        }else if(requestCode == 101){
            //打赏页面的返回结果
            refreshNoAdText();
        }
    }

    /*刷新邮箱在页面上的描述文字*/
    private void refreshEmailText() {
        // With no email only the status line changes; emailText keeps whatever the layout gave it.
        if(UserManager.getInstance().isEmailMissing()){
            completeEmailText.setText(ResourceUtils.getString(R.string.user_comple_email_no_txt));
        }else{
            completeEmailText.setText(ResourceUtils.getString(R.string.user_comple_email_finish_txt));
            String email = UserManager.getInstance().getEmail();
            try {
                String[] emailStr = email.split("@");
                String name = emailStr[0];
                String host = emailStr[1];
                if (name.length() > 1) {
                    //用星号遮住用户名的后半部分
                    int nameLength = name.length() / 2;
                    // starLength is the rounded-up half, so kept chars plus stars always equal the
                    // original name length.
                    int starLength = nameLength + name.length() % 2;
                    name = name.substring(0, nameLength);
                    for (int i = 0; i < starLength; i++) {
                        name = name + "*";
                    }
                    name = name + "@" + host;
                    email = name;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Shows the masked address, or the unmasked one if masking threw.
            emailText.setText(email);
        }
    }

    /*页面响应事件*/
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            // Each case opens its screen through AppNavigator, and the two with request codes pair
            // with the branches in onActivityResult.
            switch (v.getId()){
                case R.id.my_account_dashang_layout:{
                    //打开打赏页面
                    Intent intent = new Intent(MyAccountActivity.this, PayActivity.class);
                    // Request code 101 makes onActivityResult refresh the no-ad text when the
                    // payment screen closes.
                    AppNavigator.getInstance().startActivityForResult(MyAccountActivity.this,intent,101);
                }break;
                case R.id.my_account_band_email_layout:{
                    //打开绑定页面
                    if(UserManager.getInstance().isEmailMissing()){
                        // The binding screen only opens while the email is missing; a tap once it
                        // is bound does nothing.
                        Intent intent = new Intent(MyAccountActivity.this, CompleteInfoActivity.class);
                        AppNavigator.getInstance().startActivityForResult(MyAccountActivity.this,intent,100);
                    }
                }break;
                case R.id.my_account_reset_pwd_layout:{
                    //打开重置密码页面
                    if(UserManager.getInstance().isEmailMissing()){
                        //首先补全邮箱
                        ToastUtils.show(R.string.user_please_comple_email_txt);
                    }else{
                        // Password reset needs a bound email, so without one the user only gets a
                        // toast.
                        Intent intent = new Intent(MyAccountActivity.this, ForgetPasswordActivity.class);
                        AppNavigator.getInstance().startActivity(MyAccountActivity.this,intent);
                    }
                }break;
                case R.id.my_account_my_message_layout:{
                    //跳转到我的消息页面
                    Intent intent = new Intent(MyAccountActivity.this, MyNewsActivity.class);
                    AppNavigator.getInstance().startActivity(MyAccountActivity.this,intent);
                }break;
                case R.id.my_account_my_footprint_layout:{
                    //跳转到我的足迹页面
                    Intent intent = new Intent(MyAccountActivity.this, MyFootprintActivity.class);
                    AppNavigator.getInstance().startActivity(MyAccountActivity.this,intent);
                }break;
                case R.id.my_account_my_booklist_layout:{
                    //跳转到我的书单页面
                    Intent intent = new Intent(MyAccountActivity.this, MyBookListActivity.class);
                    AppNavigator.getInstance().startActivity(MyAccountActivity.this,intent);
                }break;
                case R.id.my_account_logout_bt:{
                    //注销登录
                    UserManager.getInstance().logout(MyAccountActivity.this);
                }break;
            }
        }
    };

    /*设置消息提示的按钮是否显示*/
    private void setNewsTagVisible(boolean isVisible){
        // GONE, not INVISIBLE, so the hidden tag takes no layout space.
        if(isVisible){
            newsTagImage.setVisibility(View.VISIBLE);
        }else{
            newsTagImage.setVisibility(View.GONE);
        }
    }

}

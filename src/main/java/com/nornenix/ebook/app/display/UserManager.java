/*
 * Keeps the logged-in user as a single User row through LitePal, cached in the user field behind
 * this object's monitor. The new-message flag and the server's no-ad title and state live in
 * SpUtils. login and logout both replace the row, then announce the result through postLoginEvent
 * on EventBus and ask the shelf to reload, since shelf rows follow the login name. Several getters
 * are aliases of getLoginName or getNickname.
 */
package com.nornenix.ebook.app.display;

import android.app.Activity;
import android.text.TextUtils;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.bean.User;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.net.manager.JsonCallback;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in user: one row of the User table (none when logged out). The server's VIP state
 * and the new-message flag are kept in preferences.
 */
public class UserManager {
    private static final UserManager instance = new UserManager();
    private static final String SP_NO_AD_TITLE = "SP_USER_NO_AD_TITLE_KEY";
    private static final String SP_IS_NO_AD = "SP_USER_IS_NO_AD_KEY";
    private static final String SP_NEW_MESSAGE = "SP_USER_NEW_MESSAGE_KEY";
    private User user;

    public static UserManager getInstance() {
        return instance;
    }

    public synchronized User getUser() {
        if (user == null) {
            // Loads the row with the lowest id. While logged out the field stays null, so each
            // call queries the table again.
            user = DataSupport.order("id").findFirst(User.class);
        }
        return user;
    }

    public boolean isLogin() {
        return getUser() != null;
    }

    /**
     * Posts username and password to the login URL. The outcome arrives as a "login_action" event
     * whose params are {Boolean success, String message}.
     */
    public void login(final String name, final String pwd) {
        // Name and password go to the server as form params, and the outcome comes back
        // asynchronously through JsonCallback.
        Map<String, String> params = new HashMap<>();
        params.put("action", "login");
        params.put("username", name);
        params.put("password", pwd);
        DownloadManager.create(AppGlobals.getApplication(), DownloadManager.RequestMethod.post)
                .url(ApiUrls.getLoginUrl())
                .params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        JSONObject data = json.optJSONObject("data");
                        // Success needs both status 1 and a data object. Otherwise the server's
                        // info text, or a default, becomes the event message.
                        if (json.optInt("status") != 1 || data == null) {
                            postLoginEvent(false, json.optString("info", "Login failed"));
                            return;
                        }
                        // The row keeps the name and password as entered, plus the email from the
                        // reply.
                        User newUser = new User();
                        newUser.setName(name);
                        newUser.setPwd(pwd);
                        newUser.setEmail(data.optString("email"));
                        // getUser holds the same monitor, so it cannot reload from the table while
                        // the table is empty between the delete and the save. The table ends with
                        // exactly this one row.
                        synchronized (UserManager.this) {
                            DataSupport.deleteAll(User.class);
                            newUser.save();
                            user = newUser;
                        }
                        // Any newmessage count above zero sets the flag, and a missing count reads
                        // as 0.
                        SpUtils.getInstance().putBoolean(SP_NEW_MESSAGE, data.optInt("newmessage") > 0);
                        postLoginEvent(true, "");
                        ResourceUtils.notifyShelfChanged();
                    }

                    @Override
                    public void onFailure(String msg) {
                        postLoginEvent(false, TextUtils.isEmpty(msg) ? "Login failed" : msg);
                    }
                });
    }

    /** Forgets the user at once and tells the server in the background. */
    public void logout(Activity activity) {
        // The user is read before the rows are cleared so the server can be told the name. With
        // nobody logged in, no request is sent.
        User old = getUser();
        if (old != null) {
            Map<String, String> params = new HashMap<>();
            params.put("action", "logout");
            params.put("username", old.getName());
            // The reply is ignored either way, and the local logout below does not wait for it.
            DownloadManager.create(activity, DownloadManager.RequestMethod.post).url(ApiUrls.getLogoutUrl()).params(params).execute(new JsonCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                }

                @Override
                public void onFailure(String msg) {
                }
            });
        }
        // Same lock as getUser, so the delete and the null field act as one step from its point of
        // view.
        synchronized (this) {
            DataSupport.deleteAll(User.class);
            user = null;
        }
        SpUtils.getInstance().putBoolean(SP_NEW_MESSAGE, false);
        postLoginEvent(false, "");
        ResourceUtils.notifyShelfChanged();
    }

    private void postLoginEvent(boolean success, String message) {
        EventMessage<Boolean> event = new EventMessage<>();
        event.setAction("login_action");
        event.setData(success);
        // Subscribers get success both as the data and as the first param, with the message as the
        // second param.
        event.setParams(success, message);
        EventBus.getDefault().post(event);
    }

    /** The name shelf rows are stored under; "" when logged out. */
    public String getLoginName() {
        User u = getUser();
        // Both a missing user and a user without a name give the empty string, never null.
        return u == null || u.getName() == null ? "" : u.getName();
    }

    public String getUserName() {
        return getLoginName();
    }

    public String getSignature() {
        return getLoginName();
    }

    public String getEmail() {
        User u = getUser();
        return u == null ? null : u.getEmail();
    }

    public boolean isEmailMissing() {
        return TextUtils.isEmpty(getEmail());
    }

    public boolean hasNewMessage() {
        // Also requires a login, so a flag left in preferences shows nothing while logged out.
        return isLogin() && SpUtils.getInstance().getBoolean(SP_NEW_MESSAGE, false);
    }

    public void clearNewMessage() {
        SpUtils.getInstance().putBoolean(SP_NEW_MESSAGE, false);
    }

    /** The VIP title the server gives with the no-ad state. */
    public String getNickname() {
        return SpUtils.getInstance().getString(SP_NO_AD_TITLE, "");
    }

    public String getNoAdInfo() {
        return getNickname();
    }

    /** True when the server reported this device or user as ad-free. */
    public boolean isNoAd() {
        return SpUtils.getInstance().getBoolean(SP_IS_NO_AD, false);
    }

    public void updateVipInfo(int vipLevel, String noAdTitle, boolean isNoAd) {
        // Both values are overwritten on every call and read back by getNickname and isNoAd.
        SpUtils.getInstance().putString(SP_NO_AD_TITLE, noAdTitle);
        SpUtils.getInstance().putBoolean(SP_IS_NO_AD, isNoAd);
    }
}

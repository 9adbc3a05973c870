/*
 * Talks to the payment server for the donation flow: it creates bills, asks whether the user is
 * VIP and fetches the billing public key, and checks purchase data with the server. refreshVip and
 * verify post synchronously and return only after the reply, so the presenter calls them inside
 * doInBackground. createOrder wraps its own post in an AsyncTask and reports back through the
 * view. The public key is kept both in a field and in AppStore under "pem", and getPublicKey
 * prefers the stored copy.
 */
package com.nornenix.ebook.app.mvp.donate;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.bean.DonateOrder;
import com.nornenix.ebook.app.bean.PayCommodity;
import com.nornenix.ebook.app.display.AppStore;
import com.nornenix.ebook.app.display.UserManager;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.utils.ChannelUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DonateModelImpl implements DonateContract.DonateModel {

    /**
     * May be null when the presenter's no-argument constructor builds this model; the AsyncTask UI
     * callbacks check it before use.
     */
    private DonateContract.DonateView view;
    private String publicKey;

    public DonateModelImpl(DonateContract.DonateView view) {
        this.view = view;
    }

    @Override
    public void createOrder(final PayCommodity commodity) {
        // Runs on the thread pool executor rather than the default serial one, so it does not wait
        // behind other queued AsyncTasks.
        new AsyncTask<Void, Void, DonateOrder>() {

            @Override
            protected DonateOrder doInBackground(Void... voids) {
                // Fetches the key first if none is cached yet, still on the worker thread, because
                // refreshVip blocks on the network.
                if (TextUtils.isEmpty(getPublicKey())) {
                    refreshVip();
                }

                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Content-Type", "application/x-www-form-urlencoded");
                final Map<String, String> map = new HashMap<>();
                map.put("action", "createbill");
                map.put("jsondata", buildOrderJson(commodity));

                JSONObject jsonObject = DownloadManager.post(ApiUrls.getUserPayUrl(), map, headerMap, false);
                if (jsonObject != null) {
                    int status = jsonObject.optInt("status");
                    // Only status 1 yields an order. Any other status, or no reply, ends in null,
                    // which onPostExecute still passes on to showDonateOrder.
                    if (status == 1) {
                        return GsonDataHelper.formDonateOrder(jsonObject);
                    } else {
                        view.showError(jsonObject.optString("info"));
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(DonateOrder donateOrder) {
                super.onPostExecute(donateOrder);

                if (view != null) {
                    view.showDonateOrder(donateOrder);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (view != null) {
                    view.showLoading(getString(R.string.google_pay_create_order));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void refreshVip() {
        final Map<String, String> map = new HashMap<>();
        map.put("action", "checkisvip");
        map.put("pkname", AppGlobals.getApplication().getPackageName());
        JSONObject jsonObject = DownloadManager.post(ApiUrls.getBookActionUrlV10(), map);
        if (jsonObject != null) {
            int status = jsonObject.optInt("status");
            if (status == 1) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    int result = data.optInt("result");
                    // A result of -1 leaves the cached key and the VIP info untouched.
                    if (result != -1) {
                        publicKey = data.optString("pem");
                        int vipLevel = data.optInt("VipLevel", 0);
                        String nickname = data.optString("NoAdTitle");
                        boolean isAd = data.optBoolean("IsNoAd", false);
                        UserManager.getInstance().updateVipInfo(vipLevel, nickname, isAd);
                        // IsNoAd true turns ads off; false never turns them back on here.
                        if (isAd) {
                            AdConfig.getInstance().setAdEnabled(false);
                        }
                        // Only a non-empty key is persisted, so an empty reply cannot overwrite a
                        // key stored earlier.
                        if (!TextUtils.isEmpty(publicKey)) {
                            AppStore.getInstance().put("pem", getPublicKey());
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getPublicKey() {
        // The stored copy overrides the field, so a key saved by an earlier run is reused without
        // a network call.
        if (AppStore.getInstance().contains("pem")) {
            publicKey = (String) AppStore.getInstance().get("pem");
        }
        // Strips the PEM armour and line breaks to leave bare base64, e.g. "-----BEGIN PUBLIC
        // KEY-----\nAB\nCD\n-----END PUBLIC KEY-----" becomes "ABCD".
        if (!TextUtils.isEmpty(publicKey)) {
            publicKey = publicKey.replace("-----BEGIN PUBLIC KEY-----", "");
            publicKey = publicKey.replace("-----END PUBLIC KEY-----", "");
            publicKey = publicKey.replace("\n", "");
        }
        return publicKey;
    }

    @Override
    public DonateContract.VerifyResult verify(String jsonData, String sign) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "verifydata");
        map.put("jsondata", jsonData);
        map.put("sign", sign);
        JSONObject jsonObject = DownloadManager.post(ApiUrls.getUserPayUrlV2(), map);
        if (jsonObject != null) {
            if (jsonObject.optInt("status") == 1) {
                return DonateContract.VerifyResult.success;
            } else {
                return DonateContract.VerifyResult.failed;
            }
        } else {
            return DonateContract.VerifyResult.error;
        }
    }

    private String getString(int id) {
        return view.getActivity().getString(id);
    }

    private String buildOrderJson(PayCommodity commodity) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pmid", "8001");
            jsonObject.put("pkgname", view.getActivity().getPackageName());
            jsonObject.put("proname", commodity.getWords());
            jsonObject.put("money", commodity.getMoney());
            jsonObject.put("money_type", commodity.getPriceshow());
            jsonObject.put("agent", "google");
            jsonObject.put("ostype", "android");
            jsonObject.put("device", ChannelUtils.getDeviceId(view.getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}

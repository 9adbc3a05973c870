/*
 * Base activity that resolves its layout from a resource name given by getLayoutId, then runs
 * initView, initListern and initData in that order, so listeners can rely on views and data
 * loading can rely on both. submitData sends one ad report asynchronously and only logs the
 * outcome.
 */
package com.draravio.ad.adsdk.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.draravio.ad.adsdk.RsConfig;
import com.draravio.ad.adsdk.bean.UploadData;
import com.draravio.ad.adsdk.utils.AppUtils;
import com.draravio.ad.adsdk.utils.RsLogUtils;
import com.draravio.ad.adsdk.utils.RsUtils;
import com.eltator.httplibs.HttpManager;
import com.eltator.httplibs.callback.StringCallback;
import okhttp3.Call;

public abstract class BaseActivity extends Activity{
    public Context mContext;

    /**
     * Sent as the clickClose parameter; stays "0" unless a subclass changes it before calling
     * submitData.
     */
    protected String isClickclose = "0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // getLayoutId returns a layout name, looked up through RsUtils with type "layout", not a
        // resource id.
        setContentView(RsUtils.getRrsourceId(this, "layout", getLayoutId()));//获取布局id
        initView();
        initListern();
        initData();
    }

    public abstract String getLayoutId();

    protected abstract void initData();

    protected abstract void initListern();

    protected abstract void initView();

    protected void submitData(UploadData uploadData, String posid) {
        // Numeric fields become strings by concatenation with "", report_time is taken when the
        // request is built, and enqueue runs the request without blocking the caller, which gets
        // no result back.
        HttpManager.get()
                .url("https://api.adserver.example/v1/developer/reportAdData?")
                .addHeader("User-Agent", AppUtils.getUserAgent())
                .addParams("plan_id", uploadData.getPlan_id())
                .params(RsConfig.getInstance().getCommomParams())
                .addParams("pos_id", posid)
                .addParams("plan_id", uploadData.getPlan_id())
                .addParams("material_id", uploadData.getId())
                .addParams("start_load", "" + uploadData.getBeginTime())
                .addParams("report_time", "" + System.currentTimeMillis())
                .addParams("load_success", uploadData.getLoad_success())
                .addParams("display_time", uploadData.getDisplayTime())
                .addParams("clickClose", isClickclose)
                .addParams("is_cache", "" + uploadData.getIs_cache())
                .addParams("ads_type", uploadData.getAds_type())
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onError(Call request, Exception e, int id) {
                        // String.valueOf turns a null message into the text "null" instead of
                        // passing null to the logger.
                        RsLogUtils.e(String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onResponse(String s, int id) {
                        RsLogUtils.i(s);
                    }
                });
    }
}

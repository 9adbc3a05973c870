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
import com.eltator.httplibs.a_2;
import com.eltator.httplibs.b.d;
import com.eltator.httplibs.d.e;

public abstract class BaseActivity extends Activity{
    public Context mContext;

    /**
     * Sent as clickClose in reports; subclasses change it before submitting.
     */
    protected String isClickclose = "0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // getLayoutId() returns a layout resource name that is resolved at runtime. The content
        // must be set before initView() so its views can be found.
        setContentView(RsUtils.getRrsourceId(this, "layout", getLayoutId()));//获取布局id
        // The order matters: views first, then the listeners on them, then the data that may fill
        // them.
        initView();
        initListern();
        initData();
    }

    public abstract String getLayoutId();

    protected abstract void initData();

    protected abstract void initListern();

    protected abstract void initView();

    /**
     * Report with no retry. report_time is the epoch milliseconds at the moment of the call, and a
     * failure is only logged.
     */
    protected void submitData(UploadData uploadData, String posid) {
        a_2.d()
                .a("https://api.adserver.example/v1/developer/reportAdData?")
                .b("User-Agent", AppUtils.getUserAgent())
                .a("plan_id", uploadData.getPlan_id())
                .a(RsConfig.getInstance().getCommomParams())
                .a("pos_id", posid)
                .a("plan_id", uploadData.getPlan_id())
                .a("material_id", uploadData.getId())
                .a("start_load", "" + uploadData.getBeginTime())
                .a("report_time", "" + System.currentTimeMillis())
                .a("load_success", uploadData.getLoad_success())
                .a("display_time", uploadData.getDisplayTime())
                .a("clickClose", isClickclose)
                .a("is_cache", "" + uploadData.getIs_cache())
                .a("ads_type", uploadData.getAds_type())
                .a()
                .b(new d() {
                    @Override
                    public void onError(e request, Exception e, int id) {
                        RsLogUtils.e(String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onResponse(String s, int id) {
                        RsLogUtils.i(s);
                    }
                });
    }
}

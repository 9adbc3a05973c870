/*
 * A LinearLayout that shows a single text ad for a position. show() requests the plan and adds a
 * TextView with the first material's description. Tapping the text opens the plan's click url in
 * RsWebviewActivity with the configured title bar colours. After the view is added, timing and ids
 * are reported to reportAdData.
 */
package com.draravio.ad.adsdk.ui;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draravio.ad.adsdk.RsConfig;
import com.draravio.ad.adsdk.bean.CommomResponse;
import com.draravio.ad.adsdk.bean.UploadData;
import com.draravio.ad.adsdk.callback.RsGsonCallBack;
import com.draravio.ad.adsdk.ui.activity.RsWebviewActivity;
import com.draravio.ad.adsdk.utils.AppUtils;
import com.draravio.ad.adsdk.utils.RsLogUtils;
import com.eltator.httplibs.callback.StringCallback;
import okhttp3.Call;

public class WZLbanner extends LinearLayout {


    /**
     * Used both as the TextView context and to start the web activity on click.
     */
    private Activity activity;
    private int mTextColor, mTextSize;
    /**
     * Recreated by each show() call; collects the begin time, ids and load result that submitData
     * sends.
     */
    private UploadData uploadData;
    private String mPosid;
    private int barColor,titleColor,backRes;

    public void setWebTitleBar(int barColor, int titleColor) {
        // A back resource of 0 is passed when none is given.
        setWebTitleBar(barColor,titleColor,0);
    }

    public void setWebTitleBar(int barColor, int titleColor,int res){
        this.barColor = barColor;
        this.titleColor = titleColor;
        this.backRes = res;
    }

    public WZLbanner(Activity context) {
        super(context);
        this.activity = context;
    }


    /**
     * Read when the TextView is built, so setTextSize and setTextColor must be called before
     * show(); an unset size stays 0.
     */
    public WZLbanner setTextSize(int mTextSize) {
        this.mTextSize = mTextSize;
        return this;
    }

    public WZLbanner setTextColor(int color) {
        this.mTextColor = color;
        return this;
    }

    // 显示文字
    public void show(final String posid) {
        // Each call adds another TextView to this layout without removing earlier ones.
        mPosid = posid;
        uploadData = new UploadData();
        uploadData.setBeginTime(System.currentTimeMillis());
        com.eltator.httplibs.HttpManager.get()
                .url("https://api.adsdk.example/v1/developer/getPlan?")
                .params(RsConfig.getInstance().getCommomParams())
                .addParams("pos_id", posid)
                .addHeader("User-Agent", AppUtils.getUserAgent())
                .build()
                .enqueue(new RsGsonCallBack<CommomResponse>() {
                    @Override
                    public void onResponseError(String errorMsg, int errorCode) {
                        // Only the flag is set here; no report is sent, since submitData runs only
                        // on the success path.
                        uploadData.setLoad_success("0");
                    }

                    @Override
                    public void onResponseSucc(CommomResponse response) {
                        // Guards the get(0) calls below against empty or missing plan and material
                        // lists; in that case nothing is added or reported.
                        if (response.getData().getPlan_data() == null
                                || response.getData().getPlan_data().isEmpty()
                                || response.getData().getPlan_data().get(0).getMaterial_list() == null
                                || response.getData().getPlan_data().get(0).getMaterial_list().isEmpty()) {
                            uploadData.setLoad_success("0");
                            return;
                        }
                        String des = response.getData().getPlan_data().get(0).getMaterial_list()
                                .get(0).getDescription();
                        String url =response.getData().getPlan_data().get(0).getClick_url();

                        TextView textView = generateText(des, url);
                        WZLbanner.this.addView(textView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        uploadData.setId(response.getData().getPlan_data().get(0).getMaterial_list().get(0).getId());
                        uploadData.setDisplayTime(response.getData().getPlan_data().get(0).getDisplay_time());

                        uploadData.setPlan_id(response.getData().getPlan_data().get(0).getPlan_id()+"");
                        uploadData.setEndTime(System.currentTimeMillis());
                        // On success load_success holds the current time in milliseconds as a
                        // string, for example "1700000000000", instead of "0".
                        uploadData.setLoad_success(System.currentTimeMillis()+"");

                        uploadData.setAds_type(response.getData().getPlan_data().get(0).getAds_type());

                        // 加载成功后上报
                        submitData(uploadData, posid);

                    }
                });

    }

    private TextView generateText(String desc, final String jumpUrl) {
        TextView tv = new TextView(activity);
        tv.setText(desc);
        // TextView.setTextSize(float) interprets the value in sp.
        tv.setTextSize(Float.valueOf(mTextSize));
        tv.setTextColor(mTextColor);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The jump url is fixed when the view is built, but the bar colours and back
                // resource are read at click time, so setWebTitleBar still applies after show().
                RsWebviewActivity.startAct(activity,jumpUrl,barColor,titleColor,backRes);


            }
        });

        return tv;
    }



	/**
	 * Unlike getPlan, this request adds no common params; clickClose is always sent as 0, and
	 * report_time is taken when the report is sent.
	 */
	protected void submitData(UploadData uploadData, String posid) {
        com.eltator.httplibs.HttpManager.get()
                .url("https://api.adsdk.example/v1/developer/reportAdData?")
                .addHeader("User-Agent", AppUtils.getUserAgent())
                .addParams("pos_id", posid)
                .addParams("plan_id", uploadData.getPlan_id())
                .addParams("material_id", uploadData.getId())
                .addParams("start_load", uploadData.getBeginTime() + "")
                .addParams("report_time", System.currentTimeMillis() + "")
                .addParams("load_success", uploadData.getLoad_success())
                .addParams("display_time", uploadData.getDisplayTime())
                .addParams("clickClose", 0 + "")
                .addParams("ads_type", uploadData.getAds_type())
                .build().enqueue(new StringCallback() {
            @Override
            public void onError(Call request, Exception e, int id) {
                // String.valueOf keeps a null exception message from reaching the logger as null.
                RsLogUtils.e(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(String response, int id) {
                RsLogUtils.i(response);
            }
        });


    }


}

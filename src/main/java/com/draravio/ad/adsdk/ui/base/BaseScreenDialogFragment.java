/*
 * Base for ad dialogs that count down: onCreateView gives the dialog a white, title-less window,
 * inflates the layout named by getLayoutId, lets the subclass bind views and starts a
 * java.util.Timer that ticks once a second. Each unpaused tick lowers timeCount and posts
 * onTimesCount to the UI thread through mActivity, or posts onTimesUp when the count reaches 0;
 * onAttach sets mActivity and onDestroy clears it. Click helpers either open a web page and
 * dismiss or hand closing to sDissmiss, and generateUploadData plus submitData build and send the
 * ad report.
 */
package com.draravio.ad.adsdk.ui.base;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.draravio.ad.adsdk.RsConfig;
import com.draravio.ad.adsdk.bean.CommomResponse;
import com.draravio.ad.adsdk.bean.UploadData;
import com.draravio.ad.adsdk.ui.activity.RsWebviewActivity;
import com.draravio.ad.adsdk.utils.AppUtils;
import com.draravio.ad.adsdk.utils.RsLogUtils;
import com.draravio.ad.adsdk.utils.RsUtils;
import com.eltator.httplibs.callback.StringCallback;
import okhttp3.Call;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseScreenDialogFragment extends DialogFragment{
    protected Activity mActivity;
    private boolean isPause;
    protected Timer timer;
    /**
     * Seconds left; a subclass may change it before the first tick. A starting value of 0 or below
     * never hits exactly 0 when decremented, so onTimesUp would not fire.
     */
    protected int timeCount = 6;
    protected String isClickclose = "0";
    protected UploadData uploadData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oncreate();
    }

    @Override
    public void onAttach(Context context) {
        // The platform Fragment's onAttach(Context) forwards to onAttach(Activity) when hosted by
        // an activity, and that overload is where mActivity gets set.
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Requested before the view is returned and placed in the dialog, since window features
        // must be requested before content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(RsUtils.getRrsourceId(mActivity, "layout", getLayoutId()), container);//获取布局id
        initLayout(view);
        // A TimerTask can be scheduled only once, so if the view is created again on this instance
        // the schedule call throws and is caught in startTimeCount.
        startTimeCount();//开启定时器
        return view;
    }

    public abstract String getLayoutId();

    public abstract void initLayout(View view);

    @Override
    public void onStart() {
        super.onStart();
        onstart();
    }

    public abstract void oncreate();
    public abstract void onstart();


    protected abstract void sDissmiss();


    /**
     * @param view 相应控件
     * @param jumpUrl 最终跳转链接点击事件
     */
    protected void setImageviewClickEvent(final View view,final String jumpUrl,int barColor,int titleColor,int backRes) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty URL leaves the click without effect; otherwise the page opens
                // and this dialog is dismissed.
                if (!TextUtils.isEmpty(jumpUrl)) {
                    RsWebviewActivity.startAct(mActivity, jumpUrl,barColor,titleColor,backRes);
                    dismiss();
                }
            }
        });
    }

    /**
     * 关闭
     */
    protected void setCloseTextClickEvent(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sDissmiss();
            }
        });
    }

    public abstract void onTimesCount(int time);
    public abstract void onTimesUp();

    protected TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer thread, and callbacks go to the UI thread. Example starting from
            // 6: ticks post onTimesCount for 5, 4, 3, 2 and 1, and the sixth unpaused tick posts
            // onTimesUp.
            if (!isPause) {
                timeCount--;
                if (timeCount == 0) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onTimesUp();
                        }
                    });
                    // Cancels only this task; the Timer itself is cancelled in onDestroy.
                    cancel();
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onTimesCount(timeCount);
                        }
                    });
                }
            }

        }
    };

    protected void startTimeCount() {
        timer = new Timer();
        try {
            timer.schedule(task, 1000, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            RsLogUtils.e(e.getClass().getName() + ":" + e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("adsdk", "onPause");
        // Paused ticks still fire but skip the decrement, so the countdown resumes where it
        // stopped.
        isPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("adsdk", "onResume");
        isPause = false;
    }


    /**
     * Reads only the first plan and its first material, writes into the passed object and returns
     * that same object.
     */
    protected UploadData generateUploadData(CommomResponse commomResponse, UploadData uploadData) {
        //获取plan_id
        uploadData.setPlan_id(commomResponse.getData().getPlan_data().get(0).getPlan_id()+"");
        //获取素材id
        uploadData.setId(commomResponse.getData().getPlan_data().get(0).getMaterial_list().get(0).getId());
        //获取闪屏时间
        uploadData.setDisplayTime(commomResponse.getData().getPlan_data().get(0).getDisplay_time());
        return uploadData;
    }

    /**
     * 上報數據
     */

    protected void submitData(UploadData uploadData, String posid) {
        // Sends the same fields as the activity version except ads_type; the request is enqueued
        // asynchronously and its outcome is only logged.
        com.eltator.httplibs.HttpManager.get().url("https://api.adserver.example/v1/developer/reportAdData?")
                .params(RsConfig.getInstance().getCommomParams())
                .addHeader("User-Agent", AppUtils.getUserAgent())
                .addParams("pos_id", posid)
                .addParams("plan_id", uploadData.getPlan_id())
                .addParams("material_id", uploadData.getId())
                .addParams("start_load", "" + uploadData.getBeginTime())
                .addParams("report_time", "" + System.currentTimeMillis())
                .addParams("load_success", uploadData.getLoad_success())
                .addParams("display_time", uploadData.getDisplayTime())
                .addParams("clickClose", isClickclose)
                .addParams("is_cache", "" + uploadData.getIs_cache())
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onError(Call request, Exception e, int id) {
                        RsLogUtils.e(String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onResponse(String s, int id) {
                        RsLogUtils.i(s);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer stops its thread, and nulling the task and mActivity means this
        // fragment cannot count down again after destroy.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        if(task != null){
            task.cancel();
            task = null;
        }
        mActivity = null;
    }
}

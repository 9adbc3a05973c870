/*
 * A dialog fragment that shows one image ad sized to 90% of the screen's shorter side at a 16:9
 * ratio. The constructor calls show(), which requests an ad plan for the position id. On success,
 * the first material's image is loaded, and showCp attaches the fragment only once that image is
 * ready. On a request error, a random cached image for the position is shown with its stored jump
 * URL instead. Countdown, close and dismissal come from the base class through onTimesCount,
 * onTimesUp and sDissmiss, and onDismiss submits the collected upload data.
 */
package com.draravio.ad.adsdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draravio.ad.adsdk.RsConfig;
import com.draravio.ad.adsdk.bean.AdTypeInfoBean;
import com.draravio.ad.adsdk.bean.CommomResponse;
import com.draravio.ad.adsdk.bean.UploadData;
import com.draravio.ad.adsdk.callback.RsGsonCallBack;
import com.draravio.ad.adsdk.listener.ImageLoaderListern;
import com.draravio.ad.adsdk.ui.base.BaseScreenDialogFragment;
import com.draravio.ad.adsdk.utils.AppUtils;
import com.draravio.ad.adsdk.utils.DensityUtil;
import com.draravio.ad.adsdk.utils.ImageLoaderUtils;
import com.draravio.ad.adsdk.utils.RsFileUtils;
import com.draravio.ad.adsdk.utils.RsUtils;

import java.io.File;

@SuppressLint("ValidFragment")
public class CpDF extends BaseScreenDialogFragment {

    private ImageView imgShow;
    private FrameLayout xl_fl_main_img;
    private String mJumpUrl;
    /**
     * Image width in pixels, taken from the shorter screen side. The height is always this width
     * times 9/16.
     */
    private int imgWith;
    private TextView timecount_text;
    private AdTypeInfoBean mAdInfo;
    private boolean isTimesUp;
    private int barColor, backRes, titleColor;

    /**
     * Loading starts inside the constructor. The fragment stays invisible until showCp adds it.
     */
    public CpDF(Activity mActivity, AdTypeInfoBean adInfo) {
        this.mActivity = mActivity;
        this.mAdInfo = adInfo;
        show();
    }


    public void setWebTitleBar(int barColor, int titleColor) {
        setWebTitleBar(barColor, titleColor, 0);
    }

    /**
     * 设置webview Titlebar 标题颜色 、、 返回的图标
     *
     * @param barColor
     * @param titleColor
     * @param backRes
     */
    public void setWebTitleBar(int barColor, int titleColor, int backRes) {
        this.barColor = barColor;
        this.titleColor = titleColor;
        this.backRes = backRes;
    }

    public void show() {

        // A fresh UploadData is created for each show() call, and its begin time marks the start
        // of the request.
        uploadData = new UploadData();
        uploadData.setBeginTime(System.currentTimeMillis());

        if (imgShow == null) {
            imgShow = new ImageView(mActivity);
        }
        // For example, a 1080x1920 portrait screen gives imgWith 972 and a height of 972*9/16 =
        // 546 after integer division.
        if (DensityUtil.getWidth(mActivity) > DensityUtil.getHeiht(mActivity)) {
            imgWith = (int) (DensityUtil.getHeiht(mActivity) * 0.9);
        } else {
            imgWith = (int) (DensityUtil.getWidth(mActivity) * 0.9);
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(imgWith, imgWith * 9 / 16);
        imgShow.setLayoutParams(params);

        // The request sends the common config params, a User-Agent header and the position id as
        // pos_id.
        com.eltator.httplibs.HttpManager.get().url("https://api.ttydgg.com/v1/developer/getPlan?").params(RsConfig.getInstance().getCommomParams()).addHeader("User-Agent", AppUtils.getUserAgent()).addParams("pos_id", mAdInfo.getPosid()).
                build().enqueue(new RsGsonCallBack<CommomResponse>() {

            @Override
            public void onResponseError(String response, int id) {
                // This is the fallback when the request fails. If nothing is cached for this
                // position, no dialog is shown.
                File cacheImg = ImageLoaderUtils.getRandomImgFromCacheAndSet(mActivity, imgShow, mAdInfo.getPosid());
                if (cacheImg != null) {
                    // The jump URL is looked up by the cached file's name under the position id.
                    // That entry is written by putJumpToCache in ininData.
                    mJumpUrl = RsFileUtils.getJump(mAdInfo.getPosid(), cacheImg.getName());
                    setImageviewClickEvent(imgShow, mJumpUrl, barColor, titleColor, backRes);

                    showCp();
                }
            }

            @Override
            public void onResponseSucc(CommomResponse response) {
                // An empty or null plan list or material list ends silently without showing
                // anything. response.getData() itself is assumed non-null.
                if (response.getData().getPlan_data() == null
                        || response.getData().getPlan_data().isEmpty()
                        || response.getData().getPlan_data().get(0).getMaterial_list() == null
                        || response.getData().getPlan_data().get(0).getMaterial_list().isEmpty()) {
                    return;
                }
                ininData(response);
            }

        });

    }

    private void ininData(CommomResponse response) {


        // Only the first plan and its first material are used.
        String imgUrl = response.getData().getPlan_data().get(0).getMaterial_list().get(0).getUrl();
        generateUploadData(response, uploadData);

        mJumpUrl = response.getData().getPlan_data().get(0).getClick_url();
        // The click URL is stored against this image so the error path can recover it later from
        // the cache.
        RsFileUtils.putJumpToCache(mAdInfo.getPosid(), mJumpUrl, imgUrl);
        // is_cache records whether the image was already on disk before this load, as 1 or 0.
        boolean isCache = RsFileUtils.imageIsExist(mAdInfo.getPosid(), imgUrl);
        if (isCache) {
            uploadData.setIs_cache(1);
        } else {
            uploadData.setIs_cache(0);
        }

        // The dialog appears only after the image is ready. If loading fails, it never appears,
        // and load_success is set to "0".
        ImageLoaderUtils.display(mActivity, mAdInfo.getPosid(), imgShow, imgUrl, new ImageLoaderListern() {
            @Override
            public void onResourceReady() {
                showCp();
                uploadData.setLoad_success(System.currentTimeMillis() + "");

            }

            @Override
            public void onException() {
                uploadData.setLoad_success("0");

            }
        });


        // The end time is set when ininData returns, independent of when either listener callback
        // runs.
        uploadData.setEndTime(System.currentTimeMillis());
        setImageviewClickEvent(imgShow, mJumpUrl, barColor, titleColor, backRes);
    }

    @Override
    public void initLayout(View view) {

        // imgShow is inserted at child index 0, so it is drawn beneath the countdown text in the
        // FrameLayout.
        xl_fl_main_img = (FrameLayout) view.findViewById(RsUtils.getRrsourceId(mActivity, "id", "xl_fl_main_img"));
        xl_fl_main_img.addView(imgShow, 0);
        imgShow.setScaleType(ImageView.ScaleType.FIT_XY);
        timecount_text = (TextView) view.findViewById(RsUtils.getRrsourceId(mActivity, "id", "xl_cp_timecount"));
        timecount_text.setTextColor(Color.WHITE);
        setCloseTextClickEvent(timecount_text);

    }

    @Override
    public String getLayoutId() {
        // The layout is resolved by name at runtime, and its id is returned as a string for the
        // base class.
        return String.valueOf(RsUtils.getRrsourceId(mActivity, "layout", "rs_cp"));
    }

    @Override
    public void oncreate() {

    }

    @Override
    public void onstart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // This uses the same sizing rule as show(), so the window matches the image. For
            // example, a 1920x1080 landscape screen gives 972x546.
            if (dm.widthPixels > dm.heightPixels) {
                int dialogWidth = (int) (dm.heightPixels * 0.9); // 宽度设置为屏幕较短边的0.9
                int dialogHeight = dialogWidth * 9 / 16;
                dialog.getWindow().setLayout(dialogWidth, dialogHeight);
            } else {
                int dialogWidth = (int) (dm.widthPixels * 0.9);
                int dialogHeight = dialogWidth * 9 / 16;
                dialog.getWindow().setLayout(dialogWidth, dialogHeight);
            }

        }
    }

    @Override
    public void onTimesUp() {
        isTimesUp = true;
        // The fragment dismisses only if the dialog is currently showing; otherwise it just logs.
        if (getDialog().isShowing()) {
            Log.i("draravio", "isShowing");
            dismiss();
        } else {
            Log.i("draravio", "isn't Showing");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The timer and task are cancelled and cleared so no countdown ticks reach a dismissed
        // fragment.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }

        imgShow.setImageBitmap(null);
        Drawable mDrawable = imgShow.getDrawable();

        if (mDrawable != null && mDrawable instanceof BitmapDrawable) {
            Bitmap bm = ((BitmapDrawable) mDrawable).getBitmap();
            // The bitmap is recycled only when it exists and has not already been recycled.
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
        }

        // Data is submitted on every dismissal, whether by timeout or by click. The view and
        // activity references are dropped afterwards.
        submitData(uploadData, mAdInfo.getPosid());
        imgShow = null;
        mActivity = null;


    }

    @Override
    public void onTimesCount(int timecount) {
        timecount_text.setText(String.valueOf(timecount));
    }


    public void showCp() {
        final FragmentTransaction transaction = mActivity.getFragmentManager().beginTransaction();
        // The fragment is tagged with the host activity's simple class name.
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        transaction.add(this, mActivity.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();

    }


    @Override
    protected void sDissmiss() {
        // The close is flagged as a user click before dismissing, which separates it from a
        // timeout in the submitted data.
        isClickclose = "1";
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // If timeCount is already zero when the fragment resumes, it is dismissed at once.
        if (timeCount == 0) {
            dismiss();
        }
    }


}

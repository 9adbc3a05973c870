/*
 * Shows a full-screen splash ad for the ad position id passed by the caller, then closes with a
 * result extra saying why it closed. initData starts a two-second TimeCount and requests an ad
 * plan. A successful response loads the first material image into imgShow and binds its click URL.
 * A failed request falls back to a random cached image instead. The image callbacks, the request
 * error or the two-second timeout start a one-second Timer task that counts timeCount down and
 * calls finishView(0) at zero. Pausing freezes the countdown, and onDestroy cancels the request
 * and timers, recycles bitmaps and submits uploadData.
 */
package com.draravio.ad.adsdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draravio.ad.adsdk.RsConfig;
import com.draravio.ad.adsdk.bean.BitmapTypeBean;
import com.draravio.ad.adsdk.bean.CommomResponse;
import com.draravio.ad.adsdk.bean.SplashLayoutParamsBean;
import com.draravio.ad.adsdk.bean.UploadData;
import com.draravio.ad.adsdk.callback.RsGsonCallBack;
import com.draravio.ad.adsdk.listener.ImageLoaderListern;
import com.draravio.ad.adsdk.service.DownLoadService;
import com.draravio.ad.adsdk.ui.base.BaseActivity;
import com.draravio.ad.adsdk.utils.AppUtils;
import com.draravio.ad.adsdk.utils.DensityUtil;
import com.draravio.ad.adsdk.utils.ImageLoaderUtils;
import com.draravio.ad.adsdk.utils.RsFileAsyncUtil;
import com.draravio.ad.adsdk.utils.RsFileUtils;
import com.draravio.ad.adsdk.utils.RsLogUtils;
import com.draravio.ad.adsdk.utils.RsUtils;
import com.eltator.httplibs.callback.FileCallBack;
import okhttp3.Call;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 开屏界面
 */
public class RsSplashActivity extends BaseActivity {

    //关闭点击类型
    public static final String CLOSE = "close";
    //活动传参：背景图
    public static final String BACKRES = "backRes";
    //活动传参：顶部状态颜色
    public static final String BARCOLOR = "barcolor";
    //活动传参：title颜色
    public static final String TITLECOLOR = "titlecolor";
    //活动传参：开屏布局参数
    public static final String SPLASHLAYOUTPARAMS = "SPLASHLAYOUTPARAMS";
    //活动传参：开屏底部图片
    public static final String BOTTOMBACKGROUND = "bottomBackground";
    //活动传参：广告位id
    private static final String POSID = "posid";
    /**
     * Receives the ad image, either from the plan response or from the local cache, and carries
     * the click listener that opens the ad URL.
     */
    private ImageView imgShow;//主要图片显示
    /**
     * Its height is set in initView to keep a 640:137 ratio to the screen width, and its content
     * is chosen in initData.
     */
    private ImageView bottomImgShow;//底部背景图片显示
    private LinearLayout ll_close;
    private TextView text_count;//倒计时
    /**
     * Seconds left on screen once the Timer task runs; with 6 the text shows 5 down to 1, and the
     * activity finishes about six seconds after the task starts.
     */
    protected int timeCount = 6;//剩余时间
    /**
     * Copied into uploadData as the close-click flag in onDestroy.
     */
    protected String isClickclose = "0";//是否点击了关闭按钮
    private String mPosid;//需要的平台id
    /**
     * Created in initView and set to null in onDestroy, which turns startTime into a no-op after
     * destruction.
     */
    private Timer timer;
    /**
     * Fallback timer that starts the countdown if neither the request nor the image load has done
     * so within two seconds.
     */
    private TimeCount countDownTimer;//倒计时任务
    /**
     * Set only by TimeCount.onFinish; the request and image callbacks check it so they don't
     * schedule a second countdown after the fallback already did.
     */
    private boolean isStartTask;//是否开启定时任务
    /**
     * Read on the Timer thread; while true the task skips its decrement, so time spent in the
     * background does not count.
     */
    private boolean isPause;
    /**
     * Built in setDatas only when some next images still need downloading; saveKPImages uses it to
     * stop the service.
     */
    private Intent serviceIntent;

    /**
     * Collects begin time, plan and material ids, display time, cache flag and load result, and is
     * submitted in onDestroy.
     */
    private UploadData uploadData;

    //是否获取到广告接口数据
    private boolean isGetDataSuccess = true;
    /**
     * Asset logo used as the bottom image when the caller supplied neither a resource nor a URI;
     * recycled in onDestroy.
     */
    private Bitmap bottomlogoBitmap;//默认图片
    private SplashLayoutParamsBean paramsBean;
    private Uri uri;


    /**
     * When this activity is not the task root and was started with ACTION_MAIN plus
     * CATEGORY_LAUNCHER, it closes at once instead of showing a second splash over the
     * existing task.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                if (!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_MAIN)) {
                    finish();
                }
            }
        }
    }

    @Override
    public String getLayoutId() {
        // Returned as a name rather than an R id; initView looks up its views by name string in
        // the same way.
        return "rs_activity_splash";//需要的布局文件
    }

    @Override
    protected void initView() {
        timer = new Timer();
        ll_close = (LinearLayout) findViewById(RsUtils.getRrsourceId(mContext,"id", "ll_close"));
        imgShow = (ImageView) findViewById(RsUtils.getRrsourceId(mContext,"id", "xl_kp_main_img"));
        bottomImgShow = (ImageView) findViewById(RsUtils.getRrsourceId(mContext,"id", "xl_kp_bottom_img"));
        text_count = (TextView) findViewById(RsUtils.getRrsourceId(mContext,"id", "xl_kp_timecount"));
        ViewGroup.LayoutParams layoutParams = bottomImgShow.getLayoutParams();
        // Uses floating division to keep precision: a 1080 px wide screen gives 1080 / 640 * 137 =
        // 231.19, so 231 px. Integer division would give 1 * 137 = 137.
        layoutParams.height = (int) (Double.valueOf(DensityUtil.getWidth(this)) / 640 * 137);
        bottomImgShow.setLayoutParams(layoutParams);
        // An extra of 0 means no resource was supplied, so the layout's own background is kept.
        int  bottomBackground = getIntent().getIntExtra(BOTTOMBACKGROUND,0);
        if(bottomBackground!=0){
            bottomImgShow.setBackgroundResource(bottomBackground);
        }
    }

    /**
     * 启动该页面
     *
     * @param activity 启动开屏界面的activity
     * @param posid    传入的广告位id
     */
    public static void startAct(String posid, Activity activity) {
        // Only the position id is sent; the bar color, title color and backRes later read for the
        // web view fall back to 0.
        Intent intent = new Intent(activity, RsSplashActivity.class);
        intent.putExtra(POSID, posid);
        activity.startActivity(intent);
    }

    /**
     * 设置状态栏颜色和图片
     * @param activity
     * @param posid
     * @param barcolor
     * @param titlecolor
     */
    public static void startAct(String posid, Activity activity,int barcolor,int titlecolor) {
        // Delegates with backRes 0, meaning no back resource.
        startAct(posid,activity,barcolor,titlecolor,0);
    }

    /**
     * 设置状态栏颜色和图片
     * @param activity
     * @param posid
     * @param barcolor
     * @param titlecolor
     * @param backRes
     */
    public static void startAct(String posid, Activity activity,int barcolor,int titlecolor,int backRes) {
        Intent intent = new Intent(activity, RsSplashActivity.class);
        intent.putExtra(POSID, posid);
        intent.putExtra(BARCOLOR,barcolor);
        intent.putExtra(TITLECOLOR,titlecolor);
        intent.putExtra(BACKRES,backRes);
        activity.startActivity(intent);
    }


    /**
     * 设置开屏的布局参数
     * @param activity
     * @param posid
     * @param paramsBean
     */
    public static void startAct(String posid, Activity activity,SplashLayoutParamsBean paramsBean) {
        Intent intent = new Intent(activity, RsSplashActivity.class);
        intent.putExtra(POSID, posid);
        // The bean travels as a Parcelable, which initData reads back with getParcelableExtra.
        // With a null bean only the position id and a null extra are sent.
        intent.putExtra(SPLASHLAYOUTPARAMS,paramsBean);
        if(paramsBean!=null) {
            intent.putExtra(BARCOLOR, paramsBean.getBarColor());
            intent.putExtra(TITLECOLOR, paramsBean.getTitleColor());
            intent.putExtra(BACKRES, paramsBean.getBackRes());
            intent.putExtra(BOTTOMBACKGROUND,paramsBean.getBottomBackground());
            // The bottom image URI is also set as the intent's data.
            intent.setData(paramsBean.getUri());
        }
        activity.startActivity(intent);
    }

    /**
     * 获取开屏的回调参数
     * @param posid 广告位id
     * @param activity 当前的activity
     * @param paramsBean 广告平台开屏布局参数
     */
    public static void startSplashActivityForResult(String posid,Activity activity,SplashLayoutParamsBean paramsBean) {
        Intent intent = new Intent(activity, RsSplashActivity.class);
        intent.putExtra(POSID, posid);
        intent.putExtra(SPLASHLAYOUTPARAMS,paramsBean);
        if(paramsBean!=null) {
            intent.putExtra(BARCOLOR, paramsBean.getBarColor());
            intent.putExtra(TITLECOLOR, paramsBean.getTitleColor());
            intent.putExtra(BACKRES, paramsBean.getBackRes());
            intent.putExtra(BOTTOMBACKGROUND,paramsBean.getBottomBackground());
            intent.setData(paramsBean.getUri());
            // The request code comes from the bean; with a null bean the code is 0.
            activity.startActivityForResult(intent,paramsBean.getCode());
        }else{
            activity.startActivityForResult(intent,0);
        }
    }


    /**
     * 获取开屏的回调参数
     * @param posid 广告位id
     * @param activity 当前的activity
     * @param requestCode 广告平台开屏界面的requecode
     */
    public static void startSplashActivityForResult(String posid,Activity activity,int requestCode) {
        Intent intent = new Intent(activity, RsSplashActivity.class);
        intent.putExtra(POSID, posid);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * 获取开屏的回调参数
     * @param posid 广告位id
     * @param activity 当前的activity
     * @param requestCode 广告平台开屏界面的requecode
     * @param barcolor 手机状态栏颜色
     * @param titlecolor 跳转详情过后的title颜色
     */
    public static void startSplashActivityForResult(String posid,Activity activity,int requestCode,int barcolor,int titlecolor) {
        startSplashActivityForResult(posid,activity,requestCode,barcolor,titlecolor,0);
    }

    /**
     * 获取开屏的回调参数
     * @param posid 广告位id
     * @param activity 当前的activity
     * @param requestCode 广告平台开屏界面的requecode
     * @param barcolor 手机状态栏颜色
     * @param titlecolor 跳转详情过后的title颜色
     */
    public static void startSplashActivityForResult(String posid,Activity activity,int requestCode,int barcolor,int titlecolor,int backRes) {
        Intent intent = new Intent(activity, RsSplashActivity.class);
        intent.putExtra(POSID, posid);
        intent.putExtra(BARCOLOR,barcolor);
        intent.putExtra(TITLECOLOR,titlecolor);
        intent.putExtra(BACKRES,backRes);
        activity.startActivityForResult(intent,requestCode);
    }


    @Override
    protected void initListern() {
        // The close button and the countdown text both finish with type 1, meaning the user closed
        // the splash.
        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishView(1);
            }
        });
        text_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishView(1);
            }
        });
    }

    /**
     * Result types: 0 means the countdown ran out, 1 means the user closed the splash, 2 means the
     * ad was clicked and the web view opened. The result is always RESULT_OK, so callers must read
     * the CLOSE extra to tell these apart.
     */
    private void finishView(int type){//回调的参数
        Intent intent = new Intent();
        intent.putExtra(CLOSE, type);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void initData() {
        mPosid = getIntent().getStringExtra(POSID);//获取传入的平台ID
        // Null when the activity was started through an overload that takes no
        // SplashLayoutParamsBean; the bottom image branch below handles that.
        paramsBean = getIntent().getParcelableExtra(SPLASHLAYOUTPARAMS);
        uploadData = new UploadData();
        uploadData.setBeginTime(System.currentTimeMillis());
        // onTick does nothing. If no callback has started the countdown within 2000 ms, onFinish
        // starts it, so the splash cannot wait forever on a slow network.
        countDownTimer = new TimeCount(2000, 1000);//设置2s倒计时，获取接口数据没得到时，不显示
        countDownTimer.start();
        //请求网络去获取图片的编码url等一系列参数
        com.eltator.httplibs.HttpManager.get()
                .url("https://api.splash-ads.example/v1/developer/getPlan?")
                .params(RsConfig.getInstance().getCommomParams())//公共参数
                .addHeader("User-Agent", AppUtils.getUserAgent())//设置请求头
                .addParams("pos_id", mPosid)//广告位id
                .tag(this)
                .build().setWriteTimeout(3000L)
                .enqueue(new RsGsonCallBack<CommomResponse>() {
                    @Override
                    public void onResponseError(String message, int code) {
                        RsLogUtils.i(message);
                        // The request failed, so the fallback timer is no longer needed; the
                        // countdown starts right here unless onFinish already started it.
                        countDownTimer.cancel();
                        uploadData.setIs_cache(1);//缓存从缓存中获取
                        // Returns null when nothing is cached for this position; imgShow then
                        // stays empty and gets no click listener.
                        File file = ImageLoaderUtils.getRandomImgFromCacheAndSet(mContext, imgShow, mPosid);
                        if (file != null) {
                            // The jump URL is looked up by the cached file name, matching what
                            // setDatas stored with putJumpToCache on an earlier successful run.
                            String jump = RsFileUtils.getJump(mPosid, file.getName());
                            setImageviewClickEvent(imgShow, jump);//从缓存中获取并设置点击跳转url
                        }
                        if (!isStartTask) {
                            startTime();
                        }
                        // With this false, onDestroy skips submitData for this session.
                        isGetDataSuccess = false;
                        uploadData.setLoad_success("0");//接口获取失败
                    }
                    @Override
                    public void onResponseSucc(CommomResponse response) {
                        RsLogUtils.e(response.toString());
                        // The countdown is not started here; setDatas starts it from the image
                        // load callbacks.
                        setDatas(response);
                        isGetDataSuccess = true;
                        if (response.getData() != null) {
                            if (response.getData().getPlan_data() != null && response.getData().getPlan_data().size() > 0) {
                                // The ads type comes from the first plan only, as elsewhere in the
                                // class.
                                uploadData.setAds_type(response.getData().getPlan_data().get(0).getAds_type());
                            }
                        }
                    }
                });
        try {
            // Loaded before the params check so it can serve as the fallback in both branches.
            // Priority: resource id first, then content URI, then the asset logo.
            bottomlogoBitmap = AppUtils.getImageFromAssetsFile(mContext, "bottomlogo.png");
            if(paramsBean!=null) {
                if (paramsBean.getBottomImgRes() != 0) {//设置了资源图片
                    bottomImgShow.setImageResource(paramsBean.getBottomImgRes());
                } else if (paramsBean.getUri() != null) {
                    uri = paramsBean.getUri();
                    // Can throw IOException, which the catch below logs; the bottom view then
                    // keeps whatever image it already had.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                    bottomImgShow.setImageBitmap(bitmap);
                }else if(bottomlogoBitmap!=null){//没有设置
                    bottomImgShow.setImageBitmap(bottomlogoBitmap);
                }
            }else if(bottomlogoBitmap!=null){//SplashLayoutParams没有设置
                bottomImgShow.setImageBitmap(bottomlogoBitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
            RsLogUtils.e("传入图片异常："+e.getMessage().toString());
        }
    }

    /**
     * Uses only the first plan and its first material. It also queues downloads of uncached next
     * materials, even when the current material list is empty.
     */
    private void setDatas(CommomResponse response) {
        if (response.getData() != null && response.getData().getPlan_data() != null && response.getData().getPlan_data().size() > 0) {
            //正常来说只会返回一条，所以取第一条
            if (response.getData().getPlan_data().get(0).getMaterial_list() != null && response.getData().getPlan_data().get(0).getMaterial_list().size() > 0) {
                String imgUrl = response.getData().getPlan_data().get(0).getMaterial_list().get(0).getUrl();//图片
                // Called only after the checks above, because generateUploadData indexes element 0
                // of the plan and material lists without checking.
                generateUploadData(response, uploadData);
                // Cache flag: 1 when the image file already exists locally for this position,
                // otherwise 0.
                if (RsFileUtils.imageIsExist(mPosid, imgUrl)) {
                    uploadData.setIs_cache(1);//缓存
                } else {
                    uploadData.setIs_cache(0);//非缓存 从接口url中获取
                }
                final String jumpUrl = response.getData().getPlan_data().get(0).getClick_url();//跳转url

                // Both callbacks cancel the fallback timer and start the countdown if it is not
                // running yet; only onResourceReady records a success timestamp.
                ImageLoaderUtils.display(mContext, mPosid, imgShow, imgUrl, new ImageLoaderListern() {
                    @Override
                    public void onResourceReady() {
                        countDownTimer.cancel();
                        uploadData.setLoad_success("" + System.currentTimeMillis());//接口获取成功并有样图展示
                        if (!isStartTask) {
                            startTime();
                        }
                    }

                    @Override
                    public void onException() {
                        countDownTimer.cancel();
                        if (!isStartTask) {
                            startTime();
                        }
                        uploadData.setLoad_success("0");
                    }
                });
                // The click listener is bound before the image finishes loading, so a tap during
                // loading already opens the jump URL.
                setImageviewClickEvent(imgShow, jumpUrl);
                //存储图片的跳转URL
                RsFileUtils.putJumpToCache(mPosid, jumpUrl, imgUrl);
            } else {
                RsLogUtils.e(getClass().getSimpleName() + "the imgUrl is null");
            }
            // Only URLs not yet cached are collected; for example three next URLs with one already
            // cached give a list of two.
            List<String> urlList = new ArrayList<>();
            //判断是否需要缓存图片
            if (response.getData().getPlan_data().get(0).getNext_material_list() != null) {
                for (int i = 0; i < response.getData().getPlan_data().get(0).getNext_material_list().size(); i++) {
                    String imgUrl = response.getData().getPlan_data().get(0).getNext_material_list().get(i).getUrl();
                    if (!RsFileUtils.imageIsExist(mPosid, imgUrl)) {
                        urlList.add(imgUrl);
                    }
                }
            }
            if (urlList.size() > 0) {
                // The position id is passed as "fileName", and the list goes to DownLoadService to
                // fetch in the background.
                serviceIntent = new Intent(this, DownLoadService.class);
                serviceIntent.putExtra("fileName", mPosid);
                serviceIntent.putStringArrayListExtra("list", (ArrayList<String>) urlList);
                startService(serviceIntent);
            }
        } else {
            RsLogUtils.e(getClass().getSimpleName() + "the data is null");
        }
    }

    /**
     * The first tick comes one second after scheduling and then one every second. A new TimerTask
     * is created on each call. A schedule on a cancelled Timer is caught and logged.
     */
    private void startTime() {//间隔为1s
        try {
            if (timer != null) {
                timer.schedule(createTimerTask(), 1 * 1000, 1 * 1000);
            }
        } catch (Exception e) {
            RsLogUtils.e(getClass().getName() + ">>" + e.getClass().getName() + ":" + e.getMessage());
            e.printStackTrace();
        }

    }

    private void setImageWhenLoadingComplete(String posid, final String jumpUrl, Bitmap loadedImage) {
        new RsFileAsyncUtil<BitmapTypeBean>() {
            @Override
            public BitmapTypeBean onsBackGround() {
                return null;
            }

            @Override
            public void onsPostExecute(BitmapTypeBean loadedImage) {
                if (imgShow != null) {
                    setImageviewClickEvent(imgShow, jumpUrl);
                }
                uploadData.setEndTime(System.currentTimeMillis());
            }
        }.executeFile();

    }

    /**
     * Precondition: plan_data and the first plan's material_list each hold at least one element.
     * The same object is filled in place and returned.
     */
    protected UploadData generateUploadData(CommomResponse result, UploadData uploadData) {
        uploadData.setPlan_id("" + result.getData().getPlan_data().get(0).getPlan_id());
        uploadData.setId(result.getData().getPlan_data().get(0).getMaterial_list().get(0).getId());
        uploadData.setDisplayTime(result.getData().getPlan_data().get(0).getDisplay_time());
        return uploadData;
    }

    /**
     * A null or empty URL makes the click do nothing. Otherwise the web view opens with the bar,
     * title and back resource extras (0 when absent), and the splash finishes with type 2.
     */
    protected void setImageviewClickEvent(View view, final String jumpUrl) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(jumpUrl)) {
                        RsWebviewActivity.startAct((Activity) mContext,jumpUrl,getIntent().getIntExtra(
                                BARCOLOR, 0), getIntent().getIntExtra(TITLECOLOR,
                                0), getIntent().getIntExtra(BACKRES, 0));
                        finishView(2);
                    }
                }
            });
        }
    }

    //开启倒计时定时任务
    private TimerTask createTimerTask() {
        // Runs on the Timer thread, so text changes and finishing are posted to the UI thread.
        // Trace: with timeCount 6, ticks show 5, 4, 3, 2, 1, and the sixth tick reaches 0,
        // finishes with type 0 and cancels the task.
        return new TimerTask() {

            @Override
            public void run() {
                if (!isPause) {
                    timeCount--;
                    if (timeCount == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishView(0);
                            }
                        });
                        // Cancelling the task stops further decrements, so timeCount never goes
                        // below zero.
                        cancel();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                text_count.setText(timeCount + "");
                            }
                        });
                    }
                }
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the plan request tagged with this activity, so its callbacks don't touch views
        // after destruction.
        com.eltator.httplibs.HttpManager.getInstance().cancelTag(this);
        if (timer != null) {
            // Nulling the timer makes any later startTime call do nothing.
            timer.cancel();
            timer = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        imgShow.setImageBitmap(null);
        Drawable dra = imgShow.getDrawable();
        //提示要多做判断,不然当析构函数走到这里时程序就爆炸了
        if (dra != null && dra instanceof BitmapDrawable) {
            Bitmap bit = ((BitmapDrawable) dra).getBitmap();
            if (bit != null) {
                if (!bit.isRecycled()) {
                    bit.recycle();
                }
            }
        }
        if(bottomlogoBitmap!=null){
            bottomlogoBitmap.recycle();
        }
        // uploadData is submitted only when the plan request did not fail; a failed request set
        // isGetDataSuccess to false.
        uploadData.setClickClose(isClickclose);
        if (isGetDataSuccess) {
            submitData(uploadData, mPosid);
        }
        imgShow = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed, so the splash can only be left by closing it, clicking the
            // ad or letting the countdown finish; other keys get default handling.
            case KeyEvent.KEYCODE_BACK://屏蔽返回键
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Files go under draravioAdFiles/<posId>/img/ on external storage, named by the text after the
     * last '/'; for example ".../x/ad1.png" becomes "ad1.png". URLs already cached are skipped.
     * stopService runs only when the download at the last index completes; if that url was already
     * cached, no such call happens.
     */
    private void saveKPImages(List<String> imageUrls, String posId) {
        if (imageUrls != null && posId != null) {
            //判断是否存在
            File rootFile = new File(Environment.getExternalStorageDirectory() + "/draravioAdFiles/" + posId + "/img/");
            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }
            for (int i = 0; i < imageUrls.size(); i++) {
                String url = imageUrls.get(i);
                if (!RsFileUtils.imageIsExist(posId, url)) {
                    String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                    final int finalI = i;
                    com.eltator.httplibs.HttpManager.get().url(imageUrls.get(i)).tag((Object) "load").build()
                            .enqueue(new FileCallBack(Environment.getExternalStorageDirectory() + "/draravioAdFiles/" + posId + "/img/", fileName) {
                                @Override
                                public void onError(Call request, Exception e, int code) {
                                    RsLogUtils.e(e.getMessage());
                                }

                                @Override
                                public void onResponse(File response, int code) {
                                    if (finalI == imageUrls.size() - 1) {
                                        stopService(serviceIntent);
                                    }
                                }
                            });
                }
            }
        } else {
            RsLogUtils.e("DownLoadService:the data is null");
        }
    }

    /**
     * Only onFinish matters here; onTick is empty and the ticks are ignored.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // The flag is set before startTime, so request or image callbacks arriving later skip
            // starting a second countdown.
            isStartTask = true;
            startTime();
        }
    }
}

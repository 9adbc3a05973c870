/*
 * Backs a pager of five ad image slots, and each slot fetches its own ad when the pager
 * instantiates it. instantiateItem requests a plan for the position id and passes the plan's
 * display time to the timer callback. It then caches the title and click URL on disk keyed by
 * image URL, loads the image, and reports the load result with a second request. If the plan
 * request fails, a random cached image for the position id is shown and its click URL is recovered
 * from the cache. Clicks forward the click URL to the listener given to the constructor.
 */
package com.draravio.ad.adsdk.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draravio.ad.adsdk.RsConfig;
import com.draravio.ad.adsdk.bean.AdTypeInfoBean;
import com.draravio.ad.adsdk.bean.CommomResponse;
import com.draravio.ad.adsdk.bean.UploadData;
import com.draravio.ad.adsdk.callback.RsGsonCallBack;
import com.draravio.ad.adsdk.listener.ImageLoaderListern;
import com.draravio.ad.adsdk.listener.OnTimeCountlisener;
import com.draravio.ad.adsdk.utils.AppUtils;
import com.draravio.ad.adsdk.utils.ImageLoaderUtils;
import com.draravio.ad.adsdk.utils.Log;
import com.draravio.ad.adsdk.utils.RsFileUtils;
import com.draravio.ad.adsdk.utils.RsLogUtils;
import com.eltator.httplibs.builder.GetBuilder;
import com.eltator.httplibs.callback.StringCallback;
import okhttp3.Call;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdViewPagerAdapter extends PagerAdapter {

	/**
	 * The five views are created once in the constructor and reused, so a position that is
	 * instantiated again gets the same ImageView back.
	 */
	private List<ImageView> mImageviewList;
	private Activity mActivity;
	private onItemClickListener onItemClickListener;
	//上传的数据用到

	private String load_success;
	private AdTypeInfoBean mAdTypeInfoBean;
	private OnTimeCountlisener mTimecallback;

	/**
	 * imageviewwidth is passed as the second LayoutParams argument, which is the height. A value
	 * of -1 keeps the default params and scale type.
	 */
	public AdViewPagerAdapter(Activity mactivity, AdTypeInfoBean adTypeinfoBean,
							  int imageviewwidth, OnTimeCountlisener timecallback, onItemClickListener listener) {
		this.mActivity = mactivity;
		mImageviewList = new ArrayList<>();
		this.mTimecallback = timecallback;
		mAdTypeInfoBean = adTypeinfoBean;
		onItemClickListener = listener;
		for (int i = 0; i < 5; i++) {
			ImageView img = new ImageView(mActivity);

			if(imageviewwidth!=-1){
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,imageviewwidth);
				img.setLayoutParams(layoutParams);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			mImageviewList.add(img);

		}
	}

	@Override
	public int getCount() {
		// After construction the list always holds five views, so the pager always has five pages.
		return mImageviewList != null ? mImageviewList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.i("draravio", "destory position = " + position);
		ImageView img = mImageviewList.get(position);
		img.setImageBitmap(null);
		Drawable d = img.getDrawable();
		if (d != null && d instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		// Only the container is changed; the view stays in mImageviewList for reuse.
		container.removeView(img);
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		Log.i("draravio", "instantiateItem position = " + position);
		// Every instantiation sends a new plan request, so paging back to a destroyed position
		// loads a fresh ad into the same view.
		final ImageView imageview = mImageviewList.get(position);
		final UploadData uploadData = new UploadData();
		// This start time is reported later as start_load.
		uploadData.setBeginTime(System.currentTimeMillis());


		GetBuilder builder = com.eltator.httplibs.HttpManager.get()
				.url("https://api.ad-service.example/v1/developer/getPlan?");
		builder.params(RsConfig.getInstance().getCommomParams())
				.addParams("pos_id", mAdTypeInfoBean.getPosid())
				.addHeader("User-Agent", AppUtils.getUserAgent())
				.build()
				.enqueue(new RsGsonCallBack<CommomResponse>() {
					@Override
					public void onResponseSucc(CommomResponse commomResponse) {
						// Only the first plan and its first material are used. When either list is
						// null or empty, nothing is shown, no click is set and no report is sent.
						if (commomResponse.getData().getPlan_data() != null&&commomResponse.getData().getPlan_data().size()>0
								&&commomResponse.getData().getPlan_data().get(0).getMaterial_list()!=null&&commomResponse.getData().getPlan_data().get(0).getMaterial_list().size()>0) {

							String uri = commomResponse.getData().getPlan_data().get(0).getMaterial_list().get(0).getUrl();

							try {
								// display_time arrives as a string, for example "5" leads to
								// onTimesUp(position, 5). A non-numeric value is only logged, and
								// the rest of the handler still runs.
								int newcount = Integer.valueOf(commomResponse.getData().getPlan_data().get(0).getDisplay_time());

								mTimecallback.onTimesUp(position, newcount);
							} catch (Exception e) {
								Log.e("draravio", "get newtime error");
							}
							generateUploadData(commomResponse, uploadData);
							uploadData.setAds_type(commomResponse.getData().getPlan_data().get(0).getAds_type());
							String posid = mAdTypeInfoBean.getPosid();
							// is_cache is 1 when a file for this position id and image URL is
							// already on disk.
							boolean isexist = RsFileUtils.imageIsExist(posid, uri);
							if (isexist) {
								uploadData.setIs_cache(1);
							} else {
								uploadData.setIs_cache(0);
							}
							final String title = commomResponse.getData().getPlan_data().get(0).getMaterial_list().get(0).getTitle();
							final String jumpUrl = commomResponse.getData().getPlan_data().get(0).getClick_url();

							Log.i("draravio","uri is "+uri);

									// These cache entries, keyed by image URL, are what the
									// failure path later reads back by file name through getJump
									// and getTitle.
									saveImgTileJumpurl(mAdTypeInfoBean.getPosid(), title, jumpUrl, uri);

							// The report is sent only after the image load finishes either way,
							// and load_success is set just before each call.
							ImageLoaderUtils.display(mActivity, posid, imageview, uri, new ImageLoaderListern() {
										@Override
										public void onResourceReady() {
											load_success = "" + System.currentTimeMillis();
											submitData(uploadData);
										}

										@Override
										public void onException() {
											load_success = "0";
											submitData(uploadData);

										}
									});
							setImageviewClickEvent(imageview, jumpUrl);
						}
					}

					@Override
					public void onResponseError(String error, int id) {
						// The failure path marks is_cache 1 and sets load_success to "0" but sends
						// no report.
						uploadData.setIs_cache(1);
						File file = ImageLoaderUtils.getRandomImgFromCacheAndSet(mActivity,imageview, mAdTypeInfoBean.getPosid());
						if(file!=null){
							final String jumpUrl = RsFileUtils.getJump(mAdTypeInfoBean.getPosid(), file.getName());
							RsFileUtils.getTitle(mAdTypeInfoBean.getPosid(), file.getName());
							RsLogUtils.i("file.getName()="+file.getName()+"-------jumpUrl ="+jumpUrl);
							setImageviewClickEvent(imageview, jumpUrl);
						}else{

							RsLogUtils.e("文件是空的");
						}
						load_success = "0";
					}
				});
		container.addView(imageview);
		return imageview;
	}

	/**
	 * Each call starts a new thread that writes the title and then the click URL to the cache for
	 * the position id.
	 */
	private void saveImgTileJumpurl(final String posid, final String title, final String jumpUrl, final String imgUrl) {
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (this){

					RsFileUtils.putTitleToCache(posid, title, imgUrl);
					RsFileUtils.putJumpToCache(posid, jumpUrl, imgUrl);
				}
			}
		});
		thread.start();

	}

	private void setImageviewClickEvent(View view, final String jumpUrl) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty click URL or a missing listener makes the tap do nothing.
				if (!TextUtils.isEmpty(jumpUrl)&&onItemClickListener!=null) {

					onItemClickListener.setItemClickListener(jumpUrl);
				}
			}
		});

	}

	/**
	 * Sends the shared load_success together with the slot's start time and plan data; report_time
	 * is the send time and clickClose is always "0".
	 */
	private void submitData(UploadData uploadData) {
		uploadData.setEndTime(System.currentTimeMillis());
		GetBuilder builder = com.eltator.httplibs.HttpManager.get()
				.url("https://api.ad-service.example/v1/developer/reportAdData?");

		builder.addParams("pos_id", mAdTypeInfoBean.getPosid())
				.addHeader("User-Agent", AppUtils.getUserAgent())
				.addParams("plan_id", uploadData.getPlan_id())
				.params(RsConfig.getInstance().getCommomParams())
				.addParams("material_id", uploadData.getId())
				.addParams("start_load", "" + uploadData.getBeginTime())
				.addParams("report_time", "" + System.currentTimeMillis())
				.addParams("load_success", load_success)
				.addParams("display_time", uploadData.getDisplayTime())
				.addParams("clickClose", "0")
				.addParams("is_cache", "" + uploadData.getIs_cache())
				.addParams("ads_type", uploadData.getAds_type())
				.build()
				.enqueue(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						RsLogUtils.e(String.valueOf(e.getMessage()));
					}

					@Override
					public void onResponse(String response, int id) {
						RsLogUtils.i(response);
					}
				});
	}

	/**
	 * Copies the plan id as a string, the first material id and the display time. The caller must
	 * already have checked that both lists are non-empty.
	 */
	public UploadData generateUploadData(CommomResponse commomResponse, UploadData uploadData) {
		uploadData.setPlan_id(commomResponse.getData().getPlan_data().get(0).getPlan_id() + "");
		uploadData.setId(commomResponse.getData().getPlan_data().get(0).getMaterial_list().get(0).getId());
		uploadData.setDisplayTime(commomResponse.getData().getPlan_data().get(0).getDisplay_time());
		return uploadData;
	}

	public interface onItemClickListener {
		void setItemClickListener(String jumpUrl);
	}

}

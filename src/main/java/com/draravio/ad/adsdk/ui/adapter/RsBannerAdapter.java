/*
 * Pages over a list of ImageViews supplied by the caller, adding and removing those views as the
 * pager needs them. The adapter never sets images on the views itself. setImg holds a disk-loading
 * path: on a background task it reads either a random cached bitmap or one by URL for mPosid, then
 * attaches the cached title and jump URL to the result. Its post-execute callback is empty.
 */
package com.draravio.ad.adsdk.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draravio.ad.adsdk.bean.BitmapTypeBean;
import com.draravio.ad.adsdk.bean.CommomResponse;
import com.draravio.ad.adsdk.bean.UploadData;
import com.draravio.ad.adsdk.utils.RsFileAsyncUtil;
import com.draravio.ad.adsdk.utils.RsFileUtils;

import java.util.List;

public class RsBannerAdapter extends PagerAdapter {

	private List<ImageView> mViewList;
	private Context mActivity;


	public RsBannerAdapter(Context activity, List<ImageView> viewList) {
		this.mActivity = activity;
		this.mViewList = viewList;
	}


	@Override
	public int getCount() {
		// A null or empty list yields zero pages.
		return mViewList != null&&mViewList.size()>0 ? mViewList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final ImageView imageview = mViewList.get(position);
		UploadData uploadData = new UploadData();
		uploadData.setBeginTime(System.currentTimeMillis());
		container.addView(imageview);
		return imageview;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same list instance that instantiateItem added for this position.
		container.removeView(mViewList.get(position));


	}

	/**
	 * A null URL with the random flag makes setImg pick any cached image for mPosid.
	 */
	private void getRandomImgFromCacheAndSet(ImageView view, UploadData uploadData) {
		setImg(view, null, true, uploadData);

	}

	public UploadData generateUploadData(CommomResponse commomResponse, UploadData uploadData) {
		uploadData.setPlan_id(commomResponse.getData().getPlan_data().get(0).getPlan_id() + "");
		uploadData.setId(commomResponse.getData().getPlan_data().get(0).getMaterial_list().get(0).getId());
		uploadData.setDisplayTime(commomResponse.getData().getPlan_data().get(0).getDisplay_time());
		return uploadData;
	}

	private String mPosid;

	/**
	 * The flag chooses between a random disk image and the image for url. The title and jump URL
	 * are looked up by image name only when a bitmap was decoded, so a null bean or bitmap is
	 * passed on unchanged.
	 */
	private void setImg(final ImageView imageview, final String url, final boolean isCacheRandomImg, final UploadData uploadData) {
		new RsFileAsyncUtil<BitmapTypeBean>() {
			@Override
			public BitmapTypeBean onsBackGround() {
				BitmapTypeBean bitmapTypeBean = null;

				if (isCacheRandomImg) {

					bitmapTypeBean = RsFileUtils.getDiskRandomBitmap(mPosid);
				} else {
					bitmapTypeBean = RsFileUtils.getDiskBitmap(mPosid , url);

				}

				if (bitmapTypeBean != null && bitmapTypeBean.getBitmap() != null) {
					String jumpurl = RsFileUtils.getJump(mPosid, bitmapTypeBean.getImgName());
					bitmapTypeBean.setTitle(RsFileUtils.getTitle(mPosid, bitmapTypeBean.getImgName()));
					bitmapTypeBean.setJumpurl(jumpurl);
				}

				return bitmapTypeBean;
			}

			@Override
			public void onsPostExecute(BitmapTypeBean bitmapTypeBean) {
			}

		}.executeFile();

	}
}

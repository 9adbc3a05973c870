/*
 * Shows a rotating native ad slot in a list. A background task parses an ad configuration JSON
 * into a list of ad sources, and a Handler-driven task then cycles through them, one source per
 * run. Depending on each source's type code, the task either fills the supplied book-item layout
 * from a native-info callback, or inserts an express ad view built by an ad library. Each
 * successful load replaces this layout's children, so only the latest ad shows. Callers drive the
 * cycle with pause, resume and destroy, and the score and rank flags are read when each ad is
 * bound.
 */
package com.nornenix.ebook.app.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.net.manager.DownloadListener2;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.nornenix.ebook.app.widget.BookImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.draravio.ad.adsdk.RsSDK;
import com.draravio.ad.adsdk.bean.Shujia;
import com.draravio.ad.adsdk.listener.OnShujiaLisener;
import com.draravio.ad.adsdk.ui.activity.RsWebviewActivity;
import com.xyz.mobads.sdk.AdManager;
import com.xyz.mobads.sdk.bean.BqAdView;
import com.xyz.mobads.sdk.imageloader.BqImageLoader;
import com.xyz.mobads.sdk.listener.OnNetiveInfoListener;
import com.xyz.mobads.sdk.ui.NativeAdManager;

import java.io.File;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class AdListNativeItemView extends LinearLayout {

	/**
	 * Created in the field initializer, so it uses the looper of the thread that constructs the
	 * view; rotateTask and its reschedules run there even though the sources are parsed on a
	 * background task.
	 */
	private Handler handler = new Handler();
    
    /**
     * Only makes rotateTask skip loading; the task keeps rescheduling itself while paused.
     */
    private boolean paused;
    
    /**
     * Delay in milliseconds between rotations, passed to postDelayed; zero or less means each
     * startRotation shows one ad and stops.
     */
    private long interval;
    
    /**
     * Grows by one after each handled run and is reduced modulo the source count when used, so
     * with 3 sources the runs pick 0, 1, 2, 0, and so on.
     */
    private int rotationIndex;
    
    private List<AdItem> adSources;
    
    private boolean showScore = true;
    
    private boolean showRank = false;
    
    private String scoreSuffix;
    
    /**
     * Book-item layout supplied by the caller; it is reused as the template for the two
     * native-info ad types and re-added as this view's only child.
     */
    private View itemView;
    private BookImageView coverView;
    private TextView nameView;
    private TextView typeView;
    private TextView infoView;
    private TextView scoreView;
    private ImageView rankView;
	
    private Context context;
    private boolean autoRotate;
    
    private AdSize adSize;
    
    public AdListNativeItemView(Context context, JSONObject object, View view) {
    	this(context, object, view, true);
	}
    
    /**
     * When autoRotate is false, rotateTask runs once per startRotation call instead of
     * rescheduling itself.
     */
    public AdListNativeItemView(Context context, JSONObject object, View view, boolean autoRotate) {
    	super(context);
		this.context = context;
		this.itemView = view;
		this.autoRotate = autoRotate;
		setOrientation(VERTICAL);
		// The minimum height keeps the slot from collapsing before the first ad is added.
		setMinimumHeight(DensityUtils.dp2px(108));
		setGravity(Gravity.CENTER_VERTICAL);
		loadAdSources(object);
	}
    
    /**
     * Parsing runs on an executor task, so adSources, interval and scoreSuffix are set off the
     * constructing thread; rotation starts only when at least one source was parsed.
     */
    public void loadAdSources(final JSONObject object) {
    	com.xyz.mobads.sdk.executor.TaskExecutor.getInstance().execute(new Runnable() {
    		@Override
    		public void run() {
    			adSources = AdConfig.getInstance().parseAdList(object);
    			if (adSources != null) {
    				if (adSources.size() == 1) {
    					// A one-entry list is appended to itself, so the rotation holds two
    					// entries of the same source.
    					adSources.addAll(adSources);
					}
    				interval = AdConfig.getInstance().getInterval(object);
    				scoreSuffix = ResourceUtils.getString(R.string.book_detail_score_txt);
				}
    			if (adSources != null && adSources.size() > 0) {
    				startRotation();
    			}
    		}
    	});
	}
	
    public void setShowScore(boolean show) {
    	showScore = show;
    }
    
    public void setShowRank(boolean show) {
    	showRank = show;
    }
    
	/**
	 * Removing any pending run first keeps repeated calls from stacking several self-rescheduling
	 * loops on the handler.
	 */
	public void startRotation() {
		handler.removeCallbacks(rotateTask);
		handler.post(rotateTask);
	}
	
	// Shows the next configured ad source each time it runs
	private Runnable rotateTask = new Runnable() {
		public void run() {
			if (autoRotate && interval > 0) {
				// Rescheduling happens before the load, so an exception below or a paused state
				// does not end the rotation.
				handler.postDelayed(rotateTask, interval);
			}
			if (!paused) {
				try {
					// If the list is empty, the modulo throws and the catch below swallows it
					// without advancing rotationIndex.
					int index = rotationIndex % adSources.size();
					AdItem adItem = adSources.get(index);
					String adType = adItem.getType();
					String adId = adItem.getAdId();
					if ("swl".equals(adType)) {
						loadBqAd(adId, adType);
					} else if ("xl".equals(adType)) {
						loadShujiaAd(adId, adType);
					} else if ("gle".equals(adType)) {
						loadAdMobAd(adId);
					} else if ("gdt".equals(adType)) {
						loadGdtAd(adId);
					}
					// Unknown type codes still advance the index, so they are skipped silently.
					rotationIndex++;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
    
	private void loadShujiaAd(String adId, String adType) {
		if (coverView == null) {
			// Each child view is looked up once and cached; if the layout lacks one, it stays null
			// and the bind step below skips that field.
			coverView = (BookImageView) itemView.findViewById(R.id.item_simple_book_image);
		}
		if (nameView == null) {
			nameView = (TextView)itemView.findViewById(R.id.item_simple_book_name_txt);
		}
		if (typeView == null) {
			typeView = (TextView)itemView.findViewById(R.id.item_simple_book_type_txt);
		}
		if (infoView == null) {
			infoView = (TextView)itemView.findViewById(R.id.item_simple_book_simple_info_txt);
		}
		if (scoreView == null) {
			scoreView = (TextView)itemView.findViewById(R.id.item_simple_book_score_txt);
		}
		if (rankView == null) {
    		rankView = (ImageView) itemView.findViewById(R.id.item_book_rank_view);
		}
		// The context is cast to Activity here, so a non-Activity context throws; rotateTask
		// catches that exception.
		RsSDK.getInstance().showAdShujia((Activity)context, adId, new OnShujiaLisener() {
			@Override
			public void onShujiaSuccess(final Shujia shujia, int type) {
				try {
					if (itemView != null && shujia != null) {
						if (getChildCount() > 0) {
							removeAllViews();
						}
						addView(itemView);
						if (coverView != null) {
							coverView.setImageBitmap(shujia.getBitmap());
						}
						if (nameView != null) {
							nameView.setText(shujia.getTitle());
						}
						if (typeView != null) {
							String typeStr = shujia.getMeta();
							if (!TextUtils.isEmpty(typeStr)) {
								// Meta is expected to be a JSON string; for example
								// {"title":"A","author":"B"} becomes "A  |  B". A parse failure
								// jumps to the catch, which leaves the info, score, rank and click
								// fields unbound.
								JSONObject object = new JSONObject(typeStr);
								typeStr = object.optString("title") + "  |  " + object.optString("author");
							}
							typeView.setText(typeStr);
						}
						if (infoView != null) {
							infoView.setText(shujia.getDescription());
						}
						if (showScore && scoreView != null) {
							// The shown score comes from getScoreStr, not from the ad data.
							scoreView.setText(getScoreStr() + scoreSuffix);
						}
						if (showRank && rankView != null) {
							rankView.setImageResource(R.drawable.sc_top_three);
							rankView.setVisibility(View.VISIBLE);
						}
						itemView.setOnClickListener(new SafeClickListener() {
							@Override
							protected void onSafeClick(View v) {
								RsWebviewActivity.startAct((Activity) context, shujia.getJumpUrl(), R.color.colorPrimary, R.color.colorPrimary, R.drawable.txtdl_close);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onShujiaFail(int arg0) {
				
			}
		});
	}
	
	/**
	 * Returns one of four fixed strings chosen at random on each call.
	 */
	private String getScoreStr() {
		String[] scores = new String[]{"9.5","9.6","9.7","9.8"};
		return scores[new Random().nextInt(4)];
	}
	
    private ADSize getMyADSize() {
        // Requests full width with height decided by the ad library.
        return new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
    }
    
    private NativeExpressAD gdtAd;
    private NativeExpressADView gdtView;
    private void loadGdtAd(String adId) {
		// Each load creates a new NativeExpressAD, replacing the previous one.
		gdtAd = new NativeExpressAD(context, getMyADSize(), AppGlobals.placeholderCode, adId, gdtListener);
		gdtAd.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build());
		// Requests a single ad; onADLoaded uses only the first view of the result.
		gdtAd.loadAD(1);
	}
    
    private NativeExpressAD.NativeExpressADListener gdtListener = new NativeExpressAD.NativeExpressADListener() {
		
		@Override
		public void onRenderSuccess(NativeExpressADView arg0) {
			
		}
		
		@Override
		public void onRenderFail(NativeExpressADView arg0) {
			
		}
		
		@Override
		public void onNoAD(AdError arg0) {
			
		}
		
		@Override
		public void onADLoaded(List<NativeExpressADView> arg0) {
			// The view from the previous load is destroyed before it is replaced.
			if (gdtView != null) {
	    		gdtView.destroy();
	    	}
			gdtView = arg0.get(0);
			// render() runs before the view is attached; the render callbacks above are empty, so
			// the view is added without waiting for the result.
			gdtView.render();
			if (getChildCount() > 0) {
				removeAllViews();
			}
			addView(gdtView);
		}
		
		@Override
		public void onADOpenOverlay(NativeExpressADView arg0) {
			
		}
		
		@Override
		public void onADLeftApplication(NativeExpressADView arg0) {
			
		}
		
		@Override
		public void onADExposure(NativeExpressADView arg0) {
			
		}
		
		@Override
		public void onADCloseOverlay(NativeExpressADView arg0) {
			
		}
		
		@Override
		public void onADClosed(NativeExpressADView arg0) {
			
		}
		
		@Override
		public void onADClicked(NativeExpressADView arg0) {
			
		}
	};
	
	
	/**
	 * Last bound native-info ad; handleAdClick uses it when called with null.
	 */
	private BqAdView currentAd;
    private void loadBqAd(final String adId, final String adType) {
		if (coverView == null) {
			coverView = (BookImageView) itemView.findViewById(R.id.item_simple_book_image);
		}
		if (nameView == null) {
			nameView = (TextView)itemView.findViewById(R.id.item_simple_book_name_txt);
		}
		if (typeView == null) {
			typeView = (TextView)itemView.findViewById(R.id.item_simple_book_type_txt);
		}
		if (infoView == null) {
			infoView = (TextView)itemView.findViewById(R.id.item_simple_book_simple_info_txt);
		}
		if (scoreView == null) {
			scoreView = (TextView)itemView.findViewById(R.id.item_simple_book_score_txt);
		}
		if (rankView == null) {
    		rankView = (ImageView) itemView.findViewById(R.id.item_book_rank_view);
		}
		NativeAdManager.getInstance().getNetiveInfo(adId, new OnNetiveInfoListener() {
			@Override
			public void onFailed() {}
			@Override
			public void onInfo(final BqAdView bqAdView) {
				try {
					if (itemView != null && bqAdView != null) {
						if (getChildCount() > 0) {
							removeAllViews();
						}
						addView(itemView);
						currentAd = bqAdView;
						if (coverView != null) {
							// The image loader receives the rotation interval and type along with
							// the target cover view.
							BqImageLoader.getInstance().loadAdImage(adId, bqAdView, coverView, ImageLoaderHelper.defaultOptions,adType,interval,null);
						}
						if (nameView != null) {
							nameView.setText(bqAdView.getAdtitle());
						}
						if (typeView != null) {
							typeView.setText(bqAdView.getSubtitle());
						}
						if (infoView != null) {
							infoView.setText(bqAdView.getAddesc());
						}
						// Unlike the other native-info path, the score here comes from the ad and
						// is left unchanged when the ad's score is empty.
						if (showScore && !TextUtils.isEmpty(bqAdView.getScore()) && scoreView != null) {
    						scoreView.setText(bqAdView.getScore() + scoreSuffix);
						}
						if (showRank && rankView != null) {
    						rankView.setImageResource(R.drawable.sc_top_three);
    						rankView.setVisibility(View.VISIBLE);
						}
						itemView.setOnClickListener(new SafeClickListener() {
							@Override
							protected void onSafeClick(View v) {
								handleAdClick(bqAdView);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
    
	private NativeExpressAdView adMobView;
	private void loadAdMobAd(String adId) {
		try {
			// Size is computed once and cached, so later layout height changes do not resize AdMob
			// ads.
			if (adSize == null) {
				// Pixel height is converted with xdpi/120 rather than display density. For
				// example, xdpi 480 gives a divisor of 4, so a measured height of 400 px plus the
				// 5 dp margin, say 410 px, yields a 102-unit ad height.
				float density = context.getResources().getDisplayMetrics().xdpi / 120f;
		    	int height = getHeight();
		    	if (height == 0) {
		    		height = DensityUtils.dp2px(100);
				} else {
					height += DensityUtils.dp2px(5);
				}
		    	// MATCH_PARENT's value is passed as the width.
		    	adSize = new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, (int) (height / density));
			}
			if (adMobView != null) {
				// The previous view is destroyed before a new one is created for every rotation.
				adMobView.destroy();
			}
			adMobView = new NativeExpressAdView(context);
			adMobView.setAdSize(adSize);
			adMobView.setAdUnitId(adId);
			if (getChildCount() > 0) {
				removeAllViews();
			}
			addView(adMobView);
			adMobView.loadAd(new AdRequest.Builder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Routing order: first the manager may consume the click for book detail or an in-app
	 * activity; otherwise an ad URL is needed. For the browser flag "1", a URL ending in .apk or
	 * .APK is downloaded and any other URL opens in the browser; the other flag values always open
	 * the browser.
	 */
	public void handleAdClick(BqAdView mAdView) {
		if (mAdView == null) {
			mAdView = currentAd;
		}
		if (AdManager.getInstance().checkGoBookDetailOrActivity(context, mAdView)) {
			return;
		}
		if (mAdView != null && !TextUtils.isEmpty(mAdView.getAdurl())) {
			try {
				if ("1".equals(mAdView.getBrowser())) {
					if (mAdView.getAdurl().endsWith(".apk") || mAdView.getAdurl().endsWith(".APK")) {
						downloadApk(mAdView.getAdurl(), mAdView.getAdtitle());
					} else {
						AdManager.getInstance().openBrowser(context, mAdView);
					}
				} else {
					AdManager.getInstance().openBrowser(context, mAdView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void downloadApk(String downloadUrl, String fileName) {
		// The download posts a notification and installs on completion; all listener callbacks are
		// empty, so this view does not observe failures.
		DownloadManager.with(context).url(downloadUrl).fileName(fileName).showNotification(true).autoInstall(true).start(new DownloadListener2() {
			@Override
			public void onStart() {
			}
			
			@Override
			public void onProgress(long current, long total) {
			}
			
			@Override
			public void onSuccess(File file, String retUrl) {
			}
			
			@Override
			public void onError(Exception e, String retUrl) {
			}
		});
	}
	
	public void resume() {
		paused = false;
	}
	
	public void pause() {
		paused = true;
	}
	
	/**
	 * Removing all callbacks stops rotateTask; ads already requested may still call back
	 * afterwards.
	 */
	public void destroy() {
		paused = true;
    	if (gdtView != null) {
    		gdtView.destroy();
    	}
    	if (adMobView != null) {
    		adMobView.destroy();
    	}
    	handler.removeCallbacksAndMessages(null);
	}
}

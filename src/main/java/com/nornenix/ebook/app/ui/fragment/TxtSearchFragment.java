/*
 * Search landing page that shows recommended sites as colored tags, the search history list and
 * two ad slots. Recommended sites are fetched on a TaskExecutor thread and posted to the UI
 * through mHandler. After that attempt, whether or not it succeeded, the history is read and also
 * posted to the adapter. Tapping a site or a history entry opens WebSiteActivity; a history tap
 * also records the keyword again and refreshes the list. The ad helpers are created when the view
 * is created and follow the fragment's resume, pause and view-destroy callbacks.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.BookListAdManager;
import com.nornenix.ebook.app.ad.FeedAdManager;
import com.nornenix.ebook.app.adapter.SearchSuggestAdapter;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.WebSite;
import com.nornenix.ebook.app.mvp.model.BookDetailStore;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.ui.activity.WebSiteActivity;
import com.nornenix.ebook.app.ui.book.TaskExecutor;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TxtSearchFragment extends com.nornenix.ebook.app.ui.BaseFragment implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

  private FlexboxLayout siteTagLayout;
  private RecyclerView historyRecyclerView;
  private SearchSuggestAdapter historyAdapter;
  private BookDetailStore history;
  private FeedAdManager gdtAdHelper;
  private BookListAdManager listAdHelper;

  public static TxtSearchFragment newInstance() {
    TxtSearchFragment fragment = new TxtSearchFragment();
    return fragment;
  }

  @Override
  protected void onCreateViewLazy(Bundle savedInstanceState) {
    super.onCreateViewLazy(savedInstanceState);
    setContentView(R.layout.fragment_txt_search);
    initViews();
    // initAdapters starts the site and history load, so it needs the views found by initViews.
    initAdapters();
    initListAd();
    initGdtAd();
  }

  private void initViews() {
    siteTagLayout = (FlexboxLayout) findViewById(R.id.fragment_txt_search_flexbox_layout);
    historyRecyclerView = (RecyclerView) findViewById(R.id.fragment_txt_search_recyclerview);
    historyRecyclerView.setHasFixedSize(true);
    historyRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    findViewById(R.id.fragment_txt_search_clear_history).setOnClickListener(this);
  }

  private void initAdapters() {
    history = new BookDetailStore();
    historyAdapter = new SearchSuggestAdapter();
    historyRecyclerView.setAdapter(historyAdapter);
    historyAdapter.setOnItemClickListener(this);
    loadRecommendSites();
  }

  private void loadRecommendSites() {
    if (siteTagLayout != null) {
      // Cleared first so that a reload does not append new tags after the old ones.
      siteTagLayout.removeAllViews();
    }
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        try {
          String siteUrl = ApiUrls.getTxtSitesUrl();
          JSONObject jsonObject = DownloadManager.fetchJson(siteUrl, true, true);
          // Only a response whose status field is 1 and that carries a data array is shown; any
          // other reply, or an exception, leaves the tags empty.
          if (jsonObject != null && jsonObject.optInt("status") == 1) {
            JSONArray dataArray = jsonObject.optJSONArray("data");
            if (dataArray != null) {
              List<WebSite> sites = GsonDataHelper.formClassListWebSite(dataArray);
              if (sites != null) {
                showRecommendSites(sites);
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Placed outside the try, so the history still loads when the site request fails.
        loadHistory();
      }
    });
  }

  public void loadHistory() {
    // Read on the calling thread, which for both calls in this class is a TaskExecutor thread;
    // only the adapter update is posted to the UI.
    final List histories = history.getHistory();
    // An empty history posts nothing and leaves the list as it is, which is why the clear handler
    // empties the adapter itself.
    if (histories != null && histories.size() > 0) {
      // The adapter update runs 200 ms later on the handler.
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (historyAdapter != null) {
            historyAdapter.setNewData(histories);
          }
        }
      }, 200);
    }
  }

  private void showRecommendSites(final List<WebSite> sites) {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        for (WebSite site : sites) {
          // Each site has its own try, so a site whose inflate or binding throws is skipped and
          // the remaining sites are still added.
          try {
            View itemView = View.inflate(getActivity(), R.layout.item_search_recommend_view, null);
            TextView nameText = itemView.findViewById(R.id.item_search_recommend_name_txt);
            bindSiteView(nameText, site);
            siteTagLayout.addView(itemView);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });
  }

  private void bindSiteView(final TextView siteView, final WebSite site) {
    siteView.setOnClickListener(new WebSiteClickListener(site));
    siteView.setText(site.getSitename());
    // Color.parseColor throws IllegalArgumentException for a color string it cannot parse, which
    // ends binding here, so that tag's view is never added to the layout.
    siteView.setBackgroundColor(Color.parseColor(site.getTagcolor()));
    siteView.setTextColor(Color.parseColor("#191817"));
  }

  /**
   * Holds one site, so each tag opens its own name and URL in WebSiteActivity.
   */
  private class WebSiteClickListener extends SafeClickListener {

    private WebSite site;

    public WebSiteClickListener(WebSite webSite) {
      site = webSite;
    }

    @Override
    protected void onSafeClick(View v) {
      WebSiteActivity.start(getActivity(), site.getSitename(), site.getSiteurl());
    }
  }

  /**
   * 广告
   */
  private void initListAd() {
    listAdHelper = new BookListAdManager();
    listAdHelper.showInStub(getActivity(), (ViewStub) findViewById(R.id.native_list_adview_layout));
  }

  private void initGdtAd() {
    gdtAdHelper = new FeedAdManager();
    gdtAdHelper.showInStub(getActivity(), (ViewStub) findViewById(R.id.native_gdt_adview_layout));
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.fragment_txt_search_clear_history:
        try {
          // The store is cleared first; setNewData(null) then empties the list directly, because
          // loadHistory does not touch the adapter when the history is empty.
          history.clearHistory();
          if (historyAdapter != null) {
            historyAdapter.setNewData(null);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
    }
  }

  @Override
  public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    // The same history keyword serves as the page title and, through toUrl, as the
    // address to open.
    final String keyword = historyAdapter.getItem(position);
    WebSiteActivity.start(getActivity(), keyword, ResourceUtils.toUrl(keyword));
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        try {
          // Stored off the UI thread; loadHistory then posts the refreshed list.
          history.addSearchHistory(keyword);
          loadHistory();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  @Override
  protected void handleEvent(EventMessage eventMessage) {

  }

  // Lifecycle hooks of the base fragment, forwarded to the ad helpers
  @Override
  public void onResumeLazy() {
    super.onResumeLazy();
    // The null checks cover a callback arriving before the helpers have been created.
    if (listAdHelper != null)
      listAdHelper.resume();
    if (gdtAdHelper != null)
      gdtAdHelper.resume();
  }

  @Override
  public void onPauseLazy() {
    super.onPauseLazy();
    if (listAdHelper != null)
      listAdHelper.pause();
    if (gdtAdHelper != null)
      gdtAdHelper.pause();
  }

  @Override
  public void onDestroyViewLazy() {
    super.onDestroyViewLazy();
    if (listAdHelper != null)
      listAdHelper.destroy();
    if (gdtAdHelper != null)
      gdtAdHelper.destroy();
  }
}

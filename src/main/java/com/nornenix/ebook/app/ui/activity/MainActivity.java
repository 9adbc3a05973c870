/*
 * Runs the app's home screen: a tab pager of book fragments plus a left navigation drawer for
 * account, settings, sharing and feedback. onCreate builds the views, then the tabs, then the ads,
 * then a broadcast receiver for screen and system-dialog events. The drawer's user area and
 * message badges are refreshed from UserManager at start and on each "login_action" event. When
 * AdConfig.publishHidden is set, the screen drops to a single shelf tab, hides the avatar and
 * locks the drawer closed. Events, tab changes and back presses adjust the avatar, drawer lock and
 * badges, and onDestroy unregisters the receiver, releases shared managers and ends the process.
 */
package com.nornenix.ebook.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.bean.User;
import com.nornenix.ebook.app.callback.ResultCallback;
import com.nornenix.ebook.app.mvp.ad.AdContract;
import com.nornenix.ebook.app.mvp.ad.AdPresenter;
import com.nornenix.ebook.app.mvp.donate.DonatePresenterImpl;
import com.nornenix.ebook.app.display.AppConfig;
import com.nornenix.ebook.app.display.AppDataManager;
import com.nornenix.ebook.app.display.ShareHelper;
import com.nornenix.ebook.app.display.UserManager;
import com.nornenix.ebook.app.net.utils.NetManager;
import com.nornenix.ebook.app.receiver.HomeWatcherReceiver;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.book.UserSettings;
import com.nornenix.ebook.app.ui.fragment.BookCityFragment;
import com.nornenix.ebook.app.ui.fragment.BookShelfFragment;
import com.nornenix.ebook.app.ui.fragment.DiscoverFragment;
import com.nornenix.ebook.app.ui.fragment.RankFragment;
import com.nornenix.ebook.app.ui.fragment.SingleShelfFragment;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.EventType;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.nornenix.ebook.app.utils.SpUtils;
import com.nornenix.ebook.app.utils.toast.ToastUtils;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.draravio.ad.adsdk.RsSDK;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.shizhefei.view.viewpager.SViewPager;

import skin.support.SkinCompatManager;

/**
 * 文件描述：主界面
 */
public class MainActivity extends BaseActivity implements AdContract.View2 {
    /**
     * Shared by all instances; used to schedule the delayed ad reload and refresh.
     */
    private static Handler handler = new Handler();
    /**
     * Time of the last back press that showed the exit hint; 0 until the first such press.
     */
    private long lastBackPressTime;
    private HomeWatcherReceiver homeWatcher;

    /**
     * These three arrays run in parallel: index i holds the title, fragment and icon of tab i, and
     * each array's length is the tab count.
     */
    private String[] tabTitles;
    private Fragment[] tabFragments;
    private int[] tabIcons;
    private FixedIndicatorView indicatorView;
    private SViewPager viewPager;
    private com.nornenix.ebook.app.adapter.MainTabAdapter tabAdapter;
    private IndicatorViewPager indicatorPresenter;
    /**
     * The tab fragments are kept in fields so a recreated activity can reuse the ones the
     * FragmentManager restored; onBackPressed also uses the two shelf fragments.
     */
    private BookShelfFragment bookShelfFragment;
    private SingleShelfFragment singleShelfFragment;
    private BookCityFragment bookCityFragment;
    private RankFragment bookRankFragment;
    private DiscoverFragment discoverFragment;

    private AdContract.Presenter adPresenter;
    private DrawerLayout drawerLayout;
    private ImageView navTagImage;
    private TextView modeTextView;
    private RelativeLayout headLayout;
    private LinearLayout loggedInLayout;
    private LinearLayout logoutLayout;
    private LinearLayout loginLayout;
    private TextView userNameTextView;
    private ImageView navNewsTagImage;
    private ImageView headImage;
    /**
     * Theme state as this screen knows it: read from UserSettings at start and flipped on each
     * mode toggle.
     */
    private boolean nightMode;
    /**
     * Whether the fourth tab has been opened once; passed to the adapter's setTagViewed and stored
     * in SpUtils.
     */
    private boolean gameTabVisible;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setStatusTransparent();
        // Must come before initViews and initFragments, which read colours and strings through
        // ResourceUtils.
        ResourceUtils.init(this);
        RsSDK.getInstance().init(this, "");
        // Order matters: initViews finds the views that the page listener from initFragments and
        // the news callback from initAds later change.
        initViews();
        initFragments(savedInstanceState);
        initAds();
        // Registered last; onDestroy unregisters it only if the field was set.
        registerHomeReceiver();
    }

    private ImageView toolbarNewsTagImage;

    private void initViews() {
        setTitleBar(findViewById(R.id.main_status_view));
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        indicatorView = (FixedIndicatorView) findViewById(R.id.fragment_main_indicator);
        indicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(ResourceUtils.getColor(R.color.main_tab_txt_color), ResourceUtils.getColor(R.color.color_333333)));
        viewPager = (SViewPager) findViewById(R.id.fragment_main_viewPager);
        // Swiping between tabs is turned off, so pages change only through the indicator or
        // setCurrentItem. An off-screen limit of 4 keeps every page alive, since there are at most
        // four tabs.
        viewPager.setCanScroll(false);
        viewPager.setOffscreenPageLimit(4);

        // The badge views must be found before refreshUserInfo, because its refreshMessageTag
        // reads them.
        toolbarNewsTagImage = (ImageView) findViewById(R.id.main_toolbar_news_tag_image);
        navNewsTagImage = (ImageView) findViewById(R.id.function_navigation_news_tag_image);
        headImage = (ImageView) findViewById(R.id.main_toolbar_head_image);
        headLayout = (RelativeLayout) findViewById(R.id.main_toolbar_head_layout);
        headLayout.setOnClickListener(clickListener);
        // Sets the drawer fields that refreshModeText and refreshUserInfo below depend on, and
        // wires up their clicks.
        initNavigationViews();
        nightMode = UserSettings.getInstance().isNightMode();
        refreshModeText();
        refreshUserInfo();

        // In publishHidden mode the avatar that opens the drawer is hidden and the drawer cannot
        // be swiped open.
        if (AdConfig.getInstance().publishHidden) {
            headLayout.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * One listener serves the toolbar avatar and every drawer item, and picks the action by view
     * id.
     */
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.main_toolbar_head_layout:
                    drawerLayout.openDrawer(Gravity.START);
                    break;
                case R.id.function_navigation_login:
                    Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                    AppNavigator.getInstance().startActivity(MainActivity.this, loginIntent);
                    break;
                case R.id.function_navigation_mode_layout:
                    // The other theme is applied first and the flag flipped after it, so
                    // refreshModeText labels the mode that the next tap would switch to; then the
                    // choice is saved.
                    if (nightMode) {
                        SkinCompatManager.getInstance().restoreDefaultTheme();
                    } else {
                        //修改为黑色主题
                        SkinCompatManager.getInstance().loadSkin("night", 1);
                    }
                    nightMode = !nightMode;
                    refreshModeText();
                    UserSettings.getInstance().setNightMode(nightMode);
                    break;
                case R.id.function_navigation_head_layout:
                    // Account info opens only when logged in. It is told whether the news badge is
                    // showing and returns with request code 100, which refreshes the badges.
                    if (UserManager.getInstance().isLogin()) {
                        Intent accountInfoIntent = new Intent(MainActivity.this, MyAccountActivity.class);
                        accountInfoIntent.putExtra("isShowMessageTag", navNewsTagImage.getVisibility() == View.VISIBLE);
                        AppNavigator.getInstance().startActivityForResult(MainActivity.this, accountInfoIntent, 100);
                    }
                    break;
                case R.id.function_navigation_logout:
                    UserManager.getInstance().logout(MainActivity.this);
                    break;
                case R.id.main_left_dashang_bt:
                    Intent dashangIntent = new Intent(MainActivity.this, PayActivity.class);
                    AppNavigator.getInstance().startActivity(MainActivity.this, dashangIntent);
                    break;
                case R.id.function_navigation_mybooklist:
                    // My book lists need an account, so a logged-out user is sent to the login
                    // screen instead.
                    if (UserManager.getInstance().isLogin()) {
                        Intent booklistIntent = new Intent(MainActivity.this, MyBookListActivity.class);
                        AppNavigator.getInstance().startActivity(MainActivity.this, booklistIntent);
                    } else {
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        AppNavigator.getInstance().startActivity(MainActivity.this, intent);
                    }
                    break;
                case R.id.function_navigation_myfootprint:
                    Intent footprintIntent = new Intent(MainActivity.this, MyFootprintActivity.class);
                    AppNavigator.getInstance().startActivity(MainActivity.this, footprintIntent);
                    break;
                case R.id.function_navigation_news:
                    Intent newsIntent = new Intent(MainActivity.this, MyNewsActivity.class);
                    AppNavigator.getInstance().startActivity(MainActivity.this, newsIntent);
                    break;
                case R.id.function_navigation_set:
                    Intent setIntent = new Intent(MainActivity.this, SetActivity.class);
                    AppNavigator.getInstance().startActivity(MainActivity.this, setIntent);
                    break;
                case R.id.function_navigation_cache_manager:
                    Intent settingsIntent = new Intent(MainActivity.this, DownloadManagerActivity.class);
                    MainActivity.this.startActivity(settingsIntent);
                    break;
                case R.id.function_navigation_share_friend:
                    ShareHelper.share(MainActivity.this, null, 1);
                    break;
                case R.id.function_navigation_feedback:
                    ShareHelper.sendFeedback(MainActivity.this, ResourceUtils.getString(R.string.main_send_message_app_txt), "");
                    break;
                case R.id.function_navigation_evaluate:
                    AppConfig.getInstance().rateApp(MainActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Listens for screen on, screen off and close-system-dialogs broadcasts through
     * HomeWatcherReceiver; the instance is kept in a field so onDestroy can unregister it.
     */
    private void registerHomeReceiver() {
        homeWatcher = new HomeWatcherReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_SCREEN_ON);
        iFilter.addAction(Intent.ACTION_SCREEN_OFF);
        iFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeWatcher, iFilter);
    }

    private void initAds() {
        // the presenter registers itself through setPresenter
        new AdPresenter(this);
        // adPresenter is only assigned in setPresenter, so this call must follow the construction
        // above.
        adPresenter.loadAd(false);

        // Each postDelayed task runs once: after 70 seconds ads are reloaded with true, and after
        // 180 seconds they are refreshed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adPresenter.reloadAd(true);
            }
        }, 70 * 1000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adPresenter.refreshAd();
            }
        }, 180 * 1000);

        DonatePresenterImpl donatePresenter = new DonatePresenterImpl();
        donatePresenter.startPurchase(this);

        // When the ad presenter reports news, both news badges are forced visible, whatever
        // UserManager's message state is.
        adPresenter.setNewsCallback(new ResultCallback() {
            @Override
            public void onResult(Object o) {
                updateNewsTag(true);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing "type" defaults to 1001, which selects tab 0; 1002 selects tab 1; any other
        // value keeps the current tab. The switch is not animated.
        final int type = intent.getIntExtra("type", 1001);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (1001 == type) {
                    viewPager.setCurrentItem(0, false);
                } else if (1002 == type) {
                    viewPager.setCurrentItem(1, false);
                }
            }
        });

    }

    @Override
    protected boolean isSwipeBackEnable() {
        return false;
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return false;
    }

    @Override
    protected void onEventCallback(EventMessage eventMessage) {
        String action = eventMessage.getAction();
        // This action expects a Boolean in data and shows or hides the avatar.
        if ("main_headview_is_visible".equals(action)) {
            boolean isVisible = (boolean) eventMessage.getData();
            headLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        } else if ("login_action".equals(action)) {
            refreshUserInfo();
        } else if (EventType.MAIN_DRAWER_LOCK.equals(action)) {
            // publishHidden keeps the drawer locked closed, so unlock requests are ignored in that
            // mode.
            if (AdConfig.getInstance().publishHidden) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                boolean isLocked = (boolean) eventMessage.getData();
                if (isLocked) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
        } else if (EventType.MAIN_NEWS_TAG.equals(action)) {
            // A null payload leaves the badges as they are.
            if (null != eventMessage.getData()) {
                updateNewsTag((Boolean) eventMessage.getData());
            }
        }
    }

    /**
     * Showing turns on both the toolbar and drawer news badges. Hiding always clears the drawer
     * news badge, but clears the toolbar badge and the drawer tag image only when UserManager
     * reports no new message, so the toolbar badge stays while either source has news.
     */
    private void updateNewsTag(boolean isVisible) {
        if (isVisible) {
            toolbarNewsTagImage.setVisibility(View.VISIBLE);
            navNewsTagImage.setVisibility(View.VISIBLE);
        } else {
            if (!UserManager.getInstance().hasNewMessage()) {
                toolbarNewsTagImage.setVisibility(View.GONE);
                navTagImage.setVisibility(View.GONE);
            }
            navNewsTagImage.setVisibility(View.GONE);
        }
    }

    private void initFragments(Bundle savedInstanceState) {
        // On recreation each fragment is looked up by its class-name tag; any that is not found
        // stays null and is created below.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            singleShelfFragment = (SingleShelfFragment) fm.findFragmentByTag(SingleShelfFragment.class.getName().toString());
            bookShelfFragment = (BookShelfFragment) fm.findFragmentByTag(BookShelfFragment.class.getName().toString());
            bookCityFragment = (BookCityFragment) fm.findFragmentByTag(BookCityFragment.class.getName().toString());
            bookRankFragment = (RankFragment) fm.findFragmentByTag(RankFragment.class.getName().toString());
            discoverFragment = (DiscoverFragment) fm.findFragmentByTag(DiscoverFragment.class.getName().toString());
        }
        // publishHidden mode uses a single tab backed by the single-shelf fragment.
        if (AdConfig.getInstance().publishHidden) {
            if (singleShelfFragment == null) {
                singleShelfFragment = new SingleShelfFragment();
            }
            tabIcons = new int[]{R.drawable.selector_main_tab_shelf};
            tabTitles = new String[]{ResourceUtils.getString(R.string.main_tab_book_shelf)};
            tabFragments = new Fragment[]{singleShelfFragment};
        } else {
            if (bookShelfFragment == null) {
                bookShelfFragment = new BookShelfFragment();
            }
            if (bookCityFragment == null) {
                bookCityFragment = new BookCityFragment();
            }
            if (bookRankFragment == null) {
                bookRankFragment = new RankFragment();
            }
            if (discoverFragment == null) {
                discoverFragment = new DiscoverFragment();
            }

            // Three tabs by default, four when AppConfig enables the discover tab. With it on,
            // indices 0 to 3 are shelf, city, list and discover; the discover fragment is created
            // in both cases.
            int itemCount = 3;
            if (AppConfig.getInstance().isShowDiscoverTab()) {
                itemCount = 4;
            }
            tabIcons = new int[itemCount];
            tabTitles = new String[itemCount];
            tabFragments = new Fragment[itemCount];

            for (int i = 0; i < itemCount; i++) {
                switch (i) {
                    case 0:
                        tabIcons[0] = R.drawable.selector_main_tab_shelf;
                        tabTitles[0] = ResourceUtils.getString(R.string.main_tab_book_shelf);
                        tabFragments[0] = bookShelfFragment;
                        break;
                    case 1:
                        tabIcons[1] = R.drawable.selector_main_tab_store;
                        tabTitles[1] = ResourceUtils.getString(R.string.main_tab_book_city);
                        tabFragments[1] = bookCityFragment;
                        break;
                    case 2:
                        tabIcons[2] = R.drawable.selector_main_tab_rank;
                        tabTitles[2] = ResourceUtils.getString(R.string.main_tab_book_list);
                        tabFragments[2] = bookRankFragment;
                        break;
                    case 3:
                        // Discover tab type "1" picks the discover icon and any other value the
                        // game icon; the title also comes from AppConfig.
                        if ("1".equals(AppConfig.getInstance().getDiscoverTabType())) {
                            tabIcons[3] = R.drawable.selector_main_tab_discover;
                        } else {
                            tabIcons[3] = R.drawable.selector_main_tab_game;
                        }
                        tabTitles[3] = AppConfig.getInstance().getDiscoverTabTitle();
                        tabFragments[3] = discoverFragment;
                        break;
                    default:
                        break;
                }
            }
        }

        // Read before the adapter is built, so the adapter starts knowing whether the fourth tab
        // was already opened.
        gameTabVisible = SpUtils.getInstance().getBoolean("SP_IS_VISIBLE_GAME_TAG_VIEW_KEY", false);
        indicatorPresenter = new IndicatorViewPager(indicatorView, viewPager);
        tabAdapter = new com.nornenix.ebook.app.adapter.MainTabAdapter(getSupportFragmentManager(), tabTitles, tabIcons, tabFragments, 1);
        tabAdapter.setTagViewed(gameTabVisible);
        indicatorPresenter.setAdapter(tabAdapter);
        indicatorPresenter.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int un_select_item, int item) {
                // Outside publishHidden mode the avatar is hidden on tab 1 and shown on every
                // other tab; the visibility checks skip changes that are already in place.
                if (!AdConfig.getInstance().publishHidden) {
                    if (item == 1) {
                        if (headLayout.getVisibility() != View.GONE) {
                            headLayout.setVisibility(View.GONE);
                        }
                    } else {
                        if (headLayout.getVisibility() != View.VISIBLE) {
                            headLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // The first visit to tab 3 marks it as viewed, redraws the indicator and saves
                // true under the key read above, so later launches skip this block.
                if (item == 3 && !gameTabVisible) {
                    gameTabVisible = true;
                    tabAdapter.setTagViewed(gameTabVisible);
                    tabAdapter.notifyDataSetChanged();
                    SpUtils.getInstance().putBoolean("SP_IS_VISIBLE_GAME_TAG_VIEW_KEY", true);
                }

            }
        });
    }

    /**
     * Switches the drawer between the logged-in layout (reward entry and logout) and the
     * logged-out layout (login). A logged-in user with an empty name keeps whatever text the view
     * already showed.
     */
    private void refreshUserInfo() {
        if (UserManager.getInstance().isLogin()) {
            loggedInLayout.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            User user = UserManager.getInstance().getUser();
            if (!TextUtils.isEmpty(user.getName())) {
                userNameTextView.setText(user.getName());
            }
        } else {
            loggedInLayout.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            userNameTextView.setText(ResourceUtils.getString(R.string.login_synchronization_books_txt));
        }
        refreshMessageTag();
    }

    /**
     * When UserManager has new messages, both the toolbar badge and the drawer tag show. Otherwise
     * the drawer tag is hidden, and the toolbar badge is hidden only if the drawer news badge is
     * not showing, because that badge also keeps it on.
     */
    private void refreshMessageTag() {
        if (UserManager.getInstance().hasNewMessage()) {
            toolbarNewsTagImage.setVisibility(View.VISIBLE);
            navTagImage.setVisibility(View.VISIBLE);
        } else {
            if (navNewsTagImage.getVisibility() != View.VISIBLE) {
                toolbarNewsTagImage.setVisibility(View.GONE);
            }
            navTagImage.setVisibility(View.GONE);

        }
    }

    /**
     * Must run before refreshModeText and refreshUserInfo, which use the fields set here.
     */
    private void initNavigationViews() {
        loggedInLayout = (LinearLayout) findViewById(R.id.main_left_dashang_layout);
        logoutLayout = (LinearLayout) findViewById(R.id.function_navigation_logout_layout);
        loginLayout = (LinearLayout) findViewById(R.id.function_navigation_login_layout);
        userNameTextView = (TextView) findViewById(R.id.function_navigation_name_txt);
        navTagImage = (ImageView) findViewById(R.id.function_navigation_tag_image);
        modeTextView = (TextView) findViewById(R.id.function_navigation_mode_txt);
        findViewById(R.id.function_navigation_head_layout).setOnClickListener(clickListener);
        findViewById(R.id.main_left_dashang_bt).setOnClickListener(clickListener);
        findViewById(R.id.function_navigation_logout).setOnClickListener(clickListener);
        findViewById(R.id.function_navigation_login).setOnClickListener(clickListener);
        findViewById(R.id.function_navigation_myfootprint).setOnClickListener(clickListener);
        findViewById(R.id.function_navigation_mybooklist).setOnClickListener(clickListener);
        findViewById(R.id.function_navigation_cache_manager).setOnClickListener(clickListener);
        findViewById(R.id.function_navigation_share_friend).setOnClickListener(clickListener);
        findViewById(R.id.function_navigation_feedback).setOnClickListener(clickListener);
        findViewById(R.id.function_navigation_news).setOnClickListener(clickListener);
        findViewById(R.id.function_navigation_evaluate).setOnClickListener(clickListener);
        findViewById(R.id.function_navigation_set).setOnClickListener(clickListener);
        findViewById(R.id.function_navigation_mode_layout).setOnClickListener(clickListener);
    }

    /**
     * Labels the mode the next tap switches to: night mode shows the day icon and text, day mode
     * shows the night ones.
     */
    private void refreshModeText() {
        Drawable modeDrawable;
        if (nightMode) {
            modeDrawable = getResources().getDrawable(R.drawable.lm_day);
            modeTextView.setText(ResourceUtils.getString(R.string.app_model_day_txt));
        } else {
            modeDrawable = getResources().getDrawable(R.drawable.lm_night);
            modeTextView.setText(ResourceUtils.getString(R.string.app_model_night_txt));
        }
        // setCompoundDrawables draws nothing without bounds, so the drawable is first sized to its
        // minimum width and height.
        modeDrawable.setBounds(0, 0, modeDrawable.getMinimumWidth(), modeDrawable.getMinimumHeight());
        modeTextView.setCompoundDrawables(modeDrawable, null, null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the account-info screen. The result code is not checked, so the badges
        // refresh on any return.
        if (requestCode == 100) {
            refreshMessageTag();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then leaves shelf edit mode, and only after that counts
        // toward exiting.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // Only one shelf fragment is checked: the tabbed shelf when it exists, otherwise the
            // single shelf.
            if (bookShelfFragment != null) {
                if (bookShelfFragment.isEditMode()) {
                    bookShelfFragment.setEditMode(false, -1);
                    return;
                }
            } else if (singleShelfFragment != null && singleShelfFragment.isEditMode()) {
                singleShelfFragment.setEditMode(false, -1);
                return;
            }

            // Exiting needs two presses within 2000 ms. A press at 0 ms shows the hint and one at
            // 1500 ms exits, while one at 2500 ms shows the hint again and starts a new window.
            if (System.currentTimeMillis() - lastBackPressTime < 2000) {
                super.onBackPressed();
            } else {
                ToastUtils.show(R.string.main_exit_app_tips_tx);
                lastBackPressTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the receiver is unregistered, ads, pending network calls and shared data are
        // released and this activity is removed from the navigator, before System.exit ends the
        // process.
        if (null != homeWatcher) {
            unregisterReceiver(homeWatcher);
        }
        adPresenter.destroy();
        NetManager.getInstance().cancelAll();
        AppDataManager.getInstance().release();
        AppNavigator.getInstance().removeActivity(this);
        System.exit(0);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void setPresenter(AdContract.Presenter presenter) {
        // The only place adPresenter is assigned; initAds and onDestroy call it after this.
        adPresenter = presenter;
    }

}

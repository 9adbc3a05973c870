/*
 * A RelativeLayout inflated from view_read_menu_layout, whose parts follow three flags: showing
 * for the top bar and the ordinary bottom rows, and autoReadShown and readAloudShown for the two
 * panels. Every state change goes through update(), which sets each part's visibility from the
 * flags and hides the whole view when all three are false. onClick handles the settings buttons
 * itself, then passes every click, handled or not, to the callback listener set by the reader. The
 * chapter count is worked out lazily from UserSettings' chapter records, walking the next-chapter
 * ids on from the chapter last looked up.
 */
package com.nornenix.ebook.app.ui.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.ChapterBean;
import com.nornenix.ebook.app.display.ReadSettings;
import com.nornenix.ebook.app.ui.activity.ReadFontActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ScreenLocker;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.nornenix.ebook.app.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * The reader's menu over the page: a top bar and bottom rows of buttons, plus the auto-read and
 * read-aloud panels, each shown on its own. Font size, day/night, eye shield and page mode are
 * changed here and the font and more-settings screens opened; line spacing and the page background
 * are posted to the reader; every click then goes on to the reader's listener.
 */
public class BookReadMenuView extends RelativeLayout implements View.OnClickListener {
    /**
     * The constructor sets this view as the click listener of each id, so every id here must exist
     * in the inflated layout.
     */
    private static final int[] BUTTONS = {R.id.read_menu_back, R.id.read_menu_chang_source, R.id.read_menu_reload_chapter,
            R.id.read_menu_report_failed, R.id.read_menu_comment_bt, R.id.view_readmenu_popview_add_bookmark,
            R.id.view_readmenu_popview_back_error, R.id.view_readmenu_popview_share, R.id.book_read_menu_last_chapter,
            R.id.book_read_menu_next_chapter, R.id.book_read_menu_font_lessen_bt, R.id.book_read_menu_font_add_bt,
            R.id.book_read_menu_switch_coupling, R.id.book_read_menu_novel_list_bt, R.id.read_menu_day_night_switch_bt,
            R.id.read_menu_eyeshield_bt, R.id.read_menu_read_orientation, R.id.book_read_menu_cache_bt,
            R.id.book_read_menu_auto_read_bt, R.id.book_read_menu_read_aloud_bt, R.id.book_read_menu_auto_read_exit,
            R.id.book_read_menu_readaloud_women, R.id.book_read_menu_readaloud_men, R.id.book_read_menu_readaloud_women_yy,
            R.id.book_read_menu_readaloud_men_xy, R.id.book_read_menu_readaloud_logout, R.id.book_read_menu_font_bt,
            R.id.book_read_menu_more_set_bt, R.id.book_read_menu_interval_bt, R.id.read_menu_bg_e8d8b7,
            R.id.read_menu_bg_1d1d1d, R.id.read_menu_bg_333333, R.id.read_menu_bg_00793f, R.id.read_menu_bg_00794f};
    /**
     * The four voice buttons; choosing one marks it selected and clears the other three.
     */
    private static final int[] SPEAKERS = {R.id.book_read_menu_readaloud_women, R.id.book_read_menu_readaloud_men,
            R.id.book_read_menu_readaloud_women_yy, R.id.book_read_menu_readaloud_men_xy};
    /** Buttons with nothing to do for an imported file. */
    private static final int[] ONLINE_ONLY = {R.id.read_menu_chang_source, R.id.read_menu_reload_chapter,
            R.id.read_menu_report_failed, R.id.view_readmenu_popview_back_error};

    /**
     * Found once, right after inflation; update() reads them on every state change.
     */
    private final ViewGroup topLayout, bottomLayout;
    private final View autoReadLayout, readAloudLayout;
    private ScreenLocker screenLocker;
    private SafeClickListener callBackListener;
    private Book book;
    private boolean showing, autoReadShown, readAloudShown;
    /**
     * pageType is the value last passed to setPageType. chapterCount caches the result of
     * getChapterCount, and 0 means not yet counted.
     */
    private int pageType, chapterCount;
    /**
     * The chapter id last passed to findChapterInfo; getChapterCount starts its walk from it.
     */
    private String countFrom;

    public BookReadMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_read_menu_layout, this);
        topLayout = (ViewGroup) findViewById(R.id.read_menu_top_layout);
        bottomLayout = (ViewGroup) findViewById(R.id.read_menu_bottom_layout);
        autoReadLayout = findViewById(R.id.book_read_menu_auto_read_layout);
        readAloudLayout = findViewById(R.id.book_read_menu_readaloud_layout);
        for (int id : BUTTONS) findViewById(id).setOnClickListener(this);
        // All flags start false, so the menu starts hidden (GONE) until show() or a panel opens.
        update();
    }

    private void update() {
        topLayout.setVisibility(showing ? VISIBLE : GONE);
        for (int i = 0; i < bottomLayout.getChildCount(); i++) {
            View row = bottomLayout.getChildAt(i);
            // The two panels are skipped here because their own flags drive them, so a panel can
            // stay up while the menu rows hide.
            if (row != autoReadLayout && row != readAloudLayout) row.setVisibility(showing ? VISIBLE : GONE);
        }
        autoReadLayout.setVisibility(autoReadShown ? VISIBLE : GONE);
        readAloudLayout.setVisibility(readAloudShown ? VISIBLE : GONE);
        // The whole view stays visible while any of the three flags is set.
        setVisibility(showing || autoReadShown || readAloudShown ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.book_read_menu_font_add_bt:
                // Steps of 2 sp, clamped by ReadPageConfig to 12–40, so pressing at 40 leaves the
                // size at 40.
                ReadPageConfig.getInstance().changeTextSize(2);
                break;
            case R.id.book_read_menu_font_lessen_bt:
                ReadPageConfig.getInstance().changeTextSize(-2);
                break;
            case R.id.book_read_menu_font_bt:
                getContext().startActivity(new Intent(getContext(), ReadFontActivity.class));
                break;
            case R.id.book_read_menu_more_set_bt:
                getContext().startActivity(new Intent(getContext(), BookMoreSetActivity.class));
                break;
            case R.id.read_menu_day_night_switch_bt:
                UserSettings.getInstance().setNightMode(!UserSettings.getInstance().isNightMode());
                // Switching night mode either way turns the eye shield off, so these two buttons
                // never leave both on.
                SpUtils.getInstance().putBoolean("SP_BOOK_EYESHIELD_KEY", false);
                refreshTheme();
                break;
            case R.id.read_menu_eyeshield_bt:
                SpUtils.getInstance().putBoolean("SP_BOOK_EYESHIELD_KEY", !SpUtils.getInstance().getBoolean("SP_BOOK_EYESHIELD_KEY", false));
                // Toggling the eye shield either way turns night mode off, the mirror of the
                // day/night case.
                UserSettings.getInstance().setNightMode(false);
                refreshTheme();
                break;
            // With pageType never set it is 0, so the first tap picks mode 1 and pageType 2 wraps
            // to 0. The context must be a BookReadActivity, or the cast fails.
            case R.id.book_read_menu_switch_coupling:
                // Cycles the page modes 0, 1 and 2; the reader rebuilds its pages in the new mode.
                UserSettings.getInstance().setPageMode((pageType + 1) % 3);
                ((BookReadActivity) getContext()).startPageModeSwitch();
                break;
            case R.id.book_read_menu_readaloud_women:
            case R.id.book_read_menu_readaloud_men:
            case R.id.book_read_menu_readaloud_women_yy:
            case R.id.book_read_menu_readaloud_men_xy:
                // Selects only the tapped voice, comparing each id with the clicked view's id.
                for (int id : SPEAKERS) findViewById(id).setSelected(id == v.getId());
                break;
            case R.id.book_read_menu_interval_bt:
                // The type string is the key receivers match on, so it must stay exactly as
                // written.
                post("interval_view_action");
                break;
            case R.id.read_menu_bg_e8d8b7:
            case R.id.read_menu_bg_1d1d1d:
            case R.id.read_menu_bg_333333:
            case R.id.read_menu_bg_00793f:
            case R.id.read_menu_bg_00794f:
                // The colour is the view's tag.
                UserSettings.getInstance().setBackgroundColorHex((String) v.getTag());
                // Posted after the colour is stored, so receivers already read the new value.
                post("backgorund_view_id");
                break;
        }
        // Runs after the local handling, so the reader's listener sees the settings already
        // changed.
        if (callBackListener != null) callBackListener.onClick(v);
    }

    private static void post(String type) {
        // Only the type is set; the message carries no data.
        EventMessage message = new EventMessage();
        message.setType(type);
        EventBus.getDefault().post(message);
    }

    /** The menu posts through EventBus, not the handler. */
    public void setHandler(Handler handler) {
    }

    public void setScreenLocker(ScreenLocker screenLocker) {
        // Used by show() to give the screen back its brightness.
        this.screenLocker = screenLocker;
    }

    public void setCallBackListener(SafeClickListener listener) {
        callBackListener = listener;
    }

    /** May be called off the UI thread. */
    public void setBook(Book book) {
        this.book = book;
        // Resetting the count makes the next getChapterCount walk the chain again for the new
        // book.
        chapterCount = 0;
    }

    public void setImportFile(boolean importFile) {
        // Hides the online-only buttons for an imported file and shows them again otherwise.
        for (int id : ONLINE_ONLY) findViewById(id).setVisibility(importFile ? GONE : VISIBLE);
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    /** The auto-read panel has only its exit button, the same for every mode. */
    public void setAutoReadType(int autoReadType) {
    }

    public void setStatusBarHeight(int height) {
        // Pads the top bar by the status bar height so its content sits below the status bar.
        topLayout.setPadding(0, height, 0, 0);
    }

    public void setImmersionRead(Activity activity) {
        // Applies the stored immersion setting to the given activity.
        ReadSettings.applyImmersive(activity, ReadSettings.isImmersionEnabled(), false);
    }

    public void setBookMarkStatus(boolean marked) {
        findViewById(R.id.view_readmenu_popview_add_bookmark).setSelected(marked);
    }

    /** Opening the menu also gives the screen back its brightness. */
    public void show() {
        showing = true;
        update();
        // Runs after the menu is laid out visible; with no locker set, only the menu opens.
        if (screenLocker != null) screenLocker.refresh();
    }

    public void hide() {
        showing = false;
        update();
    }

    public boolean isShowing() {
        return showing;
    }

    /** Closes the auto-read and read-aloud panels; true when the menu or a panel was open. */
    public boolean dismissPanel() {
        // Worked out before the flags change. showing itself is left as it is, so with only the
        // menu open this returns true yet the menu stays up.
        boolean open = showing || autoReadShown || readAloudShown;
        autoReadShown = readAloudShown = false;
        update();
        return open;
    }

    public void closePanel() {
        // Clears all three flags, hiding the menu, both panels and thereby the whole view.
        showing = autoReadShown = readAloudShown = false;
        update();
    }

    public void showAutoReadMenu() {
        autoReadShown = true;
        update();
    }

    public void hideAutoReadMenu() {
        autoReadShown = false;
        update();
    }

    public boolean isAutoReadMenuShown() {
        return autoReadShown;
    }

    public void showReadAloudMenu() {
        readAloudShown = true;
        update();
    }

    public void hideReadAloudMenu() {
        readAloudShown = false;
        update();
    }

    public boolean isReadAloudMenuShown() {
        return readAloudShown;
    }

    /** No voice is marked as chosen any more. */
    public void resetReadAloud() {
        for (int id : SPEAKERS) findViewById(id).setSelected(false);
    }

    /** The layout has no progress line: only the chapter is kept, for getChapterCount. */
    public void showBookProgress(String bookId, String chapterId) {
        findChapterInfo(chapterId);
    }

    public ChapterBean findChapterInfo(String chapterId) {
        if (book == null || TextUtils.isEmpty(chapterId)) return null;
        // Records the id even when the lookup finds nothing, so the count later starts from it.
        countFrom = chapterId;
        return UserSettings.getInstance().getChapterBean(book.getId(), chapterId);
    }

    /** Counted once per book along the next-chapter links of the last chapter looked up. */
    public int getChapterCount() {
        // Counts only while the cached value is 0, so a book whose walk yields 0 is recounted on
        // every call.
        if (chapterCount == 0 && book != null && countFrom != null) {
            ChapterBean chapter = UserSettings.getInstance().getChapterBean(book.getId(), countFrom);
            // Positions are turned into a count by adding one, so a chapter at position 4 gives 5.
            int count = chapter == null ? 0 : chapter.getPosition() + 1;
            // Follows nid links until one is "-1". For example, positions 4, 5 and 6 with nid "-1"
            // at 6 give 7. A missing record ends the walk early, keeping the count of the last
            // chapter found.
            while (chapter != null && !"-1".equals(chapter.getNid())) {
                chapter = UserSettings.getInstance().getChapterBean(book.getId(), chapter.getNid());
                if (chapter != null) count = chapter.getPosition() + 1;
            }
            chapterCount = count;
        }
        return chapterCount;
    }

    /** Marks the day/night and eye-shield buttons that are on. */
    public void refreshTheme() {
        // Button states are read back from the stored settings, not from earlier clicks.
        findViewById(R.id.read_menu_day_night_switch_bt).setSelected(UserSettings.getInstance().isNightMode());
        findViewById(R.id.read_menu_eyeshield_bt).setSelected(SpUtils.getInstance().getBoolean("SP_BOOK_EYESHIELD_KEY", false));
    }

    public void onOrientationChanged() {
        // Asks for a new measure and layout pass so the bars fit the new screen shape.
        requestLayout();
    }
}

/*
 * Exercises the app's launch, main shell and bookshelf screens under Robolectric, with a backend
 * attached before each test. The helpers chain together: launch builds the welcome screen, ticks
 * until it starts another activity, then builds MainActivity from that intent. tick lets threads
 * post their results and runs them on the main looper; layout gives views a real size so list rows
 * exist; menu opens a row's long-click dialog and picks an entry. Settings live in static
 * singletons that outlast a test, so several tests put back the values they change.
 */
package com.nornenix.ebook.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.draravio.ad.adsdk.ui.activity.RsSplashActivity;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdItem;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.ui.book.UserSettings;
import com.nornenix.ebook.app.ui.fragment.BookShelfFragment;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.EventType;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

/** Jobs J1 (launch, first-run gender pick), J2 (main shell) and J3 (bookshelf) through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    @Before
    public void backend() {
        BackendServer.attach();
    }

    /** Lets background work finish and runs what it posted; moves the clock past the click guard. */
    static void tick() throws InterruptedException {
        // Twenty-five rounds of a 20 ms sleep followed by an idle give roughly half a second of
        // real time; idling between sleeps runs work that background threads post late.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    /**
     * Measures at exactly 1080 by 1920 and lays out at that size; without a layout pass a
     * RecyclerView has no child views, so getChildAt would return null.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** Launches the splash screen, picks a gender if asked, and follows the jump to MainActivity. */
    static MainActivity launch(boolean pickWoman) throws InterruptedException {
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        Intent next = null;
        // Up to 100 ticks at about half a second each caps the wait near 50 seconds; the loop ends
        // as soon as any activity is started.
        for (int i = 0; i < 100 && next == null; i++) {
            tick();
            View start = welcome.findViewById(R.id.view_start_read_bt);
            // When the start button stays hidden, nothing is clicked and the loop just keeps
            // ticking until the screen moves on by itself.
            if (start != null && start.isShown()) {
                // The women option is clicked before start, so the choice is recorded before the
                // start click.
                if (pickWoman) welcome.findViewById(R.id.cb_choose_women_layout).performClick();
                start.performClick();
            }
            // getNextStartedActivity removes the intent it returns, so each round only sees
            // activities started since the previous check.
            next = shadowOf(welcome).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // Building MainActivity from the captured intent hands it the same extras the welcome
        // screen sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        tick();
        return main;
    }

    @Test
    public void j1FirstRunGenderPickLeadsToMain() throws Exception {
        // Clearing the flag brings up the gender pick; setting male first makes the switch to
        // women visible in the assertion below.
        SpUtils.getInstance().putBoolean("SP_SELECT_GENDER_KEY", false);
        UserSettings.getInstance().setMale(true);
        MainActivity main = launch(true);
        assertFalse(UserSettings.getInstance().isMale());
        assertTrue(SpUtils.getInstance().getBoolean("SP_SELECT_GENDER_KEY", false));
        assertNotNull(main.findViewById(R.id.fragment_main_indicator));
        UserSettings.getInstance().setMale(true); // settings outlive the test (SpUtils is a static singleton)
    }

    @Test
    public void j1LaunchThatOnlyBringsTheTaskToFrontOpensNothing() throws Exception {
        // With the gender flag already set and only FLAG_ACTIVITY_BROUGHT_TO_FRONT on the intent,
        // the welcome screen should finish without opening anything.
        SpUtils.getInstance().putBoolean("SP_SELECT_GENDER_KEY", true);
        Intent front = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class, front).setup().get();
        // Ten ticks, about five seconds of real time, give any delayed jump a chance to fire
        // before the test checks that none did.
        for (int i = 0; i < 10; i++) tick();
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void j1AdSplashLeftWithoutAResultEndsTheAdLaunch() throws Exception {
        // These extras mark an ad launch; the splash activity is already started during setup,
        // before any tick.
        Intent ad = new Intent().putExtra("adBean", new AdItem("xl", "s1", "")).putExtra("source", "ad");
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class, ad).setup().get();
        Intent splash = shadowOf(welcome).getNextStartedActivity();
        assertEquals(RsSplashActivity.class.getName(), splash.getComponent().getClassName());
        // A canceled result with no data stands for the user leaving the splash screen.
        shadowOf(welcome).receiveResult(splash, Activity.RESULT_CANCELED, null);
        tick();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void j2MainShellTabsDrawerSkinAndBack() throws Exception {
        MainActivity main = launch(false);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.fragment_main_indicator);
        assertEquals(3, tabs.getChildCount());
        // Each tab is a group whose first child is the label text view.
        TextView tab0 = (TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0);
        assertEquals(main.getString(R.string.main_tab_book_shelf), tab0.getText().toString());
        // drawer item: settings
        main.findViewById(R.id.function_navigation_set).performClick();
        Intent set = shadowOf(main).getNextStartedActivity();
        assertEquals(SetActivity.class.getName(), set.getComponent().getClassName());
        // Building SetActivity from the drawer's intent checks that the screen can be created from
        // it.
        assertNotNull(Robolectric.buildActivity(SetActivity.class, set).setup().get());
        tick();
        // day/night
        TextView mode = (TextView) main.findViewById(R.id.function_navigation_mode_txt);
        // Reading the current mode lets the check pass from either start state. The label names
        // the mode you can switch to: starting in day, night is false, one click turns night mode
        // on, and the label shows the day text.
        boolean night = UserSettings.getInstance().isNightMode();
        main.findViewById(R.id.function_navigation_mode_layout).performClick();
        assertEquals(!night, UserSettings.getInstance().isNightMode());
        assertEquals(main.getString(night ? R.string.app_model_night_txt : R.string.app_model_day_txt), mode.getText().toString());
        tick();
        // A second click restores the original mode for later tests.
        main.findViewById(R.id.function_navigation_mode_layout).performClick();
        assertEquals(night, UserSettings.getInstance().isNightMode());
        // event: news tag
        EventMessage<Boolean> msg = new EventMessage<>();
        msg.setAction(EventType.MAIN_NEWS_TAG);
        // Posting false and then true checks that the tag goes from GONE to VISIBLE on the same
        // message object.
        for (boolean on : new boolean[]{false, true}) {
            msg.setData(on);
            EventBus.getDefault().post(msg);
            tick();
            assertEquals(on ? View.VISIBLE : View.GONE, main.findViewById(R.id.main_toolbar_news_tag_image).getVisibility());
        }
        // double back exits
        main.onBackPressed();
        tick();
        assertEquals(main.getString(R.string.main_exit_app_tips_tx), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void j3ShelfListsRenamesDeletesAndSwitchesMode() throws Exception {
        // ResourceUtils must be initialised before books are created; both books exist before
        // launch so the shelf loads them.
        ResourceUtils.init(org.robolectric.RuntimeEnvironment.getApplication());
        ResourceUtils.createLocalBook("1", "Alpha.txt", "/sdcard/a.txt", 0);
        ResourceUtils.createLocalBook("2", "Beta.txt", "/sdcard/b.txt", 0);
        // Shelf mode 0 gives the grid layout checked below.
        UserSettings.getInstance().setShelfMode(0);
        MainActivity main = launch(false);
        BookShelfFragment shelf = null;
        // If several BookShelfFragment instances exist, the last one listed is used.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookShelfFragment) shelf = (BookShelfFragment) f;
        }
        RecyclerView rv = (RecyclerView) shelf.getContentView().findViewById(R.id.shelf_rv);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertTrue(rv.getLayoutManager() instanceof GridLayoutManager);
        layout(shelf.getContentView());
        // Stored names drop the .txt suffix. If item 0 is not Alpha, Alpha is taken to be at index
        // 1.
        int alpha = "Alpha".equals(((CollectBook) ((BaseQuickAdapter) rv.getAdapter()).getItem(0)).getName()) ? 0 : 1;
        // rename Alpha: long click -> menu row 3 -> rename dialog
        menu(rv.getChildAt(alpha), 3);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_edittext)).setText("Gamma");
        rename.findViewById(R.id.dialog_ok).performClick();
        tick();
        // collectId "1" is Alpha's id from the setup above.
        assertEquals("Gamma", DataSupport.where("collectId = ?", "1").findFirst(CollectBook.class).getName());
        // delete Beta: menu row 2 -> confirm
        layout(shelf.getContentView());
        // 1 - alpha selects the row that is not Alpha, so Beta.
        menu(rv.getChildAt(1 - alpha), 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        tick();
        // The deletion must reach both the database and the adapter.
        assertEquals(1, DataSupport.findAll(CollectBook.class).size());
        assertEquals(1, rv.getAdapter().getItemCount());
        // display mode: list
        shelf.getContentView().findViewById(R.id.shelf_mode_bt).performClick();
        tick();
        RecyclerView modes = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_shelf_list_mode_rv);
        // The mode dialog's list needs a layout pass before its rows can be clicked; row 2, the
        // third, switches the shelf away from the grid.
        layout(modes);
        modes.getChildAt(2).performClick();
        tick();
        assertFalse(rv.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(1, rv.getAdapter().getItemCount());
        // Puts the shelf back in grid mode for later tests.
        UserSettings.getInstance().setShelfMode(0);
    }

    /**
     * item is a zero-based row index in the book menu dialog. The first tick lets the dialog
     * appear before it is read; the second lets the chosen action finish.
     */
    private static void menu(View row, int item) throws InterruptedException {
        row.performLongClick();
        tick();
        RecyclerView rows = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_menu_book_recyclerview);
        layout(rows);
        rows.getChildAt(item).performClick();
        tick();
    }
}

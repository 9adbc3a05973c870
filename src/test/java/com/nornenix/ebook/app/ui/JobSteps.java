/*
 * Helpers shared by the job tests for clicking views, waiting for asynchronous work, turning
 * recorded activity starts into live activities and flattening view trees to text. Tests import
 * them statically, and no helper keeps any state. They advance the main looper explicitly by
 * idling it, and tap and tapRow do so before each click to clear the click guard.
 */
package com.nornenix.ebook.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.display.UserManager;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.ui.activity.BookDetailActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Waiting, clicking and reading steps shared by the job tests of this package. */
final class JobSteps {
    private JobSteps() {
    }

    /**
     * Polls up to 200 times. Each round runs 100 ms of main-looper time and sleeps 20 ms of real
     * time so that background threads can progress, about 4 s of real time at most. The last call
     * to the condition fails the test if it still does not hold.
     */
    static void waitFor(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 200 && !c.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(c.call());
    }

    /** The activity the screen started last, asserted to be of type t and set up. */
    static <T extends Activity> T next(Activity from, Class<T> t) {
        // If nothing was started, i is null and getComponent throws; otherwise the class name must
        // match before the activity is built and set up from that intent.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(t.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(t, i).setup().get();
    }

    /** Clicks once the previous click is over SafeClickListener's guard time. */
    static void tap(View v) {
        // Idling first also runs any work still posted from earlier steps before the click.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        v.performClick();
    }

    /** A book's detail page started from a screen, loaded (it also records the visit in the history). */
    static BookDetailActivity detail(Activity from, String id) throws Exception {
        BookDetailActivity.start(from, id);
        BookDetailActivity d = next(from, BookDetailActivity.class);
        // "Loaded" means the loading container has turned GONE.
        waitFor(() -> d.findViewById(R.id.loading_container).getVisibility() == View.GONE);
        return d;
    }

    static <T> T find(FragmentManager fm, Class<T> t) {
        for (Fragment f : fm.getFragments()) {
            // Depth first: a fragment not of type t is searched through its child fragments only
            // while it is added; the first match wins, and null means none was found.
            T found = t.isInstance(f) ? t.cast(f) : f.isAdded() ? find(f.getChildFragmentManager(), t) : null;
            if (found != null) return found;
        }
        return null;
    }

    static int rows(View list) {
        // Counts the adapter's items, whether or not their rows are laid out.
        return ((RecyclerView) list).getAdapter().getItemCount();
    }

    static View layout(View list) {
        // Views are not laid out on their own here, so a fixed 1000 by 20000 pixel pass is forced;
        // the tall height lets a list bind holders for all its rows so
        // findViewHolderForAdapterPosition finds them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list;
    }

    /**
     * Does no idling, so a click soon after another may fall inside the guard time.
     */
    static void click(View list, int position) {
        ((RecyclerView) layout(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Clicks a row once the previous click is over the guard time. */
    static void tapRow(View list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        click(list, position);
    }

    /** The book menu of the shelf's first book, opened by a long press. */
    static View bookMenu(View books) {
        ((RecyclerView) layout(books)).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // The long press opens the menu as the latest dialog; its list is returned for reading and
        // for tapRow.
        return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_menu_book_recyclerview);
    }

    static String texts(View v) {
        // A TextView gives its text plus "|", and a group gives its children's texts in order, so
        // a layout holding "A" and "B" yields "A|B|"; any other view gives "".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Registers a user at the backend and logs in with it (the account screens are J15's). */
    static void logIn(String name) throws Exception {
        Map<String, String> p = new HashMap<>();
        // Every user gets the password "secret"; only the name differs between tests.
        p.put("action", "newuser"); p.put("username", name); p.put("password", "secret"); p.put("repassword", "secret"); p.put("email", "r@x.example");
        DownloadManager.post(ApiUrls.getRegisterUrl(), p);
        UserManager.getInstance().login(name, "secret");
        // Login finishes asynchronously, so the session is awaited before returning.
        waitFor(() -> UserManager.getInstance().isLogin());
    }
}

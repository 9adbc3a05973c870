/*
 * Static helpers used across the app for the network state, view snapshots, colour strings, email
 * checks, opening links and splitting lists; none of them keeps any state.
 */
package com.nornenix.ebook.app.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AppUtils2 {

    /** Whether the device has a connected network; ads are requested only then. */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no connection, the same as having no active
        // network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Draws the view into a bitmap of its size. */
    public static Bitmap captureView(View view) {
        // Bitmap.createBitmap rejects a zero size, so a view that has not been laid out yet gives
        // a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A colour resource as "#RRGGBB", for HTML font tags. */
    public static String getColor(int resId) {
        // Masking drops the alpha byte: 0xFF336699 becomes "#336699", and %06X keeps the leading
        // zeros, so 0x0000FF gives "#0000FF".
        return String.format("#%06X", ResourceUtils.getColor(resId) & 0xFFFFFF);
    }

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Opens a link (an ad's, an update's, a market page) in the browser. */
    public static void openAdUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ResourceUtils.fixUrl(url)));
            // NEW_TASK lets a Context that is not an Activity, such as the application, start the
            // browser.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Splits the list into the given number of consecutive parts of equal size; the last may be shorter. */
    public static <T> List<List<T>> splitList(List<T> list, int parts) {
        List<List<T>> result = new ArrayList<>();
        if (list == null || parts <= 0) {
            return result;
        }
        // The part size is the count divided by parts, rounded up: 10 items in 4 parts gives size
        // 3 and parts 3,3,3,1, while 9 items in 4 parts gives 3,3,3. An empty list gives no parts.
        int size = (list.size() + parts - 1) / parts;
        for (int i = 0; i < list.size(); i += size) {
            result.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + size))));
        }
        return result;
    }
}

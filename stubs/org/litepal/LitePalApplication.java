// Stands in for LitePal's org.litepal.LitePalApplication (context holder); written from the app's callers.
package org.litepal;

import android.content.Context;

public class LitePalApplication {

    static Context context;

    /**
     * This gives null before initialize, where LitePal throws instead.
     */
    public static Context getContext() {
        return context;
    }
}

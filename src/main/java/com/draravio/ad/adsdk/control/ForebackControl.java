/*
 * Wires the Foreback foreground/background listener into a lazily created singleton. Entering the
 * background stores the current DateUtils time in a shared field. Returning to the foreground logs
 * the current time and its difference from that stored value. Both callbacks share that field.
 */
package com.draravio.ad.adsdk.control;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.draravio.ad.adsdk.utils.DateUtils;
import com.draravio.ad.adsdk.utils.Foreback;
import com.draravio.ad.adsdk.utils.RsLogUtils;

/**
 * 前后台切换监听的控制类
 */

public class ForebackControl {

    private static ForebackControl mInstance = null;

    /**
     * Double-checked locking ensures only one instance is created even if several threads race on
     * the first call.
     */
    public static ForebackControl getInstance() {
        if (mInstance == null) {
            synchronized (ForebackControl.class) {
                if (mInstance == null) {
                    mInstance = new ForebackControl();
                }
            }
        }
        return mInstance;
    }

    /**
     * Events are tracked only after this runs, since it initialises Foreback and registers the
     * listener.
     */
    public void init(Application application) {
        Foreback.init(application);
        Foreback.registerListener(new Foreback.Listener() {
            @Override
            public void onApplicationEnterForeground(Activity activity) {
                Log.i("draravio", "onApplicationEnterForeground--nowtime:" + Long.valueOf(DateUtils.getTime()) + "------time : "
                        + time);
                // With a stored time of 100 and a current time of 108, this logs a difference of
                // 8, in whatever unit DateUtils.getTime returns.
                Log.i("draravio", "dtime:" + (Long.valueOf(DateUtils.getTime()) - time));
                if (Long.valueOf(DateUtils.getTime()) - time > 5 && time != 0) {
                }
            }

            @Override
            public void onApplicationEnterBackground(Activity activity) {
                // The last background moment overwrites any earlier one, so the difference logged
                // on return always measures the most recent absence.
                time = Long.valueOf(DateUtils.getTime());
                Log.i("draravio", "onApplicationEnterBackground--time : " + time);
                RsLogUtils.i("background");
            }
        });
    }

    /**
     * Stays 0 until the first background event, so a value of 0 means the app has not yet gone to
     * the background.
     */
    private long time = 0;
}

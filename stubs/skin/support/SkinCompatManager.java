// Stand-in for Android-skin-support's skin.support.SkinCompatManager: a built-in skin is the set of
// app resources named <name>_<skin>; switching re-applies the skin on every SkinCompatSupportable view.
package skin.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

public class SkinCompatManager {
    public static final int SKIN_LOADER_STRATEGY_BUILD_IN = 1;
    private static SkinCompatManager instance;
    private final Context context;
    private final List<Activity> activities = new ArrayList<>();

    private SkinCompatManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * No LayoutInflater factory is installed, so only views declared as SkinCompat classes follow
     * the skin, while the library swaps in its skin views during inflation.
     */
    public static SkinCompatManager withoutActivity(Application application) {
        instance = new SkinCompatManager(application);
        application.registerActivityLifecycleCallbacks(instance.callbacks);
        return instance;
    }

    public static SkinCompatManager getInstance() {
        return instance;
    }

    /** Loads the skin saved by the last loadSkin/restoreDefaultTheme. */
    public void loadSkin() {
        SkinCompatResources.setSkinName(prefs().getString("skin", ""));
        for (Activity a : activities) applySkin(a.getWindow().getDecorView());
    }

    /**
     * strategy is ignored and the skin is applied at once on the calling thread, while the library
     * loads it asynchronously.
     */
    public void loadSkin(String skinName, int strategy) {
        prefs().edit().putString("skin", skinName).apply();
        loadSkin();
    }

    public void restoreDefaultTheme() {
        loadSkin("", SKIN_LOADER_STRATEGY_BUILD_IN);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("skin_support", Context.MODE_PRIVATE);
    }

    private static void applySkin(View view) {
        if (view instanceof SkinCompatSupportable) ((SkinCompatSupportable) view).applySkin();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) applySkin(group.getChildAt(i));
        }
    }

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            applySkin(activity.getWindow().getDecorView());
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }
    };
}

// Stand-in for Android-skin-support's SkinCompatResources: maps a resource to its <name>_<skin> twin.
package skin.support.content.res;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class SkinCompatResources {
    private static String skinName = "";

    public static void setSkinName(String name) {
        skinName = name == null ? "" : name;
    }

    /** The id of the current skin's twin of resId, or resId when there is none. */
    public static int getSkinResId(Context context, int resId) {
        if (skinName.isEmpty() || resId == 0) return resId;
        try {
            Resources res = context.getResources();
            int id = res.getIdentifier(res.getResourceEntryName(resId) + "_" + skinName,
                    res.getResourceTypeName(resId), res.getResourcePackageName(resId));
            return id != 0 ? id : resId;
        } catch (Resources.NotFoundException e) {
            return resId;
        }
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, getSkinResId(context, resId));
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, getSkinResId(context, resId));
    }
}

// Stands in for LitePal's org.litepal.LitePal (init and the 2.x static API); written from the app's callers.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;

import org.litepal.crud.ClusterQuery;
import org.litepal.crud.DataSupport;

public class LitePal {

    /** Must run once in Application.onCreate before any model is used. */
    public static void initialize(Context context) {
        LitePalApplication.context = context;
    }

    public static ClusterQuery where(String... conditions) {
        return DataSupport.where(conditions);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return DataSupport.deleteAll(modelClass, conditions);
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return DataSupport.updateAll(modelClass, values, conditions);
    }
}

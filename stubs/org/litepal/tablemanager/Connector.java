// Stands in for LitePal's org.litepal.tablemanager.Connector: hands out the one database that the
// DataSupport stand-in keeps; written from the app's callers.
package org.litepal.tablemanager;

import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.DataSupport;

public class Connector {

    /**
     * Unlike LitePal's, this creates no tables from litepal.xml.
     */
    public static SQLiteDatabase getDatabase() {
        return DataSupport.database();
    }
}

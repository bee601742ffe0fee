/*
 * Creates the app's SQLite tables the first time the database is opened, and exposes one
 * column-name array per table. The helper keeps the Context it was built with so that onCreate can
 * read a string resource when it seeds the first row. Lists and their items come in three parallel
 * groups: plain lists, cart lists and history lists. Each item table points back at its list
 * through listId, while pantry items point at a cart item through itemCartId.
 */
package com.prilevio.compracomigo;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {


    /**
     * Passed to the superclass as the schema version; SQLiteOpenHelper compares it with the
     * version stored in the database file to decide whether to call onCreate or onUpgrade.
     */
    private static int DATABASE_VERSION = 1;
    /**
     * Kept from the constructor because onCreate runs later, when a database is first opened, and
     * needs it to look up the pantry list name.
     */
    private Context context;

    public DatabaseHelper(Context mContext) {
        super(mContext, "CompraComigo", null, DATABASE_VERSION);
        this.context = mContext;
    }

    /**
     * SQLiteOpenHelper calls this once, when the database file does not yet exist, so the tables
     * and seeded row below appear only in a new database; changes here reach an existing database
     * only through onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {

        // Each _id INTEGER PRIMARY KEY is SQLite's alias for the rowid, so an insert that leaves
        // _id out gets a fresh id. SQLite checks the FOREIGN KEY clauses only when foreign key
        // support is switched on for the connection.
        database.execSQL("CREATE TABLE list (" +
                "_id INTEGER PRIMARY KEY, " +
                "name TEXT, " +
                "listDate DATE" +
                ");");

        database.execSQL("CREATE TABLE itemList (" +
                "_id INTEGER PRIMARY KEY, " +
                "listId INTEGER, " +
                "name TEXT, " +
                "description TEXT, " +
                "quantity INTEGER, " +
                "category INTEGER, " +
                "FOREIGN KEY(listId) REFERENCES list(_id)" +
                ");");

        database.execSQL("CREATE TABLE cartList (" +
                "_id INTEGER PRIMARY KEY, " +
                "name TEXT, " +
                "listDate DATE, " +
                "listType INTEGER" +
                ");");

        // Cart items add price, priceType and status to the fields of a plain list item; the edit
        // dialogs write priceType as 0 or 1 and status as 0, 1 or 2.
        database.execSQL("CREATE TABLE itemCartList (" +
                "_id INTEGER PRIMARY KEY, " +
                "listId INTEGER, " +
                "name TEXT, " +
                "description TEXT, " +
                "quantity INTEGER, " +
                "category INTEGER, " +
                "price DOUBLE, " +
                "priceType INTEGER, " +
                "status INTEGER, " +
                "FOREIGN KEY(listId) REFERENCES cartList(_id)" +
                ");");

        // Pantry items hold itemCartId, a reference into itemCartList, instead of a listId.
        database.execSQL("CREATE TABLE itemPantryList (" +
                "_id INTEGER PRIMARY KEY, " +
                "itemCartId INTEGER, " +
                "name TEXT, " +
                "description TEXT, " +
                "quantity INTEGER, " +
                "quantityC INTEGER, " +
                "category INTEGER, " +
                "FOREIGN KEY(itemCartId) REFERENCES itemCartList(_id)" +
                ");");

        database.execSQL("CREATE TABLE historyList (" +
                "_id INTEGER PRIMARY KEY, " +
                "name TEXT, " +
                "listDate DATE, " +
                "listType INTEGER" +
                ");");

        database.execSQL("CREATE TABLE itemHistoryList (" +
                "_id INTEGER PRIMARY KEY, " +
                "listId INTEGER, " +
                "name TEXT, " +
                "description TEXT, " +
                "quantity INTEGER, " +
                "category INTEGER, " +
                "price DOUBLE, " +
                "priceType INTEGER, " +
                "status INTEGER, " +
                "FOREIGN KEY(listId) REFERENCES historyList(_id)" +
                ");");

        // Seed the pantry list
        ContentValues values = new ContentValues();
        // The seeded cart list gets its name from the string resource, listType 0 and no listDate,
        // so that column stays NULL for this row.
        values.put("name", context.getString(R.string.pantryListName));
        values.put("listType", 0);
        database.insert("cartList", null, values);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {


    }


    /**
     * Column names for the list table; the nested classes below do the same for the other tables,
     * and each string must match a name in the CREATE TABLE statements above or a query naming it
     * fails.
     */
    public static class ListColumns {
        public static final String COLUMNS[] = {
                "_id",
                "name",
                "listDate",
        };

    }

    public static class ItemListColumns {
        public static final String COLUMNS[] = {
                "_id",
                "listId",
                "name",
                "description",
                "quantity",
                "category",
        };

    }

    public static class CartListColumns {
        public static final String COLUMNS[] = {
                "_id",
                "name",
                "listDate",
                "listType",
                "listDate",
        };

    }

    public static class ItemCartColumns {
        public static final String COLUMNS[] = {
                "_id",
                "listId",
                "name",
                "description",
                "quantity",
                "category",
                "price",
                "priceType",
                "status"
        };

    }

    public static class ItemPantryColumns {
        public static final String COLUMNS[] = {
                "_id",
                "itemCartId",
                "name",
                "description",
                "quantity",
                "quantityC",
                "category"
        };

    }

    public static class HistoryListColumns {
        public static final String COLUMNS[] = {
                "_id",
                "name",
                "listDate",
        };

    }

    public static class ItemHistoryColumns {
        public static final String COLUMNS[] = {
                "_id",
                "listId",
                "name",
                "description",
                "quantity",
                "category",
                "price",
                "priceType",
                "status"
        };

    }
}

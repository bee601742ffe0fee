package com.prilevio.compracomigo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilevio.compracomigo.DatabaseHelper;
import com.prilevio.compracomigo.model.ShoppingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Access Object (DAO) for shopping history receipt items.
 *
 */
public class HistoryItemDao {
    /**
     * Opened lazily by getDatabase() and reset to null by close().
     */
    private SQLiteDatabase database;
    private DatabaseHelper helper;
    private RecordDao recordDao;

    public HistoryItemDao(Context context) {
        this.helper = new DatabaseHelper(context);
        this.recordDao=new RecordDao();
    }

    /**
     * Uses the same reader as the receipt totals, so columns are mapped identically.
     */
    private ShoppingItem readHistoryItem(Cursor cursor) {
        return recordDao.readHistoryItem(cursor);
    }

    private SQLiteDatabase getDatabase() {
        if (database == null) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    /**
     * Update a history item
     *
     * @param item Item to update
     * @return Number of changed rows
     */
    public long updateHistoryItem(ShoppingItem item) {
        // A null id throws NullPointerException before the update. Every column except listId is
        // overwritten.
        String[] args = {item.getId().toString()};
        ContentValues valores = new ContentValues();
        valores.put("name", item.getName());
        valores.put("description", item.getDescription());
        valores.put("quantity", item.getQuantity());
        valores.put("price", item.getPrice());
        valores.put("priceType", item.getPriceType());
        valores.put("category", item.getCategory());
        valores.put("status", item.getStatus());
        return getDatabase().update("itemHistoryList",
                valores,
                "_id= ?",
                args);
    }

    /**
     * Adds an item to an existing history receipt table
     *
     * @param listHistoryId Id of the history receipt where the item will be inserted
     * @param item          Item to be added
     * @return ID of added row or -1 if an error occurred
     */
    public long addHistoryItem(Long listHistoryId, ShoppingItem item) {
        // Returns -1 if the insert fails.
        return recordDao.insertHistoryItem(listHistoryId,item,getDatabase());
    }

    /**
     * Returns a list with all the items of a specific history receipt
     *
     * @param listId Id of the history item
     * @return List of ShoppingItem objects (empty if the id is null)
     */
    public List<ShoppingItem> getHistoryItems(Long listId) {
        List<ShoppingItem> results = null;
        // A null listId skips the query and gives an empty list; otherwise rows are ordered by
        // status then category.
        if (listId != null) {
            String[] selArgs = {String.valueOf(listId)};
            Cursor c = getDatabase().query("itemHistoryList",
                    DatabaseHelper.ItemHistoryColumns.COLUMNS,
                    "listId = ?",
                    selArgs,
                    null,
                    null,
                    "status, category");
            results = new ArrayList<>();
            while (c.moveToNext()) {
                results.add(readHistoryItem(c));
            }
            c.close();
        } else {
            results = new ArrayList<>();
        }
        return results;
    }

    public void close() {
        helper.close();
        database = null;
    }

    /**
     * Deletes a history item from a history list.
     *
     * @param id ID of the item to delete.
     * @return True if rows were deleted or False if not.
     */
    public boolean deleteHistoryItem(Long id) {
        // String.valueOf on a null id gives "null", which matches no row, so false is returned.
        String[] args = {String.valueOf(id)};
        return getDatabase().delete("itemHistoryList",
                "_id= ?",
                args
        ) > 0;
    }
}

package com.prilevio.compracomigo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilevio.compracomigo.DatabaseHelper;
import com.prilevio.compracomigo.model.Receipt;
import com.prilevio.compracomigo.model.ShoppingItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Data Access Object (DAO) for shopping history receipts.
 *
 */
public class HistoryListDao {
    /**
     * Opened lazily by getDatabase() and reset to null by close().
     */
    private SQLiteDatabase database;
    private DatabaseHelper helper;
    private RecordDao recordDao;

    public HistoryListDao(Context context) {
        this.helper = new DatabaseHelper(context);
        this.recordDao=new RecordDao();
    }

    /**
     * countHistoryItems is evaluated before totalHistoryPrice and sets the database field that
     * totalHistoryPrice reads directly. listType is read here, so the column set in
     * getAllHistoryLists has to include it.
     */
    private Receipt readHistoryList(Cursor cursor) {
        Long id = cursor.getLong(cursor.getColumnIndex("_id"));
        return new Receipt(
                id,
                cursor.getString(cursor.getColumnIndex("name")),
                countHistoryItems(id),
                totalHistoryPrice(id),
                cursor.getLong(cursor.getColumnIndex("listDate")),
                cursor.getInt(cursor.getColumnIndex("listType")));
    }

    private SQLiteDatabase getDatabase() {
        if (database == null) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    /**
     * Same rule as the cart totals: priceType 0 means price times quantity ("1.20" x 5 = 6.00),
     * and any other value adds the price once. Only status 1 items are summed, and a null price
     * or one that is not a number makes the result "0.0".
     */
    private String totalHistoryPrice(Long listId) {
        String result = "0.0";
        try {
            String[] selArgs = {String.valueOf(listId), String.valueOf(1)};
            Cursor c = database.query("itemHistoryList",
                    DatabaseHelper.ItemHistoryColumns.COLUMNS,
                    "listId = ? AND status = ?",
                    selArgs,
                    null,
                    null,
                    null);
            BigDecimal total = new BigDecimal("0.0");
            while (c.moveToNext()) {
                ShoppingItem sti = recordDao.readHistoryItem(c);
                if (sti.getPriceType() == 0) {
                    BigDecimal aux = new BigDecimal(sti.getPrice());
                    BigDecimal aux2 = new BigDecimal(String.valueOf(sti.getQuantity()));
                    aux = aux.multiply(aux2);
                    total = total.add(aux);
                } else {
                    BigDecimal aux = new BigDecimal(sti.getPrice());
                    total = total.add(aux);
                }
            }
            c.close();
            result = total.toString();
        } catch (NullPointerException | NumberFormatException e) {
            // vacio
        }
        return result;
    }

    /**
     * Renames a history receipt by id
     *
     * @param receipt Receipt to update
     * @return Number of changed rows
     */
    public long renameHistoryList(Receipt receipt) {
        String[] args = {receipt.getId().toString()};
        ContentValues values = new ContentValues();
        values.put("name", receipt.getName());
        return getDatabase().update("historyList",
                values,
                "_id = ? ",
                args);
    }

    public void close() {
        helper.close();
        database = null;
    }

    /**
     * Deletes a receipt from the table.
     *
     * @param id Id of the history receipt.
     * @return True if rows were deleted, false if not
     */
    public boolean deleteHistoryList(Long id) {
        // String.valueOf on a null id gives "null", which matches no row, so false is returned.
        // Only the receipt row is removed; its items stay until deleteHistoryItems is called.
        String[] args = {String.valueOf(id)};
        return getDatabase().delete("historyList",
                "_id = ? ",
                args) > 0;
    }

    /**
     * Deletes all the history items of a receipt.
     *
     * @param id Id of the history receipt.
     * @return True if rows were deleted, false if not
     */
    public boolean deleteHistoryItems(Long id) {
        String where = "listId = ? ";
        // A null id throws NullPointerException here.
        String[] args = {id.toString()};
        return getDatabase().delete("itemHistoryList", where, args) > 0;
    }

    public List<Receipt> getAllHistoryLists() {
        // Returns null, not an empty list, on IllegalStateException.
        List<Receipt> lista = null;
        try {
            // Sorted by listType ascending, so receipts that finishList wrote for list 1 (listType
            // 0) come first, each group newest first.
            Cursor c = getDatabase().query("historyList",
                    DatabaseHelper.CartListColumns.COLUMNS,
                    null,
                    null,
                    null,
                    null,
                    "listType, listDate DESC ");
            lista = new ArrayList<>();
            while (c.moveToNext()) {
                lista.add(readHistoryList(c));
            }
            c.close();
        } catch (IllegalStateException e) {
            lista = null;
        }
        return lista;
    }

    /**
     * Counts the active items in a receipt
     *
     * @param id Id of the history receipt
     * @return Number of active (bought)items in the receipt
     */
    public int countHistoryItems(Long id) {
        // Counts only status 1 items, the same rows that totalHistoryPrice adds.
        String[] args = {String.valueOf(id), String.valueOf(1)};
        Cursor c = getDatabase().rawQuery("SELECT COUNT(*) FROM itemHistoryList WHERE listId = ? AND status = ? ", args);
        c.moveToFirst();
        int result = c.getInt(0);
        c.close();
        return result;
    }
}

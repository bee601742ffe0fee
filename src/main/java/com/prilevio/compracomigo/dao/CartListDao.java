package com.prilevio.compracomigo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilevio.compracomigo.DatabaseHelper;
import com.prilevio.compracomigo.model.CartItem;
import com.prilevio.compracomigo.model.ShoppingList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Data Access Object (DAO) for shopping cart lists.
 *
 */
public class CartListDao {

    /**
     * Opened lazily by getDatabase() and reset to null by close(), so a closed DAO reopens the
     * database on its next call.
     */
    private SQLiteDatabase database;
    private DatabaseHelper helper;
    private RecordDao recordDao;

    public CartListDao(Context context) {
        this.helper = new DatabaseHelper(context);
        this.recordDao=new RecordDao();
    }

    /**
     * countPendingItems runs before totalPrice in argument order; it calls getDatabase(), which
     * sets the database field that totalPrice reads directly.
     */
    private ShoppingList readCartList(Cursor cursor) {
        Long id = cursor.getLong(cursor.getColumnIndex("_id"));
        return new ShoppingList(
                id,
                cursor.getString(cursor.getColumnIndex("name")),
                countPendingItems(id),
                totalPrice(id),
                cursor.getLong(cursor.getColumnIndex("listDate")));
    }

    /**
     * Counts only status 0 items of the cart; status 1 items are the ones totalPrice adds up.
     */
    private int countPendingItems(Long cartId) {
        String[] args = {String.valueOf(cartId), String.valueOf(0)};
        Cursor c = getDatabase().rawQuery("SELECT COUNT(*) FROM itemCartList WHERE listId = ? AND status = ?", args);
        c.moveToFirst();
        int result = c.getInt(0);
        c.close();
        return result;
    }

    /**
     * Returns the sum of the cart's status 1 items as a BigDecimal string, or "0.0" when there are
     * none.
     */
    private String totalPrice(Long cartId) {
        String result = "0.0";
        // A null price makes new BigDecimal throw NullPointerException, and a price that is not a
        // number NumberFormatException; either makes the whole total fall back to "0.0".
        try {
            String[] args = {String.valueOf(cartId), String.valueOf(1)};
            Cursor c = database.query("itemCartList",
                    DatabaseHelper.ItemCartColumns.COLUMNS,
                    "listId = ? AND status = ?",
                    args,
                    null,
                    null,
                    null);
            BigDecimal total = new BigDecimal("0.0");
            while (c.moveToNext()) {
                CartItem sti = recordDao.readCartItem(c);
                // When getPriceType() is 0 the price is per unit, so "2.50" with quantity 3
                // adds 7.50. Any other value adds the price once, so the same item adds 2.50.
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

    private SQLiteDatabase getDatabase() {
        if (database == null) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    /**
     * Update a list's name
     *
     * @param cart ShoppingList object
     * @return number of changed rows
     */
    public long renameCartList(ShoppingList cart) {
        ContentValues args = new ContentValues();
        args.put("name", cart.getName());
        return getDatabase().update("cartList",
                args,
                "_id = ?",
                new String[]{cart.getId().toString()});
    }

    /**
     * Creates a new empty cart list.
     *
     * @param name Name of the cart list.
     * @return Id of the cart list.
     */
    public long insertCartList(String name) {
        return recordDao.insertCartListWithItems(name, null, getDatabase());
    }

    public void close() {
        helper.close();
        database = null;
    }

    /**
     * Clears cart and deletes a list (unless its the pantry list).
     *
     * @param id Id of the list to delete.
     * @return True for the pantry list, otherwise true if the list was deleted, false if not
     */
    public boolean deleteCartList(Long id) {
        // Items are cleared for every id, including 1, before the list row itself is considered.
        recordDao.deleteCartItems(id,getDatabase());
        if (id != 1) {   // Pantry list is never actually deleted
            return recordDao.deleteCartList(id,getDatabase());
        }
        return true;
    }

    /**
     * Returns all cart lists
     *
     * @return List of cart list objects, or null if reading failed
     */
    public List<ShoppingList> getAllCartLists() {
        // Null, not an empty list, is returned when the query throws IllegalStateException, so
        // callers must check for it.
        List<ShoppingList> lista = null;
        try {
            // Sorted by listType ascending, then newest listDate first within each type.
            Cursor c = getDatabase().query("cartList",
                    DatabaseHelper.ListColumns.COLUMNS,
                    null,
                    null,
                    null,
                    null,
                    "listType, listDate DESC ");
            lista = new ArrayList<>();
            while (c.moveToNext()) {
                lista.add(readCartList(c));
            }
            c.close();
        } catch (IllegalStateException e) {
            lista = null;
        }
        return lista;
    }

    /**
     * Determines if there are any items in the pantry cart
     * @return true if there are any items in the pantry, false if not
     */
    public boolean hasItemsInCart(){
        // Counts items of any status in list 1, not only pending ones.
        String[] args = {String.valueOf(1)};
        Cursor c = getDatabase().rawQuery("SELECT COUNT(*) FROM itemCartList WHERE listId = ? ", args);
        c.moveToFirst();
        int result = c.getInt(0);
        c.close();
        return result>0;
    }
}

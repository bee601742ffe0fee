package com.prilevio.compracomigo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilevio.compracomigo.DatabaseHelper;
import com.prilevio.compracomigo.model.CartItem;
import com.prilevio.compracomigo.model.ShoppingItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data Access Object (DAO) for shopping cart items.
 *
 */
public class CartItemDao {

    private SQLiteDatabase database;
    private DatabaseHelper helper;
    private RecordDao recordDao;

    public CartItemDao(Context context) {
        this.helper = new DatabaseHelper(context);
        this.recordDao=new RecordDao();
    }

    /**
     * Delegates so cart items are read with the same column mapping used for inserts.
     */
    private CartItem readCartItem(Cursor cursor) {
       return recordDao.readCartItem(cursor);
    }

    private SQLiteDatabase getDatabase() {
        if (database == null) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    /**
     * The id is null so the history row gets a new id on insert. Price, priceType and status are
     * copied unchanged.
     */
    private ShoppingItem toHistoryItem(CartItem sti) {
        ShoppingItem itemHistory = new ShoppingItem(
                null,
                sti.getName(),
                sti.getDescription(),
                sti.getQuantity(),
                sti.getPrice(),
                sti.getPriceType(),
                sti.getCategory(),
                sti.getStatus());
        return itemHistory;
    }

    /**
     * Adds the quantity bought of each linked cart item to its pantry item.
     */
    private void addCartQuantitiesToPantry() {
        // Pantry rows with itemCartId 0 or less are not linked to a cart item and are skipped.
        String[] args = {String.valueOf(0)};
        Cursor c = getDatabase().query("itemPantryList",
                DatabaseHelper.ItemPantryColumns.COLUMNS,
                "itemCartId > ? ",
                args,
                null,
                null,
                null);
        Cursor cbought;
        while (c.moveToNext()) {
            long id = c.getLong(c.getColumnIndex("itemCartId"));
            String[] argsc = {String.valueOf(id), String.valueOf(1)};
            // Matches the cart item by id alone, not by list, and only when that item has status
            // 1.
            cbought = getDatabase().query("itemCartList",
                    DatabaseHelper.ItemCartColumns.COLUMNS,
                    "_id = ?  AND status = ? ",
                    argsc,
                    null, null, null);
            cbought.moveToFirst();
            // For example, quantityC 2 with a bought cart quantity of 3 is stored as 5.
            if (cbought.getCount() > 0) {
                int sumaVarias = c.getInt(c.getColumnIndex("quantityC"));
                sumaVarias += cbought.getInt(cbought.getColumnIndex("quantity"));
                ContentValues args2 = new ContentValues();
                args2.put("quantityC", sumaVarias);
                getDatabase().update("itemPantryList",
                        args2,
                        "_id = ?",
                        new String[]{String.valueOf(c.getLong(c.getColumnIndex("_id")))});
            }
            cbought.close();
        }
        c.close();
    }

    /**
     * Updates an item's status in the database.
     *
     * @param id        Id of the item.
     * @param newBought New status of the item.
     * @return Number of changed rows
     */
    public long updateCartItemStatus(long id, int newBought) {
        // Returns the number of rows changed, which is 0 when no item has this id.
        String[] args = {String.valueOf(id)};
        ContentValues valores = new ContentValues();
        valores.put("status", newBought);
        return getDatabase().update("itemCartList",
                valores,
                "_id= ?",
                args);
    }

    /**
     * Updates an item in the cart table
     *
     * @param item Item to be updated
     * @return Number of changed rows on database
     */
    public long updateCartItem(CartItem item) {
        // A null id throws NullPointerException. Every column except listId is overwritten, so the
        // item stays in its cart.
        String[] args = {item.getId().toString()};
        ContentValues valores = new ContentValues();
        valores.put("name", item.getName());
        valores.put("description", item.getDescription());
        valores.put("quantity", item.getQuantity());
        valores.put("price", item.getPrice());
        valores.put("priceType", item.getPriceType());
        valores.put("category", item.getCategory());
        valores.put("status", item.getStatus());
        return getDatabase().update("itemCartList",
                valores,
                "_id= ?",
                args);
    }

    /**
     * Adds an item to the cart table in the database.
     *
     * @param listId Id of the cart.
     * @param item   CartItem object to add.
     * @return ID of added row or -1 if an error occurred.
     */
    public long addCartItem(Long listId, CartItem item) {
        return recordDao.insertCartItem(listId,item,getDatabase());
    }

    /**
     * Get a list of all items in a certain cart.
     *
     * @param listId Id of the cart.
     * @return List of items.
     */
    public List<CartItem> getCartItems(Long listId) {
        List<CartItem> results = null;
        // A null listId gives an empty list without querying.
        if (listId != null) {
            String[] selArgs = {String.valueOf(listId)};
            // Ordered by status then category, so status 0 items come before status 1.
            Cursor c = getDatabase().query("itemCartList",
                    DatabaseHelper.ItemCartColumns.COLUMNS,
                    "listId = ?",
                    selArgs,
                    null,
                    null,
                    "status, category");
            results = new ArrayList<>();
            while (c.moveToNext()) {
                results.add(readCartItem(c));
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
     * Remove an item from the database.
     *
     * @param id Id of the item.
     * @return True if a row was deleted, false if not.
     */
    public boolean deleteCartItem(Long id) {
        String[] args = {id.toString()};
        return getDatabase().delete("itemCartList",
                "_id= ?",
                args
        ) > 0;
    }

    /**
     * Create a history object with the data of a cart after clearing said cart.
     *
     * @param listId      Cart's id.
     * @param cartName    Name of the history item.
     * @param itemCartList List of items in cart.
     * @return Id of created history list.
     */
    public long finishList(Long listId, String cartName, List<CartItem> itemCartList) {
        // The order of steps matters: pantry quantities are added while the cart items still
        // exist, then the receipt and its items are written, and the cart is cleared last.
        ContentValues valores = new ContentValues();
        valores.put("name", cartName);
        // List 1 is treated apart: its bought quantities go to the pantry, its receipt gets
        // listType 0, and its list row is kept. A null listId throws NullPointerException on
        // unboxing.
        if(listId==1){
            addCartQuantitiesToPantry();
            valores.put("listType", 0);
        }else {
            valores.put("listType", 1);
        }
        valores.put("listDate", new Date().getTime());
        long listaId = getDatabase().insert("historyList", null, valores);
        // Items come from itemCartList as passed in, not from the database, so the receipt holds
        // exactly what the caller supplies.
        for (CartItem i : itemCartList) {
            recordDao.insertHistoryItem(listaId, this.toHistoryItem(i),getDatabase());
        }
        recordDao.deleteCartItems(listId,getDatabase());
        if(listId!=1) {
            recordDao.deleteCartList(listId,getDatabase());
        }
        return listaId;
    }


}

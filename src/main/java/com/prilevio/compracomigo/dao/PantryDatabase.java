/*
 * Stores pantry items in the itemPantryList table and builds a shopping cart from them. Every
 * method reaches SQLite through getDatabase, which opens a writable handle on first use and keeps
 * it until close drops it, so a call after close reopens the database. Item inserts and cart-item
 * writes go to RecordDao along with that handle. createCart rebuilds the cart whose _id is 1: it
 * empties that cart, unlinks every pantry row, renames and re-dates the cart row, then adds a cart
 * item for each pantry item that is short of stock and links that pantry row to it.
 */
package com.prilevio.compracomigo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilevio.compracomigo.DatabaseHelper;
import com.prilevio.compracomigo.model.CartItem;
import com.prilevio.compracomigo.model.PantryItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PantryDatabase {
    /**
     * Null until the first getDatabase call and again after close.
     */
    private SQLiteDatabase database;
    private DatabaseHelper helper;
    private RecordDao recordDao;
    public PantryDatabase(Context context) {
        helper = new DatabaseHelper(context);
        recordDao = new RecordDao();
    }

    /**
     * Points one pantry row at a cart item and returns how many rows were updated, which is 0 if
     * no row has that _id.
     */
    private long setItemCart(Long itemId,Long itemCartId){
        String rowId = String.valueOf(itemId);
        String[] whereArgs = new String[]{rowId};
        ContentValues itemValues = new ContentValues();
        itemValues.put("itemCartId", itemCartId);
        return getDatabase().update("itemPantryList", itemValues, "_id = ?",
                whereArgs);
    }

    /**
     * Reads the cursor's current row, so the query must include all six columns read here; a
     * missing one makes getColumnIndex return -1.
     */
    private PantryItem readItem(Cursor cursor) {
        return new PantryItem(cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getString(cursor.getColumnIndex("description")),
                cursor.getInt(cursor.getColumnIndex("quantity")),
                cursor.getInt(cursor.getColumnIndex("quantityC")),
                cursor.getInt(cursor.getColumnIndex("category")));
    }

    private SQLiteDatabase getDatabase() {
        if (database == null) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    // Only items with a missing quantity produce a cart item
    private CartItem toCartItem(PantryItem pantryItem) {
        CartItem cartItem = null;
        // The shortfall is quantity minus quantityC: 5 and 2 give a cart quantity of 3, while 2
        // and 2 or 2 and 3 give null and no cart item.
        if(pantryItem.getQuantity() - pantryItem.getQuantityC() > 0) {
            cartItem = new CartItem();
            cartItem.setName(pantryItem.getName());
            cartItem.setDescription(pantryItem.getDescription());
            cartItem.setQuantity(pantryItem.getQuantity() - pantryItem.getQuantityC());
            cartItem.setCategory(pantryItem.getCategory());
            cartItem.setStatus(0);
        }
        return cartItem;
    }

    /**
     * The null where clause updates every pantry row, so no pantry item stays linked to an old
     * cart item.
     */
    private long clearCartAssignments(){
        ContentValues pantryValues = new ContentValues();
        pantryValues.putNull("itemCartId");
        return getDatabase().update("itemPantryList", pantryValues, null, null);
    }

    public long insertItem(PantryItem item) {
        return recordDao.insertPantryItem(item, getDatabase());
    }

    /**
     * The returned count covers only the update of cart row 1, not the cart items inserted; if no
     * row 1 exists it is 0, but the items are still added.
     */
    public long createCart(String name, List<PantryItem> items) {
        long rows;
        // Empty cart 1 and detach all pantry items from it before refilling it
        recordDao.deleteCartItems(1L,getDatabase());
        clearCartAssignments();
        ContentValues cartValues = new ContentValues();
        String rowId = String.valueOf(1);
        String[] whereArgs = new String[]{rowId};
        cartValues.put("name", name);
        cartValues.put("listDate", new Date().getTime());
        rows = (getDatabase().update("cartList", cartValues, "_id = ? ", whereArgs));
        // Items with no shortfall are skipped and keep the null itemCartId set above.
        for(PantryItem pantryItem : items){
            CartItem cartItem = toCartItem(pantryItem);
            if(cartItem!=null) {
                long itemCartId =
                        recordDao.insertCartItem(1L, cartItem, getDatabase());
                setItemCart(pantryItem.getId(), itemCartId);
            }
        }
        return rows;
    }

    public void close() {
        helper.close();
        database = null;
    }

    /**
     * itemId must not be null, since toString is called on it; the result is true only if a row
     * was removed.
     */
    public boolean deleteItem(Long itemId) {
        String rowId = itemId.toString();
        String[] whereArgs = new String[]{rowId};
        int count = getDatabase().delete("itemPantryList",
                "_id = ? ",
                whereArgs);
        return count > 0;
    }

    /**
     * Overwrites all five editable columns, so any field left null on pantryItem is written as
     * null; the id must be non-null.
     */
    public long updateItem(PantryItem pantryItem) {
        String rowId = pantryItem.getId().toString();
        String[] whereArgs = new String[]{rowId};
        ContentValues itemValues = new ContentValues();
        itemValues.put("name", pantryItem.getName());
        itemValues.put("description", pantryItem.getDescription());
        itemValues.put("quantity", pantryItem.getQuantity());
        itemValues.put("quantityC", pantryItem.getQuantityC());
        itemValues.put("category", pantryItem.getCategory());
        return getDatabase().update("itemPantryList", itemValues, "_id = ?",
                whereArgs);
    }

    public List<PantryItem> listItems() {
        List<PantryItem> carts = null;
        try{
        // Rows come ordered by category ascending, then newest _id first within each category.
        Cursor cursor = getDatabase().query("itemPantryList", DatabaseHelper.ItemPantryColumns.COLUMNS, null, null, null, null, "category, _id DESC");
        carts = new ArrayList<>();

        while (cursor.moveToNext()) {
            carts.add(readItem(cursor));
        }
        cursor.close();
        }catch (IllegalStateException ise){
            // Null marks a failed query, while an empty table gives an empty list.
            carts = null;
        }
        return carts;
    }
}

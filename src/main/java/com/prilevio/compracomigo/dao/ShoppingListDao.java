package com.prilevio.compracomigo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilevio.compracomigo.DatabaseHelper;
import com.prilevio.compracomigo.model.CartList;
import com.prilevio.compracomigo.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Access Object (DAO) for shopping lists.
 *
 */
public class ShoppingListDao {

    private SQLiteDatabase database;
    private DatabaseHelper helper;
    private RecordDao recordDao;

    public ShoppingListDao(Context context) {
        this.helper = new DatabaseHelper(context);
        this.recordDao=new RecordDao();
    }

    /**
     * Reads _id, name and listDate, so the column set in getAllShoppingLists must include all
     * three.
     */
    private CartList readShoppingList(Cursor cursor) {
        Long id = cursor.getLong(
                cursor.getColumnIndex("_id")
        );
        return new CartList(
                id,
                cursor.getString(cursor.getColumnIndex("name")),
                countItemsInList(id),
                cursor.getLong(cursor.getColumnIndex("listDate"))
        );
    }

    /**
     * Counts only items with quantity > 0, the same items that createCartFromList copies into a
     * cart.
     */
    private int countItemsInList(Long listId) {
        String[] args = {String.valueOf(listId)};
        Cursor c = getDatabase().rawQuery("SELECT COUNT(*) FROM itemList WHERE listId = ? AND quantity > 0 ", args);
        c.moveToFirst();
        int result = c.getInt(0);
        c.close();
        return result;
    }


    private SQLiteDatabase getDatabase() {
        if (database == null) {
            this.database = helper.getWritableDatabase();
        }
        return database;
    }

    /**
     * Renames a shopping list
     *
     * @param list CartList object to rename
     * @return The number of changed rows
     */
    public long renameShoppingList(CartList list) {
        // Returns 0 when no list has this id; a null id throws NullPointerException.
        ContentValues valores = new ContentValues();
        valores.put("name", list.getName());
        return getDatabase().update("list",
                valores,
                "_id= ? ",
                new String[]{list.getId().toString()});
    }

    /**
     * Creates a shopping cart from a list
     *
     * @param shoppingListId ID of the list to convert into a cart
     * @param cartName       Name of the newly formed cart
     * @return Id of the new cart
     */
    public long createCartFromList(Long shoppingListId, String cartName) {
        // The shopping list and its items are left unchanged. Only items with quantity > 0 reach
        // the cart.
        List<Product> productList = recordDao.queryListItems(shoppingListId, getDatabase());
        return recordDao.insertCartListWithItems(cartName, productList, getDatabase());
    }

    /**
     * Creates a new shopping list.
     *
     * @param listName Name of the new list.
     * @return ID of the new list.
     */
    public long addShoppingList(String listName) {
        return recordDao.insertShoppingList(listName, getDatabase());
    }

    public void close() {
        helper.close();
        database = null;
    }

    /**
     * Deletes a shopping list
     *
     * @param id Id of the shopping list to delete
     * @return True if the list's found and deleted, false if not found
     */
    public boolean deleteShoppingList(Long id) {
        String where = "_id = ? ";
        // Removes only the list row; its items need deleteListItems.
        String[] args = {id.toString()};
        return getDatabase().delete("list", where, args) > 0;
    }

    /**
     * Get a list of all shopping lists
     *
     * @return List of shopping lists, or null if reading failed
     */
    public List<CartList> getAllShoppingLists() {
        // Returns null, not an empty list, on IllegalStateException.
        List<CartList> lista = null;
        try {
            // Sorted with the newest listDate first.
            Cursor c = getDatabase().query(
                    "list",
                    DatabaseHelper.HistoryListColumns.COLUMNS,
                    null,
                    null,
                    null,
                    null,
                    "listDate DESC");
            lista = new ArrayList<CartList>();
            while (c.moveToNext()) {
                lista.add(readShoppingList(c));
            }
            c.close();
        } catch (IllegalStateException e) {
            lista = null;
        }
        return lista;
    }

    /**
     * Deletes all the items inside a shopping list, or to be more exact, deletes all the items with
     * a matching listId
     *
     * @param shoppingListId ID of the shopping list.
     * @return True if rows were deleted, false if not (if no items match the id, returns false too)
     */
    public boolean deleteListItems(Long shoppingListId) {
        String where = "listId = ? ";
        // A null id throws NullPointerException before the delete.
        String[] args = {
                shoppingListId.toString()
        };
        return getDatabase().delete("itemList", where, args) > 0;
    }
}

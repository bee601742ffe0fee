package com.prilevio.compracomigo.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.prilevio.compracomigo.DatabaseHelper;
import com.prilevio.compracomigo.model.CartItem;
import com.prilevio.compracomigo.model.PantryItem;
import com.prilevio.compracomigo.model.Product;

/**
 * Facade class that uses the RecordDao methods to perform inserts and deletes with its own
 * database connection.
 *
 */
public class ListInsertFacade {

    /**
     * This facade holds its own connection, apart from the other DAOs; it is opened on first use
     * and dropped by close().
     */
    private SQLiteDatabase database;
    private DatabaseHelper helper;
    private RecordDao recordDao;

    public ListInsertFacade(Context context) {
        this.helper = new DatabaseHelper(context);
        this.recordDao=new RecordDao();
    }

    private SQLiteDatabase getDatabase() {
        if (database == null) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    /**
     * Creates a new pantry item
     *
     * @param i Item to create
     * @return ID of the new item
     */
    public long addPantryItem(PantryItem i) {
        // Returns -1 if the insert fails.
        return recordDao.insertPantryItem(i,getDatabase());
    }

    /**
     * Creates a new item in the cart (by cart id)
     *
     * @param cartListId  Id of the cart
     * @param cartItem Item to insert into the cart
     * @return ID of the new item
     */
    public long addCartItem(Long cartListId, CartItem cartItem) {
        return recordDao.insertCartItem(cartListId, cartItem,getDatabase());
    }

    /**
     * Adds an item in an existing list (by shopping list id)
     *
     * @param shoppingListId Id of the list to add the item to
     * @param item       Item to add
     * @return ID of the new item
     */
    public long addListItem(Long shoppingListId, Product item) {
        return recordDao.insertListItem(shoppingListId, item, getDatabase());
    }

    /**
     * Creates a new empty cart list.
     *
     * @param cartListName Name of the cart list.
     *
     * @return ID of the new cart list.
     */
    public long addCartList(String cartListName) {
        // Passing null for the products creates a cart with no items and listType 1.
        return recordDao.insertCartListWithItems(cartListName,null,getDatabase());
    }

    /**
     * Starts a transaction on this facade's connection. What is written until endTransaction is
     * kept only when that call says so.
     */
    public void beginTransaction() {
        getDatabase().beginTransaction();
    }

    /**
     * Ends the transaction that beginTransaction started, keeping its writes when successful is
     * true and undoing them otherwise.
     */
    public void endTransaction(boolean successful) {
        if (successful) {
            database.setTransactionSuccessful();
        }
        database.endTransaction();
    }

    public void close() {
        helper.close();
        database = null;
    }

    /**
     * Creates a new shopping list
     *
     * @param listName name of the new list
     * @return ID of the new list
     */
    public long addShoppingList(String listName) {
        // The new list's listDate is set to the current time.
        return recordDao.insertShoppingList(listName,getDatabase());
    }

    /**
     * Deletes all items from pantry list (DANGEROUS!!!)
     *
     * @return True if rows were deleted, false if not
     */
    public boolean deletePantryItems() {
        // Clears the whole pantry table and returns false if it was already empty.
        return recordDao.deletePantryItems(getDatabase());
    }
}

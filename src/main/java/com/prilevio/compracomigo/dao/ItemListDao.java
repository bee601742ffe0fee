package com.prilevio.compracomigo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.prilevio.compracomigo.DatabaseHelper;
import com.prilevio.compracomigo.model.Product;

import java.util.List;

/**
 * Data Access Object (DAO) for shopping list items.
 *
 */
public class ItemListDao {

    /**
     * Opened lazily by getDatabase() and reset to null by close().
     */
    private SQLiteDatabase database;
    private DatabaseHelper helper;
    private RecordDao recordDao;

    public ItemListDao(Context context) {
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
     * Update a product in the database
     * @param producto Product to update.
     * @return Number of affected rows
     */
    public long updateListItem(Product producto) {
        // A null id throws NullPointerException. Only name, description, quantity and category are
        // written, and listId is kept.
        String[] args = {producto.getId().toString()};
        ContentValues valores = new ContentValues();
        valores.put("name", producto.getName());
        valores.put("description", producto.getDescription());
        valores.put("quantity", producto.getQuantity());
        valores.put("category", producto.getCategory());
        return getDatabase().update("itemList",
                valores,
                "_id = ?",
                args);
    }

    /**
     * Adds a product to a shopping list
     *
     * @param shoppingListId ID of the list where the item will be added.
     * @param producto       Product to add to the list
     * @return Id of added product or -1 if an error occurred.
     */
    public long addListItem(Long shoppingListId, Product producto) {
        // Returns -1 if the insert fails.
        return recordDao.insertListItem(shoppingListId,producto,getDatabase());
    }

    /**
     * Creates a cart list with items from a shopping list.
     *
     * @param shoppingListId Id of the base list.
     * @param cartListName     Name of the new cart list.
     * @return ID of the new cart list.
     */
    public long createCartFromList(Long shoppingListId, String cartListName) {
        // Items with quantity 0 or less are read but not copied into the cart, and a null
        // shoppingListId gives an empty cart. Both steps share one connection.
        List<Product> productList=recordDao.queryListItems(shoppingListId,getDatabase());
        return recordDao.insertCartListWithItems(cartListName,productList,getDatabase());
    }


    /**
     * Returns all products of the provided list
     *
     * @param shoppingListId ID of the list.
     * @return List of products.
     */
    public List<Product> getListItems(Long shoppingListId) {
        return recordDao.queryListItems(shoppingListId,getDatabase());
    }

    public void close() {
        helper.close();
        database = null;
    }

    /**
     * Deletes a product from the database
     *
     * @param id Id of the product.
     * @return True if a row was deleted, false if not
     */
    public boolean deleteListItem(Long id) {
        // A null id throws NullPointerException before the delete.
        String[] args = {id.toString()};
        return getDatabase().delete("itemList",
                "_id = ?",
                args) > 0;
    }
}

package com.prilevio.compracomigo.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilevio.compracomigo.DatabaseHelper;
import com.prilevio.compracomigo.model.CartItem;
import com.prilevio.compracomigo.model.PantryItem;
import com.prilevio.compracomigo.model.Product;
import com.prilevio.compracomigo.model.ShoppingItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO helper that handles raw inserts, reads and deletes for items and lists, shared by the
 * other DAO classes.
 *
 */
public class RecordDao {

    /**
     * Transform a product object into a cart item
     *
     * @param p Product object.
     * @return CartItem object
     */
    private CartItem toCartItem(Product p) {
        // Status 0 is stored in the status column by insertCartItem, so items built here start
        // as status 0 and are counted as pending.
        CartItem sti = new CartItem();
        sti.setName(p.getName());
        sti.setDescription(p.getDescription());
        sti.setQuantity(p.getQuantity());
        sti.setCategory(p.getCategory());
        sti.setStatus(0);
        return sti;
    }

    /**
     * Reads only itemList columns; a Product has no price or status.
     */
    private Product readListItem(Cursor cursor) {
        Product i = new Product(
                cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getString(cursor.getColumnIndex("description")),
                cursor.getInt(cursor.getColumnIndex("quantity")),
                cursor.getInt(cursor.getColumnIndex("category")));
        return i;
    }

    /**
     * Creates a new pantry item in the pantry table
     *
     * @param i        PantryItem object.
     * @param database Current database.
     * @return ID of the inserted item
     */
    public long insertPantryItem(PantryItem i, SQLiteDatabase database) {
        // quantityC is the column that addCartQuantitiesToPantry adds bought cart quantities into.
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", i.getName());
        contentValues.put("description", i.getDescription());
        contentValues.put("quantity", i.getQuantity());
        contentValues.put("quantityC", i.getQuantityC());
        contentValues.put("category", i.getCategory());
        return database.insert("itemPantryList", null, contentValues);
    }

    /**
     * Creates a new cart item in a specific cart list
     *
     * @param listId   Id of the cart list.
     * @param i        CartItem object to insert.
     * @param database Current database.
     * @return ID of the inserted item
     */
    public long insertCartItem(Long listId, CartItem i, SQLiteDatabase database) {
        // getPrice() is stored in price, getPriceType() in priceType and getStatus() in
        // status; readCartItem reads them back with the same mapping. insert returns -1 if the row
        // could not be written.
        ContentValues contentValues = new ContentValues();
        contentValues.put("listId", listId);
        contentValues.put("name", i.getName());
        contentValues.put("description", i.getDescription());
        contentValues.put("quantity", i.getQuantity());
        contentValues.put("price", i.getPrice());
        contentValues.put("priceType", i.getPriceType());
        contentValues.put("category", i.getCategory());
        contentValues.put("status", i.getStatus());
        return database.insert("itemCartList", null, contentValues);
    }

    /**
     * Creates a new history item in a specific history list
     *
     * @param listId   Id of the history list.
     * @param i        Item to insert.
     * @param database Current database.
     * @return ID of the inserted item
     */
    public long insertHistoryItem(Long listId, ShoppingItem i, SQLiteDatabase database) {
        // Same column mapping as insertCartItem, so an item copied here keeps its price, priceType
        // and status.
        ContentValues contentValues = new ContentValues();
        contentValues.put("listId", listId);
        contentValues.put("name", i.getName());
        contentValues.put("description", i.getDescription());
        contentValues.put("quantity", i.getQuantity());
        contentValues.put("price", i.getPrice());
        contentValues.put("priceType", i.getPriceType());
        contentValues.put("category", i.getCategory());
        contentValues.put("status", i.getStatus());
        return database.insert("itemHistoryList", null, contentValues);
    }

    /**
     * Creates a new item in a specific shopping list.
     *
     * @param listId   Id of the list.
     * @param i        Product to insert.
     * @param database Current database.
     * @return ID of the inserted item.
     */
    public long insertListItem(Long listId, Product i, SQLiteDatabase database) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("listId", listId);
        contentValues.put("name", i.getName());
        contentValues.put("description", i.getDescription());
        contentValues.put("quantity", i.getQuantity());
        contentValues.put("category", i.getCategory());
        return database.insert("itemList", null, contentValues);
    }

    /**
     * Creates a new shopping list.
     *
     * @param name     Name of the list.
     * @param database Current database.
     * @return ID of the inserted list.
     */
    public long insertShoppingList(String name, SQLiteDatabase database) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        // listDate is the current time in milliseconds, and list queries sort on it with the
        // newest first.
        contentValues.put("listDate", new Date().getTime());
        return database.insert("list", null, contentValues);
    }

    /**
     * Creates a cart list and its items.
     *
     * @param cartListName Name of the list.
     * @param productList  List of products that will be used to create the items.
     * @param database     Current database.
     * @return ID of the inserted list.
     */
    public long insertCartListWithItems(String cartListName, List<Product> productList,
                                         SQLiteDatabase database) {
        // Every list made here gets listType 1, and getAllCartLists sorts on that column.
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", cartListName);
        contentValues.put("listDate", new Date().getTime());
        contentValues.put("listType", 1);
        long cartListId = database.insert("cartList", null, contentValues);
        // A null productList gives a cart with no items.
        if (productList != null) {
            for (Product p : productList) {
                // Products with quantity 0 or less are skipped. This matches countItemsInList in
                // ShoppingListDao, which counts only quantity > 0.
                if (p.getQuantity() > 0) {
                    insertCartItem(cartListId, this.toCartItem(p), database);
                }
            }
        }
        return cartListId;
    }

    /**
     * Reads a cart item from the provided cursor.
     *
     * @param cursor Cursor to use.
     * @return CartItem object.
     */
    public CartItem readCartItem(Cursor cursor) {
        // price is read as a string so totals can be parsed exactly by BigDecimal.
        CartItem i = new CartItem(
                cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getString(cursor.getColumnIndex("description")),
                cursor.getInt(cursor.getColumnIndex("quantity")),
                cursor.getString(cursor.getColumnIndex("price")),
                cursor.getInt(cursor.getColumnIndex("priceType")),
                cursor.getInt(cursor.getColumnIndex("category")),
                cursor.getInt(cursor.getColumnIndex("status")));
        return i;
    }

    /**
     * Returns a list of products from a shopping list.
     *
     * @param listId   Id of the list.
     * @param database Current database.
     * @return List of products.
     */
    public List<Product> queryListItems(Long listId, SQLiteDatabase database) {
        List<Product> result;
        // A null listId yields an empty list without querying.
        if (listId != null) {
            String[] selArgs = {String.valueOf(listId)};
            // Rows come back ordered by category.
            Cursor c = database.query("itemList",
                    DatabaseHelper.ItemListColumns.COLUMNS,
                    "listId = ? ",
                    selArgs,
                    null,
                    null,
                    "category");
            result = new ArrayList<>();
            while (c.moveToNext()) {
                result.add(readListItem(c));
            }
            c.close();
        } else {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Delete all the items from the pantry list (DANGEROUS!!)
     *
     * @param database Current database.
     * @return True if rows were deleted, false if not. (Will return false even if the table has no rows)
     */
    public boolean deletePantryItems(SQLiteDatabase database) {
        // Deletes every row with no filter. Returns false when the table was already empty.
        int resultado = database.delete("itemPantryList",
                null,
                null);
        return resultado > 0;
    }

    /**
     * Reads a history item from current cursor.
     *
     * @param cursor Cursor to read.
     * @return ShoppingItem object
     */
    public ShoppingItem readHistoryItem(Cursor cursor) {
        // Same column layout as readCartItem, applied to itemHistoryList rows.
        ShoppingItem i = new ShoppingItem(
                cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getString(cursor.getColumnIndex("description")),
                cursor.getInt(cursor.getColumnIndex("quantity")),
                cursor.getString(cursor.getColumnIndex("price")),
                cursor.getInt(cursor.getColumnIndex("priceType")),
                cursor.getInt(cursor.getColumnIndex("category")),
                cursor.getInt(cursor.getColumnIndex("status")));
        return i;
    }

    /**
     * Delete a cart list by id
     *
     * @param id       Id of the list.
     * @param database Current database.
     * @return True if rows were deleted, false if not (always false if list doesn't exist)
     */
    public boolean deleteCartList(Long id, SQLiteDatabase database) {
        // Removes only the list row; its items must be removed with deleteCartItems.
        int resultado = database.delete("cartList",
                "_id = ? ",
                new String[]{String.valueOf(id)});
        return resultado > 0;
    }

    /**
     * Delete cart items of a specific cart list by the list id
     *
     * @param id       Id of the list.
     * @param database Current database.
     * @return True if rows were deleted, false if not (always false if no items are found)
     */
    public boolean deleteCartItems(Long id, SQLiteDatabase database) {
        // id.toString() throws NullPointerException for a null id before any delete runs.
        String[] args = {id.toString()};
        int resultado = database.delete("itemCartList",
                "listId = ? ",
                args);
        return resultado > 0;
    }
}

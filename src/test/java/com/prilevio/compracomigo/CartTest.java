/*
 * Drives ListCartActivity, the screen of one cart, through its rows, dialogs and buttons, then
 * checks both what it shows and what the DAOs read back. Each test first stores a cart with
 * cart(), which records the new id in cartId; open() and the read-back helpers all use that id, so
 * they refer to the cart stored last. Items come from item() with positional fields: quantity,
 * price text, price type (0 per unit, 1 line total), category and status (0 pending, 1 on cart, 2
 * removed), as the assertions below bear out.
 */
package com.prilevio.compracomigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilevio.compracomigo.model.CartItem;
import com.prilevio.compracomigo.model.Receipt;
import com.prilevio.compracomigo.model.ShoppingList;
import com.prilevio.compracomigo.dao.CartItemDao;
import com.prilevio.compracomigo.dao.CartListDao;
import com.prilevio.compracomigo.dao.HistoryItemDao;
import com.prilevio.compracomigo.dao.HistoryListDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CartTest extends AppTest {
    /**
     * Id that cart() stored last; open(), items(), statuses() and cartRow() read it.
     */
    private long cartId;

    @Test
    public void openingACartGroupsItsItemsByStatusAndCategory() {
        // Rows group by status (Pending, On cart, Removed), then by category number (Dairy 3
        // before Bakery 4), and keep stored order inside a category (Bun before Bread). Only
        // Apples counts toward the total, 3 x 2.50 = 7.5, because Soap is removed.
        cart("Weekly", item("Soap", 1, "3.00", 1, 8, 2), item("Apples", 3, "2.50", 0, 1, 1),
                item("Bun", 2, "0.0", 1, 4, 0), item("Milk", 1, "0.0", 1, 3, 0),
                item("Bread", 1, "0.0", 1, 4, 0));
        Activity cart = open("Weekly");
        assertEquals("Cart: Weekly", cart.getTitle().toString());
        assertEquals("Pending|Dairy|Milk; Bakery|Bun; Bread; On cart|Fruits and vegetables|Apples; "
                + "Removed|Frozen|Soap; ", rows(cart));
        assertEquals("$ 7.5", text(cart, R.id.totalPrice));
        assertEquals(View.GONE, cart.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void addingAnItemStoresItWithItsQuantityAndCategory() {
        cart("Weekly");
        Activity cart = open("Weekly");
        assertEquals(View.VISIBLE, cart.findViewById(R.id.empty).getVisibility());
        clickButton(cart, R.string.add);
        AlertDialog dialog = fragmentDialog(cart, "NewCartItemDialog");
        // Status choices appear in the order of status numbers 0, 1 and 2.
        assertEquals("[Pending, On cart, Removed]", options(dialog, R.id.status));
        ((EditText) dialog.findViewById(R.id.name)).setText("Milk");
        ((EditText) dialog.findViewById(R.id.description)).setText("whole");
        // Two plus taps and one minus tap give the stored 2, so the dialog starts at quantity 1.
        dialog.findViewById(R.id.pQt).performClick();
        dialog.findViewById(R.id.pQt).performClick();
        dialog.findViewById(R.id.mQt).performClick();
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(11);
        confirmDialog(dialog);
        CartItem milk = items().get(0);
        // No status radio was clicked, and the item is stored with status 0.
        assertEquals("Milk whole 2 7 0", milk.getName() + " " + milk.getDescription() + " "
                + milk.getQuantity() + " " + milk.getCategory() + " " + milk.getStatus());
        assertEquals("Pending|Pets|Milk; ", rows(cart));
        assertEquals(View.GONE, cart.findViewById(R.id.empty).getVisibility());

        clickButton(cart, R.string.add);
        dialog = fragmentDialog(cart, "NewCartItemDialog");
        // Confirming with an empty quantity field stores quantity 0.
        confirmDialog(emptyQuantity(typeText(dialog, R.id.name, "Salt"), R.id.quantity, R.id.mQt));
        // items() reads the new Salt at index 0, ahead of Milk.
        assertEquals("Salt 0", items().get(0).getName() + " " + items().get(0).getQuantity());
    }

    @Test
    public void editingAnItemSavesTheNewValues() {
        cart("Weekly", item("Milk", 1, "0.0", 1, 3, 0));
        Activity cart = open("Weekly");
        chooseFromRowMenu(rowAt(cart, 0), R.id.edit);
        AlertDialog dialog = fragmentDialog(cart, "EditCartItemDialog");
        assertEquals("Milk", ((EditText) dialog.findViewById(R.id.name)).getText().toString());
        ((EditText) dialog.findViewById(R.id.name)).setText("Cheese");
        // One plus tap from the stored 1 gives 2.
        dialog.findViewById(R.id.pQt).performClick();
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(2);
        confirmDialog(dialog);
        assertEquals("Cheese changed", ShadowToast.getTextOfLatestToast());
        CartItem cheese = items().get(0);
        assertEquals("Cheese 2 2", cheese.getName() + " " + cheese.getQuantity() + " " + cheese.getCategory());
        assertEquals("Pending|Meat and fish|Cheese; ", rows(cart));

        chooseFromRowMenu(rowAt(cart, 0), R.id.edit);
        // Reopening the dialog and confirming with an empty quantity overwrites 2 with 0.
        confirmDialog(emptyQuantity(fragmentDialog(cart, "EditCartItemDialog"), R.id.quantity, R.id.mQt));
        assertEquals(0, (int) items().get(0).getQuantity());
    }

    @Test
    public void puttingItemsOnTheCartWithAPriceAddsToTheTotal() {
        cart("Weekly", item("Apples", 3, "0.0", 0, 1, 0), item("Cheese", 2, "0.0", 0, 3, 0));
        Activity cart = open("Weekly");
        // With nothing on the cart the total reads as empty text, not "$ 0".
        assertEquals("", text(cart, R.id.totalPrice));
        // A plain tap on a pending row opens the price dialog; settle() lets it be created before
        // fragmentDialog looks for it.
        rowAt(cart, 0).findViewById(R.id.item).performClick();
        settle();
        assertEquals("[per unit, total]", options(fragmentDialog(cart, "PutItemOnCartDialog"), R.id.priceType));
        // Per unit: 3 x 2.50 = 7.50.
        setPrice(cart, "2.50", R.id.unit);
        assertEquals("$ 7.50", text(cart, R.id.totalPrice));
        // Apples is now on the cart, so Cheese moves up to row 0 and the next tap prices it.
        assertEquals("Pending|Dairy|Cheese; On cart|Fruits and vegetables|Apples; ", rows(cart));
        rowAt(cart, 0).findViewById(R.id.item).performClick();
        settle();
        // A line total counts 10.00 once, not 2 x 10.00: 7.50 + 10.00 = 17.50.
        setPrice(cart, "10.00", R.id.total);
        assertEquals("$ 17.50", text(cart, R.id.totalPrice));
        // Among on-cart rows Apples (category 1) comes before Cheese (category 3), so row 1 is
        // Cheese.
        assertEquals("$ 10.00 total", ((TextView) rowAt(cart, 1).findViewById(R.id.price)).getText().toString());
        // Both items now have status 1, and the stored total reads back as 17.5 without the
        // trailing zero.
        assertEquals("[1, 1] 17.5", statuses() + " " + cartRow().getTotalPrice());
    }

    @Test
    public void movingAnItemBetweenStatusesAndDeletingIt() {
        // Apples is on the cart with a line total of 4.00, shown as 4.0.
        cart("Weekly", item("Apples", 2, "4.00", 1, 1, 1));
        Activity cart = open("Weekly");
        assertEquals("$ 4.0", text(cart, R.id.totalPrice));
        // Remove, undo and delete each ask first, so every menu choice is followed by confirming
        // the latest dialog.
        chooseFromRowMenu(rowAt(cart, 0), R.id.remove);
        confirmDialog(latestDialog());
        // Removing sets status 2 and takes the price out of the total, leaving empty total text.
        assertEquals("[2] Removed|Fruits and vegetables|Apples; ", statuses() + " " + rows(cart));
        assertEquals("", text(cart, R.id.totalPrice));
        // Undo puts the item back to pending (0), not on the cart where it was before.
        chooseFromRowMenu(rowAt(cart, 0), R.id.undo);
        confirmDialog(latestDialog());
        assertEquals("[0] Pending|Fruits and vegetables|Apples; ", statuses() + " " + rows(cart));
        chooseFromRowMenu(rowAt(cart, 0), R.id.delete);
        confirmDialog(latestDialog());
        assertEquals(0, items().size());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void finishingACartMakesAReceiptOrANoticeWhenNothingIsOnIt() {
        // A cart holding only pending items is refused at finish with a notice, and no receipt is
        // stored.
        cart("Pending only", item("Milk", 1, "0.0", 1, 3, 0));
        Activity empty = open("Pending only");
        clickButton(empty, R.string.finish);
        assertEquals("Nothing is on the cart yet.", dialogMessage(latestDialog()));
        assertEquals(0, new HistoryListDao(RuntimeEnvironment.getApplication()).getAllHistoryLists().size());

        // Storing a second cart moves cartId to Weekly and keeps Pending only in place.
        cart("Weekly", item("Apples", 3, "2.50", 0, 1, 1), item("Soap", 1, "0.0", 1, 8, 0));
        Activity cart = open("Weekly");
        clickButton(cart, R.string.finish);
        assertEquals("Finish this cart? It moves to the history.", dialogMessage(latestDialog()));
        // The receipt counts only the on-cart Apples (1 item, 3 x 2.50 = 7.5) yet keeps both items
        // as history items.
        confirmDialog(latestDialog());
        assertEquals("Weekly finished", ShadowToast.getTextOfLatestToast());
        assertTrue(cart.isFinishing());
        assertTrue(shadowOf(cart).getResultIntent().getBooleanExtra("delete", false));
        Receipt receipt = new HistoryListDao(RuntimeEnvironment.getApplication()).getAllHistoryLists().get(0);
        assertEquals("Weekly 1 7.5", receipt.getName() + " " + receipt.getItemCount() + " " + receipt.getTotalPrice());
        assertEquals(2, new HistoryItemDao(RuntimeEnvironment.getApplication()).getHistoryItems(receipt.getId()).size());
        List<String> carts = new ArrayList<>();
        for (ShoppingList list : new CartListDao(RuntimeEnvironment.getApplication()).getAllCartLists()) {
            carts.add(list.getName());
        }
        // Weekly is gone from the stored carts; a cart named Pantry that this test never stored is
        // listed too, ahead of Pending only.
        assertEquals("[Pantry, Pending only]", carts.toString());
    }

    @Test
    public void exportingACartWritesAFileAndOffersItToShare() throws Exception {
        cart("Weekly", item("Apples", 3, "2.50", 0, 1, 1), item("Milk", 1, "0.0", 1, 3, 0));
        Activity cart = open("Weekly");
        clickButton(cart, R.string.export);
        // The file name is a fixed prefix followed by the cart name.
        File file = new File(cart.getFilesDir(), "CompraComigo - Weekly.txt");
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        assertEquals("[com.prilevio.compracomigo, 0, Weekly, 2]", lines.subList(0, 4).toString());
        // Each item takes seven lines: name, description, quantity, category, price, price type
        // and status. Milk, stored second, is written first, like the pending row it shows; its
        // price 0.0 is written as 0 and Apples' 2.50 as 2.5.
        assertEquals("[Milk, , 1, 3, 0, 1, 0, Apples, , 3, 1, 2.5, 0, 1]", lines.subList(5, 19).toString());
        // Sharing goes through a chooser wrapping an ACTION_SEND intent whose stream is a content
        // URI from the app's FileProvider authority.
        Intent chooser = shadowOf(cart).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.prilevio.compracomigo.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("CompraComigo - Weekly.txt"));
        // Once the export has run and settled, the progress container is hidden again.
        assertEquals(View.GONE, cart.findViewById(R.id.centerProgressBarContainer).getVisibility());

        cart("Home/Work", item("Milk", 1, "0.0", 1, 3, 0));
        clickButton(open("Home/Work"), R.string.export);
        // A slash in the cart name becomes an underscore in the file name.
        assertTrue(new File(cart.getFilesDir(), "CompraComigo - Home_Work.txt").exists());
    }

    /** Unit prices count times the quantity, line totals once, and only items on the cart. */
    @Test
    public void totalCountsOnlyItemsOnTheCartByTheirPriceType() {
        cart("Weekly", item("Apples", 3, "2.50", 0, 1, 1), item("Cheese", 4, "10.00", 1, 3, 1),
                item("Milk", 2, "5.00", 0, 3, 0), item("Soap", 2, "7.00", 1, 8, 2));
        // Apples per unit 3 x 2.50 = 7.5 plus Cheese's line total 10.00 = 17.5; pending Milk and
        // removed Soap add nothing.
        assertEquals("$ 17.5", text(open("Weekly"), R.id.totalPrice));
        assertEquals("17.5", cartRow().getTotalPrice());

        // With no item on the cart the screen shows empty text while the stored row reads "0.0".
        cart("Nothing bought", item("Milk", 2, "5.00", 0, 3, 0), item("Soap", 2, "7.00", 0, 8, 2));
        assertEquals("", text(open("Nothing bought"), R.id.totalPrice));
        assertEquals("0.0", cartRow().getTotalPrice());

        // A price that is not a number, as a hand-made import file can hold, counts as 0.
        cart("Odd price", item("Apples", 3, "2.50", 0, 1, 1), item("Tea", 1, "abc", 1, 5, 1));
        // cart() stores no total, so the row reads 0.0 until the screen has opened; opening it
        // stores Apples' 7.5, with Tea's price counting 0.
        assertEquals("0.0", cartRow().getTotalPrice());
        assertEquals("$ 7.5", text(open("Odd price"), R.id.totalPrice));
        assertEquals("7.5", cartRow().getTotalPrice());
    }

    @Test
    public void aCartLeftBeforeItsItemsLoadSetsNoResult() {
        cart("Weekly", item("Apples", 3, "2.50", 0, 1, 0));
        // startLoading holds back the item load, so the back press comes before any item is shown.
        Activity cart = startLoading(new Intent(RuntimeEnvironment.getApplication(), ListCartActivity.class)
                .putExtra("id", cartId).putExtra("name", "Weekly"));
        cart.onBackPressed();
        // No result was set, so the code stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cart).getResultCode());
    }

    /**
     * The id is left null and the description empty; the other fields pass straight to the
     * CartItem constructor.
     */
    private static CartItem item(String name, int quantity, String price, int priceType, int category, int status) {
        return new CartItem(null, name, "", quantity, price, priceType, category, status);
    }

    /** A cart with the given items, stored as the Carts screen and the dialogs store them. */
    private void cart(String name, CartItem... items) {
        CartListDao carts = new CartListDao(RuntimeEnvironment.getApplication());
        cartId = carts.insertCartList(name);
        carts.close();
        CartItemDao dao = new CartItemDao(RuntimeEnvironment.getApplication());
        for (CartItem item : items) {
            dao.addCartItem(cartId, item);
        }
        dao.close();
    }

    /** Opens the last made cart with the extras that a row of the Carts list puts in. */
    private Activity open(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListCartActivity.class);
        intent.putExtra("id", cartId);
        intent.putExtra("name", name);
        return start(intent);
    }

    private List<CartItem> items() {
        CartItemDao dao = new CartItemDao(RuntimeEnvironment.getApplication());
        List<CartItem> items = dao.getCartItems(cartId);
        dao.close();
        return items;
    }

    private List<Integer> statuses() {
        List<Integer> statuses = new ArrayList<>();
        for (CartItem item : items()) {
            statuses.add(item.getStatus());
        }
        return statuses;
    }

    /** The row of the last made cart as the Carts list reads it. */
    private ShoppingList cartRow() {
        for (ShoppingList list : new CartListDao(RuntimeEnvironment.getApplication()).getAllCartLists()) {
            if (list.getId() == cartId) {
                return list;
            }
        }
        throw new AssertionError("cart " + cartId + " not listed");
    }

    /** Each row as "status header|category header|name; ", with the headers it shows. */
    private static String rows(Activity activity) {
        StringBuilder rows = new StringBuilder();
        // rowAt lays the list out again for every row; a header is printed only when the row's
        // view holds that id, which the expected strings show only for the first row of a group.
        for (int i = 0; i < list(activity).getAdapter().getItemCount(); i++) {
            View row = rowAt(activity, i);
            for (int id : new int[]{R.id.textHeaderStatus, R.id.textHeader}) {
                if (row.findViewById(id) != null) {
                    rows.append(((TextView) row.findViewById(id)).getText()).append('|');
                }
            }
            rows.append(((TextView) row.findViewById(R.id.name)).getText()).append("; ");
        }
        return rows.toString();
    }

    /** Fills the price dialog that a tap on a row opened, and confirms. */
    private void setPrice(Activity activity, String price, int priceType) {
        AlertDialog dialog = fragmentDialog(activity, "PutItemOnCartDialog");
        ((EditText) dialog.findViewById(R.id.price)).setText(price);
        // Clicking the radio button by its id sets the price type before confirming.
        dialog.findViewById(priceType).performClick();
        confirmDialog(dialog);
    }

    /** The labels of the choices that a radio group offers. */
    private static String options(AlertDialog dialog, int group) {
        List<CharSequence> labels = new ArrayList<>();
        RadioGroup choices = (RadioGroup) dialog.findViewById(group);
        for (int i = 0; i < choices.getChildCount(); i++) {
            // Every child of the group is read as a TextView.
            labels.add(((TextView) choices.getChildAt(i)).getText());
        }
        return labels.toString();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}

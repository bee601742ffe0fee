/*
 * Finishes carts into receipts through CartItemDao.finishList, then drives the history tab of
 * MainActivity and the ListHistoryActivity receipt screen, checking rows, toasts, totals and what
 * HistoryListDao and HistoryItemDao stored. rows and collect flatten each list child into its
 * visible, nonempty texts joined by "|", so views that are gone or empty drop out of the expected
 * strings. Edits made in a receipt reach its history row only after the receipt's result is handed
 * back to main and settle runs.
 */
package com.prilevio.compracomigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prilevio.compracomigo.model.CartItem;
import com.prilevio.compracomigo.model.Receipt;
import com.prilevio.compracomigo.model.ShoppingItem;
import com.prilevio.compracomigo.dao.CartItemDao;
import com.prilevio.compracomigo.dao.HistoryItemDao;
import com.prilevio.compracomigo.dao.HistoryListDao;
import com.prilevio.compracomigo.dao.ListInsertFacade;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class HistoryTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Rows show the finish date in this format, so expectations append it.
     */
    private final String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

    @Test
    public void historyScreenListsReceiptsAndRenamesAndDeletesThem() {
        // Cart 1 is the seeded pantry cart, whose row heads "Pantry cart" while the added cart's
        // row heads "My lists".
        finish(1L, "Pantry", item("Bread", 1, "2", 1, 4, 1));
        long market = finish(new ListInsertFacade(context).addCartList("Market"), "Market", market());
        MainActivity main = launchAtNavigationItem(R.id.history);
        // Market's total is Rice 3×2.5 = 7.5 per unit plus Soap's 4 total = 11.5; the pending Milk
        // and removed Beans are neither counted nor priced, hence "2 items bought".
        assertEquals(Arrays.asList("Pantry cart|Pantry|1 item bought|$ 2.0|" + today,
                "My lists|Market|2 items bought|$ 11.5|" + today), rows(main));

        chooseFromRowMenu(rowNamed(main, "Market"), R.id.edit);
        AlertDialog rename = fragmentDialog(main, "EditNameListDialog");
        ((EditText) rename.findViewById(R.id.name)).setText("Weekly");
        confirmDialog(rename);
        assertEquals("Name changed to Weekly", ShadowToast.getTextOfLatestToast());
        assertEquals("My lists|Weekly|2 items bought|$ 11.5|" + today, rows(main).get(1));
        // Index 1 is Market because Pantry was finished first; the rename is stored, not only
        // shown.
        assertEquals("Weekly", new HistoryListDao(context).getAllHistoryLists().get(1).getName());

        chooseFromRowMenu(rowNamed(main, "Weekly"), R.id.delete);
        confirmDialog(ShadowDialog.getLatestDialog());
        assertEquals("Weekly deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Pantry cart|Pantry|1 item bought|$ 2.0|" + today), rows(main));
        assertEquals(1, new HistoryListDao(context).getAllHistoryLists().size());
        // Deleting a receipt also drops its stored items.
        assertTrue(new HistoryItemDao(context).getHistoryItems(market).isEmpty());
    }

    @Test
    public void receiptShowsItemsByStatusAndItsEditsReachTheHistoryRow() {
        long market = finish(new ListInsertFacade(context).addCartList("Market"), "Market", market());
        MainActivity main = launchAtNavigationItem(R.id.history);
        rowNamed(main, "Market").findViewById(R.id.item).performClick();
        // The row tap starts the receipt for a result; keeping this intent lets the test deliver
        // that result back to main later.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        ListHistoryActivity receipt = (ListHistoryActivity) start(opened.intent);
        assertEquals("Receipt: Market", receipt.getTitle().toString());
        assertEquals("$ 11.5", text(receipt, R.id.totalPrice));
        // A status header shows on a group's first row only, and a category header where the
        // category changes, so Rice, after Soap in On cart, shows just Grocery; prices read "per
        // unit" or "total" by price type.
        assertEquals(Arrays.asList("Pending|Dairy|Milk|1", "On cart|Others|Soap|2|$ 4 total",
                "Grocery|Rice|3|$ 2.5 per unit", "Removed|Grocery|Beans|1|$ 1 per unit"),
                rows(receipt));

        clickButton(receipt, R.string.add);
        AlertDialog add = fragmentDialog(receipt, "NewHistoryItemDialog");
        ((EditText) add.findViewById(R.id.name)).setText("Oil");
        emptyQuantity(add, R.id.quantity, R.id.mQt).findViewById(R.id.pQt).performClick();
        // After the quantity is emptied, two taps of pQt give the 2 the row shows later.
        add.findViewById(R.id.pQt).performClick();
        ((EditText) add.findViewById(R.id.price)).setText("3");
        ((RadioGroup) add.findViewById(R.id.priceType)).check(R.id.total);
        ((RadioGroup) add.findViewById(R.id.status)).check(R.id.onCart);
        confirmDialog(add);
        assertEquals("Oil added", ShadowToast.getTextOfLatestToast());
        // Oil is on the cart at 3 total, so 11.5 + 3 = 14.5.
        assertEquals("$ 14.5", text(receipt, R.id.totalPrice));

        chooseFromRowMenu(rowNamed(receipt, "Milk"), R.id.edit);
        AlertDialog edit = fragmentDialog(receipt, "EditHistoryItemDialog");
        ((EditText) edit.findViewById(R.id.price)).setText("1.5");
        ((RadioGroup) edit.findViewById(R.id.status)).check(R.id.onCart);
        confirmDialog(edit);
        assertEquals("Milk changed", ShadowToast.getTextOfLatestToast());

        chooseFromRowMenu(rowNamed(receipt, "Beans"), R.id.delete);
        confirmDialog(ShadowDialog.getLatestDialog());
        assertEquals("Beans deleted", ShadowToast.getTextOfLatestToast());
        // Milk moved to the cart at 1.5 adds 1.5, and Beans was removed so deleting it takes
        // nothing off: 14.5 + 1.5 = 16.0.
        assertEquals("$ 16.0", text(receipt, R.id.totalPrice));
        // With no pending or removed items left, only the On cart header remains, and Oil shows no
        // category header of its own after Soap.
        assertEquals(Arrays.asList("On cart|Others|Soap|2|$ 4 total", "Oil|2|$ 3 total",
                "Dairy|Milk|1|$ 1.5 per unit", "Grocery|Rice|3|$ 2.5 per unit"), rows(receipt));
        // Every remaining item is stored with status 1, in the order the receipt lists them.
        assertEquals(Arrays.asList("Soap 1", "Oil 1", "Milk 1", "Rice 1"),
                stored(new HistoryItemDao(context).getHistoryItems(market)));
        clickButton(receipt, R.string.add);
        confirmDialog(emptyQuantity(typeText(fragmentDialog(receipt, "NewHistoryItemDialog"),
                R.id.name, "Salt"), R.id.quantity, R.id.mQt));
        chooseFromRowMenu(rowNamed(receipt, "Salt"), R.id.edit);
        confirmDialog(emptyQuantity(fragmentDialog(receipt, "EditHistoryItemDialog"), R.id.quantity, R.id.mQt));
        // A pending item of quantity zero is listed first, under the Pending header, and changes
        // neither the total nor the bought count checked below.
        assertEquals("Pending|Others|Salt|0", rows(receipt).get(0));

        receipt.onBackPressed();
        // Hands the receipt's result back to main as the system would after it finishes; settle
        // then lets main reload its rows.
        shadowOf(main).receiveResult(opened.intent, shadowOf(receipt).getResultCode(),
                shadowOf(receipt).getResultIntent());
        settle();
        assertEquals(Arrays.asList("My lists|Market|4 items bought|$ 16.0|" + today), rows(main));
        Receipt row = new HistoryListDao(context).getAllHistoryLists().get(0);
        // The stored receipt agrees with the row: four items, 16.0.
        assertEquals("4 16.0", row.getItemCount() + " " + row.getTotalPrice());
    }

    @Test
    public void aReceiptLeftBeforeItLoadsSetsNoResultAndAPriceThatIsNoNumberCountsAsZero() {
        long id = finish(new ListInsertFacade(context).addCartList("Market"), "Market",
                item("Rice", 3, "2.5", 0, 6, 1), item("Tea", 1, "abc", 1, 5, 1));
        // With Tea priced "abc", the total stored for the whole receipt reads 0.0.
        assertEquals("0.0", new HistoryListDao(context).getAllHistoryLists().get(0).getTotalPrice());
        Intent intent = new Intent(context, ListHistoryActivity.class).putExtra("id", id)
                .putExtra("name", "Market");
        Activity early = startLoading(intent);
        early.onBackPressed();
        // Leaving before the items load keeps the result at RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(early).getResultCode());
        // A receipt screen started afresh sums the items itself: Rice 3×2.5 = 7.5, with Tea
        // counting as zero.
        assertEquals("$ 7.5", text(start(intent), R.id.totalPrice));
    }

    /** Finishes a cart into a receipt through the DAO that ListCartActivity's finish uses. */
    private long finish(long cart, String name, CartItem... items) {
        // Returns the new receipt's id, the key HistoryItemDao.getHistoryItems takes.
        return new CartItemDao(context).finishList(cart, name, Arrays.asList(items));
    }

    /** Two items on the cart (7.5 as unit price, 4 as total), one pending, one removed. */
    private static CartItem[] market() {
        return new CartItem[]{item("Milk", 1, "0.0", 0, 3, 0), item("Rice", 3, "2.5", 0, 6, 1),
                item("Soap", 2, "4", 1, 0, 1), item("Beans", 1, "1", 0, 6, 2)};
    }

    /**
     * Builds a CartItem with no id and an empty description; status 0, 1 and 2 show as Pending, On
     * cart and Removed in the rows above.
     */
    private static CartItem item(String name, int quantity, String price, int priceType,
                                 int category, int status) {
        return new CartItem(null, name, "", quantity, price, priceType, category, status);
    }

    /** Each shown row as the texts of its visible views. */
    private static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<>();
        ViewGroup list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    /**
     * Stops at any view that is not VISIBLE, so a gone view hides its whole subtree; a TextView
     * adds its text only when nonempty, and any other ViewGroup is searched child by child in
     * order.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Formats each stored item as its name and status.
     */
    private static List<String> stored(List<ShoppingItem> items) {
        List<String> stored = new ArrayList<>();
        for (ShoppingItem item : items) stored.add(item.getName() + " " + item.getStatus());
        return stored;
    }
}

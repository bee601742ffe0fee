/*
 * Seeds shopping lists through ShoppingListDao and ItemListDao, then drives the lists tab of
 * MainActivity and ListManagementActivity: row counts and dates, the add, rename and delete
 * dialogs, sending a list to the carts, editing items in their rows, and exporting to a shared
 * file. Results are checked on screen and by reading the DAOs back into strings, sorted by name
 * through a TreeSet where order is not under test. Every helper opens its own DAOs and closes them
 * before returning.
 */
package com.prilevio.compracomigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilevio.compracomigo.model.CartItem;
import com.prilevio.compracomigo.model.CartList;
import com.prilevio.compracomigo.model.Product;
import com.prilevio.compracomigo.model.ShoppingList;
import com.prilevio.compracomigo.dao.CartItemDao;
import com.prilevio.compracomigo.dao.CartListDao;
import com.prilevio.compracomigo.dao.ItemListDao;
import com.prilevio.compracomigo.dao.ShoppingListDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

public class ListsTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listsScreenShowsEachListWithItsCountAndDate() {
        // Salt has quantity 0, so Week counts one item to buy.
        newList("Week", item("Milk", 2, 3), item("Salt", 0, 6));
        newList("Party", item("Cake", 1, 4), item("Juice", 3, 5));
        MainActivity main = launchAtNavigationItem(R.id.shoppingLists);
        assertEquals(View.GONE, main.findViewById(R.id.empty).getVisibility());
        assertEquals("1 item to buy", text(rowNamed(main, "Week"), R.id.quantity));
        assertEquals("2 items to buy", text(rowNamed(main, "Party"), R.id.quantity));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()),
                text(rowNamed(main, "Week"), R.id.date));
    }

    @Test
    public void newListIsAddedThenRenamedAndDeletedFromItsMenu() {
        MainActivity main = launchAtNavigationItem(R.id.shoppingLists);
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
        clickButton(main, R.string.add);
        confirmDialog(typeText(fragmentDialog(main, "NewListDialog"), R.id.name, "Week"));
        assertEquals("List Week created", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.empty).getVisibility());

        chooseFromRowMenu(rowNamed(main, "Week"), R.id.edit);
        Dialog rename = fragmentDialog(main, "EditNameListDialog");
        // The rename dialog opens holding the current name.
        assertEquals("Week", text(rename.findViewById(R.id.name)));
        confirmDialog(typeText(rename, R.id.name, "Month"));
        // The stored list is renamed and still has no items.
        assertEquals("[Month 0]", storedLists());
        assertEquals("Month", text(rowNamed(main, "Month"), R.id.name));

        chooseFromRowMenu(rowNamed(main, "Month"), R.id.delete);
        confirmDialog(ShadowDialog.getLatestDialog());
        assertEquals("Month deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", storedLists());
        // Deleting the last list brings back the empty view.
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void listGoesToTheCartsFromItsMenuAndFromInsideIt() {
        newList("Week", item("Milk", 2, 3));
        newList("Empty");
        MainActivity main = launchAtNavigationItem(R.id.shoppingLists);
        chooseFromRowMenu(rowNamed(main, "Empty"), R.id.toCart);
        // A list without items is refused with this message instead of the cart dialog.
        assertEquals(main.getString(R.string.dontHaveItemsToPutToCart), dialogMessage(ShadowDialog.getLatestDialog()));
        confirmDialog(ShadowDialog.getLatestDialog());

        chooseFromRowMenu(rowNamed(main, "Week"), R.id.toCart);
        Dialog toCart = fragmentDialog(main, "PutListToCartListDialog");
        // The cart dialog offers the list's name, which may be changed before confirming.
        assertEquals("Week", text(toCart.findViewById(R.id.name)));
        confirmDialog(typeText(toCart, R.id.name, "Saturday"));
        assertEquals("Cart Saturday created", ShadowToast.getTextOfLatestToast());

        ListManagementActivity week = open(main, "Week");
        clickButton(week, R.string.add);
        // The item added inside the open list counts when that list goes to the carts.
        confirmDialog(typeText(fragmentDialog(week, "NewItemDialog"), R.id.name, "Ice"));
        clickButton(week, R.string.toCart);
        confirmDialog(fragmentDialog(week, "PutListToCartListDialog"));
        assertEquals("Cart Week created", ShadowToast.getTextOfLatestToast());
        // Sending from inside the list finishes its screen.
        assertTrue(week.isFinishing());
        // Pending counts: the seeded Pantry cart has none, Saturday got Milk, and Week got Milk
        // and Ice.
        assertEquals("[Pantry 0, Saturday 1, Week 2]", carts());
        // The list's row counts the item added inside it.
        shadowOf(main).receiveResult(week.getIntent(), shadowOf(week).getResultCode(),
                shadowOf(week).getResultIntent());
        // settle lets main reload before the row is read.
        settle();
        assertEquals("2 items to buy", text(rowNamed(main, "Week"), R.id.quantity));
    }

    @Test
    public void openedListIsEditedInPlaceAddedToTrimmedAndExported() throws Exception {
        long id = newList("Week", item("Milk", 2, 3), item("Bread", 1, 4));
        newList("Home/Work", item("Tea", 1, 5));
        MainActivity main = launchAtNavigationItem(R.id.shoppingLists);
        ListManagementActivity week = open(main, "Week");
        assertEquals("List: Week", week.getTitle().toString());
        // Categories 3 and 4 head their rows as Dairy and Bakery.
        assertEquals("Dairy", text(rowNamed(week, "Milk"), R.id.textHeader));
        assertEquals("Bakery", text(rowNamed(week, "Bread"), R.id.textHeader));

        // Typing into a row's fields changes the item in place, so later lookups use the new name.
        typeText(rowNamed(week, "Milk"), R.id.name, "Soy milk");
        typeText(rowNamed(week, "Soy milk"), R.id.description, "1 l");
        // Typing a description and then clearing it leaves Bread stored with an empty one.
        typeText(typeText(rowNamed(week, "Bread"), R.id.description, "r"), R.id.description, "");
        // Bread's stored quantity stays 1 after this overlong entry, as stored(id) shows below.
        typeText(rowNamed(week, "Bread"), R.id.quantity, "99999999999");
        rowNamed(week, "Soy milk").findViewById(R.id.pQuantity).performClick();
        // pQuantity raises Soy milk from 2 to 3.
        assertEquals("3", text(rowNamed(week, "Soy milk"), R.id.quantity));
        pick(rowNamed(week, "Bread"), 5);
        // Choosing category 5 relabels the row Drinks.
        assertEquals("Drinks", text(rowNamed(week, "Bread"), R.id.textHeader));

        clickButton(week, R.string.add);
        Dialog add = fragmentDialog(week, "NewItemDialog");
        // One tap of pQt raises the new item's quantity to 2.
        typeText(add, R.id.name, "Eggs").findViewById(R.id.pQt).performClick();
        ((Spinner) add.findViewById(R.id.spinner)).setSelection(2);
        confirmDialog(add);
        assertEquals("Eggs added", ShadowToast.getTextOfLatestToast());
        // Stored as name/description/quantity/category; Eggs, category 2 from the spinner, reads
        // back first.
        assertEquals("Eggs//2/2, Soy milk/1 l/3/3, Bread//1/5, ", stored(id));

        rowNamed(week, "Eggs").findViewById(R.id.delete).performClick();
        confirmDialog(ShadowDialog.getLatestDialog());
        assertEquals("Eggs deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("Soy milk/1 l/3/3, Bread//1/5, ", stored(id));

        Intent send = export(week);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is a content Uri, not a file path.
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        List<String> lines = Files.readAllLines(
                new File(week.getFilesDir(), "CompraComigo - Week.txt").toPath());
        // The header matches ImportTest's format with type 1 for a list; the fifth line, the time,
        // is skipped because it changes each run.
        assertEquals("[com.prilevio.compracomigo, 1, Week, 2]", lines.subList(0, 4).toString());
        // Then each item takes four lines, name, description, quantity and category, with Bread's
        // empty description as an empty line.
        assertEquals("[Soy milk, 1 l, 3, 3, Bread, , 1, 5]", lines.subList(5, 13).toString());

        clickButton(week, R.string.add);
        confirmDialog(emptyQuantity(typeText(fragmentDialog(week, "NewItemDialog"), R.id.name, "Salt"),
                R.id.quantity, R.id.mQt));
        // An emptied quantity is stored as 0, with category 0.
        assertEquals("Salt//0/0, Soy milk/1 l/3/3, Bread//1/5, ", stored(id));
        export(open(main, "Home/Work"));
        // The "/" in the list name becomes "_" in the file name.
        assertTrue(new File(week.getFilesDir(), "CompraComigo - Home_Work.txt").exists());
    }

    @Test
    public void aListLeftBeforeItsItemsLoadSetsNoResult() {
        long id = newList("Week", item("Milk", 2, 3));
        Activity week = startLoading(new Intent(context, ListManagementActivity.class)
                .putExtra("id", id).putExtra("name", "Week"));
        week.onBackPressed();
        // Leaving before the items load keeps the result at RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(week).getResultCode());
    }

    /** Rule: only items of quantity above 0 reach the cart, by either way of sending a list. */
    @Test
    public void aListSentToTheCartsKeepsOnlyItsItemsOfQuantityAboveZero() {
        long week = newList("Week", item("Milk", 2, 3), item("Salt", 0, 6), item("Bread", 1, 4));
        long zero = newList("Zero", item("Salt", 0, 6));
        ShoppingListDao lists = new ShoppingListDao(context);
        ItemListDao items = new ItemListDao(context);
        // Both DAOs build the cart the same way, dropping Salt at quantity 0.
        assertEquals("Milk 2, Bread 1, ", cartItems(lists.createCartFromList(week, "A")));
        assertEquals("Milk 2, Bread 1, ", cartItems(items.createCartFromList(week, "B")));
        // A list with only zero-quantity items yields an empty cart.
        assertEquals("", cartItems(lists.createCartFromList(zero, "C")));
        lists.close();
        items.close();
        // The count the lists screen shows, and by which it refuses to send a list, agrees.
        assertEquals("[Week 2, Zero 0]", storedLists());
    }

    private long newList(String name, Product... items) {
        ShoppingListDao lists = new ShoppingListDao(context);
        ItemListDao dao = new ItemListDao(context);
        // The new list's id keys every item added below.
        long id = lists.addShoppingList(name);
        for (Product item : items) {
            dao.addListItem(id, item);
        }
        lists.close();
        dao.close();
        return id;
    }

    private static Product item(String name, int quantity, int category) {
        // No id and an empty description; quantity and category as given.
        return new Product(null, name, "", quantity, category);
    }

    /** Taps the list's row and starts the activity it asks for. */
    private ListManagementActivity open(MainActivity main, String name) {
        rowNamed(main, name).findViewById(R.id.item).performClick();
        // start builds the activity from the intent the row tap asked for.
        return (ListManagementActivity) start(shadowOf(main).getNextStartedActivity());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Taps Export and returns the shared intent of the chooser. */
    private Intent export(Activity activity) {
        // Export starts a chooser whose EXTRA_INTENT holds the actual send intent.
        clickButton(activity, R.string.export);
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Each stored list with its item count, by name. */
    private String storedLists() {
        ShoppingListDao dao = new ShoppingListDao(context);
        // A TreeSet orders entries by name and drops exact duplicates, so expectations read
        // alphabetically.
        TreeSet<String> all = new TreeSet<>();
        for (CartList list : dao.getAllShoppingLists()) {
            all.add(list.getName() + " " + list.getCount());
        }
        dao.close();
        return all.toString();
    }

    private String stored(long listId) {
        ItemListDao dao = new ItemListDao(context);
        StringBuilder all = new StringBuilder();
        for (Product p : dao.getListItems(listId)) {
            // Each item reads as name/description/quantity/category followed by ", ", so the
            // string ends with a separator.
            all.append(p.getName()).append('/').append(p.getDescription()).append('/')
                    .append(p.getQuantity()).append('/').append(p.getCategory()).append(", ");
        }
        dao.close();
        return all.toString();
    }

    /** Each cart with its pending count, by name. */
    private String carts() {
        CartListDao dao = new CartListDao(context);
        TreeSet<String> all = new TreeSet<>();
        for (ShoppingList cart : dao.getAllCartLists()) {
            all.add(cart.getName() + " " + cart.getCount());
        }
        dao.close();
        return all.toString();
    }

    private String cartItems(long cartId) {
        CartItemDao dao = new CartItemDao(context);
        StringBuilder all = new StringBuilder();
        for (CartItem item : dao.getCartItems(cartId)) {
            // Each cart item as its name and quantity, with ", " after it.
            all.append(item.getName()).append(' ').append(item.getQuantity()).append(", ");
        }
        dao.close();
        return all.toString();
    }
}

/*
 * Tests the carts list that MainActivity shows at launch and the DAO and pantry behaviour behind
 * it. Carts and items are stored straight through CartListDao and CartItemDao before launch(), and
 * a pantry cart is built from PantryDatabase items as the pantry screen builds it. launch() then
 * loads the list in the background and settles, and the tests act through row menus, dialogs and
 * toasts before reading both the shown rows and the stored carts. A cart with id 1 named Pantry is
 * stored even when a test stores none, and the list hides it while it has no items.
 */
package com.prilevio.compracomigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilevio.compracomigo.model.CartItem;
import com.prilevio.compracomigo.model.PantryItem;
import com.prilevio.compracomigo.model.ShoppingList;
import com.prilevio.compracomigo.dao.CartItemDao;
import com.prilevio.compracomigo.dao.CartListDao;
import com.prilevio.compracomigo.dao.PantryDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CartsListTest extends AppTest {
    /**
     * The Robolectric application, which every DAO that the helpers open is given.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listsThePantryCartFirstThenTheUsersCarts() {
        // Rice wants 5 and holds 2, so the pantry cart gets one item to buy.
        pantryCart(pantryItem("Rice", 5, 2));
        // Milk and Eggs are pending, so the row reads 2 items to buy; Bread, on the cart, gives 3
        // x 2.50.
        cart("Weekly", item("Milk", 1, 0), item("Eggs", 2, 0), item("Bread", 3, 1));
        MainActivity main = launch();

        // Formatted with the app's own date pattern; the stored carts carry the day they were
        // made, so the check assumes the test does not cross midnight.
        String today = new SimpleDateFormat(context.getString(R.string.dateFormat)).format(new Date());
        assertEquals(View.GONE, main.findViewById(R.id.empty).getVisibility());
        assertEquals(2, list(main).getAdapter().getItemCount());
        assertEquals("Pantry cart", rowText(main, 0, R.id.textHeader));
        assertEquals("Pantry", rowText(main, 0, R.id.name));
        assertEquals("1 item to buy", rowText(main, 0, R.id.quantity));
        // Nothing on the pantry cart is on the cart yet, so its total is empty.
        assertEquals("", rowText(main, 0, R.id.totalPrice));
        assertEquals(today, rowText(main, 0, R.id.date));
        assertEquals("My lists", rowText(main, 1, R.id.textHeader));
        assertEquals("Weekly", rowText(main, 1, R.id.name));
        assertEquals("2 items to buy", rowText(main, 1, R.id.quantity));
        // price is a DOUBLE column, so the stored 2.50 reads back as 2.5: 3 x 2.5 on the cart.
        assertEquals("$ 7.5", rowText(main, 1, R.id.totalPrice));
        assertEquals(today, rowText(main, 1, R.id.date));
    }

    @Test
    public void newCartWithAnEmptyNameIsUnnamedAndShownFirst() {
        cart("Camping");
        MainActivity main = launch();
        // The Add button is searched for only inside the fragment shown in frame_content, and the
        // first view whose text matches is clicked.
        View fragment = main.getSupportFragmentManager().findFragmentById(R.id.frame_content).getView();
        ArrayList<View> add = new ArrayList<>();
        fragment.findViewsWithText(add, "Add", View.FIND_VIEWS_WITH_TEXT);
        add.get(0).performClick();
        settle();
        // The name field is left empty; confirming stores the cart as Unnamed.
        confirmDialog(fragmentDialog(main, "NewCartListDialog"));

        assertEquals("Cart Unnamed created", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.empty).getVisibility());
        assertEquals("Unnamed", rowText(main, 0, R.id.name));
        assertEquals("0 items to buy", rowText(main, 0, R.id.quantity));
        // With the empty pantry cart hidden, the newest cart is first, as after a reload.
        assertEquals("Camping", rowText(main, 1, R.id.name));
        // Three carts are stored: the pantry cart, Camping and Unnamed, with Unnamed read back at
        // index 1 and no items.
        List<ShoppingList> stored = new CartListDao(context).getAllCartLists();
        assertEquals(3, stored.size());
        assertEquals("Unnamed", stored.get(1).getName());
        assertEquals(0, stored.get(1).getCount().intValue());
    }

    @Test
    public void renamesACartAndSendsThePantryCartToThePantry() {
        pantryCart(pantryItem("Rice", 5, 2));
        long weekly = cart("Weekly", item("Milk", 1, 0));
        MainActivity main = launch();

        // Row 1 is Weekly because the pantry cart holding Rice takes row 0.
        chooseFromRowMenu(rowAt(main, 1), R.id.edit);
        AlertDialog rename = fragmentDialog(main, "EditNameListDialog");
        EditText name = (EditText) rename.findViewById(R.id.name);
        assertEquals("Weekly", name.getText().toString());
        name.setText("Party");
        confirmDialog(rename);
        assertEquals("Name changed to Party", ShadowToast.getTextOfLatestToast());
        assertEquals("Party", rowText(main, 1, R.id.name));
        assertEquals("Party", stored(weekly).getName());

        // Editing the pantry cart asks first and, on confirm, opens the pantry screen instead of
        // renaming.
        chooseFromRowMenu(rowAt(main, 0), R.id.edit);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.wannaEditPantry),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        confirmDialog(ask);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_content)
                instanceof PantryFragment);
        assertEquals(R.id.pantryManagement,
                ((BottomNavigationView) main.findViewById(R.id.nav_view)).getSelectedItemId());
        // The pantry cart keeps id 1 and its name.
        assertEquals("Pantry", stored(1L).getName());
    }

    @Test
    public void deletesACartAfterConfirming() {
        long weekly = cart("Weekly", item("Milk", 1, 0));
        MainActivity main = launch();

        // The pantry cart has no items and is hidden, so Weekly is row 0.
        chooseFromRowMenu(rowAt(main, 0), R.id.delete);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete this list?",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        confirmDialog(ask);

        assertEquals("Weekly deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
        // Only the pantry cart is left, and Weekly's items are gone with it.
        assertEquals(1, new CartListDao(context).getAllCartLists().size());
        assertTrue(new CartItemDao(context).getCartItems(weekly).isEmpty());
    }

    @Test
    public void backFromACartUpdatesItsRow() {
        // Both items are pending, 3 each at 2.50 per unit.
        cart("Weekly", item("Milk", 3, 0), item("Eggs", 3, 0));
        MainActivity main = launch();
        assertEquals("2 items to buy", rowText(main, 0, R.id.quantity));

        rowAt(main, 0).findViewById(R.id.item).performClick();
        // The row starts the cart for a result; the test starts that intent itself and hands the
        // result back with receiveResult.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        ListCartActivity cart = (ListCartActivity) start(opened.intent);
        rowAt(cart, 0).findViewById(R.id.item).performClick();
        settle();
        AlertDialog price = fragmentDialog(cart, "PutItemOnCartDialog");
        ((EditText) price.findViewById(R.id.price)).setText("2.50");
        // The price type is left as the dialog sets it, and the total 7.50 = 3 x 2.50 shows it
        // counts per unit.
        confirmDialog(price);
        cart.onBackPressed();
        shadowOf(main).receiveResult(opened.intent, shadowOf(cart).getResultCode(),
                shadowOf(cart).getResultIntent());
        settle();

        // Eggs stays pending, and the row shows the new total.
        assertEquals("1 item to buy", rowText(main, 0, R.id.quantity));
        assertEquals("$ 7.50", rowText(main, 0, R.id.totalPrice));
    }

    @Test
    public void onlyFinishingThePantryCartAddsWhatIsOnItToThePantry() {
        PantryDatabase pantry = pantryCart(
                pantryItem("Rice", 5, 2), pantryItem("Milk", 4, 1), pantryItem("Beans", 3, 3));
        CartItemDao items = new CartItemDao(context);
        // Cart 1 is the pantry cart; its Rice item is put on the cart at 1.00.
        for (CartItem pending : items.getCartItems(1L)) {
            if (pending.getName().equals("Rice")) {
                pending.setPrice("1.00");
                pending.setStatus(1);
                items.updateCartItem(pending);
            }
        }
        // Another cart with bought items is finished first: the pantry stays as it was.
        long weekly = cart("Weekly", item("Rice", 7, 1), item("Milk", 7, 1));
        items.finishList(weekly, "Weekly", items.getCartItems(weekly));
        assertEquals("Beans 3, Milk 1, Rice 2", held(pantry));

        // Only the on-cart Rice (3 to buy) is added; pending Milk and unlinked Beans keep theirs.
        items.finishList(1L, "Pantry", items.getCartItems(1L));
        // Rice held 2 plus the 3 bought gives 5.
        assertEquals("Beans 3, Milk 1, Rice 5", held(pantry));
    }

    private static PantryItem pantryItem(String name, int wanted, int held) {
        return new PantryItem(null, name, "", wanted, held, 0);
    }

    /** Stores the pantry items and builds the pantry cart from them, as PantryFragment does. */
    private PantryDatabase pantryCart(PantryItem... items) {
        PantryDatabase pantry = new PantryDatabase(context);
        for (PantryItem item : items) {
            pantry.insertItem(item);
        }
        // The cart name comes from the same string resource the app uses for the pantry list.
        pantry.createCart(context.getString(R.string.pantryListName), pantry.listItems());
        return pantry;
    }

    private static String held(PantryDatabase pantry) {
        List<String> held = new ArrayList<>();
        for (PantryItem item : pantry.listItems()) {
            held.add(item.getName() + " " + item.getQuantityC());
        }
        // Sorted so the result does not depend on the order listItems returns.
        Collections.sort(held);
        return TextUtils.join(", ", held);
    }

    /** A cart item of the given quantity and status, priced 2.50 per unit. */
    private static CartItem item(String name, int quantity, int status) {
        // Category 0 and price type 0, so each on-cart item adds its quantity x 2.50.
        return new CartItem(null, name, "", quantity, "2.50", 0, 0, status);
    }

    private long cart(String name, CartItem... items) {
        long id = new CartListDao(context).insertCartList(name);
        CartItemDao dao = new CartItemDao(context);
        for (CartItem item : items) {
            dao.addCartItem(id, item);
        }
        return id;
    }

    private ShoppingList stored(long id) {
        for (ShoppingList cart : new CartListDao(context).getAllCartLists()) {
            if (cart.getId() == id) return cart;
        }
        throw new AssertionError("no cart " + id);
    }

    private static String rowText(Activity activity, int position, int id) {
        return text(rowAt(activity, position), id);
    }
}

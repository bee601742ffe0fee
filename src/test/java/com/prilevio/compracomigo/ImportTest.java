/*
 * Writes files in the export format into the app's files directory, opens each as another app
 * would, through a VIEW intent on a content Uri that the manifest resolves to ImportActivity, and
 * checks the header the screen shows and where a confirmed import lands. The type spinner picks
 * what a file becomes, so carts, lists and pantries convert into each other, and the keepPantry
 * group chooses between adding to and replacing the pantry. A file that is no export, a cancel or
 * a back press must start MainActivity and finish the screen. Read-back helpers print stored items
 * as space-joined fields.
 */
package com.prilevio.compracomigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.prilevio.compracomigo.model.CartItem;
import com.prilevio.compracomigo.model.CartList;
import com.prilevio.compracomigo.model.PantryItem;
import com.prilevio.compracomigo.model.Product;
import com.prilevio.compracomigo.model.ShoppingList;
import com.prilevio.compracomigo.dao.CartItemDao;
import com.prilevio.compracomigo.dao.CartListDao;
import com.prilevio.compracomigo.dao.ItemListDao;
import com.prilevio.compracomigo.dao.ListInsertFacade;
import com.prilevio.compracomigo.dao.PantryDatabase;
import com.prilevio.compracomigo.dao.ShoppingListDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ImportTest extends AppTest {
    /**
     * Each value is both the type number in a file's header and the matching position of the
     * import screen's spinner.
     */
    private static final int CART = 0, LIST = 1, PANTRY = 2;
    /** Records as the export tasks write them: 7 lines for a cart item, 4 for a list item and
     * 5 for a pantry item (name, description, quantity, category, then the type's own fields). */
    private static final String CART_ITEMS = "Rice\nwhite\n3\n6\n2.5\n0\n1\n" + "Soap\n\n2\n9\n4\n1\n0\n";
    private static final String LIST_ITEMS = "Milk\nskim\n2\n3\n" + "Bread\n\n1\n4\n";
    /**
     * The fifth pantry field is what pantry() prints from getQuantityC.
     */
    private static final String PANTRY_ITEMS = "Salt\nfine\n5\n6\n1\n" + "Tea\n\n4\n5\n2\n";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void grantStorage() {
        // Every test runs with external storage read permission already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void exportedCartOpensWithItsHeaderAndImportsAsACart() {
        long time = new Date().getTime();
        ImportActivity screen = open(export(CART, "Market", time, CART_ITEMS));
        assertEquals("Cart", text(screen, R.id.type));
        assertEquals("Market", text(screen, R.id.name));
        // The count and date shown come from the header, the date as dd/MM/yyyy of its
        // milliseconds.
        assertEquals("2 items", text(screen, R.id.itemsCount));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(time)), text(screen, R.id.date));
        assertEquals(CART, ((Spinner) screen.findViewById(R.id.spinner)).getSelectedItemPosition());

        ((EditText) screen.findViewById(R.id.name)).setText("Saturday");
        confirm(screen);
        assertEquals("Saturday imported", ShadowToast.getTextOfLatestToast());
        assertBackToMain(screen);
        List<ShoppingList> carts = new CartListDao(context).getAllCartLists();
        // Index 1, because the seeded pantry cart comes first; the edited name replaces the
        // file's.
        assertEquals("Saturday", carts.get(1).getName());
        // Soap reads back before Rice, and Soap's empty description leaves two spaces.
        assertEquals(Arrays.asList("Soap  2 9 4 1 0", "Rice white 3 6 2.5 0 1"),
                cartItems(carts.get(1).getId()));
    }

    @Test
    public void aFileThatIsNoExportOrALeftImportReturnsToMain() {
        // A file with no export header gives the invalid toast and goes back to main.
        ImportActivity screen = open(file("notes.txt", "shopping\nrice\nsoap\n"));
        assertEquals("This file is not a valid list.", ShadowToast.getTextOfLatestToast());
        assertBackToMain(screen);

        screen = open(export(LIST, "Weekly", new Date().getTime(), LIST_ITEMS));
        screen.findViewById(R.id.cancel).performClick();
        assertBackToMain(screen);
        screen = open(export(LIST, "Weekly", new Date().getTime(), LIST_ITEMS));
        screen.onBackPressed();
        assertBackToMain(screen);
        // Neither cancel nor back stored the list.
        assertEquals(0, new ShoppingListDao(context).getAllShoppingLists().size());

        // A type that no export has, or a date that is no number, is no export either.
        for (String header : new String[]{"7\nOdd\n1\n0", "1\nOdd\n1\nmonday"}) {
            // Clears the previous toast so the assertion below can only pass on a toast from this
            // file.
            ShadowToast.reset();
            screen = open(file("odd.txt", "com.prilevio.compracomigo\n" + header + "\n" + LIST_ITEMS));
            assertEquals("This file is not a valid list.", ShadowToast.getTextOfLatestToast());
            assertBackToMain(screen);
        }
        // A record that is no number fails the import, which leaves the pantry it was to replace.
        new ListInsertFacade(context).addPantryItem(new PantryItem(null, "Oil", "", 1, 1, 0));
        // The third record field, the quantity, is "five", which is no number.
        ImportActivity replace = open(export(PANTRY, "Pantry", new Date().getTime(), "Salt\nfine\nfive\n6\n1\n"));
        ((RadioGroup) replace.findViewById(R.id.keepPantry)).getChildAt(1).performClick();
        confirm(replace);
        assertEquals("This file is not a valid list.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Oil  1 0 1"), pantry());
    }

    @Test
    public void importConvertsBetweenFileTypesAndKeepsOrReplacesThePantry() {
        long time = new Date().getTime();
        File cart = export(CART, "Market", time, CART_ITEMS);
        File list = export(LIST, "Weekly", time, LIST_ITEMS);
        File pantry = export(PANTRY, "Pantry", time, PANTRY_ITEMS);
        new ListInsertFacade(context).addPantryItem(new PantryItem(null, "Oil", "", 1, 1, 0));

        importAs(cart, LIST, "From cart");
        // A cart read as a list keeps name, description, quantity and category and drops price,
        // price type and status.
        assertEquals(Arrays.asList("Rice white 3 6", "Soap  2 9"), listItems("From cart"));
        importAs(list, CART, "From list");
        assertEquals(Arrays.asList("Milk skim 2 3 0 0 0", "Bread  1 4 0 0 0"),
                cartItems(cartId("From list")));
        ImportActivity screen = importAs(pantry, CART, "From pantry");
        // The pantryAdv view shows for a pantry file even when it is imported as a cart.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pantryAdv).getVisibility());
        assertEquals(Arrays.asList("Tea  4 5 0 0 0", "Salt fine 5 6 0 0 0"),
                cartItems(cartId("From pantry")));
        importAs(pantry, LIST, "Pantry list");
        assertEquals(Arrays.asList("Tea  4 5", "Salt fine 5 6"), listItems("Pantry list"));

        importAs(cart, PANTRY, null);
        // The toast names the pantry, not the file's "Market".
        assertEquals("Pantry imported", ShadowToast.getTextOfLatestToast());
        // Kept by default: Oil stays first and the cart's items follow with quantityC 0.
        assertEquals(Arrays.asList("Oil  1 0 1", "Rice white 3 6 0", "Soap  2 9 0"), pantry());
        ImportActivity replace = open(list);
        ((Spinner) replace.findViewById(R.id.spinner)).setSelection(PANTRY);
        ((RadioGroup) replace.findViewById(R.id.keepPantry)).getChildAt(1).performClick();
        confirm(replace);
        // Replacing drops Oil; only the list's items remain, each with quantityC 0.
        assertEquals(Arrays.asList("Milk skim 2 3 0", "Bread  1 4 0"), pantry());
        importAs(pantry, PANTRY, null);
        // A pantry file imported as pantry keeps its own quantityC values, 2 for Tea and 1 for
        // Salt, added after what is there.
        assertEquals(Arrays.asList("Milk skim 2 3 0", "Bread  1 4 0", "Tea  4 5 2", "Salt fine 5 6 1"), pantry());
    }

    /** Writes an export file into getFilesDir(), in the export tasks' format. */
    private File export(int type, String name, long time, String items) {
        // Count is lines over the record length: CART_ITEMS splits into 14 lines, 14/7 = 2; split
        // drops only trailing empty strings, so an empty description inside a record still counts
        // as a line.
        int count = items.split("\n").length / (type == CART ? 7 : type == LIST ? 4 : 5);
        // Header lines: app package, type, name, item count, then the time in milliseconds.
        return file("CompraComigo - " + name + ".txt",
                "com.prilevio.compracomigo\n" + type + "\n" + name + "\n" + count + "\n" + time + "\n" + items);
    }

    private File file(String name, String text) {
        // The file name becomes the Uri's last path segment in open.
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // getBytes uses the platform default charset; an IOException fails the test as an
            // AssertionError.
            out.write(text.getBytes());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /**
     * Opens the file as another app does: a VIEW intent on its content Uri (the one the app's
     * FileProvider gives it), resolved through the manifest. The Uri's stream is served by
     * Robolectric's content resolver, as a real FileProvider needs java.io opened to Robolectric.
     */
    private ImportActivity open(final File file) {
        Uri uri = new Uri.Builder().scheme("content").authority("com.prilevio.compracomigo.fileprovider")
                .appendPath("exports").appendPath(file.getName()).build();
        // The supplier is registered for this exact Uri and returns a fresh FileInputStream each
        // time the screen opens it.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "text/plain")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Resolving through the package manager checks that the manifest routes a text/plain VIEW
        // to the import activity; setting its class then lets start launch it.
        ResolveInfo handler = context.getPackageManager().resolveActivity(view, 0);
        view.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        return (ImportActivity) start(view);
    }

    /** Imports the file as the given type, keeping the pantry, under the given name. */
    private ImportActivity importAs(File file, int type, String name) {
        ImportActivity screen = open(file);
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(type);
        // A null name keeps whatever the screen filled in from the header.
        if (name != null) ((EditText) screen.findViewById(R.id.name)).setText(name);
        confirm(screen);
        return screen;
    }

    private void confirm(ImportActivity screen) {
        screen.findViewById(R.id.confirm).performClick();
        // settle lets the import's posted work finish before the test reads toasts or DAOs.
        settle();
    }

    private static void assertBackToMain(ImportActivity screen) {
        // A screen that gives up or is left must have started MainActivity and be finishing.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    private long cartId(String name) {
        for (ShoppingList cart : new CartListDao(context).getAllCartLists()) {
            if (cart.getName().equals(name)) return cart.getId();
        }
        // Fails the test when no cart has that name.
        throw new AssertionError("no cart " + name);
    }

    private List<String> cartItems(long cart) {
        List<String> items = new ArrayList<>();
        for (CartItem i : new CartItemDao(context).getCartItems(cart)) {
            items.add(i.getName() + " " + i.getDescription() + " " + i.getQuantity() + " " + i.getCategory()
                    + " " + i.getPrice() + " " + i.getPriceType() + " " + i.getStatus());
        }
        return items;
    }

    /**
     * Collects items from every list of that name, so a missing name gives an empty list.
     */
    private List<String> listItems(String name) {
        List<String> items = new ArrayList<>();
        for (CartList list : new ShoppingListDao(context).getAllShoppingLists()) {
            if (!list.getName().equals(name)) continue;
            for (Product i : new ItemListDao(context).getListItems(list.getId())) {
                items.add(i.getName() + " " + i.getDescription() + " " + i.getQuantity() + " " + i.getCategory());
            }
        }
        return items;
    }

    private List<String> pantry() {
        List<String> items = new ArrayList<>();
        for (PantryItem i : new PantryDatabase(context).listItems()) {
            items.add(i.getName() + " " + i.getDescription() + " " + i.getQuantity() + " " + i.getCategory()
                    + " " + i.getQuantityC());
        }
        return items;
    }
}

/*
 * Checks the pantry screen against its database. Rows seeded through PantryDatabase are edited,
 * added and deleted through the list and its dialogs, and stored() reads the table back into one
 * comparable string. The second test checks the exported text file and the cart built from items
 * still short of their wanted quantity. Views are driven through helpers inherited from AppTest,
 * and each database handle is closed right after use.
 */
package com.prilevio.compracomigo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.widget.Spinner;

import com.prilevio.compracomigo.model.CartItem;
import com.prilevio.compracomigo.model.PantryItem;
import com.prilevio.compracomigo.dao.CartItemDao;
import com.prilevio.compracomigo.dao.PantryDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class PantryTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pantryItemsAreEditedInPlaceAddedAndDeleted() {
        pantry("Rice", 3, 1, 6);
        pantry("Soap", 1, 0, 0);
        MainActivity main = launchAtNavigationItem(R.id.pantryManagement);
        // Section headers follow the category, so Soap with category 0 and Rice with category 6
        // land under different headers.
        assertEquals("Others", text(rowNamed(main, "Soap"), R.id.textHeader));
        assertEquals("Grocery", text(rowNamed(main, "Rice"), R.id.textHeader));
        assertEquals("3", text(rowNamed(main, "Rice"), R.id.quantity));
        assertEquals("1", text(rowNamed(main, "Rice"), R.id.quantityA));

        rowNamed(main, "Rice").findViewById(R.id.pQt).performClick();
        rowNamed(main, "Rice").findViewById(R.id.mQtA).performClick();
        typeText(rowNamed(main, "Rice"), R.id.description, "brown");
        typeText(rowNamed(main, "Soap"), R.id.name, "Hand soap");
        // Typing "b" and then clearing it checks that an emptied description is stored as empty.
        typeText(typeText(rowNamed(main, "Hand soap"), R.id.description, "b"), R.id.description, "");
        // The plus and minus taps moved Rice from 3 to 4 wanted and from 1 to 0 held.
        assertEquals("4", text(rowNamed(main, "Rice"), R.id.quantity));
        assertEquals("0", text(rowNamed(main, "Rice"), R.id.quantityA));
        // Eleven nines exceed the int range. stored() still shows Rice at 4 and 0 afterwards, so
        // such input must leave the quantities unchanged.
        typeText(rowNamed(main, "Rice"), R.id.quantity, "99999999999");
        typeText(rowNamed(main, "Rice"), R.id.quantityA, "99999999999");
        pick(rowNamed(main, "Rice"), 0);

        clickButton(main, R.string.add);
        Dialog add = fragmentDialog(main, "NewPantryItemDialog");
        typeText(add, R.id.name, "Tea").findViewById(R.id.pQtA).performClick();
        ((Spinner) add.findViewById(R.id.spinner)).setSelection(5);
        confirmDialog(add);
        assertEquals("Tea added", ShadowToast.getTextOfLatestToast());
        // Each entry reads name/description/wanted/held/category. Rice's category is 0 from the
        // spinner pick. Tea's category is 5 from the dialog's selection, and its held count is 1
        // from the plus tap.
        assertEquals("Hand soap//1/0/0, Rice/brown/4/0/0, Tea//1/1/5, ", stored());

        rowNamed(main, "Hand soap").findViewById(R.id.delete).performClick();
        confirmDialog(ShadowDialog.getLatestDialog());
        assertEquals("Hand soap deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("Rice/brown/4/0/0, Tea//1/1/5, ", stored());

        clickButton(main, R.string.add);
        Dialog empty = emptyQuantity(typeText(fragmentDialog(main, "NewPantryItemDialog"), R.id.name, "Salt"),
                R.id.quantity, R.id.mQt);
        confirmDialog(emptyQuantity(empty, R.id.quantityA, R.id.mQtA));
        // After both quantity fields are emptied and their minus buttons pressed, Salt is stored
        // with zero wanted and zero held rather than being rejected.
        assertEquals("Salt//0/0/0, Rice/brown/4/0/0, Tea//1/1/5, ", stored());
    }

    @Test
    public void pantryIsExportedAndMakesTheCartOfWhatIsStillToBuy() throws Exception {
        pantry("Rice", 3, 3, 6);
        pantry("Soap", 1, 1, 0);
        MainActivity main = launchAtNavigationItem(R.id.pantryManagement);
        clickButton(main, R.string.export);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        List<String> lines = Files.readAllLines(
                new File(main.getFilesDir(), "CompraComigo - Pantry.txt").toPath());
        // The first four lines form a header that begins with the package name; the line at index
        // 4 is not checked.
        assertEquals("[com.prilevio.compracomigo, 2, Pantry, 2]", lines.subList(0, 4).toString());
        // Each item takes five lines in the order name, description, wanted, category, held, so
        // Soap gives 1, 0, 1 and Rice gives 3, 6, 3.
        assertEquals("[Soap, , 1, 0, 1, Rice, , 3, 6, 3]", lines.subList(5, 15).toString());

        clickButton(main, R.string.toCart);
        // Every item already has held equal to wanted, so there is nothing to buy and only a
        // message is shown.
        assertEquals(main.getString(R.string.dontHaveItemsToPutToCart), dialogMessage(ShadowDialog.getLatestDialog()));
        confirmDialog(ShadowDialog.getLatestDialog());

        // Dropping Rice's held count from 3 to 2 leaves one still to buy, which becomes the single
        // cart line "Rice 1".
        rowNamed(main, "Rice").findViewById(R.id.mQtA).performClick();
        clickButton(main, R.string.toCart);
        assertEquals(main.getString(R.string.confirmCreateNewPatryCartList), dialogMessage(ShadowDialog.getLatestDialog()));
        confirmDialog(ShadowDialog.getLatestDialog());
        assertEquals("Pantry cart created", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.carts, ((BottomNavigationView) main.findViewById(R.id.nav_view)).getSelectedItemId());
        CartItemDao cart = new CartItemDao(context);
        // 1L is the cart id the test expects for the cart created here.
        List<CartItem> items = cart.getCartItems(1L);
        cart.close();
        assertEquals(1, items.size());
        assertEquals("Rice 1", items.get(0).getName() + " " + items.get(0).getQuantity());
    }

    /**
     * wanted is read back through getQuantity and held through getQuantityC, as stored() shows.
     */
    private void pantry(String name, int wanted, int held, int category) {
        PantryDatabase pantry = new PantryDatabase(context);
        pantry.insertItem(new PantryItem(null, name, "", wanted, held, category));
        pantry.close();
    }

    private String stored() {
        PantryDatabase pantry = new PantryDatabase(context);
        StringBuilder all = new StringBuilder();
        for (PantryItem p : pantry.listItems()) {
            all.append(p.getName()).append('/').append(p.getDescription()).append('/')
                    .append(p.getQuantity()).append('/').append(p.getQuantityC()).append('/')
                    .append(p.getCategory()).append(", ");
        }
        pantry.close();
        return all.toString();
    }
}

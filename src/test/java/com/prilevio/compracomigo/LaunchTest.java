/*
 * Launches MainActivity plainly and checks its start screen: five bottom navigation items with
 * Carts selected, a CartsListFragment in frame_content, a shown toolbar, and the empty-state view
 * visible because no cart is listed yet.
 */
package com.prilevio.compracomigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomNavigationView;
import android.view.View;

import org.junit.Test;

public class LaunchTest extends AppTest {
    @Test
    public void launcherOpensTheCartsScreen() {
        MainActivity main = launch();
        BottomNavigationView nav = (BottomNavigationView) main.findViewById(R.id.nav_view);
        assertEquals(5, nav.getMenu().size());
        assertEquals(R.id.carts, nav.getSelectedItemId());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_content)
                instanceof CartsListFragment);
        assertTrue(main.findViewById(R.id.toolbar).isShown());
        // The pantry cart is seeded but empty, so no cart is listed yet.
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
    }
}

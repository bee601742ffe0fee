/*
 * Drives the main activity through Robolectric to check its bottom navigation, the help for each
 * screen, and the toolbar's more-options popup, plus the about screen reached from it. ITEMS,
 * SCREENS and HELP are parallel arrays that share one index, so assertScreen and the help test
 * read the same position from each. Helpers inherited from AppTest launch the activity and let
 * pending work settle. more() opens the popup and returns whatever activity it started, and
 * chosen() unwraps a chooser so each test can check the real intent inside it. Package-manager
 * entries added by handle() decide which link the rate row ends up opening.
 */
package com.prilevio.compracomigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.MailTo;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

public class MainScreenTest extends AppTest {
    /** Bottom item, its screen and its help, in the order of the navigation menu. */
    private static final int[] ITEMS = {R.id.carts, R.id.shoppingLists, R.id.costBenefit,
            R.id.pantryManagement, R.id.history};
    /**
     * Must stay in the same order as ITEMS, because assertScreen compares the fragment shown for
     * an index with the class at that index here.
     */
    private static final Class<?>[] SCREENS = {CartsListFragment.class, ListsFragment.class,
            CostBenefitFragment.class, PantryFragment.class, HistoryListsFragment.class};
    /**
     * Title and message string ids for each item, again indexed like ITEMS, compared with the text
     * in the dialog's title and message views.
     */
    private static final int[][] HELP = {
            {R.string.helpCartsListTitle, R.string.helpCartsListMessage},
            {R.string.helpListsTitle, R.string.helpListsMessage},
            {R.string.helpCompareTitle, R.string.helpCompareMessage},
            {R.string.helpPantryTitle, R.string.helpPantryMessage},
            {R.string.helpHistoryTitle, R.string.helpHistoryMessage}};
    /** Rows of the more-options popup. */
    private static final int REFER = 0, RATE = 1, ABOUT = 2;
    /**
     * Store link the rate row opens once an app that views the market scheme is installed; WEB is
     * what it opens when only a browser can handle the link.
     */
    private static final String MARKET = "market://details?id=com.prilevio.compracomigo";
    private static final String WEB =
            "http://play.google.com/store/apps/details?id=com.prilevio.compracomigo";

    @Test
    public void bottomItemsSwapTheScreenAndBackWalksThemInReverse() {
        MainActivity main = launch();
        // Indices into ITEMS. The walk starts on index 0 and ends back on it, so reselecting the
        // first item must still add a back entry rather than collapse the history.
        int[] visited = {0, 1, 2, 3, 4, 0};
        for (int i = 1; i < visited.length; i++) {
            tapNavigationItem(main, ITEMS[visited[i]]);
            assertScreen(main, visited[i]);
        }
        // Counting down from visited[4] to visited[0] expects five back presses to retrace the
        // five taps in reverse, ending on the first screen.
        for (int i = visited.length - 2; i >= 0; i--) {
            main.onBackPressed();
            settle();
            assertScreen(main, visited[i]);
        }
        // Only once the history is used up does back finish the activity.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void helpShowsTheHelpOfTheScreenOnShow() {
        MainActivity main = launch();
        for (int i = 0; i < ITEMS.length; i++) {
            tapNavigationItem(main, ITEMS[i]);
            toolbar(main).getMenu().performIdentifierAction(R.id.help, 0);
            // The help item must show an AlertDialog at once, since the latest dialog is read with
            // no settle in between.
            AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(help.isShowing());
            assertEquals(main.getString(HELP[i][0]),
                    ((TextView) help.findViewById(R.id.alertTitle)).getText().toString());
            assertEquals(main.getString(HELP[i][1]),
                    ((TextView) help.findViewById(android.R.id.message)).getText().toString());
            // Dismissal through the positive button is checked so that the next round reads a
            // fresh dialog and not this one.
            help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            assertFalse(help.isShowing());
        }
    }

    @Test
    public void aRecreatedMainScreenKeepsItsWayBackAndItsHelp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        tapNavigationItem(controller.get(), R.id.shoppingLists);
        // recreate rebuilds the activity as a configuration change would. The new instance must
        // restore the lists screen, that screen's help, and the one back entry to the carts
        // screen.
        MainActivity main = controller.recreate().get();
        settle();
        assertScreen(main, 1);
        toolbar(main).getMenu().performIdentifierAction(R.id.help, 0);
        assertEquals(main.getString(R.string.helpListsTitle), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.alertTitle)).getText().toString());
        main.onBackPressed();
        settle();
        assertScreen(main, 0);
        // Back lands on the first screen without finishing, which proves the history survived
        // recreation.
        assertFalse(main.isFinishing());
    }

    @Test
    public void moreOptionsReferRateAndAbout() {
        MainActivity main = launch();
        Intent send = chosen(more(main, REFER), R.string.chooseHowToRefer);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(main.getString(R.string.referText, main.getPackageName()),
                send.getStringExtra(Intent.EXTRA_TEXT));

        // About is a plain explicit start, not a chooser.
        assertEquals(AboutActivity.class.getName(),
                more(main, ABOUT).getComponent().getClassName());

        // From here a link with no app to open it fails as on a device; only a browser is there.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        handle("com.browser", "http");
        // With only a browser resolving http, the market link cannot start, so the rate row must
        // fall back to the web link. The null check then proves that nothing else was started.
        assertEquals(WEB, more(main, RATE).getDataString());
        assertNull(shadowOf(main).getNextStartedActivity());
        handle("com.android.vending", "market");
        Intent market = more(main, RATE);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(MARKET, market.getDataString());
    }

    @Test
    public void aboutSendsAMailToSupport() {
        MainActivity main = launch();
        Activity about = start(more(main, ABOUT));
        Button sendEmail = (Button) about.findViewById(R.id.sendEmail);
        assertTrue(sendEmail.isShown());
        assertTrue(about.findViewById(R.id.toolbar).isShown());
        sendEmail.performClick();

        Intent mail = chosen(shadowOf(about).getNextStartedActivity(),
                R.string.chooseEmailApplication);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        MailTo to = MailTo.parse(mail.getDataString());
        assertEquals(about.getString(R.string.supportEmail), to.getTo());
        String subject = String.valueOf(to.getSubject());
        // The subject format is filled with the regex ".+", so any non-empty value in that slot
        // matches. String.valueOf keeps a null subject from throwing, and the subject doubles as
        // the failure message.
        assertTrue(subject, subject.matches(about.getString(R.string.subjectMail, ".+")));
    }

    private static void assertScreen(MainActivity main, int index) {
        BottomNavigationView nav = (BottomNavigationView) main.findViewById(R.id.nav_view);
        assertEquals(ITEMS[index], nav.getSelectedItemId());
        assertEquals(SCREENS[index],
                main.getSupportFragmentManager().findFragmentById(R.id.frame_content).getClass());
    }

    private static Toolbar toolbar(MainActivity main) {
        return (Toolbar) main.findViewById(R.id.toolbar);
    }

    /** Taps the toolbar's more item, then the popup's row, and gives the activity started. */
    private Intent more(MainActivity main, int row) {
        toolbar(main).getMenu().performIdentifierAction(R.id.more, 0);
        settle();
        ListView rows = latestPopupList();
        // Three rows are expected, matching REFER, RATE and ABOUT; with a different count the row
        // indices would point at the wrong actions.
        assertEquals(3, rows.getAdapter().getCount());
        // A null view is enough because the click reaches the list's item listener by position and
        // item id alone.
        rows.performItemClick(null, row, rows.getAdapter().getItemId(row));
        settle();
        // Gives null if the row started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The intent inside a chooser with the given title. */
    private static Intent chosen(Intent chooser, int title) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(RuntimeEnvironment.getApplication().getString(title),
                chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // Returns the wrapped intent so that callers assert on the real action and not on the
        // chooser.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Installs an app whose activity views links of the scheme. */
    private static void handle(String app, String scheme) {
        ShadowPackageManager packages =
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity's class name is derived from the app name; for example, "com.browser" gives
        // "com.browser.View".
        ComponentName viewer = new ComponentName(app, app + ".View");
        packages.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit view intents only resolve to activities whose filter has the default category,
        // so without it the installed app would not count as a handler.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(viewer, filter);
    }
}

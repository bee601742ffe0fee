/*
 * Base for the app's Robolectric tests, with helpers that start activities, drive views, dialogs,
 * spinners and popup menus, and read back the text shown. Background AsyncTasks go to a paused
 * executor, and every helper that acts on the UI ends with settle(). settle() drains the main
 * looper and that executor in turn until neither has work left. start() and launch() settle after
 * setup, while startLoading() leaves the load pending so a test can act before it ends. The
 * @Before methods reset the executor and the FileProvider cache before each test.
 */
package com.prilevio.compracomigo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs the app under Robolectric with its AsyncTasks held back until settle(), so that each
 * screen is laid out before its loader runs, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A new executor for each test instance; tasks queued on it run only when settle() calls
     * runAll().
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void holdBackground() {
        // Must be in place before any activity starts, or the activity's AsyncTasks would not be
        // held back.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** FileProvider keeps the files folder of the first test in a static cache; clears it. */
    @Before
    public void clearFileProviderCache() {
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Runs the background tasks and the main looper until neither has work left. */
    protected void settle() {
        // The looper goes first so tasks queued by lifecycle callbacks reach the executor; a
        // finished task posts its result to the looper, which may queue another task, hence the
        // loop. Example: a load runs, its result starts a second task, the loop runs once more,
        // and it ends when runAll() returns 0.
        do {
            shadowOf(getMainLooper()).idle();
        } while (background.runAll() > 0);
        shadowOf(getMainLooper()).idle();
    }

    /** The launcher activity that the manifest names, started as the launcher starts it. */
    protected MainActivity launch() {
        // The launch intent is resolved from the manifest, so the cast below fails if the launcher
        // activity is not MainActivity.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = (MainActivity) start(launcher);
        settle();
        return activity;
    }

    protected Activity start(Intent intent) {
        Activity activity = startLoading(intent);
        settle();
        return activity;
    }

    /** Starts the activity with its background load still held back. */
    protected Activity startLoading(Intent intent) {
        try {
            // The intent must name an explicit component; an implicit intent has a null
            // getComponent(), and a class that is not an Activity fails in asSubclass.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup() takes the activity through create, start, post-create, resume and visible,
            // so its views exist while the tasks it queued still wait.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Sets the text of the parent's field and gives back the parent. */
    protected static <T extends View> T typeText(T parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
        return parent;
    }

    /** Sets the text of the dialog's field and gives back the dialog. */
    protected static Dialog typeText(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
        return dialog;
    }

    /** Empties the dialog's quantity field, steps it down from empty to 0 and empties it again. */
    protected static Dialog emptyQuantity(Dialog dialog, int field, int minus) {
        // Stepping down from an empty field must give "0", not "-1", before the field is emptied
        // again so the caller confirms with no text.
        typeText(dialog, field, "").findViewById(minus).performClick();
        assertEquals("0", ((TextView) dialog.findViewById(field)).getText().toString());
        return typeText(dialog, field, "");
    }

    /** The row views that the list shows, laid out. */
    protected static RecyclerView list(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // RecyclerView makes row views only during layout; the fixed 1080 by 4000 pixel size lays
        // out every row that fits, and rows beyond it would not be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The row that the list shows at the adapter position. */
    protected static View rowAt(Activity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no laid-out row, so
        // such a position throws NullPointerException here.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The shown row whose name field reads name. */
    protected static View rowNamed(Activity activity, String name) {
        RecyclerView list = list(activity);
        // Only the children that list() laid out are searched, and the first row with the name
        // wins when two rows share it.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.name))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the bottom-navigation item of the main screen. */
    protected void tapNavigationItem(MainActivity main, int itemId) {
        main.findViewById(R.id.nav_view).findViewById(itemId).performClick();
        settle();
    }

    /** The launcher activity, moved to the screen of the bottom-navigation item. */
    protected MainActivity launchAtNavigationItem(int itemId) {
        MainActivity main = launch();
        tapNavigationItem(main, itemId);
        return main;
    }

    /** Touches the row's category spinner and selects the entry, as the user does. */
    protected void pick(View row, int entry) {
        Spinner spinner = (Spinner) row.findViewById(R.id.spinner);
        // The touch reaches the spinner before the selection changes, so any touch listener on it
        // runs first.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        spinner.setSelection(entry);
        settle();
    }

    /** Clicks the Button that shows the label. */
    protected void clickButton(Activity activity, int label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches by case-insensitive containment, so the first Button in
        // view-tree order whose text contains the label is the one clicked; other matching views
        // are passed over.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(label),
                View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                view.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no button " + activity.getString(label));
    }

    /** The list inside the latest popup window, which Robolectric records for the app. */
    protected static ListView latestPopupList() {
        // Throws NullPointerException if no popup window has been shown yet; gives null if the
        // popup holds no ListView.
        return listViewIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView());
    }

    private static ListView listViewIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Depth-first search; the instanceof test comes before each cast, so a plain View ends its
        // branch with null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the item of the shown support PopupMenu, which Robolectric sees as a PopupWindow. */
    protected void chooseFromPopupMenu(int itemId) {
        ListView menu = latestPopupList();
        for (int i = 0; i < menu.getCount(); i++) {
            // Entries are matched by item id, not by title, so the order of the menu does not
            // matter.
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) {
                // No row view is passed; the position and the row id are what the list's
                // item-click listener receives.
                menu.performItemClick(null, i, menu.getItemIdAtPosition(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    /** Long-presses the row's item view and chooses the item of the popup menu it shows. */
    protected void chooseFromRowMenu(View row, int itemId) {
        // The long press goes to the row's R.id.item child, not the row root, and settle() lets
        // the popup show before latestPopupList() reads it.
        row.findViewById(R.id.item).performLongClick();
        settle();
        chooseFromPopupMenu(itemId);
    }

    /** The dialog that the DialogFragment of the tag shows. */
    protected static AlertDialog fragmentDialog(Activity activity, String tag) {
        // A tag with no fragment throws NullPointerException, and the dialog is null until the
        // fragment has created it.
        return (AlertDialog) ((DialogFragment) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Taps the dialog's positive button. */
    protected void confirmDialog(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click may start background tasks; settling lets their results reach the screen and
        // the database before the test asserts.
        settle();
    }

    protected static String dialogMessage(Dialog dialog) {
        // AlertDialog puts its setMessage text in the platform's android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}

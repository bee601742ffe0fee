/*
 * Hosts the app's screens under a bottom navigation bar and routes dialog results and button
 * clicks to whichever fragment sits in the content frame. A string stack, navHistory, records the
 * screens visited. The show methods push onto or pop from it, and when asked they select a
 * navigation item. The selection listener then swaps in the matching fragment. Back presses walk
 * that stack instead of the fragment back stack. The stack is saved with the instance state and
 * read back in onCreate. The activity also moves the app bar while content scrolls, toggles two
 * progress overlays and shows a help dialog and a share, rate and about menu.
 */
package com.prilevio.compracomigo;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prilevio.compracomigo.model.PantryItem;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener,
                EditListNameDialog.ListNameListener, NewCartListDialog.ListNameListener,
                NameListDialog.OnNameSavedListener, NewPantryItemDialog.PantryItemListener,
                PutListToCartDialog2.OnCartListConfirmedListener {
    /**
     * Stack of screen names ("Carts", "Lists", "Cost", "Pantry", "History"); the last entry is the
     * screen on display, and it drives both back navigation and the help text.
     */
    private ArrayList<String> navHistory;
    private BottomNavigationView navView;
    private LinearLayout topProgressBarContainer;
    private LinearLayout centerProgressBarContainer;
    private RelativeLayout appBar;
    /**
     * Current vertical translation of the app bar in pixels, kept between -appBar height and 0.
     */
    private int appBarOffset = 0;

    /**
     * The cast assumes the pantry screen is in frame_content; if another fragment is showing
     * there, it throws ClassCastException.
     */
    @Override
    public void onPantryItemSaved(PantryItem item) {
        // send a notification to the pantry fragment
        ((PantryFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content)).addItem(item);
    }

    /**
     * With showCart true, pushes "Carts" unless it is already on top, so repeated selections add
     * no duplicates; with false, pops the top entry and needs a non-empty stack. When add is
     * false, selecting the item makes the navigation listener run, which calls back here with
     * (true, true) and loads the fragment.
     */
    public void showCarts(Boolean showCart, Boolean add){
        if(showCart){
            if(
                    navHistory.size() < 1 ||
                            !navHistory.get(navHistory.size() - 1).equals("Carts")
                    ) navHistory.add("Carts");
        }else {
            navHistory.remove(navHistory.size() - 1);
        }
        if(!add) navView.setSelectedItemId(R.id.carts);
    }

    public void scrollAppBar(Integer newappBarOffset, Boolean add){
        // The offset builds up from scroll deltas, and a delta of 0 resets it. With a 56 px bar at
        // offset 0, a delta of 20 gives -20, a further 50 gives -70 and is clamped to -56, and
        // then -30 gives -26.
        appBarOffset = newappBarOffset == 0 ? 0 : appBarOffset - newappBarOffset;
        appBarOffset = appBarOffset < -appBar.getHeight() ? -appBar.getHeight()
                : appBarOffset > 0 ? 0
                : appBarOffset;
        // Translation APIs exist only from API 12 on; older devices can only show or hide the bar,
        // following the add flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
            // Animating only when the value differs avoids starting a new zero-length animation on
            // every scroll event.
            if(appBarOffset != appBar.getTranslationY())
                appBar.animate().translationY(appBarOffset).setDuration(0);
        } else {
            if (add) {
                if (appBar.getVisibility() == View.VISIBLE) return;
                appBar.setVisibility(View.VISIBLE);
            } else {
                if(appBar.getVisibility() == View.GONE) return;
                appBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds a list confirmed by the dialog to the lists screen; ListsFragment must be the one
     * shown.
     */
    @Override
    public void onCartListConfirmed(Long id, String name) {
        ((ListsFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content)).addList(id, name);

    }

    @Override
    public void onNameSaved(String text) {
      ((ListsFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content)).createList(text);
    }

    /**
     * The recipient string picks which screen's fragment gets the rename. An unmatched value does
     * nothing, and a null value throws, because a switch on a String dereferences it.
     */
    @Override
    public void onNameSaved(String name, int position, String recipient) {
      switch (recipient){
          case "Lists":
            ((ListsFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content)).renameList(name, position);
            break;
          case "HistoryLists":
            ((HistoryListsFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content)).renameList(name, position);
            break;
          case "CartsList":
            ((CartsListFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content)).renameCart(name, position);
            break;
      }
    }

    /**
     * Same push/pop rules as showCarts, for the "Cost" entry and the cost-benefit item.
     */
    public void showCost(boolean showCost, boolean add){
        if(showCost){
            if(navHistory.size() < 1 || !navHistory.get(navHistory.size() - 1).equals("Cost")) navHistory.add("Cost");
        } else {
            navHistory.remove(navHistory.size() - 1);
        }
        if(!add) navView.setSelectedItemId(R.id.costBenefit);
    }

    /**
     * Called by the BottomNavigationView on taps and on setSelectedItemId. The show call uses
     * add=true so it only updates navHistory and does not select the item again.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Class fragmentClass;
        FragmentManager fragmentManager = getSupportFragmentManager();
        android.support.v4.app.Fragment fragment = null;

        switch (item.getItemId()){
            case R.id.carts:
                fragmentClass = CartsListFragment.class;
                showCarts(true, true);
                break;
            case R.id.shoppingLists:
                fragmentClass = ListsFragment.class;
                showLists(true, true);
                break;
            case R.id.costBenefit:
                fragmentClass = CostBenefitFragment.class;
                showCost(true, true);
                break;
            case R.id.pantryManagement:
                fragmentClass = PantryFragment.class;
                showPantry(true, true);
                break;
            case R.id.history:
                fragmentClass = HistoryListsFragment.class;
                showHistory(true, true);
                break;
            default:
                fragmentClass = CartsListFragment.class;
                showCarts(true, true);
                break;
        }

        // The fragment is built by reflection through its public no-argument constructor; a
        // failure is only printed and leaves fragment null.
        try {
            fragment = (android.support.v4.app.Fragment) fragmentClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            e.printStackTrace();

        }

        fragmentManager.beginTransaction().replace(R.id.frame_content, fragment).commit();
        // Returning true marks the tapped item as selected in the bar.
        return true;
    }

    /**
     * Same push/pop rules as showCarts, for "Lists" and the shopping-lists item.
     */
    public void showLists(Boolean showList, Boolean add){
        if(showList){
            if(navHistory.size() < 1 || !navHistory.get(navHistory.size() - 1).equals("Lists")) navHistory.add("Lists");
        }else {
            navHistory.remove(navHistory.size() - 1);
        }
        if(!add) navView.setSelectedItemId(R.id.shoppingLists);
    }

    @Override
    public void onListNamed(String listName) {
        // send a notification to the carts fragment
        ((CartsListFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content)).addCart(listName);
    }

    /**
     * Same push/pop rules as showCarts, for "Pantry" and the pantry item.
     */
    public void showPantry(boolean showPantry, boolean add){
        if(showPantry){
            if(navHistory.size() < 1 || !navHistory.get(navHistory.size() - 1).equals("Pantry")) navHistory.add("Pantry");
        } else {
            navHistory.remove(navHistory.size() - 1);
        }
        if(!add) navView.setSelectedItemId(R.id.pantryManagement);
    }

    /**
     * Same push/pop rules as showCarts, for "History" and the history item.
     */
    public void showHistory(boolean showHistory, boolean add){
        if(showHistory){
            if(navHistory.size() < 1 || !navHistory.get(navHistory.size() - 1).equals("History")) navHistory.add("History");
        } else {
            navHistory.remove(navHistory.size() - 1);
        }
        if(!add) navView.setSelectedItemId(R.id.history);
    }

    /**
     * Meant to be bound as a click handler, which is why it takes a View; it works only while
     * PantryFragment is in frame_content.
     */
    public void createCartListFromPantryList(View item) {
        // send a notification to the pantry list fragment
        ((PantryFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content)).createCartList();
    }

    public void createNewCartList(View item) {
        // send a notification to the carts fragment
        ((CartsListFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content)).createNewItem();
    }

    public void createNewList(View item) {
        // send a notification to the lists fragment
        ((ListsFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content)).createNewItem();
    }

    public void createNewPantryItem(View item) {
        // send a notification to the pantry fragment
        ((PantryFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content)).createNewItem();
    }

    /**
     * Click handler that forwards the export request to PantryFragment, which must be the shown
     * fragment.
     */
    public void exportPantryList(View item){
      ((PantryFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content)).exportList();
    }

    /**
     * Used by fragments to size their scroll offsets; it is 0 until the layout has been measured.
     */
    public int getAppBarHeight() {
        return appBar.getHeight();
    }

    /**
     * The top and center overlays are separate containers, so each one has its own show and hide
     * pair.
     */
    public void showTopProgressBar(){
        topProgressBarContainer.setVisibility(View.VISIBLE);
    }

    public void hideTopProgressBar(){
        topProgressBarContainer.setVisibility(View.GONE);
    }

    public void showCenterProgressBar(){
        centerProgressBarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the overflow popup anchored to the toolbar's "more" view, with the overflow menu
     * style, each time it is invoked.
     */
    public void  moreOptionsToolbar(MenuItem item){
        PopupMenu popup = new PopupMenu(this, findViewById(R.id.more), Gravity.NO_GRAVITY,
                R.attr.actionOverflowMenuStyle, 0);
        popup.inflate(R.menu.popup_menu_toolbar_more);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.refer:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The share text is the referText format resource, filled with the app's
                        // package id.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.referText, "com.prilevio.compracomigo"));
                        sendIntent.setType("text/plain");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        else sendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                        // Wrapping the intent in a chooser makes the user pick a share target
                        // every time instead of using a default.
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.chooseHowToRefer)));
                        break;
                    case R.id.rate:
                        // Opens the store page through the market scheme; if no app handles that
                        // scheme, ActivityNotFoundException leads to the web page for the same
                        // package.
                        Uri uri = Uri.parse("market://details?id=com.prilevio.compracomigo");
                        Intent toGPlayIntent = new Intent(Intent.ACTION_VIEW, uri);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            toGPlayIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        else toGPlayIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(toGPlayIntent);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=com.prilevio.compracomigo")));
                        }
                        break;
                    case R.id.about:
                        startActivity(new Intent(getBaseContext(), AboutActivity.class));
                        break;
                }
                // Returning false reports the click as not consumed; the actions above have
                // already run.
                return false;
            }
        });
        popup.show();
    }

    public void hideCenterProgressBar(){
        centerProgressBarContainer.setVisibility(View.GONE);
    }

    /**
     * A stack of one entry or none means there is no earlier screen, so the default behaviour
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if(navHistory.size() <= 1) super.onBackPressed();
        else {
            // The second-to-last entry names the previous screen. Its show method pops the current
            // entry and selects that item, and the listener reloads the fragment without pushing
            // again, because the target is now on top. For example, [Carts, Lists, Pantry] becomes
            // [Carts, Lists] with the lists screen shown.
            switch (navHistory.get(navHistory.size() - 2)){
                case "Carts":
                    showCarts(false, false);
                    break;
                case "Lists":
                    showLists(false, false);
                    break;
                case "Cost":
                    showCost(false, false);
                    break;
                case "Pantry":
                    showPantry(false, false);
                    break;
                case "History":
                    showHistory(false, false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appBar = (RelativeLayout) findViewById(R.id.appBar);
        Toolbar mainToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mainToolbar);
        topProgressBarContainer = (LinearLayout) findViewById(R.id.topProgressBarContainer);

        centerProgressBarContainer = (LinearLayout) findViewById(R.id.centerProgressBarContainer);

        navView = (BottomNavigationView) findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(this);

        // The history starts empty on first launch; a recreation after a configuration change
        // gets back the one saved in onSaveInstanceState.
        navHistory = savedInstanceState == null ? new ArrayList<String>()
                : savedInstanceState.getStringArrayList("navHistory");
        // Only on a fresh start: pushes "Carts" and selects the carts item, so the listener loads
        // the first fragment. On recreation the fragment manager restores the shown fragment
        // itself.
        if(getSupportFragmentManager().beginTransaction().isEmpty() && savedInstanceState == null)
            showCarts(true, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back, so back navigation survives
        // configuration changes.
        outState.putStringArrayList("navHistory", navHistory);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_app_bar, menu);
        // Returning true makes the inflated app-bar menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String title, message;
        switch (item.getItemId()){
            case R.id.help:
                title = "";
                message = "";
                // The help text follows the screen on top of navHistory. An empty stack or an
                // unknown name leaves the title and message empty, and the dialog still opens.
                switch (navHistory.isEmpty() ? "" : navHistory.get(navHistory.size() - 1)){
                    case "Carts":
                        title = getString(R.string.helpCartsListTitle);
                        message = getString(R.string.helpCartsListMessage);
                        break;
                    case "Lists":
                        title = getString(R.string.helpListsTitle);
                        message = getString(R.string.helpListsMessage);
                        break;
                    case "Pantry":
                        title = getString(R.string.helpPantryTitle);
                        message = getString(R.string.helpPantryMessage);
                        break;
                    case "Cost":
                        title = getString(R.string.helpCompareTitle);
                        message = getString(R.string.helpCompareMessage);
                        break;
                    case "History":
                        title = getString(R.string.helpHistoryTitle);
                        message = getString(R.string.helpHistoryMessage);
                        break;
                }
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setTitle(title);
                builder.setMessage(message);
                // The only button just dismisses the dialog; no state changes.
                builder.setPositiveButton(R.string.gotIt, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
                break;
        }

        // Every item, help included, still goes to the superclass handler, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }
}

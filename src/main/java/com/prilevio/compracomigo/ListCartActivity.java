/*
 * Shows one shopping list as a sectioned list of items. It lets the user add, edit, put on cart,
 * move back to pending, mark removed and delete items, keeps a running total of bought items,
 * exports the list as a shared text file, and finishes the list. onCreate reads the list id and
 * name from the launching intent, then starts LoadItemsTask, which fills the static cartItems from
 * CartItemDao off the UI thread and builds the adapter when done. Most edit paths follow the same
 * order: change the item in cartItems, write it to the database, re-sort with CartItemComparator
 * (status, then category), notify the adapter and recompute the total. Adapter positions are plain
 * indexes into cartItems, so the list order and the positions held by the row listeners must
 * agree. Leaving by back or the toolbar button returns the pending count and total, finishing
 * returns a delete flag, and the database is closed in onDestroy or, if a load is still running,
 * in onCancelled.
 */
package com.prilevio.compracomigo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilevio.compracomigo.model.CartItem;
import com.prilevio.compracomigo.util.CategoryMapper;
import com.prilevio.compracomigo.dao.CartItemDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The three dialog interfaces call back into this activity with an item and, for edits and
 * put-on-cart, its index in cartItems.
 */
public class ListCartActivity extends android.support.v7.app.AppCompatActivity implements EditItemCartDialog.EditItemCartListener, NewCartItemDialog.NewCartItemListener, PutItemOnCartDialog.OnCartItemUpdatedListener{


    /**
     * Static list shared by the activity, the adapter, the row listeners and both tasks. loadItems
     * replaces it with the DAO result, and its order is exactly the order of the rows on screen.
     */
    private static List<CartItem> cartItems;
    /**
     * Stays null until the load task finishes, and setResultWithItemCount uses that null to tell
     * that nothing was loaded yet.
     */
    private CartAdapter adapter;

    /**
     * The top bar brackets the quick edits done on the UI thread, and the center bar covers the
     * initial load and the export.
     */
    private LinearLayout topProgressContainer;
    private LinearLayout centerProgressContainer;
    /**
     * Shown only while cartItems is null or empty, see updateEmptyView.
     */
    private TextView emptyView;

    /**
     * Created in onCreate before the load task starts, because doInBackground reads through it.
     */
    private CartItemDao database;
    /**
     * Kept so onDestroy can tell whether the load is still running and decide who closes the
     * database.
     */
    private LoadItemsTask loadTask;

    /**
     * Both come from the "id" and "name" extras. Id 1 selects a different confirmation text in
     * finishList, and the name appears in the title, in toasts and in the export file name.
     */
    private Long listId;
    private String listName;

    /**
     * Bar holding the total price, which slides out of view as the list scrolls down and back in
     * as it scrolls up.
     */
    private LinearLayout priceLayout;
    private TextView totalPriceView;
    /**
     * Wanted vertical translation of the price bar in pixels, kept between minus the bar height
     * (fully hidden) and 0 (fully shown).
     */
    private Integer priceLayoutOffset = 0;



    /**
     * Moves the price bar to offset, or shows or hides it. animated false gives a zero duration so
     * the bar tracks the finger during scrolls, and true gives a 150 ms slide after a total
     * change.
     */
    private void animatePriceLayout(Integer offset, Boolean show, Boolean animated) {
        // From API 12 the bar is translated. Older devices lack View.animate, so they only switch
        // visibility by the show flag and ignore offset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // The int offset is widened to float and compared with the current translation, so no
            // animation starts when the bar is already there.
            if (priceLayoutOffset != priceLayout.getTranslationY())
                priceLayout.animate().translationY(offset).setDuration(animated ? 150 : 0);
        } else {
            if (show) {
                if (priceLayout.getVisibility() != View.VISIBLE)
                    priceLayout.setVisibility(View.VISIBLE);
            } else {
                if (priceLayout.getVisibility() != View.GONE)
                    priceLayout.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Records the result the calling screen gets when this activity ends: the number of pending
     * items and the total price text.
     */
    private void setResultWithItemCount() {
        // Before the items are loaded no result is set, so the caller keeps what its row shows.
        if (adapter == null) {
            return;
        }
        // Counts status-0 items only. For statuses 0, 1, 0, 2 the count is 2.
        Integer numberOfItems = 0;
        for(CartItem item : cartItems){
            numberOfItems = (item.getStatus()==0 ? numberOfItems+1 : numberOfItems);
        }

        /*Create an intent which carries the cart items left*/
        Bundle conData = new Bundle();
        conData.putInt("items",numberOfItems);
        /*Get total price in view, eliminate currency symbol and counted item*/
        conData.putString("totalPrice", totalPriceView.getText().length()>0 ? (String.valueOf(totalPriceView.getText()).split(" ")[1]):"0.0");
        /*Begin return feature*/
        Intent intent = new Intent();
        intent.putExtras(conData);
        // setResult only stores the result. It is delivered when the activity finishes, which is
        // why callers run this just before finish or super.onBackPressed.
        setResult(RESULT_OK, intent);
    }


    /**
     * Result for a finished list: only the "delete" flag, with no count or total.
     */
    private void returnDeleteResult(){
        /*Create an intent which tells that the list was finished*/
        Bundle conData = new Bundle();
        conData.putBoolean("delete",true);
        /*Begin return feature*/
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);

    }

    /**
     * These helpers only switch the containers' visibility. Calls made within the same UI-thread
     * method show and hide the bar in one pass.
     */
    private void showTopProgress() {
        topProgressContainer.setVisibility(View.VISIBLE);
    }

    private void hideTopProgress() {
        topProgressContainer.setVisibility(View.GONE);
    }

    private void showCenterProgress() {
        centerProgressContainer.setVisibility(View.VISIBLE);
    }

    private void hideCenterProgress() {
        centerProgressContainer.setVisibility(View.GONE);
    }

    /**
     * Sums only items with status 1. When the price type (getPriceType) is 0, the price is
     * per unit and is multiplied by the quantity. Any other price type counts the price once as a
     * total. For example, "2.50" x 3 at type 0 plus "10.00" at type 1 gives 17.50. A zero total
     * clears the text, which setResultWithItemCount reads as "0.0". A price string that does not parse
     * as a BigDecimal counts as 0.
     */
    private void updateTotalPrice() {
        // The scale of the result follows the operands. "0.0" plus 2.50 x 3 gives 7.50, and adding
        // 10.00 gives 17.50.
        BigDecimal totalPrice = new BigDecimal("0.0");
        for (CartItem item : cartItems) {
            // Items with any other status leave the running total unchanged, and so does a price
            // that is not a number, which the row's bind then stores as "0.0".
            try {
                // Quantity is turned into a string and then a BigDecimal, so whole quantities
                // multiply exactly.
                totalPrice = (item.getStatus() == 1) ?
                        ((item.getPriceType() == 0) ? totalPrice.add(new BigDecimal(item.getPrice()).multiply(new BigDecimal(String.valueOf(item.getQuantity())))) : totalPrice.add(new BigDecimal(item.getPrice())))
                        :
                        totalPrice;
            } catch (NumberFormatException e) {
                // Counted as 0.
            }
        }
        // The double conversion is only the greater-than-zero test. The text itself uses
        // BigDecimal's string, so trailing zeros such as in 17.50 are kept.
        totalPriceView.setText(((Double.parseDouble(totalPrice.toString()) > 0.0) ? getString(R.string.coin) + " " + totalPrice.toString() : ""));
        // Resets the offset so the bar slides fully back into view after any total change, even if
        // scrolling had hidden it.
        priceLayoutOffset = 0;
        animatePriceLayout(priceLayoutOffset,true,true);

    }

    /**
     * True as soon as one item has status 1. finishList uses it to choose between the confirmation
     * and the notice that nothing is on the cart.
     */
    private boolean hasItemsOnCart(){
        boolean bought = false;
        for (CartItem item : cartItems) {
            if (item.getStatus() == 1) {
                bought = true;
                break;
            }
        }
        return bought;
    }

    /**
     * Runs on the load task's background thread and replaces the static list with a fresh one from
     * the DAO for listId.
     */
    private List<CartItem> loadItems() {
        cartItems = database.getCartItems(listId);
        return cartItems;
    }


    /***********************
     * NEW ITEM DIALOG
     ***********************/

    @Override
    public void onItemCreated(CartItem item) {
        // Called by NewCartItemDialog. An empty name becomes the "unnamed" text, and a toast tells
        // the user.
        showTopProgress();
        if (item.getName().length() == 0) {
            item.setName(getString(R.string.unnamed));
            Toast.makeText(this, getString(R.string.noticeUnnamed), Toast.LENGTH_LONG).show();
        }
        // The new row id is stored on the item, because later status updates and deletes address
        // the database row by getId.
        Long id = database.addCartItem(listId, item);
        item.setId(id);
        cartItems.add(item);
        // Collections.sort is stable, so the new item, added at the end, lands after existing
        // items of the same status and category.
        Collections.sort(cartItems, new CartItemComparator());
        // The whole data set is refreshed because sorting may have moved many rows, which shifts
        // every position after the insert point.
        adapter.notifyDataSetChanged();
        updateTotalPrice();
        // The list may have been empty before this item, so the empty label is re-evaluated.
        updateEmptyView();
        hideTopProgress();
    }

    /***********************
     * EDIT ITEM DIALOG
     ***********************/

    @Override
    public void onItemEdited(CartItem newItem,int position) {
        // Called by EditItemCartDialog with the index the long-click listener put in its
        // arguments. An empty name again becomes "unnamed", this time without a toast.
        showTopProgress();
        if (newItem.getName().length() == 0) {
            newItem.setName(getString(R.string.unnamed));
        }

        // Fields are copied onto the existing object instead of replacing it, so its id and status
        // stay as they were and updateCartItem targets the same row.
        CartItem item = cartItems.get(position);
        item.setName(newItem.getName());
        item.setDescription(newItem.getDescription());
        item.setQuantity(newItem.getQuantity());
        item.setPrice(newItem.getPrice());
        item.setPriceType(newItem.getPriceType());
        item.setCategory(newItem.getCategory());
        database.updateCartItem(item);
        // A changed category can move the item to another group, so the list is re-sorted before
        // the rows are refreshed.
        Collections.sort(cartItems, new CartItemComparator());
        adapter.notifyDataSetChanged();
        updateTotalPrice();
        Toast.makeText(ListCartActivity.this, getString(R.string.noticeItemChanged,item.getName()), Toast.LENGTH_LONG).show();
        hideTopProgress();
    }


    /***********************
     * PUT ITEM ON CART DIALOG
     ***********************/

 @Override
 public void onCartItemUpdated(CartItem newItem,int position) {
     // Called by PutItemOnCartDialog, which ItemClickListener opens only for items whose status is
     // not 1.
     showTopProgress();
     CartItem item = cartItems.get(position);
     item.setPrice(newItem.getPrice());
     item.setPriceType(newItem.getPriceType());
     // Status 1 marks the item as on the cart, so from now on updateTotalPrice counts its price.
     item.setStatus(1);
     database.updateCartItem(item);
     // Status 1 sorts after every status-0 item, so the item leaves the pending section for the
     // on-cart section.
     Collections.sort(cartItems, new CartItemComparator());
     adapter.notifyDataSetChanged();
     updateTotalPrice();
     hideTopProgress();

 }


    /***********************
     * ITEM CART
     ***********************/


    public void createNewItem(View view) {
        // Opens the dialog for a new item, which answers through onItemCreated. The View argument
        // is not used.
        new NewCartItemDialog()
                .show(getSupportFragmentManager(), "NewCartItemDialog");

    }


    public void exportList(View view) {
        // The center bar shown here is hidden by ExportListTask.onPostExecute.
        showCenterProgress();
        try {
            // The catch covers only what execute throws on this thread. Failures inside
            // doInBackground happen on the task's thread.
            new ExportListTask().execute();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks for confirmation before finishing when at least one item is on the cart, and otherwise
     * only explains that there is nothing to finish.
     */
    public void finishList(View view) {
        /* Check if there's at least one item put on cart*/
        if (hasItemsOnCart()) {
            /* Confirmation on finishing current list*/
            android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(ListCartActivity.this);

            // The Long field is unboxed for this test. Id 1 only changes the message text, and the
            // action on confirm is the same.
            if (listId == 1L) {
                alertDialogBuilder
                        .setMessage(getString(R.string.confirmFinishCartListPantry));
            } else {
                alertDialogBuilder
                        .setMessage(getString(R.string.confirmFinishCartList));
            }
            alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            showTopProgress();

                            // Passes the id, the name and every loaded item, whatever their
                            // status, to the DAO in one call.
                            database.finishList(listId, listName, cartItems);

                            Toast.makeText(getBaseContext(), getString(R.string.noticeListFinished, listName), Toast.LENGTH_LONG).show();
                            hideTopProgress();
                            // The delete result must be set before finish so the caller receives
                            // it.
                            returnDeleteResult();
                            finish();

                        }
                    }
            )
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        // Cancel only closes the dialog, and the list stays open and unchanged.
                        public void onClick(DialogInterface dialog, int id) {
                            // if this button is clicked, just close
                            // the dialog box and do nothing
                            dialog.cancel();
                        }
                    });

            // create alert dialog
            android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        } else {
            /* Notice that there's no item on cart to finish the list*/
            android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(ListCartActivity.this);

            // With nothing bought, a single-button notice replaces the confirmation.
            alertDialogBuilder
                    .setMessage(getString(R.string.dontHaveItemsToFinishCartList));
            alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // if this button is clicked, just close
                            // the dialog box and do nothing
                            dialog.cancel();
                        }
                    }
            );

            // create alert dialog
            android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }
    }

    /**
     * Shows the empty label when the list is null or has no items. It is called after the load,
     * after an add and after a delete, the steps that change the count.
     */
    public void updateEmptyView() {
        emptyView.setVisibility(cartItems == null || cartItems.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /* Catch back button*/
    public void onBackPressed() {
        // The result is set first because super.onBackPressed finishes the activity.
        setResultWithItemCount();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Without extras, listId and listName stay null and no title is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_list);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getLong returns 0 when the key is absent.
            listId = extras.getLong("id");
            listName = extras.getString("name");
            setTitle(getString(R.string.cartActivityTitle, listName));

        }
        // Views are looked up before the load task starts, because onPostExecute and
        // updateTotalPrice use them.
        emptyView = (TextView) findViewById(R.id.empty);
        topProgressContainer = (LinearLayout) findViewById(R.id.topProgressBarContainer);
        centerProgressContainer = (LinearLayout) findViewById(R.id.centerProgressBarContainer);
        priceLayout = (LinearLayout) findViewById(R.id.priceLayout);
        totalPriceView = (TextView) findViewById(R.id.totalPrice);
        // Covers the screen until LoadItemsTask.onPostExecute hides it.
        showCenterProgress();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up button shows a close icon and is handled in onOptionsItemSelected.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The DAO must exist before execute, because doInBackground reads through it right away.
        database = new CartItemDao(getBaseContext());
        loadTask = new LoadItemsTask();
        loadTask.execute();
    }


    @Override
    public void onDestroy() {
        // The database is closed with the activity; nothing may use it afterwards.
        // A load that is still running closes the store once it ends, in onCancelled.
        if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            // cancel(false) lets the running DAO call finish without interruption. AsyncTask then
            // calls onCancelled instead of onPostExecute, and onCancelled closes the database.
            loadTask.cancel(false);
        } else {
            database.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Check if it's the back button that was pressed and act accordingly
        if (item.getItemId() == android.R.id.home) {
            setResultWithItemCount();
            finish();
        }

        // The event still goes to the superclass after a home press.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Orders items by status ascending, then by category ascending. For example, (0, 5) comes
     * before (1, 2) and (0, 2) before (0, 5). getItemViewType depends on this grouping to start
     * each section with a header row.
     */
    private class CartItemComparator implements Comparator {

        public int compareItems(CartItem firstItem, CartItem secondItem) {
            // Status is compared first, so all pending items precede all on-cart items, which
            // precede status-2 items.
            Integer cmp = (firstItem.getStatus().compareTo(secondItem.getStatus()));
            if (cmp == 0) {
                /* Compare categories*/
                return (firstItem.getCategory().compareTo(secondItem.getCategory()));
            } else {
                return cmp;
            }
        }

        @Override
        public int compare(Object o, Object o2) {
            // The comparator is raw, so elements are cast. Only CartItem objects are ever sorted
            // with it.
            return compareItems((CartItem) o, (CartItem) o2);
        }
    }

    /**
     * Loads the items off the UI thread and then builds the list, the adapter and the scroll
     * behavior on the UI thread.
     */
    private class LoadItemsTask extends AsyncTask<Void, Void, List<CartItem>> {

        /**
         * Runs in place of onPostExecute after onDestroy has cancelled the task.
         */
        @Override
        protected void onCancelled() {
            // The screen was left while this ran, so the store is closed now that it is done.
            database.close();
        }

        @Override
        protected List<CartItem> doInBackground(Void... voids) {
            // loadItems also assigns the static list, so the result passed to onPostExecute is
            // that same list.
            return loadItems();
        }

        @Override
        protected void onPostExecute(List<CartItem> cartItems) {
            // The parameter of this method shadows the static field, but both name the list
            // loadItems returned.
            RecyclerView list = (RecyclerView) findViewById(R.id.list);

            updateEmptyView();

            // Keeps up to 20 off-screen rows bound, so scrolling back does not rebind them.
            list.setItemViewCacheSize(20);
            list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            list.setDrawingCacheEnabled(true);

            /*Deactivate change engine*/
            RecyclerView.ItemAnimator itemAnimator = list.getItemAnimator();
            // Turns off the change animation for rows rebound in place, which the many
            // notifyDataSetChanged calls would otherwise trigger.
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }

            /*Calculate the total price*/
            updateTotalPrice();

            hideCenterProgress();
            // Creating the adapter marks the list as loaded for setResultWithItemCount, so it
            // comes after the total is computed.
            adapter = new CartAdapter(getBaseContext());

            list.setAdapter(adapter);
            list.setLayoutManager(new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false));


            /*Add recycler list scroll listener*/
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // A positive dy means the list scrolled down, which pushes the bar out of
                    // view. With a bar height of 120 and an offset of 0, dy 50 gives -50, then dy
                    // 100 gives -150, clamped to -120, then dy -30 gives -90.
                    priceLayoutOffset -= dy;
                    // Clamps to the range from minus the bar height to 0. Values past either end
                    // snap to that end.
                    priceLayoutOffset = (priceLayoutOffset >= -priceLayout.getHeight() && priceLayoutOffset <= 0) ? priceLayoutOffset : ((priceLayoutOffset < 0) ? -priceLayout.getHeight() : 0);
                    // show is true when scrolling up or not moving. Only the pre-API-12 branch
                    // uses it.
                    animatePriceLayout(priceLayoutOffset, (dy <= 0),false);
                }
            });
        }
    }

    /**
     * Writes the list to a private text file and opens a share chooser offering it, with the
     * center progress bar up meanwhile.
     */
    private class ExportListTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {
            // The file name is built from the app name and the list name, with a path separator
            // in the name made "_". Exporting the same list again overwrites the file.
            final String FILENAME = getString(R.string.app_name)+" - " + listName.replace(File.separatorChar, '_') + ".txt";

            // Header lines: package name, a fixed 0, the list name, the item count and the current
            // time in milliseconds. Each item then adds seven lines, so two items give 5 + 14 = 19
            // lines.
            String datas = "com.prilevio.compracomigo\n0\n" + listName + "\n" + cartItems.size() + "\n" + String.valueOf((new Date()).getTime()) + "\n";
            for (CartItem item : cartItems) {
                // A null price is written as "0.0" so every item keeps exactly seven lines.
                String price = item.getPrice()==null ? "0.0" : item.getPrice();
                // Field order per item is name, description, quantity, category, price, price type
                // and status, one per line.
                datas = datas +
                        item.getName() + "\n" +
                        item.getDescription() + "\n" +
                        item.getQuantity() + "\n" +
                        item.getCategory() + "\n" +
                        price + "\n" +
                        item.getPriceType() + "\n" +
                        item.getStatus() + "\n";
            }
            // The file is written to the app's private files directory. The shared URI below
            // points to that same file, which is not shared when it could not be written.
            try (FileOutputStream outputStream = openFileOutput(FILENAME, Context.MODE_PRIVATE)) {
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                outputStream.write(datas.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
                // On a write failure the chooser is not opened, and onPostExecute still hides the
                // progress bar.
                return null;
            }

            /*Now treat to send and share the file*/
            File fileLocation = new File(getFilesDir(), "");
            // Same directory openFileOutput wrote to, so this names the file just written.
            File externalFile = new File(fileLocation, FILENAME);

            // FileProvider turns the private path into a content URI. The authority string must
            // match the one the provider is declared with, or this call throws.
            Uri externalFileUri = FileProvider.getUriForFile(ListCartActivity.this, "com.prilevio.compracomigo.fileprovider", externalFile);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");

            // The query uses only the action and type. Every app able to receive a plain-text send
            // gets read access, since the user's choice is not known yet.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, externalFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            intent.putExtra(Intent.EXTRA_STREAM, externalFileUri);

            // The chooser lets the user pick the receiving app for the file URI in EXTRA_STREAM.
            startActivity(Intent.createChooser(intent, getString(R.string.chooseApplication)));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            /*Remove center progress bar*/
            try {

                hideCenterProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * One instance per view holder. onBindViewHolder rewrites its position on every bind, so a
     * click always refers to the item the row shows now.
     */
    private class ItemClickListener implements View.OnClickListener {

        private int position; /*holder position*/

        void setPosition(int position) {
            this.position = position;
        }

        /************************
         * ON CLICK CART ITEM
         ***********************/

        @Override
        public void onClick(View view) {
            // Only the row's item layout is given this listener, so R.id.item is the only id
            // handled.
            switch (view.getId()) {
                case R.id.item:
                    CartItem givenItem = cartItems.get(position);
                    // Items already on the cart ignore a tap. Pending and removed items open the
                    // price dialog, which reports back through onCartItemUpdated.
                    if(givenItem.getStatus()!= 1){
                        Bundle bundle = new Bundle();
                        bundle.putString("price",givenItem.getPrice());
                        bundle.putInt("priceType",givenItem.getPriceType());
                        // The index travels in the arguments and comes back unchanged in
                        // onCartItemUpdated, which uses it to find the item again.
                        bundle.putInt("position",position);
                        android.support.v4.app.DialogFragment itemDialog = new PutItemOnCartDialog();
                        itemDialog.setArguments(bundle);
                        itemDialog.show(getSupportFragmentManager(), "PutItemOnCartDialog");

                    }

                    break;
            }
        }
    }

    /**
     * One per view holder, with its position set on each bind. Opens a popup menu whose entries
     * depend on the item's status, and each entry leads to an edit dialog or a confirmation.
     */
    private class ItemLongClickListener implements View.OnLongClickListener {

        private Integer position;

        public Integer getPosition() {
            return position;
        }

        /************************
         * ON LONG CLICK CART ITEM
         ***********************/


        void setPosition(Integer position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View view) {
            // Anchored to the pressed row, using the action overflow menu style.
            final PopupMenu popup = new PopupMenu(ListCartActivity.this, view, Gravity.NO_GRAVITY, R.attr.actionOverflowMenuStyle, 0);

            // Status 0 gets the pending menu, 1 the on-cart menu and 2 the removed menu. Any other
            // value falls back to the pending menu.
            switch (cartItems.get(this.getPosition()).getStatus()) {
                case 0:
                    popup.inflate(R.menu.popup_menu_cart_pending);
                    break;
                case 1:
                    popup.inflate(R.menu.popup_menu_cart_on_cart);
                    break;
                case 2:
                    popup.inflate(R.menu.popup_menu_cart_removed);
                    break;
                default:
                    popup.inflate(R.menu.popup_menu_cart_pending);
                    break;
            }

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.edit:
                            // respond to menu item click
                            CartItem e = cartItems.get(getPosition());
                            Bundle bundle = new Bundle();
                            bundle.putString("name", e.getName());
                            bundle.putString("description", e.getDescription());
                            bundle.putInt("quantity", e.getQuantity());
                            bundle.putString("price", e.getPrice());
                            bundle.putInt("priceType", e.getPriceType());
                            bundle.putInt("category", e.getCategory());
                            // Tells the dialog that it edits an existing item.
                            bundle.putBoolean("newItem", false);
                            bundle.putInt("position", getPosition());

                            android.support.v4.app.DialogFragment editItemDialog = new EditItemCartDialog();
                            editItemDialog.setArguments(bundle);
                            editItemDialog.show(getSupportFragmentManager(), "EditCartItemDialog");

                            return false;
                        case R.id.undo:

                            /* Confirmation on back to pending */
                            android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(ListCartActivity.this);

                            alertDialogBuilder
                                    .setMessage(getString(R.string.confirmUndo));
                            alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            showTopProgress();
                                            // The item is looked up by the listener's position at
                                            // the moment of confirming, not at the moment of the
                                            // long press.
                                            CartItem currentItem = cartItems.get(getPosition());
                                            currentItem.setStatus(0);
                                            // Only the status column is written. Going back to 0
                                            // takes the item out of the total and moves it into
                                            // the pending section after sorting.
                                            database.updateCartItemStatus(currentItem.getId(), 0);
                                            Collections.sort(cartItems,new CartItemComparator());
                                            adapter.notifyDataSetChanged();
                                            updateTotalPrice();
                                            hideTopProgress();
                                            }
                                    }
                            )
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // if this button is clicked, just close
                                            // the dialog box and do nothing
                                            dialog.cancel();
                                        }
                                    });

                            // create alert dialog
                            android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();

                            // show it
                            alertDialog.show();
                            return false;
                        case R.id.remove:
                            /* Confirmation on remove item from cart */
                            android.support.v7.app.AlertDialog.Builder alertDialogBuilder2 = new android.support.v7.app.AlertDialog.Builder(ListCartActivity.this);

                            alertDialogBuilder2
                                    .setMessage(getString(R.string.confirmRemoveItem));
                            alertDialogBuilder2.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            showTopProgress();
                                            CartItem currentItem = cartItems.get(getPosition());
                                            // Status 2 sorts after all others, so the item moves
                                            // to the last section and stops counting toward the
                                            // total.
                                            currentItem.setStatus(2);
                                            database.updateCartItemStatus(currentItem.getId(), 2);
                                            Collections.sort(cartItems,new CartItemComparator());
                                            adapter.notifyDataSetChanged();
                                            updateTotalPrice();
                                            hideTopProgress();
                                        }
                                    }
                            )
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // if this button is clicked, just close
                                            // the dialog box and do nothing
                                            dialog.cancel();
                                        }
                                    });

                            // create alert dialog
                            android.support.v7.app.AlertDialog alertDialog2 = alertDialogBuilder2.create();

                            // show it
                            alertDialog2.show();
                            return false;
                        case R.id.delete:
                            android.support.v7.app.AlertDialog.Builder alertDialogBuilder3 = new android.support.v7.app.AlertDialog.Builder(ListCartActivity.this);

                            alertDialogBuilder3
                                    .setMessage(getString(R.string.confirmDeleteItem));
                            alertDialogBuilder3.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            showTopProgress();
                                            // The id is read before the item leaves the list,
                                            // because the database delete needs it.
                                            database.deleteCartItem(cartItems.get(getPosition()).getId());
                                            // intValue selects List.remove(int), removing by
                                            // index. Passing the Integer itself would call
                                            // remove(Object) and look for an equal element.
                                            cartItems.remove(getPosition().intValue());
                                            // Removing keeps the remaining order, so no sort is
                                            // needed here.
                                            adapter.notifyDataSetChanged();
                                            updateTotalPrice();
                                            // Deleting the last item must bring back the empty
                                            // label.
                                            updateEmptyView();
                                            hideTopProgress();
                                        }
                                    }
                            )
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // if this button is clicked, just close
                                            // the dialog box and do nothing
                                            dialog.cancel();
                                        }
                                    });

                            // create alert dialog
                            android.support.v7.app.AlertDialog alertDialog3 = alertDialogBuilder3.create();

                            // show it
                            alertDialog3.show();
                            return false;
                        default:
                            return false;
                    }
                }
            });

            popup.show();
            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            return true;
        }
    }

    /**
     * Adapter over the shared cartItems list, using three row types chosen in getItemViewType.
     */
    private class CartAdapter extends RecyclerView.Adapter {

        /**
         * Context used only to inflate the row layouts.
         */
        private Context context;


        private CartAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // Every row is an item, and header rows are items with an extra header area, so the
            // count equals the list size.
            return cartItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 2 (status header plus item) is used for the first row and wherever the status
            // changes from the row above, type 0 (category header plus item) where only the
            // category changes, and type 1 (plain item) otherwise. Items (0,1),(0,1),(0,4),(1,4)
            // give 2, 1, 0, 2.
            if (position == 0) {
                return 2;
            } else {
                CartItem current = cartItems.get(position);
                CartItem before = cartItems.get(position - 1);
                if (current.getStatus() != before.getStatus()) {
                    return 2;
                } else {
                    if (current.getCategory() != before.getCategory()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each new holder gets its own pair of listeners, whose positions are filled in at
            // bind time.
            if (viewType == 1) {
                View v = LayoutInflater.from(context).inflate(R.layout.list_cart, parent, false);
                RecyclerView.ViewHolder holder = new ItemViewHolder(v, new ItemClickListener(), new ItemLongClickListener());
                return holder;
            } else {
                if (viewType == 0) {
                    View v = LayoutInflater.from(context).inflate(R.layout.list_cart_header, parent, false);
                    RecyclerView.ViewHolder holder = new HeaderViewHolder(v, new ItemClickListener(), new ItemLongClickListener());
                    return holder;
                } else {
                    // Any type other than 0 and 1, in practice 2, gets the status header layout.
                    View v = LayoutInflater.from(context).inflate(R.layout.list_cart_header_status, parent, false);
                    RecyclerView.ViewHolder holder = new StatusViewHolder(v, new ItemClickListener(), new ItemLongClickListener());
                    return holder;
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position1) {

            if (holder instanceof ItemViewHolder) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

                Integer position = itemViewHolder.getAdapterPosition();

                CartItem item = cartItems.get(position);
                // Row border follows the status. Unknown values use the pending style.
                switch (item.getStatus()) {
                    case 0:
                        itemViewHolder.itemLayout.setBackgroundResource(R.drawable.my_border_pending);
                        break;
                    case 1:
                        itemViewHolder.itemLayout.setBackgroundResource(R.drawable.my_border_on_cart);
                        break;
                    case 2:
                        itemViewHolder.itemLayout.setBackgroundResource(R.drawable.my_border_removed);
                        break;
                    default:
                        itemViewHolder.itemLayout.setBackgroundResource(R.drawable.my_border_pending);
                        break;
                }

                itemViewHolder.clickListener.setPosition(position);
                itemViewHolder.longClickListener.setPosition(position);
                itemViewHolder.nameView.setText(item.getName());
                itemViewHolder.descriptionView.setText(item.getDescription());
                itemViewHolder.quantityView.setText(String.valueOf(item.getQuantity()));
                // An empty description is hidden, so the row keeps no blank line.
                if (item.getDescription().length() == 0) {
                    itemViewHolder.descriptionView.setVisibility(View.GONE);
                } else {
                    itemViewHolder.descriptionView.setVisibility(View.VISIBLE);
                }
                try {
                    // A null, zero or negative price hides the label. A positive price shows with
                    // a per-unit suffix for price type 0 and a total suffix otherwise.
                    if (item.getPrice() != null && Double.parseDouble(item.getPrice()) > 0.0) {
                        if (item.getPriceType() == 0) {
                            itemViewHolder.priceView.setText(getString(R.string.coin) + " " + item.getPrice() + " " + getString(R.string.unit));
                        } else {
                            itemViewHolder.priceView.setText(getString(R.string.coin) + " " + item.getPrice() + " " + getString(R.string.total));
                        }
                        itemViewHolder.priceView.setVisibility(View.VISIBLE);
                    } else {
                        itemViewHolder.priceView.setText("");
                        itemViewHolder.priceView.setVisibility(View.GONE);
                    }
                } catch (NumberFormatException e) {
                    itemViewHolder.priceView.setText("");
                    // A price that does not parse is reset to "0.0" and written back to the
                    // database during the bind. updateTotalPrice has already counted it as 0.
                    item.setPrice("0.0");
                    database.updateCartItem(item);
                    itemViewHolder.priceView.setVisibility(View.GONE);
                }

                // The last row hides its divider.
                if (position == cartItems.size() - 1) {

                    itemViewHolder.dividerView.setVisibility(View.GONE);
                } else {
                    itemViewHolder.dividerView.setVisibility(View.VISIBLE);
                }


            } else {
                if (holder instanceof HeaderViewHolder) {
                    HeaderViewHolder itemViewHeaderHolder = (HeaderViewHolder) holder;

                    Integer position = itemViewHeaderHolder.getAdapterPosition();

                    CartItem item = cartItems.get(position);
                    // CategoryMapper turns the stored category value into an index into the
                    // productCategories string array, and that entry is shown as the header.
                    CharSequence[] headersArray = getResources().getTextArray(R.array.productCategories);
                    itemViewHeaderHolder.headerView.setText(headersArray[CategoryMapper.decodeCategory(item.getCategory())]);

                    switch (item.getStatus()) {
                        case 0:
                            itemViewHeaderHolder.itemLayout.setBackgroundResource(R.drawable.my_border_pending);
                            break;
                        case 1:
                            itemViewHeaderHolder.itemLayout.setBackgroundResource(R.drawable.my_border_on_cart);
                            break;
                        case 2:
                            itemViewHeaderHolder.itemLayout.setBackgroundResource(R.drawable.my_border_removed);
                            break;
                        default:
                            itemViewHeaderHolder.itemLayout.setBackgroundResource(R.drawable.my_border_pending);
                            break;
                    }

                    itemViewHeaderHolder.clickListener.setPosition(position);
                    itemViewHeaderHolder.longClickListener.setPosition(position);
                    itemViewHeaderHolder.nameView.setText(item.getName());
                    itemViewHeaderHolder.descriptionView.setText(item.getDescription());
                    itemViewHeaderHolder.quantityView.setText(String.valueOf(item.getQuantity()));
                    if (item.getDescription().length() == 0) {
                        itemViewHeaderHolder.descriptionView.setVisibility(View.GONE);
                    } else {
                        itemViewHeaderHolder.descriptionView.setVisibility(View.VISIBLE);
                    }
                    try {
                        if (item.getPrice() != null && Double.parseDouble(item.getPrice()) > 0.0) {
                            if (item.getPriceType() == 0) {
                                itemViewHeaderHolder.priceView.setText(getString(R.string.coin) + " " + item.getPrice() + " " + getString(R.string.unit));
                            } else {
                                itemViewHeaderHolder.priceView.setText(getString(R.string.coin) + " " + item.getPrice() + " " + getString(R.string.total));
                            }
                            itemViewHeaderHolder.priceView.setVisibility(View.VISIBLE);
                        } else {
                            itemViewHeaderHolder.priceView.setText("");
                            itemViewHeaderHolder.priceView.setVisibility(View.GONE);
                        }
                    } catch (NumberFormatException e) {
                        itemViewHeaderHolder.priceView.setText("");
                        item.setPrice("0.0");
                        // Same reset as in the plain row: an unparseable price becomes "0.0" in
                        // memory and in the database.
                        database.updateCartItem(item);
                        itemViewHeaderHolder.priceView.setVisibility(View.GONE);
                    }

                    if (position == cartItems.size() - 1) {
                        itemViewHeaderHolder.dividerView.setVisibility(View.GONE);
                    } else {
                        itemViewHeaderHolder.dividerView.setVisibility(View.VISIBLE);
                    }


                } else if (holder instanceof StatusViewHolder) {
                    StatusViewHolder itemViewStatusHolder = (StatusViewHolder) holder;
                    Integer position = itemViewStatusHolder.getAdapterPosition();

                    CartItem item = cartItems.get(position);
                    CharSequence[] headersArray = getResources().getTextArray(R.array.productCategories);
                    // A status header row also starts a category group, so it shows the category
                    // title as well.
                    itemViewStatusHolder.headerView.setText(headersArray[CategoryMapper.decodeCategory(item.getCategory())]);

                    // Each status sets its own label text, label background color and row border.
                    switch (item.getStatus()) {
                        case 0:
                            itemViewStatusHolder.headerStatusView.setText(getString(R.string.pending));
                            itemViewStatusHolder.headerStatusLayout.setBackgroundResource(R.color.headerStatusPending);
                            itemViewStatusHolder.itemLayout.setBackgroundResource(R.drawable.my_border_pending);
                            break;
                        case 1:
                            itemViewStatusHolder.headerStatusView.setText(getString(R.string.onCart));
                            itemViewStatusHolder.headerStatusLayout.setBackgroundResource(R.color.headerStatusOnCart);
                            itemViewStatusHolder.itemLayout.setBackgroundResource(R.drawable.my_border_on_cart);
                            break;
                        case 2:
                            itemViewStatusHolder.headerStatusView.setText(getString(R.string.removed));
                            itemViewStatusHolder.headerStatusLayout.setBackgroundResource(R.color.headerStatusRemoved);
                            itemViewStatusHolder.itemLayout.setBackgroundResource(R.drawable.my_border_removed);
                            break;
                        default:
                            itemViewStatusHolder.headerStatusView.setText(getString(R.string.pending));
                            itemViewStatusHolder.headerStatusLayout.setBackgroundResource(R.color.headerStatusPending);
                            itemViewStatusHolder.itemLayout.setBackgroundResource(R.drawable.my_border_pending);
                            // An unknown status is shown as pending and set to 0 on the in-memory
                            // item only. No database write is made here.
                            item.setStatus(0);
                            break;
                    }

                    itemViewStatusHolder.clickListener.setPosition(position);
                    itemViewStatusHolder.longClickListener.setPosition(position);
                    itemViewStatusHolder.nameView.setText(item.getName());
                    itemViewStatusHolder.descriptionView.setText(item.getDescription());
                    itemViewStatusHolder.quantityView.setText(String.valueOf(item.getQuantity()));
                    if (item.getDescription().length() == 0) {
                        itemViewStatusHolder.descriptionView.setVisibility(View.GONE);
                    } else {
                        itemViewStatusHolder.descriptionView.setVisibility(View.VISIBLE);
                    }
                    try {
                        if (item.getPrice() != null && Double.parseDouble(item.getPrice()) > 0.0) {
                            if (item.getPriceType() == 0) {
                                itemViewStatusHolder.priceView.setText(getString(R.string.coin) + " " + item.getPrice() + " " + getString(R.string.unit));
                            } else {
                                itemViewStatusHolder.priceView.setText(getString(R.string.coin) + " " + item.getPrice() + " " + getString(R.string.total));
                            }
                            itemViewStatusHolder.priceView.setVisibility(View.VISIBLE);
                        } else {
                            itemViewStatusHolder.priceView.setText("");
                            itemViewStatusHolder.priceView.setVisibility(View.GONE);
                        }
                    } catch (NumberFormatException e) {
                        itemViewStatusHolder.priceView.setText("");
                        item.setPrice("0.0");
                        // Same price reset as in the other two row types.
                        database.updateCartItem(item);
                        itemViewStatusHolder.priceView.setVisibility(View.GONE);
                    }

                    if (position == cartItems.size() - 1) {

                        itemViewStatusHolder.dividerView.setVisibility(View.GONE);
                    } else {

                        itemViewStatusHolder.dividerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * Plain item row. It keeps its listeners so onBindViewHolder can update their positions,
         * and attaches them to the item layout only.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {

            private TextView nameView;
            private TextView descriptionView;
            private TextView quantityView;
            private TextView priceView;
            private LinearLayout itemLayout;
            ItemClickListener clickListener;
            ItemLongClickListener longClickListener;
            private View dividerView;

            ItemViewHolder(View itemView, ItemClickListener clickListener, ItemLongClickListener longClickListener) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                descriptionView = (TextView) itemView.findViewById(R.id.description);
                quantityView = (TextView) itemView.findViewById(R.id.quantity);
                priceView = (TextView) itemView.findViewById(R.id.price);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.item);
                this.longClickListener = longClickListener;
                dividerView = itemView.findViewById(R.id.divider);
                this.clickListener = clickListener;
                itemLayout.setOnClickListener(clickListener);
                itemLayout.setOnLongClickListener(longClickListener);
            }
        }

        /**
         * Item row topped by a category title in headerView. It is otherwise bound like
         * ItemViewHolder.
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private TextView descriptionView;
            private TextView quantityView;
            private TextView priceView;
            private TextView headerView;
            private LinearLayout itemLayout;
            ItemClickListener clickListener;
            ItemLongClickListener longClickListener;
            private View dividerView;

            HeaderViewHolder(View itemView, ItemClickListener clickListener, ItemLongClickListener longClickListener) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                descriptionView = (TextView) itemView.findViewById(R.id.description);
                quantityView = (TextView) itemView.findViewById(R.id.quantity);
                priceView = (TextView) itemView.findViewById(R.id.price);
                headerView = (TextView) itemView.findViewById(R.id.textHeader);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.item);
                this.longClickListener = longClickListener;
                dividerView = itemView.findViewById(R.id.divider);
                this.clickListener = clickListener;
                itemLayout.setOnClickListener(clickListener);
                itemLayout.setOnLongClickListener(longClickListener);
            }
        }

        /**
         * Item row topped by both a status label on a colored strip and a category title, used at
         * the start of each status section.
         */
        class StatusViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private TextView descriptionView;
            private TextView quantityView;
            private TextView priceView;
            private TextView headerView;
            private TextView headerStatusView;
            private LinearLayout itemLayout;
            private LinearLayout headerStatusLayout;
            ItemClickListener clickListener;
            ItemLongClickListener longClickListener;
            private View dividerView;

            StatusViewHolder(View itemView, ItemClickListener clickListener, ItemLongClickListener longClickListener) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                descriptionView = (TextView) itemView.findViewById(R.id.description);
                quantityView = (TextView) itemView.findViewById(R.id.quantity);
                priceView = (TextView) itemView.findViewById(R.id.price);
                headerView = (TextView) itemView.findViewById(R.id.textHeader);
                headerStatusView = (TextView) itemView.findViewById(R.id.textHeaderStatus);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.item);
                // The strip behind the status label, whose background color onBindViewHolder picks
                // by status.
                headerStatusLayout = (LinearLayout) itemView.findViewById(R.id.headerStatus);
                this.dividerView = itemView.findViewById(R.id.divider);
                this.clickListener = clickListener;
                this.longClickListener = longClickListener;
                itemLayout.setOnClickListener(clickListener);
                itemLayout.setOnLongClickListener(longClickListener);
            }
        }

    }
}

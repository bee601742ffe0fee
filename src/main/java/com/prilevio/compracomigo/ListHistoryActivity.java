package com.prilevio.compracomigo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilevio.compracomigo.dao.HistoryItemDao;
import com.prilevio.compracomigo.model.ShoppingItem;
import com.prilevio.compracomigo.util.CategoryMapper;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows the history list main menu.
 *
 * @see NewHistoryItemDialog
 * @see EditItemHistoryDialog
 */
public class ListHistoryActivity extends AppCompatActivity
        implements EditItemHistoryDialog.EditItemHistoryListener,
        NewHistoryItemDialog.NewHistoryItemListener {

    /**
     * Shared by the adapter, the listeners and the background loader. It stays null until
     * LoadItemsTask has run, which is why updateEmptyView checks for null.
     */
    private static List<ShoppingItem> items;
    private Long historyId;
    private HistoryItemDao database;
    private LoadItemsTask loadTask;
    private LinearLayout topProgressContainer;
    private LinearLayout centerProgressContainer;
    private LinearLayout priceLayout;
    private ItemAdapter adapter;
    private TextView emptyView;
    private TextView totalPriceView;
    private Integer priceOffset = 0;

    /**
     * Loads the item from the database.
     *
     * @return Item list.
     */
    private List<ShoppingItem> loadItems() {
        // Runs on the AsyncTask worker thread. It replaces the shared list with the rows stored
        // under historyId.
        items = database.getHistoryItems(historyId);
        return items;
    }

    /**
     * Callback used to add a new item to the history cart list.
     *
     * @param item New item.
     */
    @Override
    public void onItemCreated(ShoppingItem item) {
        showTopProgress();
        // An empty name is replaced before it is stored, so the database and the toast never hold
        // a blank name.
        if (item.getName().length() == 0) {
            item.setName(getString(R.string.unnamed));
        }
        // The id returned by the DAO is kept on the item so that a later delete or update can find
        // the row.
        item.setId(database.addHistoryItem(historyId, item));
        items.add(item);
        // The list must stay sorted by position and then category before the adapter is refreshed.
        // getItemViewType only starts a header where a value changes from the previous row, so an
        // unsorted list would repeat headers.
        Collections.sort(items, new ItemComparator());
        adapter.notifyDataSetChanged();
        updateTotal();
        Toast.makeText(this, getString(R.string.noticeNewItem, item.getName()), Toast.LENGTH_LONG).show();
        updateEmptyView();
        hideTopProgress();
    }

    /**
     * Updates item data.
     *
     * @param item     Item.
     * @param position Item position on the adapter.
     */
    @Override
    public void onItemEdited(ShoppingItem item, int position) {
        showTopProgress();
        if (item.getName().length() == 0) {
            item.setName(getString(R.string.unnamed));
        }
        // The edited values are copied onto the object already in the list. It keeps its id, so
        // updateHistoryItem changes the existing row. The position argument is the list index sent
        // to the dialog as "position".
        ShoppingItem oldItem = items.get(position);
        oldItem.setName(item.getName());
        oldItem.setDescription(item.getDescription());
        oldItem.setQuantity(item.getQuantity());
        oldItem.setPrice(item.getPrice());
        oldItem.setPriceType(item.getPriceType());
        oldItem.setCategory(item.getCategory());
        oldItem.setStatus(item.getStatus());
        database.updateHistoryItem(oldItem);
        // Editing position or category can move the item, so the list is sorted again. Any list
        // index held elsewhere is stale until the rows are bound again.
        Collections.sort(items, new ItemComparator());
        adapter.notifyDataSetChanged();
        updateTotal();
        Toast.makeText(this, getString(R.string.noticeItemChanged, oldItem.getName()), Toast.LENGTH_LONG).show();
        hideTopProgress();
    }

    /**
     * Creates the new item dialog.
     *
     * @param view Button.
     * @see NewHistoryItemDialog
     */
    public void createNewItem(View view) {
        NewHistoryItemDialog newHistoryItemDialog = new NewHistoryItemDialog();
        newHistoryItemDialog.show(getSupportFragmentManager(), "NewHistoryItemDialog");
    }

    /**
     * Shows the progress bar at the top of the list while updating it.
     */
    private void showTopProgress() {
        topProgressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the topProgressContainer progress bar.
     */
    private void hideTopProgress() {
        topProgressContainer.setVisibility(View.GONE);
    }

    /**
     * Shows center progress.
     *
     * @see #hideCenterProgress()
     */
    private void showCenterProgress() {
        centerProgressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the center progress.
     *
     * @see #showCenterProgress()
     */
    private void hideCenterProgress() {
        centerProgressContainer.setVisibility(View.GONE);
    }

    /**
     * Shows a message on the screen if the items list is empty.
     */
    public void updateEmptyView() {
        // A null list means loading has not finished yet. It shows the empty message the same way
        // an empty list does.
        if (items == null || items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * When the user goes back, sends some results to the previous layout.
     */
    private void returnResult() {
        // Before the items are loaded no result is set, so the caller keeps what its row shows.
        if (adapter == null) {
            return;
        }
        // Counts only items whose getPosition() is 1, the value the adapter draws with the on-cart
        // border.
        Integer numberOfItemsAdded = 0;
        for (ShoppingItem currentItem : items) {
            if (currentItem.getStatus() == 1) {
                numberOfItemsAdded = numberOfItemsAdded + 1;
            }
        }
        Bundle returnBundle = new Bundle();
        returnBundle.putInt("items", numberOfItemsAdded);
        String totalPrice;
        // Reads the total back from the header text that updateTotal writes as the coin string, a
        // space, then the number. For "<coin> 7.50" the split gives "7.50". This only works while
        // the coin string contains no space.
        if (totalPriceView.getText().length() > 0) {
            totalPrice = String.valueOf(totalPriceView.getText()).split(" ")[1];
        } else {
            // updateTotal leaves the text empty when the total is zero or less, so an empty header
            // is reported as "0.0".
            totalPrice = "0.0";
        }
        returnBundle.putString("totalPrice", totalPrice);
        Intent returnIntent = new Intent();
        returnIntent.putExtras(returnBundle);
        setResult(Activity.RESULT_OK, returnIntent);
    }

    /**
     * When the user goes back, returns some results to the previous activity.
     */
    @Override
    public void onBackPressed() {
        // The result has to be set before super finishes the activity, or the caller does not
        // receive it.
        returnResult();
        super.onBackPressed();
    }

    /**
     * Calculates the cart price total.
     */
    private void updateTotal() {
        // BigDecimal built from strings keeps exact decimals. Adding price "0.10" three times
        // gives exactly 0.30, not a binary rounding error.
        BigDecimal totalPrice = new BigDecimal("0.0");
        for (ShoppingItem currentItem : items) {
            // Only items with getStatus() equal to 1 count toward the total.
            if (currentItem.getStatus() == 1) try {
                // When getPriceType() is 0, the price is a unit price multiplied by
                // quantity. Price "2.50" with quantity 3 adds 7.50. Any other value adds the price
                // as it is, as a line total. This matches the "unit" and "total" labels in
                // onBindViewHolder.
                if (currentItem.getPriceType() == 0) {
                    BigDecimal quantity = new BigDecimal(String.valueOf(currentItem.getQuantity()));
                    // A price that is not a number makes the BigDecimal constructor throw
                    // NumberFormatException here, and the item adds nothing. onBindViewHolder
                    // resets such values to "0.0".
                    BigDecimal price = new BigDecimal(currentItem.getPrice());
                    totalPrice = totalPrice.add(price.multiply(quantity));
                } else {
                    totalPrice = totalPrice.add(new BigDecimal(currentItem.getPrice()));
                }
            } catch (NumberFormatException e) {
                // Counted as 0, the value that onBindViewHolder stores for it.
            }
        }
        // A zero total clears the header text instead of showing a price of 0.
        if (Double.parseDouble(totalPrice.toString()) > 0) {
            totalPriceView.setText(getString(R.string.coin) + " " + totalPrice.toString());
        } else {
            totalPriceView.setText("");
        }
        // Any change to the total scrolls the header fully back into view. The scroll offset is
        // reset so the next scroll starts from a visible header.
        priceOffset = 0;
        animatePriceLayout(priceOffset, true, true);
    }

    /**
     * Called when the activity is created. Sets up the views and starts loading the items.
     *
     * @param savedInstanceState State.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_list);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If no extras are passed, historyId stays null and the title is not set.
            historyId = extras.getLong("id");
            setTitle(getString(R.string.historyActivityTitle, extras.getString("name")));
        }
        emptyView = (TextView) findViewById(R.id.empty);
        topProgressContainer = (LinearLayout) findViewById(R.id.topProgressBarContainer);
        centerProgressContainer = (LinearLayout) findViewById(R.id.centerProgressBarContainer);
        priceLayout = (LinearLayout) findViewById(R.id.priceLayout);
        totalPriceView = (TextView) findViewById(R.id.totalPrice);
        // The center spinner stays visible until showItems runs after the background load.
        showCenterProgress();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        database = new HistoryItemDao(getBaseContext());
        // Items are loaded off the main thread. showItems runs back on the main thread, so every
        // view is touched only there.
        loadTask = new LoadItemsTask();
        loadTask.execute();
    }

    /**
     * Called when the activity finishes. Defined to close the database.
     */
    @Override
    protected void onDestroy() {
        // The DAO is opened in onCreate and closed once per activity instance: here, or by a load
        // that is still running, once it ends, in onCancelled.
        if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(false);
        } else {
            database.close();
        }
        super.onDestroy();
    }

    /**
     * On click listener for the toolbar.
     *
     * @param item Menu item.
     * @return Result of the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes through returnResult like the back key does, so the caller
        // gets the same result either way.
        if (item.getItemId() == android.R.id.home) {
            returnResult();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the price header when the user scrolls.
     *
     * @param priceOffset Current list offset.
     * @param scrollUp    If the list is scrolling up.
     * @param animate     If the transition is animated.
     */
    private void animatePriceLayout(Integer priceOffset, Boolean scrollUp, Boolean animate) {
        // ViewPropertyAnimator and translationY exist from API 12. Older devices only show or hide
        // the header, based on scroll direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // Skips starting an animation when the stored offset already equals the current
            // translation.
            if (this.priceOffset != priceLayout.getTranslationY()) {
                priceLayout.animate()
                        .translationY(priceOffset)
                        .setDuration(animate ? 150 : 0);
            }
        } else {
            if (scrollUp) {
                if (priceLayout.getVisibility() != View.VISIBLE) {
                    priceLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (priceLayout.getVisibility() != View.GONE) {
                    priceLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Compares two items to sort them.
     *
     * @see Comparator
     */
    private class ItemComparator implements Comparator {

        /**
         * Compares the items by position first and by category next.
         *
         * @param obj1 First object.
         * @param obj2 Second object.
         * @return Comparison result.
         * @see Collections#sort(List, Comparator)
         */
        public int compareItems(ShoppingItem obj1, ShoppingItem obj2) {
            // Sorts by getPosition() first and by getCategory() second. getItemViewType depends on
            // this grouping to place the status and category headers.
            Integer compare = obj1.getStatus().compareTo(obj2.getStatus());
            if (compare == 0) {
                return obj1.getCategory().compareTo(obj2.getCategory());
            }
            return compare;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((ShoppingItem) o1, (ShoppingItem) o2);
        }
    }

    /**
     * Asynchronous loading of the list items.
     *
     * @see AsyncTask
     */
    private class LoadItemsTask extends AsyncTask<Void, Void, List<ShoppingItem>> {

        @Override
        protected void onCancelled() {
            // The screen was left while this ran, so the store is closed now that it is done.
            database.close();
        }

        /**
         * Defined to load the items in background.
         *
         * @param aVoid Unused.
         * @return Items list.
         * @see ListHistoryActivity#loadItems()
         */
        @Override
        protected List<ShoppingItem> doInBackground(Void... aVoid) {
            return loadItems();
        }

        /**
         * Defined to show the loaded items.
         *
         * @param items Items list.
         */
        @Override
        protected void onPostExecute(List<ShoppingItem> items) {
            showItems(items);
        }

        /**
         * Shows the items on the main menu. Checks if the main menu is empty and updates the total
         * value header. Creates an adapter for the list.
         *
         * @param items Items list.
         * @see ListHistoryActivity#updateTotal()
         * @see ListHistoryActivity#items
         * @see ListHistoryActivity#updateEmptyView()
         */
        protected void showItems(List<ShoppingItem> items) {
            updateEmptyView();
            final RecyclerView itemsView = (RecyclerView) findViewById(R.id.list);
            // Keeps up to 20 off-screen rows ready, so short scrolls reuse them without binding
            // again.
            itemsView.setItemViewCacheSize(20);
            itemsView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            itemsView.setDrawingCacheEnabled(true);
            RecyclerView.ItemAnimator itemAnimator = itemsView.getItemAnimator();
            // Turning off change animations stops the cross-fade flicker when rows are refreshed
            // after an edit or delete.
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
            // The total is computed before the center spinner is hidden, so the header already
            // shows the loaded sum.
            updateTotal();
            hideCenterProgress();
            adapter = new ItemAdapter(getBaseContext());
            itemsView.setAdapter(adapter);
            itemsView.setLayoutManager(new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false));
            itemsView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                /**
                 * Called when the list is scrolled.
                 *
                 * @param recyclerView List view.
                 * @param dx Scroll value on x axis.
                 * @param dy Scroll value on y axis.
                 *
                 * @see ListHistoryActivity#animatePriceLayout(Integer, Boolean, Boolean)
                 * @see ListHistoryActivity#priceOffset
                 * @see ListHistoryActivity#priceLayout
                 */
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // priceOffset stays between minus the header height and 0. Scrolling down
                    // moves the header up until it is fully hidden, and scrolling up brings it
                    // back. With a height of 120 and offset 0: dy 50 gives -50, a further dy 100
                    // gives -150 which is clamped to -120, and dy -200 gives 80 which is clamped
                    // to 0.
                    priceOffset -= dy;
                    priceOffset = (priceOffset >= -priceLayout.getHeight() && priceOffset <= 0) ? priceOffset :
                            (priceOffset < 0 ? -priceLayout.getHeight() : 0);
                    // dy at or below 0 is treated as scrolling up. Only the pre-API-12 branch uses
                    // this flag.
                    animatePriceLayout(priceOffset, dy <= 0, false);
                }
            });
        }
    }

    /**
     * List adapter class for current items.
     *
     * @see android.support.v7.widget.RecyclerView.Adapter
     */
    private class ItemAdapter extends RecyclerView.Adapter {
        private Context context;

        ItemAdapter(Context context) {
            this.context = context;
        }

        /**
         * The view holder maintains the actions and data displayed in items.
         *
         * @see android.support.v7.widget.RecyclerView.ViewHolder
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private TextView descriptionView;
            private TextView quantityView;
            private TextView priceView;
            private LinearLayout itemLayout;
            private View dividerView;
            ItemLongClickListener clickListener;

            ItemViewHolder(View itemView, ItemLongClickListener clickListener) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                descriptionView = (TextView) itemView.findViewById(R.id.description);
                quantityView = (TextView) itemView.findViewById(R.id.quantity);
                priceView = (TextView) itemView.findViewById(R.id.price);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.item);
                dividerView = itemView.findViewById(R.id.divider);
                this.clickListener = clickListener;
                itemLayout.setOnLongClickListener(clickListener);
            }
        }

        /**
         * The view holder maintains the actions and data displayed in category headers.
         *
         * @see android.support.v7.widget.RecyclerView.ViewHolder
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private TextView descriptionView;
            private TextView quantityView;
            private TextView priceView;
            private TextView headerView;
            private LinearLayout itemLayout;
            private View dividerView;
            ItemLongClickListener clickListener;

            HeaderViewHolder(View itemView, ItemLongClickListener clickListener) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                descriptionView = (TextView) itemView.findViewById(R.id.description);
                quantityView = (TextView) itemView.findViewById(R.id.quantity);
                priceView = (TextView) itemView.findViewById(R.id.price);
                headerView = (TextView) itemView.findViewById(R.id.textHeader);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.item);
                dividerView = itemView.findViewById(R.id.divider);
                this.clickListener = clickListener;
                itemLayout.setOnLongClickListener(clickListener);
            }
        }

        /**
         * The view holder maintains the actions and data displayed in status and category headers.
         *
         * @see android.support.v7.widget.RecyclerView.ViewHolder
         */
        class HeaderStatusViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private TextView descriptionView;
            private TextView quantityView;
            private TextView priceView;
            private TextView headerView;
            private TextView headerStatusView;
            private LinearLayout itemLayout;
            private LinearLayout headerStatusLayout;
            private View dividerView;
            ItemLongClickListener clickListener;

            HeaderStatusViewHolder(View itemView, ItemLongClickListener clickListener) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                descriptionView = (TextView) itemView.findViewById(R.id.description);
                quantityView = (TextView) itemView.findViewById(R.id.quantity);
                priceView = (TextView) itemView.findViewById(R.id.price);
                headerView = (TextView) itemView.findViewById(R.id.textHeader);
                headerStatusView = (TextView) itemView.findViewById(R.id.textHeaderStatus);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.item);
                headerStatusLayout = (LinearLayout) itemView.findViewById(R.id.headerStatus);
                dividerView = itemView.findViewById(R.id.divider);
                this.clickListener = clickListener;
                itemLayout.setOnLongClickListener(clickListener);
            }
        }

        @Override
        public int getItemCount() {
            // Assumes items is already loaded. The adapter is created only in showItems, after
            // loading.
            return items.size();
        }

        /**
         * If there is a change in any item from the cart list, this displays a new category header.
         *
         * @param position Item position on the list.
         * @return 2 for a status header, 0 for a category header, 1 for a plain item.
         */
        @Override
        public int getItemViewType(int position) {
            int viewType;
            ShoppingItem currentItem = items.get(position);
            // Type 2 (status and category header) is used for the first row and wherever
            // getPosition() differs from the row above. Type 0 (category header only) is used
            // where only the category changes. Every other row is type 1.
            if (position == 0) {
                viewType = 2;
            } else {
                ShoppingItem previousItem = items.get(position - 1);
                if (currentItem.getStatus() != previousItem.getStatus()) {
                    viewType = 2;
                } else {
                    viewType = (currentItem.getCategory() != previousItem.getCategory()) ? 0 : 1;
                }
            }
            return viewType;
        }

        /**
         * Inflates the layout that fits the view type.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            RecyclerView.ViewHolder viewHolder;
            // Any value other than 0 or 1 falls through to the status header layout.
            if (viewType == 1) {
                itemView = LayoutInflater.from(context).inflate(R.layout.list_history, parent, false);
                viewHolder = new ItemViewHolder(itemView, new ItemLongClickListener());
            } else if (viewType == 0) {
                itemView = LayoutInflater.from(context).inflate(R.layout.list_history_header, parent, false);
                viewHolder = new HeaderViewHolder(itemView, new ItemLongClickListener());
            } else {
                itemView = LayoutInflater.from(context).inflate(R.layout.list_history_header_status, parent, false);
                viewHolder = new HeaderStatusViewHolder(itemView, new ItemLongClickListener());
            }
            return viewHolder;
        }

        /**
         * Called when the adapter is binding data to the view holder.
         *
         * @param holder   View holder.
         * @param position Adapter position.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder currentItem = (ItemViewHolder) holder;
                // Uses the holder's own position to read the item and to tell the long-click
                // listener which row it is. A listener is reused with its holder, so its index is
                // only valid from the latest bind.
                Integer adapterPosition = currentItem.getAdapterPosition();
                ShoppingItem item = items.get(adapterPosition);
                // getPosition() picks the border: 0 pending, 1 on cart, 2 removed. Any other value
                // is drawn as pending.
                switch (item.getStatus()) {
                    case 0:
                        currentItem.itemLayout.setBackgroundResource(R.drawable.my_border_pending);
                        break;
                    case 1:
                        currentItem.itemLayout.setBackgroundResource(R.drawable.my_border_on_cart);
                        break;
                    case 2:
                        currentItem.itemLayout.setBackgroundResource(R.drawable.my_border_removed);
                        break;
                    default:
                        currentItem.itemLayout.setBackgroundResource(R.drawable.my_border_pending);
                        break;
                }
                currentItem.clickListener.setPosition(adapterPosition);
                currentItem.nameView.setText(item.getName());
                currentItem.descriptionView.setText(item.getDescription());
                currentItem.quantityView.setText(String.valueOf(item.getQuantity()));
                // An empty description is hidden so the row does not keep a blank line.
                if (item.getDescription().length() == 0) {
                    currentItem.descriptionView.setVisibility(View.GONE);
                } else {
                    currentItem.descriptionView.setVisibility(View.VISIBLE);
                }
                try {
                    // A null price or a price of 0 or less hides the price. Otherwise the price is
                    // labelled per unit when getPriceType() is 0, and as a total in every
                    // other case.
                    if (item.getPrice() != null && Double.parseDouble(item.getPrice()) > 0) {
                        if (item.getPriceType() == 0) {
                            currentItem.priceView.setText(getString(R.string.coin) + " " + item.getPrice() + " " + getString(R.string.unit));
                        } else {
                            currentItem.priceView.setText(getString(R.string.coin) + " " + item.getPrice() + " " + getString(R.string.total));
                        }
                        currentItem.priceView.setVisibility(View.VISIBLE);
                    } else {
                        currentItem.priceView.setText("");
                        currentItem.priceView.setVisibility(View.GONE);
                    }
                } catch (NumberFormatException ex) {
                    // A price that cannot be parsed is replaced with "0.0" and written back to the
                    // database, so later binds and updateTotal can parse it.
                    currentItem.priceView.setText("");
                    item.setPrice("0.0");
                    database.updateHistoryItem(item);
                }
                // The last row has no divider below it.
                if (adapterPosition == items.size() - 1) {
                    currentItem.dividerView.setVisibility(View.GONE);
                } else {
                    currentItem.dividerView.setVisibility(View.VISIBLE);
                }
            } else if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder currentItem = (HeaderViewHolder) holder;
                Integer adapterPosition = currentItem.getAdapterPosition();
                ShoppingItem item = items.get(adapterPosition);
                // The category header label is taken from the productCategories array at the index
                // that CategoryMapper.decodeCategory returns.
                currentItem.headerView.setText(getResources()
                        .getTextArray(R.array.productCategories)[CategoryMapper.decodeCategory(item.getCategory())]);
                switch (item.getStatus()) {
                    case 0:
                        currentItem.itemLayout.setBackgroundResource(R.drawable.my_border_pending);
                        break;
                    case 1:
                        currentItem.itemLayout.setBackgroundResource(R.drawable.my_border_on_cart);
                        break;
                    case 2:
                        currentItem.itemLayout.setBackgroundResource(R.drawable.my_border_removed);
                        break;
                    default:
                        currentItem.itemLayout.setBackgroundResource(R.drawable.my_border_pending);
                        break;
                }
                currentItem.clickListener.setPosition(adapterPosition);
                currentItem.nameView.setText(item.getName());
                currentItem.descriptionView.setText(item.getDescription());
                currentItem.quantityView.setText(String.valueOf(item.getQuantity()));
                if (item.getDescription().length() == 0) {
                    currentItem.descriptionView.setVisibility(View.GONE);
                } else {
                    currentItem.descriptionView.setVisibility(View.VISIBLE);
                }
                try {
                    if (item.getPrice() != null && Double.parseDouble(item.getPrice()) > 0) {
                        if (item.getPriceType() == 0) {
                            currentItem.priceView.setText(getString(R.string.coin) + " " + item.getPrice() + " " + getString(R.string.unit));
                        } else {
                            currentItem.priceView.setText(getString(R.string.coin) + " " + item.getPrice() + " " + getString(R.string.total));
                        }
                        currentItem.priceView.setVisibility(View.VISIBLE);
                    } else {
                        currentItem.priceView.setText("");
                        currentItem.priceView.setVisibility(View.GONE);
                    }
                } catch (NumberFormatException ex) {
                    currentItem.priceView.setText("");
                    item.setPrice("0.0");
                    database.updateHistoryItem(item);
                    currentItem.priceView.setVisibility(View.GONE);
                }
                if (adapterPosition == items.size() - 1) {
                    currentItem.dividerView.setVisibility(View.GONE);
                } else {
                    currentItem.dividerView.setVisibility(View.VISIBLE);
                }
            } else if (holder instanceof HeaderStatusViewHolder) {
                HeaderStatusViewHolder currentItem = (HeaderStatusViewHolder) holder;
                Integer adapterPosition = currentItem.getAdapterPosition();
                ShoppingItem item = items.get(adapterPosition);
                currentItem.headerView.setText(getResources()
                        .getTextArray(R.array.productCategories)[CategoryMapper.decodeCategory(item.getCategory())]);
                switch (item.getStatus()) {
                    case 0:
                        currentItem.headerStatusView.setText(getString(R.string.pending));
                        currentItem.headerStatusLayout.setBackgroundResource(R.color.headerStatusPending);
                        currentItem.itemLayout.setBackgroundResource(R.drawable.my_border_pending);
                        break;
                    case 1:
                        currentItem.headerStatusView.setText(getString(R.string.onCart));
                        currentItem.headerStatusLayout.setBackgroundResource(R.color.headerStatusOnCart);
                        currentItem.itemLayout.setBackgroundResource(R.drawable.my_border_on_cart);
                        break;
                    case 2:
                        currentItem.headerStatusView.setText(getString(R.string.removed));
                        currentItem.headerStatusLayout.setBackgroundResource(R.color.headerStatusRemoved);
                        currentItem.itemLayout.setBackgroundResource(R.drawable.my_border_removed);
                        break;
                    default:
                        currentItem.headerStatusView.setText(getString(R.string.pending));
                        currentItem.headerStatusLayout.setBackgroundResource(R.color.headerStatusPending);
                        currentItem.itemLayout.setBackgroundResource(R.drawable.my_border_pending);
                        // An unknown status value is drawn as pending and set to 0 on the item in
                        // memory only. This branch writes nothing to the database.
                        item.setStatus(0);
                        break;
                }
                currentItem.clickListener.setPosition(adapterPosition);
                currentItem.nameView.setText(item.getName());
                currentItem.descriptionView.setText(item.getDescription());
                currentItem.quantityView.setText(String.valueOf(item.getQuantity()));
                if (item.getDescription().length() == 0) {
                    currentItem.descriptionView.setVisibility(View.GONE);
                } else {
                    currentItem.descriptionView.setVisibility(View.VISIBLE);
                }
                try {
                    if (item.getPrice() != null && Double.parseDouble(item.getPrice()) > 0) {
                        if (item.getPriceType() == 0) {
                            currentItem.priceView.setText(getString(R.string.coin) + " " + item.getPrice() + " " + getString(R.string.unit));
                        } else {
                            currentItem.priceView.setText(getString(R.string.coin) + " " + item.getPrice() + " " + getString(R.string.total));
                        }
                        currentItem.priceView.setVisibility(View.VISIBLE);
                    } else {
                        currentItem.priceView.setText("");
                        currentItem.priceView.setVisibility(View.GONE);
                    }
                } catch (NumberFormatException ex) {
                    currentItem.priceView.setText("");
                    item.setPrice("0.0");
                    database.updateHistoryItem(item);
                    currentItem.priceView.setVisibility(View.GONE);
                }
                if (adapterPosition == items.size() - 1) {
                    currentItem.dividerView.setVisibility(View.GONE);
                } else {
                    currentItem.dividerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Manage on long click events on the list items.
     *
     * @see View.OnLongClickListener
     */
    private class ItemLongClickListener implements View.OnLongClickListener {
        /**
         * The index of the bound row in items. It is set on each bind and read when a popup action
         * runs.
         */
        private Integer position;

        public Integer getPosition() {
            return position;
        }

        void setPosition(Integer position) {
            this.position = position;
        }

        /**
         * Shows a popup with options when a user makes a long click in a list item.
         *
         * @param view Clicked view.
         * @return Always true.
         * @see PopupMenu
         */
        @Override
        public boolean onLongClick(View view) {
            final PopupMenu popup = new PopupMenu(ListHistoryActivity.this, view, Gravity.NO_GRAVITY,
                    R.attr.actionOverflowMenuStyle, 0);
            // The popup reads getPosition() only when an action is chosen, so it uses the index
            // from the latest bind, not the one from the long click.
            popup.inflate(R.menu.popup_menu_carts_list);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.edit:
                            // The dialog receives the current values and the list index under
                            // "position". The index comes back to onItemEdited.
                            ShoppingItem currentItem = items.get(getPosition());
                            Bundle arguments = new Bundle();
                            arguments.putString("name", currentItem.getName());
                            arguments.putString("description", currentItem.getDescription());
                            arguments.putInt("quantity", currentItem.getQuantity());
                            arguments.putString("price", currentItem.getPrice());
                            arguments.putInt("priceType", currentItem.getPriceType());
                            arguments.putInt("category", currentItem.getCategory());
                            arguments.putInt("status", currentItem.getStatus());
                            arguments.putInt("position", getPosition());
                            EditItemHistoryDialog editItemHistoryDialog = new EditItemHistoryDialog();
                            editItemHistoryDialog.setArguments(arguments);
                            editItemHistoryDialog.show(getSupportFragmentManager(), "EditHistoryItemDialog");
                            break;
                        case R.id.delete:
                            AlertDialog.Builder builder = new AlertDialog.Builder(ListHistoryActivity.this);
                            builder.setMessage(getString(R.string.confirmDeleteItem));
                            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    showTopProgress();
                                    // The row is deleted from the database and its name is read
                                    // for the toast before it is removed from the list. After
                                    // removal, the same index points to the next item.
                                    database.deleteHistoryItem(items.get(getPosition()).getId());
                                    Toast.makeText(getBaseContext(), getString(R.string.noticeItemDeleted,
                                            items.get(getPosition()).getName()), Toast.LENGTH_LONG).show();
                                    // The cast to int selects remove(int index). Passing an
                                    // Integer would call remove(Object) and remove nothing.
                                    items.remove((int) getPosition());
                                    adapter.notifyDataSetChanged();
                                    updateTotal();
                                    updateEmptyView();
                                    hideTopProgress();
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            popup.show();
            // Returns true to mark the long click as handled, so no normal click follows it.
            return true;
        }
    }
}

/*
 * Shows the user's shopping lists in a RecyclerView and lets them open, rename, delete and add
 * lists. onCreateView creates the DAO and starts LoadCartsTask. The task fills the static carts
 * list in the background, then on the UI thread sets up the RecyclerView with CartsAdapter. The
 * adapter, the row listeners and the public rename and add methods all read and change that one
 * carts list and then notify the adapter, so list indexes and adapter positions must stay in step.
 * Opening a list starts ListCartActivity with request code 1, and onActivityResult applies the
 * deletion or new totals it reports.
 */
package com.prilevio.compracomigo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilevio.compracomigo.dao.CartListDao;
import com.prilevio.compracomigo.model.ShoppingList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CartsListFragment extends Fragment {

    /**
     * Rebuilt in each onCreateView and closed in onDestroyView or LoadCartsTask.onCancelled. Every
     * database read and write in this class goes through it.
     */
    private CartListDao cartDao;
    private LoadCartsTask loadTask;
    /**
     * Backing data for the adapter, set by loadCarts. Being static, it is shared by all instances
     * of this fragment. Each change to it here is followed by an adapter notify call.
     */
    private static List<ShoppingList> carts;
    /**
     * Set together with selectedPosition when a list is opened, then read and cleared in
     * onActivityResult.
     */
    private ShoppingList selectedCart;
    private Integer selectedPosition;
    private CartsAdapter cartsAdapter;
    private TextView emptyView;

    /**
     * Called from onActivityCreated. Does nothing while the fragment has no view.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hide the soft keyboard when the view exists
        if (getView() != null) {
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * One instance per ViewHolder. onBindViewHolder resets position on every bind, so a recycled
     * holder opens the list it currently shows.
     */
    private class ItemClickListener implements View.OnClickListener {

        private Integer position;

        void setPosition(Integer position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.item:
                    // The selection is stored before launching so onActivityResult knows which row
                    // to update or remove.
                    selectedCart = carts.get(position);
                    selectedPosition = position;
                    Intent intent = new Intent(getActivity(), ListCartActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("id", selectedCart.getId());
                    bundle.putString("name", selectedCart.getName());
                    intent.putExtras(bundle);
                    // Request code 1 is the value onActivityResult checks. The "id" and "name"
                    // extras identify the list for ListCartActivity.
                    startActivityForResult(intent, 1);
                default:
                    break;
            }
        }
    }

    /**
     * Offers edit and delete actions for the row at position, which onBindViewHolder keeps
     * current.
     */
    private class ItemLongClickListener implements View.OnLongClickListener {

        private Integer position;

        public Integer getPosition() {
            return position;
        }

        void setPosition(Integer position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View view) {
            PopupMenu popup = new PopupMenu(getContext(), view, Gravity.NO_GRAVITY, R.attr.actionOverflowMenuStyle, 0);
            popup.inflate(R.menu.popup_menu_carts_list);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        // The edit action either routes the id 1 row to MainActivity.showPantry
                        // after confirmation or opens EditListNameDialog for any other row.
                        case R.id.edit:
                            // The pantry (id 1) is not renamed here; after confirmation it is
                            // handed to MainActivity.showPantry instead.
                            if (carts.get(position).getId() == 1L) {
                                // Ask the user if he wants to edit pantry's info
                                android.support.v7.app.AlertDialog.Builder builder =
                                        new android.support.v7.app.AlertDialog.Builder(getActivity());
                                builder.setMessage(CartsListFragment.this.getString(R.string.wannaEditPantry));
                                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        ((MainActivity) getActivity()).showPantry(true, false);
                                    }
                                });
                                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                builder.create().show();
                            } else {
                                // Build the 'Edit name' dialog.
                                android.support.v4.app.DialogFragment dialog = new EditListNameDialog();
                                // renameCart takes a new name and an index into carts, matching
                                // the name and position packed into these arguments.
                                ShoppingList cart = carts.get(position);
                                Bundle args = new Bundle();
                                args.putString("name", cart.getName());
                                args.putInt("position", position);
                                args.putString("className", "CartsList");
                                dialog.setArguments(args);
                                dialog.show(getActivity().getSupportFragmentManager(), "EditNameListDialog");
                            }
                            break;
                        // Deletion happens only when the user confirms. Cancel just dismisses the
                        // dialog.
                        case R.id.delete:
                            // Ask the user if he wants to delete this list
                            android.support.v7.app.AlertDialog.Builder builder =
                                    new android.support.v7.app.AlertDialog.Builder(getActivity());
                            builder.setMessage(CartsListFragment.this.getString(R.string.confirmDeleteList));
                            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    ((MainActivity) getActivity()).showTopProgressBar();
                                    // Remove from database
                                    cartDao.deleteCartList(carts.get(position).getId());
                                    // The name is read from carts before the entry is removed
                                    // below. Swapping the two steps would show the next row's
                                    // name, or fail when the last row is deleted.
                                    Toast.makeText(getActivity(),
                                            CartsListFragment.this.getString(R.string.noticeListDeleted,
                                                    carts.get(position).getName()
                                            ),
                                            Toast.LENGTH_LONG)
                                            .show();
                                    // Remove from list and refresh screen
                                    carts.remove(position.intValue());
                                    // A full refresh is needed because every row after the removed
                                    // one shifts up. Each rebind gives its listeners the new
                                    // position, and rows 0 and 1 may change view type.
                                    cartsAdapter.notifyDataSetChanged();
                                    // Shows the empty message when the last list was deleted.
                                    updateEmptyView();
                                    ((MainActivity) getActivity()).hideTopProgressBar();
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            builder.create().show();
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            popup.show();
            // Returning true consumes the long press, so the row's click listener does not also
            // open the list.
            return true;
        }
    }

    /**
     * Runs loadCarts off the UI thread, then builds the list UI in onPostExecute. onDestroyView
     * cancels it if it is still running.
     */
    private class LoadCartsTask extends AsyncTask<Void, Void, List<ShoppingList>> {

        /**
         * After cancel(false), AsyncTask calls onCancelled instead of onPostExecute once
         * doInBackground returns. So showCarts never runs for a cancelled load.
         */
        @Override
        protected void onCancelled() {
            // The screen was left while this ran, so the store is closed now that it is done.
            cartDao.close();
        }

        protected List<ShoppingList> loadCarts(Void... params) {
            return CartsListFragment.this.loadCarts();
        }

        @Override
        protected List<ShoppingList> doInBackground(Void... params) {
            return loadCarts(params);
        }

        @Override
        protected void onPostExecute(List<ShoppingList> shoppingLists) {
            showCarts(shoppingLists);
        }

        /**
         * Runs on the UI thread. It ignores its argument and works on carts, which loadCarts has
         * already set to the same list.
         */
        protected void showCarts(List<ShoppingList> shoppingLists) {
            try {
                // When the DAO reports no items in the cart, the first loaded entry is dropped
                // before anything is shown.
                if (!cartDao.hasItemsInCart()) {
                    carts.remove(0);
                }

                updateEmptyView();

                RecyclerView rv = (RecyclerView) getActivity().findViewById(R.id.list);
                // Top padding is app bar height plus R.dimen.padding, so the first row starts
                // below the app bar. This is why loadCarts waits for a positive height. For
                // example, a height of 168 px and padding of 16 px give a top padding of 184 px.
                rv.setPadding(0, ((MainActivity) getActivity()).getAppBarHeight()
                        + (int) getResources().getDimension(R.dimen.padding), 0,
                        (int) getResources().getDimension(R.dimen.paddingBottom));
                // Keeps up to 20 off-screen rows ready for reuse without rebinding.
                rv.setItemViewCacheSize(20);
                rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                rv.setDrawingCacheEnabled(true);
                ((MainActivity) getActivity()).hideCenterProgressBar();
                // cartsAdapter exists only from here on. renameCart, addCart and onActivityResult
                // notify it, so they rely on the load having finished.
                cartsAdapter = new CartsAdapter(getActivity());
                rv.setAdapter(cartsAdapter);
                LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                rv.setLayoutManager(llm);
                // scrollAppBar gets the vertical delta, plus true when dy is zero or negative
                // (scrolling toward the top) and false when scrolling down.
                rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        ((MainActivity) getActivity()).scrollAppBar(dy, !(dy > 0));
                    }
                });
            } catch (NullPointerException ex) {
                // The fragment may be gone by the time the task finishes
            }
        }
    }

    /**
     * Reads carts directly, with no copy. Row layouts follow from getItemViewType.
     */
    private class CartsAdapter extends RecyclerView.Adapter {

        private Context context;

        CartsAdapter(Context context) {
            this.context = context;
        }

        // Return the size of the dataset
        @Override
        public int getItemCount() {
            return carts.size();
        }

        // Depending on the position of the cart and if the first cart has id 1,
        // return one viewType.
        // 0 - Row with a section header
        // 1 - Plain list row
        @Override
        public int getItemViewType(int position) {
            // Only the first two positions can get a header. With carts [id 1, id 7, id 9] the
            // types are 0, 0, 1, so the id 1 row and the first other list each get a header. With
            // [id 7, id 9] the types are 0, 1.
            int layout;
            switch (position) {
                case 0:
                    layout = 0;
                    break;
                case 1:
                    if (carts.get(0).getId() == 1L) {
                        layout = 0;
                    } else {
                        layout = 1;
                    }
                    break;
                default:
                    layout = 1;
            }
            return layout;
        }

        // Inflate the layout when ViewHolder is created according to viewType
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                int viewType) {
            // Stays null for any view type other than 0 or 1; getItemViewType never returns another value.
            RecyclerView.ViewHolder holder = null;

            // Maps viewType 0 to the header layout and 1 to the plain row layout.
            switch(viewType) {
                case 0: // Row with a section header
                    View v0 = LayoutInflater.from(context).inflate(R.layout.list_cart_list_header,
                            parent, false);
                    // Each holder gets its own pair of listeners, and onBindViewHolder sets their
                    // positions.
                    holder = new HeaderViewHolder(v0, new ItemClickListener(),
                            new ItemLongClickListener());
                    break;
                case 1: // Plain list row
                    View v1 = LayoutInflater.from(context).inflate(R.layout.list_cart_list,
                            parent, false);
                    // Same listener setup as the header row, but with the layout that has no
                    // header text.
                    holder = new ItemViewHolder(v1, new ItemClickListener(),
                            new ItemLongClickListener());
                    break;
                default:
                    break;
            }
            return holder;
        }

        // Bind data to the views according to viewType
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                      final int position) {

            if (viewHolder instanceof ItemViewHolder) {
                ItemViewHolder holder = (ItemViewHolder) viewHolder;
                // The holder's adapter position is used, not the position argument, both for the
                // listeners and for indexing carts.
                Integer pos = holder.getAdapterPosition();
                holder.clickListener.setPosition(pos);
                holder.longClickListener.setPosition(pos);

                // Get the data model based on position
                ShoppingList cart = carts.get(pos);

                holder.nameView.setText(cart.getName());
                // A count of exactly 1 uses the singular string. Every other count, including 0,
                // uses itemsToBuyCount.
                if (cart.getCount() == 1) {
                    holder.quantityView.setText(CartsListFragment.this.getString(R.string.itemToBuyCount,
                            cart.getCount()));
                } else {
                    holder.quantityView.setText(CartsListFragment.this.getString(R.string.itemsToBuyCount,
                            cart.getCount()));
                }
                // totalPrice is kept as text and parsed here. It is shown with the R.string.coin
                // prefix only when above zero, so "0.0" from addCart leaves the field blank.
                holder.priceView.setText(Double.parseDouble(cart.getTotalPrice()) > 0?
                        (CartsListFragment.this.getString(R.string.coin) + " " + cart.getTotalPrice()): "");
                // The date pattern comes from a string resource. addCart stores the date as epoch
                // milliseconds, which SimpleDateFormat.format accepts as a Number.
                SimpleDateFormat formatter = new SimpleDateFormat(
                        CartsListFragment.this.getString(R.string.dateFormat));
                holder.dateView.setText(formatter.format(cart.getDate()));

                // Make the divider visible only for non last items
                if (pos == carts.size() - 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            } else if (viewHolder instanceof HeaderViewHolder){
                // Binds the same fields as the plain row, plus the section header text.
                HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
                Integer pos = holder.getAdapterPosition();
                holder.clickListener.setPosition(pos);
                holder.longClickListener.setPosition(pos);

                // Get the data model based on position
                ShoppingList cart = carts.get(pos);

                holder.nameView.setText(cart.getName());
                if (cart.getCount() == 1) {
                    holder.quantityView.setText(CartsListFragment.this.getString(R.string.itemToBuyCount,
                            cart.getCount()));
                } else {
                    holder.quantityView.setText(CartsListFragment.this.getString(R.string.itemsToBuyCount,
                            cart.getCount()));
                }
                holder.priceView.setText(Double.parseDouble(cart.getTotalPrice()) > 0?
                        (CartsListFragment.this.getString(R.string.coin) + " " + cart.getTotalPrice()): "");
                SimpleDateFormat formatter = new SimpleDateFormat(
                        CartsListFragment.this.getString(R.string.dateFormat));
                holder.dateView.setText(formatter.format(cart.getDate()));

                // The id 1 row gets the pantryCartCategory heading. Any other header row gets
                // myLists: position 0 when there is no id 1 row, or position 1 after it.
                if (cart.getId() == 1L) {
                    holder.headerText.setText(CartsListFragment.this.getString(R.string.pantryCartCategory));
                } else {
                    holder.headerText.setText(CartsListFragment.this.getString(R.string.myLists));
                }

                // Make the divider visible only for non last items
                if (pos == carts.size() - 1) {
                    // With a single list, its header row is also the last row, so its divider is
                    // hidden too.
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }
        }

        // Provide a direct reference to each of the views within a data item
        // Used to cache the views within the item layout for fast access
        class ItemViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout itemLayout;
            private TextView nameView;
            private TextView quantityView;
            private TextView priceView;
            private TextView dateView;
            private View divider;
            /**
             * Kept on the holder so onBindViewHolder can update their positions on each rebind.
             */
            ItemClickListener clickListener;
            ItemLongClickListener longClickListener;

            // Accepts the entire item row and does the view lookups to find each subview
            ItemViewHolder(View itemView, ItemClickListener clickListener,
                          ItemLongClickListener longClickListener) {
                super(itemView);

                // R.id.item is the id ItemClickListener switches on, so only clicks on this layout
                // open the list.
                itemLayout = (LinearLayout) itemView.findViewById(R.id.item);
                nameView = (TextView) itemView.findViewById(R.id.name);
                quantityView = (TextView) itemView.findViewById(R.id.quantity);
                priceView = (TextView) itemView.findViewById(R.id.totalPrice);
                dateView = (TextView) itemView.findViewById(R.id.date);
                divider = itemView.findViewById(R.id.divider);

                this.clickListener = clickListener;
                this.longClickListener = longClickListener;
                itemLayout.setOnClickListener(clickListener);
                itemLayout.setOnLongClickListener(longClickListener);
            }
        }

        // Provide a direct reference to each of the views within a data item
        // Used to cache the views within the item layout for fast access
        class HeaderViewHolder extends RecyclerView.ViewHolder {

            /**
             * Same as ItemViewHolder except for headerText, filled in onBindViewHolder.
             */
            private LinearLayout itemLayout;
            private TextView headerText;
            private TextView nameView;
            private TextView quantityView;
            private TextView priceView;
            private TextView dateView;
            private View divider;
            ItemClickListener clickListener;
            ItemLongClickListener longClickListener;

            // Accepts the entire item row and does the view lookups to find each subview
            HeaderViewHolder(View itemView, ItemClickListener clickListener,
                               ItemLongClickListener longClickListener) {
                super(itemView);

                itemLayout = (LinearLayout) itemView.findViewById(R.id.item);
                headerText = (TextView) itemView.findViewById(R.id.textHeader);
                nameView = (TextView) itemView.findViewById(R.id.name);
                quantityView = (TextView) itemView.findViewById(R.id.quantity);
                priceView = (TextView) itemView.findViewById(R.id.totalPrice);
                dateView = (TextView) itemView.findViewById(R.id.date);
                divider = itemView.findViewById(R.id.divider);

                this.clickListener = clickListener;
                this.longClickListener = longClickListener;
                itemLayout.setOnClickListener(clickListener);
                itemLayout.setOnLongClickListener(longClickListener);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.carts_list_layout, container, false);
        // Its visibility is set by updateEmptyView once lists are loaded or changed.
        emptyView = (TextView) v.findViewById(R.id.empty);

        ((MainActivity) getActivity()).scrollAppBar(0, true);

        ((MainActivity) getActivity()).showCenterProgressBar();

        // Load carts into list
        cartDao = new CartListDao(getContext());
        try {
            // cartDao is created just above because doInBackground reads through it. The centre
            // progress bar shown here is hidden in showCarts.
            loadTask = new LoadCartsTask();
            loadTask.execute();
        } catch (RuntimeException re) {

        }

        return v;
    }

    /**
     * Runs on the background thread. It sets the static carts, which showCarts and the adapter
     * then use. It waits for a positive app bar height because showCarts uses that height for the
     * list padding.
     */
    private List<ShoppingList> loadCarts() {
        carts = cartDao.getAllCartLists();

        // Wait until the activity reports a header height
        while (((MainActivity)getActivity()).getAppBarHeight() <= 0);

        return carts;
    }

    /**
     * Visible when carts is null or empty, hidden otherwise.
     */
    public void updateEmptyView() {
        emptyView.setVisibility(carts == null ||
                carts.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code used by ItemClickListener.
        if (requestCode==1) {
            if (resultCode== Activity.RESULT_OK){
                Bundle extras = data.getExtras();
                if (extras!=null){
                    // With "delete" set, selectedCart is removed by List.remove(Object). Otherwise
                    // the "items" count and "totalPrice" text update the opened row, and only that
                    // row is redrawn.
                    if (extras.getBoolean("delete")) {
                        // Remove from list and refresh screen
                        carts.remove(selectedCart);
                        cartsAdapter.notifyDataSetChanged();
                        updateEmptyView();
                    } else if (selectedCart!=null && selectedPosition!=null){
                        carts.get(selectedPosition).setCount(extras.getInt("items"));
                        carts.get(selectedPosition).setTotalPrice(extras.getString("totalPrice"));
                        cartsAdapter.notifyItemChanged(selectedPosition);
                    }
                }
            }
        }
        // The selection is cleared after every result, including cancelled or unmatched ones.
        selectedCart = null;
        selectedPosition = null;
    }

    /**
     * position indexes carts directly. The in-memory entry is renamed first, then saved through
     * the DAO, then redrawn.
     */
    public void renameCart(String newName, int position) {
        ((MainActivity) getActivity()).showTopProgressBar();

        ShoppingList cart = carts.get(position);

        // Fall back to the default name when empty
        if (newName.length() == 0) {
            // An empty name such as "" becomes R.string.unnamed before it is saved or shown.
            newName = getString(R.string.unnamed);
        }
        cart.setName(newName);
        cartDao.renameCartList(cart);
        cartsAdapter.notifyItemChanged(position);

        Toast.makeText(getActivity(),
                getString(R.string.noticeNameChanged, newName),
                Toast.LENGTH_LONG).show();
        ((MainActivity) getActivity()).hideTopProgressBar();
    }

    /**
     * Saves a new empty list and shows it at the top of the user's lists.
     */
    public void addCart(String newName) {
        ((MainActivity) getActivity()).showTopProgressBar();
        ShoppingList cart = new ShoppingList();

        // Fall back to the default name when empty
        if (newName.length() == 0) {
            newName = getString(R.string.unnamed);
        }
        // The database insert comes first because it supplies the id the new entry needs.
        cart.setId(cartDao.insertCartList(newName));
        cart.setName(newName);
        cart.setCount(0);
        // Stored as "0.0" so the adapter parses it to zero and shows no price.
        cart.setTotalPrice("0.0");
        cart.setDate((new Date()).getTime());

        // Insert into list below the pantry row, when shown, and refresh screen
        carts.add(carts.size() > 0 && carts.get(0).getId() == 1L? 1: 0, cart);
        // Example: [id 1, id 5] becomes [id 1, new, id 5], and [] becomes [new]. A full refresh is
        // used because the rows at positions 0 and 1 can change view type.
        cartsAdapter.notifyDataSetChanged();

        Toast.makeText(getActivity(),
                getString(R.string.noticeNewCartList, newName),
                Toast.LENGTH_LONG).show();
        updateEmptyView();
        ((MainActivity) getActivity()).hideTopProgressBar();
    }

    /**
     * Only shows NewCartListDialog. carts changes only when addCart runs.
     */
    public void createNewItem() {
        // Create an instance of the dialog fragment and show it
        NewCartListDialog dialog = new NewCartListDialog();
        dialog.show(getActivity().getSupportFragmentManager(), "NewCartListDialog");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists, so hideKeyboard finds a window token.
        hideKeyboard();
    }

    @Override
    public void onDestroyView() {
        // cartDao is created again each time the view is built in onCreateView(LayoutInflater, ViewGroup,
        // Bundle).
        // A load that is still running closes the store once it ends, in onCancelled.
        if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            // cancel(false) lets doInBackground finish. onCancelled then closes cartDao, so it is
            // not closed while the load may still be reading.
            loadTask.cancel(false);
        } else {
            // A finished or not yet started task no longer needs the store, so it is closed here.
            cartDao.close();
        }
        super.onDestroyView();
    }
}

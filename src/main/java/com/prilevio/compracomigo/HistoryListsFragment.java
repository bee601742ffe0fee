/*
 * Shows the stored history lists in a RecyclerView, with a header row wherever a list's status
 * differs from the row above, and lets the user open, rename or delete a list. onCreateView opens
 * a HistoryListDao and starts LoadListsTask, which reads every list into the static historyLists
 * on a background thread and then builds HistoryAdapter on the main thread. The adapter, both row
 * listeners and renameList all index into that one list, so its order is the row order. Tapping a
 * row opens ListHistoryActivity for a result, and onActivityResult writes the returned item count
 * and total back into that row. The store is closed in onDestroyView, or in the task's onCancelled
 * if loading is still running then.
 */
package com.prilevio.compracomigo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilevio.compracomigo.dao.HistoryListDao;
import com.prilevio.compracomigo.model.Receipt;

import java.text.SimpleDateFormat;
import java.util.List;

public class HistoryListsFragment extends android.support.v4.app.Fragment {

    /**
     * The row opened from ItemClickListener, held until onActivityResult so the returned totals go
     * to the right list.
     */
    private Receipt selectedList;
    /**
     * Position of selectedList in historyLists, or -1 once onActivityResult has consumed it.
     */
    private Integer selectedPosition;
    /**
     * Static, so every instance of this fragment shares one list; loadLists replaces it on each
     * load.
     */
    private static List<Receipt> historyLists;
    private HistoryAdapter adapter;
    private HistoryListDao listStore;
    private LoadListsTask loadTask;
    private TextView emptyView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.history_list_layout, container, false);

            // The empty view is only updated from showLists, after loading, and after a delete.
            emptyView = (TextView) rootView.findViewById(R.id.empty);

            ((MainActivity) getActivity()).scrollAppBar(0, true);
            ((MainActivity) getActivity()).showCenterProgressBar();

            // A new store is opened each time the layout is inflated and closed again when the view
            // is destroyed.
            listStore = new HistoryListDao(getContext());

            // The task is assigned before execute, so onDestroyView can always check its status.
            try {
                loadTask = new LoadListsTask();
                loadTask.execute();
            } catch (RuntimeException ex) {
                // loading is skipped if the task cannot be started
            }

        return rootView;
    }

    /**
     * Shows the empty text when nothing was loaded or the last list was deleted, and hides it
     * otherwise.
     */
    public void updateEmptyView() {
        emptyView.setVisibility((historyLists == null || historyLists.size() == 0) ?
                View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 1 matches the startActivityForResult call in ItemClickListener; other codes
        // and cancelled results only reset the selection below.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            final Bundle itemInfo = data.getExtras();
            if (itemInfo != null) {
                if (selectedList != null) {
                    // The row is updated in place from the "items" and "totalPrice" extras, so no
                    // reload from the store is needed.
                    if (selectedPosition >= 0){
                        historyLists.get(selectedPosition).setItemCount(itemInfo.getInt("items"));
                        historyLists.get(selectedPosition).setTotalPrice(itemInfo.getString("totalPrice"));
                        adapter.notifyItemChanged(selectedPosition);
                    }
                }
            }
        }
        // Cleared on every result so a later result cannot update a row that was not just opened.
        selectedList = null;
        selectedPosition = -1;
    }

    /**
     * One instance belongs to each view holder; onBindViewHolder sets its position each time the
     * holder is bound, so a recycled row opens the list it now shows.
     */
    private class ItemClickListener implements View.OnClickListener{

        private int position;

        void setPosition(final int position) {
            this.position = position;
        }

        @Override
        public void onClick(final View view) {

            switch (view.getId()) {
                case R.id.item:

                    // Saved here and read back in onActivityResult when ListHistoryActivity
                    // returns.
                    selectedList = historyLists.get(position);
                    selectedPosition = position;

                    Intent i = new Intent(getActivity(), ListHistoryActivity.class);
                    Bundle b = new Bundle();
                    b.putLong("id", selectedList.getId());
                    b.putString("name", selectedList.getName());
                    i.putExtras(b);
                    // The id and name bundled above are what ListHistoryActivity receives; request
                    // code 1 is checked in onActivityResult.
                    startActivityForResult(i,1);

                    break;

            }
        }
    }

    /**
     * Like ItemClickListener, one per view holder, with its position reset on each bind; it opens
     * a popup offering delete and rename for that row.
     */
    private class ItemLongClickListener implements View.OnLongClickListener{
        private Integer position;

        public Integer getPosition(){
            return position;
        }

        void setPosition(final Integer position) {
            this.position = position;

        }

        @Override
        public boolean onLongClick(final View view) {
            PopupMenu popup = new PopupMenu(getContext(), view, Gravity.NO_GRAVITY, R.attr.actionOverflowMenuStyle, 0);
            popup.inflate(R.menu.popup_menu_history_lists);

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    // Delete asks for confirmation first; edit opens EditListNameDialog with the
                    // list's current name and its position.
                    switch (item.getItemId()){
                        case R.id.delete:

                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());

                            builder.setMessage(HistoryListsFragment.this.getString(R.string.confirmDeleteList));

                            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    ((MainActivity) getActivity()).showTopProgressBar();
                                    // The list's items are removed from the store, then the list
                                    // itself, both by the same id.
                                    listStore.deleteHistoryItems(historyLists.get(position).getId());
                                    listStore.deleteHistoryList(historyLists.get(position).getId());
                                    // The toast reads the name before the row is removed from
                                    // historyLists below.
                                    Toast.makeText(getActivity(),
                                            HistoryListsFragment.this.getString(R.string.noticeListDeleted,
                                                    historyLists.get(position).getName()),
                                            Toast.LENGTH_LONG).show();
                                    // Cast to int so List.remove(int) removes by index rather than
                                    // looking for an equal Integer object.
                                    historyLists.remove((int) (position));
                                    // A full refresh rather than a single removal, since header
                                    // rows and the last-row divider of neighbouring rows may
                                    // change once a row is gone.
                                    adapter.notifyDataSetChanged();
                                    updateEmptyView();
                                    ((MainActivity) getActivity()).hideTopProgressBar();
                                }
                            });

                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });

                            builder.create().show();


                            break;
                        case R.id.edit:

                            Receipt listJustClicked = historyLists.get(position);

                            Bundle bundle = new Bundle();
                            bundle.putString("name", listJustClicked.getName());
                            bundle.putInt("position", position);
                            bundle.putString("className", "HistoryLists");

                            android.support.v4.app.DialogFragment dialogEdit = new EditListNameDialog();
                            dialogEdit.setArguments(bundle);
                            dialogEdit.show(getActivity().getSupportFragmentManager(),"EditNameListDialog");


                            break;

                    }

                    // Returning false leaves the menu item click unconsumed by this listener.
                    return false;
                }
            });

            popup.show();
            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            return true;
        }

    }


    /**
     * Reads rows straight from the static historyLists, so any change to that list must be
     * followed by a notify call.
     */
    private class HistoryAdapter extends RecyclerView.Adapter{

        private Context context;

        private HistoryAdapter(final Context context) {
            this.context = context;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            RecyclerView.ViewHolder holder;
            // Type 1 from getItemViewType inflates a plain row; any other type, in practice 0,
            // inflates a row with a header.
            if (viewType == 1) {
                View itemView = LayoutInflater.from(context)
                        .inflate(R.layout.list_history_list, parent, false);
                holder = new ItemHolder(itemView, new ItemClickListener(), new ItemLongClickListener());

            }else{
                View itemView = LayoutInflater.from(context)
                        .inflate(R.layout.list_history_list_header, parent, false);
                holder = new HeaderHolder(itemView, new ItemClickListener(), new ItemLongClickListener());
            }

            return holder;
        }

        /**
         * Item and header rows fill the same fields; the header row also sets a category title
         * from the list's status.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ItemHolder) {
                ItemHolder itemHolder = (ItemHolder) holder;

                // Both listeners get this holder's current adapter position, so clicks act on the
                // row now shown.
                Integer position1 = itemHolder.getAdapterPosition();
                itemHolder.clickListener.setPosition(position1);
                itemHolder.longClickListener.setPosition(position1);

                Receipt list = historyLists.get(position1);

                itemHolder.nameText.setText(list.getName());
                // Exactly 1 uses the singular string; any other count, 0 included, uses the
                // plural.
                if(list.getItemCount() == 1) {
                    itemHolder.quantityText.setText(HistoryListsFragment.this.getString(R.string.itemBoughtCount,list.getItemCount()));
                }else{
                    itemHolder.quantityText.setText(HistoryListsFragment.this.getString(R.string.itemsBoughtCount,list.getItemCount()));
                }
                // The total price must parse as a number. Only a positive total is shown, and the text is
                // cleared otherwise so a recycled row does not keep an old price.
                if(Double.parseDouble(list.getTotalPrice())>0) {
                    itemHolder.priceText.setText(HistoryListsFragment.this.getString(R.string.coin) + " " + list.getTotalPrice());
                }else{
                    itemHolder.priceText.setText("");
                }

                // The date pattern comes from resources, so it follows the app's locale strings.
                SimpleDateFormat sdf = new SimpleDateFormat(HistoryListsFragment.this.getString(R.string.dateFormat));
                String dateString = sdf.format(list.getDate());

                itemHolder.dateText.setText(dateString);

                // The divider is hidden on the final row only; for 5 lists, position 4 has no
                // divider.
                if (position1==historyLists.size()-1){
                    itemHolder.divider.setVisibility(View.GONE);
                }else{
                    itemHolder.divider.setVisibility(View.VISIBLE);
                }

            }else if (holder instanceof HeaderHolder){
                HeaderHolder headerHolder = (HeaderHolder) holder;

                Integer position1 = headerHolder.getAdapterPosition();
                headerHolder.clickListener.setPosition(position1);
                headerHolder.longClickListener.setPosition(position1);

                // A header row is still a list row: it shows a list's data under its header.
                Receipt list = historyLists.get(position1);

                headerHolder.nameText.setText(list.getName());
                if(list.getItemCount() == 1) {
                    headerHolder.quantityText.setText(HistoryListsFragment.this.getString(R.string.itemBoughtCount,list.getItemCount()));
                }else{
                    headerHolder.quantityText.setText(HistoryListsFragment.this.getString(R.string.itemsBoughtCount,list.getItemCount()));
                }
                if(Double.parseDouble(list.getTotalPrice())>0) {
                    headerHolder.priceText.setText(HistoryListsFragment.this.getString(R.string.coin) + " " + list.getTotalPrice());
                }else{
                    headerHolder.priceText.setText("");
                }

                SimpleDateFormat sdf = new SimpleDateFormat(HistoryListsFragment.this.getString(R.string.dateFormat));
                String dateString = sdf.format(list.getDate());

                headerHolder.dateText.setText(dateString);

                // Status 0 gets the pantry cart category title; any other status gets the my-lists
                // title.
                if (list.getStatus()==0){
                    headerHolder.headerText.setText(HistoryListsFragment.this.getString(R.string.pantryCartCategory));
                }else{
                    headerHolder.headerText.setText(HistoryListsFragment.this.getString(R.string.myLists));
                }

                if (position1==historyLists.size()-1){
                    headerHolder.divider.setVisibility(View.GONE);
                }else{
                    headerHolder.divider.setVisibility(View.VISIBLE);
                }

            }
        }

        /**
         * One row per list; header rows are not extra entries but lists drawn with the header
         * layout.
         */
        @Override
        public int getItemCount() {
            return historyLists.size();
        }

        // a header row starts every group of lists that share the same status
        @Override
        public int getItemViewType(final int position) {

            int type = 1;

             Receipt list = historyLists.get(position);

             // Example: statuses 0, 0, 1, 1 give types 0, 1, 0, 1, so rows 0 and 2 carry headers.
             if (position == 0) {
                 type = 0;
             }else{
                 Receipt list2 = historyLists.get(position-1);
                 if(list.getStatus()!=list2.getStatus()){
                     type=0;
                 }else{
                     type = 1;
                 }
             }

            return type;
        }

        /**
         * Holds the views of a plain row and the listener pair created for it in
         * onCreateViewHolder.
         */
        class ItemHolder extends RecyclerView.ViewHolder {

            private LinearLayout itemLayout;
            private TextView nameText;
            private TextView quantityText;
            private TextView priceText;
            private TextView dateText;
            private View divider;

            ItemClickListener clickListener;
            ItemLongClickListener longClickListener;

            ItemHolder(final View itemView, final ItemClickListener clickListener, final ItemLongClickListener longClickListener) {
                super(itemView);

                itemLayout = (LinearLayout) itemView.findViewById(R.id.item);
                nameText = (TextView) itemView.findViewById(R.id.name);
                quantityText = (TextView) itemView.findViewById(R.id.quantity);
                priceText = (TextView) itemView.findViewById(R.id.totalPrice);
                dateText = (TextView) itemView.findViewById(R.id.date);
                divider = itemView.findViewById(R.id.divider);

                this.clickListener = clickListener;
                this.longClickListener = longClickListener;
                // Listeners go on the inner item layout, so both layouts must contain a view with
                // that id.
                itemLayout.setOnClickListener(this.clickListener);
                itemLayout.setOnLongClickListener(this.longClickListener);

            }
        }

        /**
         * Same as ItemHolder plus the header text view; both holders' listeners share the same
         * behaviour.
         */
        class HeaderHolder extends RecyclerView.ViewHolder {

            private LinearLayout itemLayout;
            private TextView headerText;
            private TextView nameText;
            private TextView quantityText;
            private TextView priceText;
            private TextView dateText;
            private View divider;

            ItemClickListener clickListener;
            ItemLongClickListener longClickListener;

            HeaderHolder(final View itemView, final ItemClickListener clickListener, final ItemLongClickListener longClickListener) {
                super(itemView);

                itemLayout = (LinearLayout) itemView.findViewById(R.id.item);
                headerText = (TextView) itemView.findViewById(R.id.textHeader);
                nameText = (TextView) itemView.findViewById(R.id.name);
                quantityText = (TextView) itemView.findViewById(R.id.quantity);
                priceText = (TextView) itemView.findViewById(R.id.totalPrice);
                dateText = (TextView) itemView.findViewById(R.id.date);
                divider = itemView.findViewById(R.id.divider);

                this.clickListener = clickListener;
                this.longClickListener = longClickListener;
                itemLayout.setOnClickListener(this.clickListener);
                itemLayout.setOnLongClickListener(this.longClickListener);

            }
        }


    }

    /**
     * Uses the fragment's root view token; before the view exists, nothing is hidden.
     */
    private void hideKeyboard(){
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getView();
        if(focus != null)
            inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);

    }


    /**
     * Loads all lists off the main thread and then sets up the RecyclerView on the main thread.
     */
    private class LoadListsTask extends AsyncTask<Void, Void, List<Receipt>> {

        @Override
        protected void onCancelled() {
            // The screen was left while this ran, so the store is closed now that it is done.
            listStore.close();
        }

        /**
         * Runs on a background thread; loadLists also assigns the static historyLists as a side
         * effect.
         */
        @Override
        protected List<Receipt> doInBackground(final Void... params) {
            return loadLists();
        }

        /**
         * AsyncTask calls this only if the task was not cancelled; a cancelled task goes to
         * onCancelled instead.
         */
        @Override
        protected void onPostExecute(final List<Receipt> result) {
            showLists(result);
        }

        /**
         * The adapter reads historyLists rather than the passed lists; loadLists made both the
         * same list.
         */
        protected void showLists(final List<Receipt> lists) {

            updateEmptyView();


            try {
                RecyclerView recyclerView = (RecyclerView) getActivity().findViewById(R.id.list);

                // Keeps up to 20 off-screen rows before handing them to the recycled pool.
                recyclerView.setItemViewCacheSize(20);
                recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                recyclerView.setDrawingCacheEnabled(true);

                // Change animations are turned off so notifyItemChanged from a returned result or
                // a rename redraws the row without a cross-fade.
                RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
                if (itemAnimator instanceof SimpleItemAnimator) {
                    ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
                }

                ((MainActivity) getActivity()).hideCenterProgressBar();

                adapter = new HistoryAdapter(getActivity());

                recyclerView.setAdapter(adapter);

                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

                // The top padding is the height from getAppBarHeight plus the padding dimension,
                // so the first row starts below that height.
                recyclerView.setPadding(0, ((MainActivity)getActivity()).getAppBarHeight()+(int) getResources().getDimension(R.dimen.padding),0,0);

                // Each scroll passes dy to the activity; the second argument is true when dy is 0
                // or negative, which is scrolling up or not at all.
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {

                        super.onScrolled(recyclerView, dx, dy);

                        ((MainActivity) getActivity()).scrollAppBar(dy, !(dy>0));
                    }
                });


            } catch (NullPointerException npe) {
                // the activity or its views may be gone by the time loading finishes
            }



        }

    }

    /**
     * Replaces the shared list, so positions held in listeners refer to the new contents after a
     * reload.
     */
    private List<Receipt> loadLists() {
        historyLists = listStore.getAllHistoryLists();
        return historyLists;
    }


    /**
     * Renames the list at index in memory and in the store, then redraws only that row.
     */
    public void renameList(final String name, final int index) {

        ((MainActivity) getActivity()).showTopProgressBar();

        String newName = name;
        // An empty name is replaced with the unnamed string, so stored names are never empty.
        if(newName.length() == 0) {
            newName = getString(R.string.unnamed);
        }

        // The same Receipt object is changed and then passed to the store, so memory and store
        // agree.
        Receipt list = historyLists.get(index);
        list.setName(newName);

        listStore.renameHistoryList(list);

        adapter.notifyItemChanged(index);

        Toast.makeText(getActivity(),
                getString(R.string.noticeNameChanged, newName),
                Toast.LENGTH_LONG).show();

        ((MainActivity)getActivity()).hideTopProgressBar();
    }

    /**
     * The keyboard is hidden once the activity is created, in case a previous screen left it open.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hideKeyboard();
    }


    @Override
    public void onDestroyView() {
        // A load that is still running closes the store once it ends, in onCancelled.
        if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            // Cancelling with false lets doInBackground finish; AsyncTask then calls onCancelled
            // instead of onPostExecute, so showLists never runs for a destroyed view.
            loadTask.cancel(false);
        } else {
            // A finished or not yet started task no longer needs the store, so it is closed at
            // once.
            listStore.close();
        }
        super.onDestroyView();
    }

}

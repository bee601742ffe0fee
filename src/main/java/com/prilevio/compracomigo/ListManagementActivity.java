/*
 * Shows one shopping list's items as editable rows and writes the edits back through ItemListDao.
 * The items are loaded off the main thread, and the adapter is built only when that load ends. The
 * static items list is shared by the adapter, the per-row watchers and listeners, the dialogs'
 * callbacks and the export task; each row listener finds its item through the position set when
 * the row is bound. Edits pile up on focusedItem and are written to the store only when focus
 * moves to another item, when a dialog is opened, or when the screen is destroyed. Leaving returns
 * the count of items with a quantity above zero.
 */
package com.prilevio.compracomigo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prilevio.compracomigo.dao.ItemListDao;
import com.prilevio.compracomigo.model.Product;
import com.prilevio.compracomigo.util.CategoryMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ListManagementActivity extends AppCompatActivity implements NewItemDialog.NewItemListener, PutListToCartDialog2.OnCartListConfirmedListener  {
    /**
     * Static, so it is shared by every instance of this screen. It is null until loadItems runs on
     * the load task's thread, which is why updateEmptyView checks for null.
     */
    private static List<Product> items;
    /**
     * Created in onCreate before the load task starts, and closed in onDestroy or, if a load is
     * still running, in LoadItemsTask.onCancelled.
     */
    private ItemListDao database;
    /**
     * Kept so onDestroy can see whether the load is still running.
     */
    private LoadItemsTask loadTask;
    /**
     * Null until LoadItemsTask.onPostExecute; setResultWithItemCount treats a non-null adapter as
     * the sign that items is loaded.
     */
    private ItemAdapter adapter;

    private TextView emptyView;
    private LinearLayout topProgressBar;
    private LinearLayout centerProgressBar;

    /**
     * Read from the "id" extra; stays null, like listName, when the screen is started without
     * extras.
     */
    private Long listId;
    private String listName;
    /**
     * The item whose in-memory edits are not yet written; switchFocusedItem and onDestroy write
     * it.
     */
    private Product focusedItem;

    /**
     * Counts the items with a quantity above zero and returns that count as the "items" extra with
     * RESULT_OK; for quantities 0, 2 and 1 the count is 2.
     */
    private void setResultWithItemCount() {
        // Before the items are loaded no result is set, so the caller keeps what its row shows.
        if (adapter == null) {
            return;
        }
        int itemCount = 0;

        for(Product i: items) {
            itemCount = (i.getQuantity() > 0) ? itemCount + 1 : itemCount;
        }
        Bundle data = new Bundle();
        data.putInt("items", itemCount);
        Intent intent = new Intent();
        intent.putExtras(data);
        setResult(Activity.RESULT_OK, intent);
    }

    private void showTopProgress() {
        topProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideTopProgress() {
        topProgressBar.setVisibility(View.GONE);
    }

    private void showCenterProgress() {
        centerProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideCenterProgress() {
        centerProgressBar.setVisibility(View.GONE);
    }

    /**
     * Called from LoadItemsTask.doInBackground, so the store is read off the main thread; the
     * static field is set too, so the rest of the screen sees the loaded list.
     */
    private List<Product> loadItems() {
        items= database.getListItems(listId);
        return items;
    }

    /**
     * Stops at the first item with a positive quantity; an empty list gives false.
     */
    private boolean hasItemsInCart() {
        for(Product i: items) {
            if(i.getQuantity()>0)
                return true;
        }
        return false;
    }

    /**
     * Called by NewItemDialog with the new item. An empty name is replaced by the "unnamed" string
     * before the insert, and the id the DAO returns is stored on the item. Collections.sort is
     * stable, so after the re-sort the new item sits last in its category group and the headers
     * are worked out again by the full refresh.
     */
    @Override
    public void onItemSaved(Product i) {
        showTopProgress();

        if(i.getName().length() == 0)
            i.setName(getString(R.string.unnamed));

        i.setId(database.addListItem(listId, i));
        items.add(i);
        Collections.sort(items, new ItemComparator());
        adapter.notifyDataSetChanged();

        Toast toast = Toast.makeText(ListManagementActivity.this,
                getString(R.string.noticeNewItem, i.getName()),
                Toast.LENGTH_LONG);
        toast.show();
        updateEmptyView();
        hideTopProgress();
    }

    @Override
    public void onCartListConfirmed(Long listId, String listName) {
        showTopProgress();

        if(listName.length() == 0)
            listName = getString(R.string.unnamed);

        database.createCartFromList(listId, listName);

        Toast toast = Toast.makeText(ListManagementActivity.this,
                getString(R.string.noticeNewCartList, listName),
                Toast.LENGTH_LONG);
        hideTopProgress();
        toast.show();
        setResultWithItemCount();
        finish();
    }

    // Saves the previously edited item when another one (or none) gets the focus
    public void switchFocusedItem(Product item) {
        if(focusedItem == null) {
            if(item != null)
                focusedItem = item;
        }
        else if(item == null || focusedItem.getId() != item.getId()) {
            if(focusedItem.getName().length() == 0) {
                focusedItem.setName(getString(R.string.unnamed));
                Toast.makeText(this, getString(R.string.noticeUnnamed), Toast.LENGTH_LONG).show();
            }
            database.updateListItem(focusedItem);
            focusedItem = item;
        }
    }

    /**
     * Pending edits are written before the dialog opens; the new item arrives later in
     * onItemSaved.
     */
    public void createNewItem(View view) {
        switchFocusedItem(null);
        NewItemDialog newItemDialog = new NewItemDialog();
        newItemDialog.show(getSupportFragmentManager(), "NewItemDialog");
    }

    /**
     * The progress shown here is hidden again in ExportListTask.onPostExecute.
     */
    public void exportList(View view) {
        showCenterProgress();
        try {
            new ExportListTask().execute();
        } catch(RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pending edits are written first, so the cart is made from stored data. The cart dialog opens
     * only if some item has a quantity above zero, and gets the list's id and name as its "id" and
     * "name" arguments; otherwise a notice with one button is shown.
     */
    public void finishList(View view) {
        switchFocusedItem(null);
        if(items.size() > 0 && hasItemsInCart()) {
            Bundle data = new Bundle();
            data.putLong("id", listId);
            data.putString("name", listName);
            DialogFragment dialog = new PutListToCartDialog2();
            dialog.setArguments(data);
            dialog.show(getSupportFragmentManager(), "PutListToCartListDialog");
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(getString(R.string.dontHaveItemsToPutToCart));
            alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alert.create().show();
        }
    }

    /**
     * Shows the empty view while the list is not loaded or has no items.
     */
    public void updateEmptyView() {
        emptyView.setVisibility((items == null || items.size() == 0) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        setResultWithItemCount();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The progress views are looked up before showCenterProgress uses them, and the DAO is
        // created before the load task that reads from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management_list);

        // Without extras the title is left as it is and listId and listName stay null.
        Bundle data = getIntent().getExtras();
        if(data != null) {
            listId = data.getLong("id");
            listName = data.getString("name");

            setTitle(getString(R.string.listActivityTitle, listName));
        }

        emptyView = (TextView)findViewById(R.id.empty);
        topProgressBar = (LinearLayout)findViewById(R.id.topProgressBarContainer);
        centerProgressBar = (LinearLayout)findViewById(R.id.centerProgressBarContainer);
        showCenterProgress();

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        database = new ItemListDao(getBaseContext());

        loadTask = new LoadItemsTask();
        loadTask.execute();
    }

    @Override
    protected void onDestroy() {
        // The last edited item is written before the store may be closed below.
        if(focusedItem != null) {
            database.updateListItem(focusedItem);
            focusedItem = null;
        }

        // A load that is still running closes the store once it ends, in onCancelled.
        if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            // cancel(false) lets the running query finish; AsyncTask then calls onCancelled
            // instead of onPostExecute, so no adapter is built for a destroyed screen.
            loadTask.cancel(false);
        } else {
            database.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's close button acts like back: set the result, then finish.
        if (item.getItemId() == android.R.id.home) {
            setResultWithItemCount();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Orders items by category only, through the category's compareTo; since Collections.sort is
     * stable, items in one category keep their order.
     */
    private class ItemComparator implements Comparator
    {
        public int compareByCategory(Product i1, Product i2)
        {
            return i1.getCategory().compareTo(i2.getCategory());
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareByCategory((Product)o1, (Product)o2);
        }
    }

    /**
     * One instance per row holder; the bound position picks the item. Changes to quantity stay in
     * memory and reach the store through switchFocusedItem.
     */
    private class ItemClickListener implements View.OnClickListener {

        private int position;
        public int getPosition() { return position; }
        public void setPosition(int p) { position = p; }

        @Override
        public void onClick(View view) {
            Product item = items.get(position);
            Integer quantity = item.getQuantity();

            switch(view.getId()) {
                // Minus stops at zero: 1 becomes 0 and 0 stays 0.
                case R.id.mQuantity:
                    if(quantity > 0)
                        item.setQuantity(quantity - 1);
                    else
                        item.setQuantity(0);
                    // Rebinds only this row, which shows the new quantity; the quantity watcher is
                    // off during the bind, so the new text is not parsed back.
                    adapter.notifyItemChanged(position);
                    break;
                // Plus resets a negative quantity to 0 instead of raising it, so -3 becomes 0,
                // while 2 becomes 3.
                case R.id.pQuantity:
                    if(quantity >= 0)
                        item.setQuantity(quantity + 1);
                    else
                        item.setQuantity(0);
                    adapter.notifyItemChanged(position);
                    break;
                case R.id.delete:
                    // Deleting needs confirmation; the position is read again when the user
                    // confirms, so it is the row's bound position at that time.
                    AlertDialog.Builder alert = new AlertDialog.Builder(ListManagementActivity.this);
                    alert.setMessage(getString(R.string.confirmDeleteItem));
                    alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            showTopProgress();

                            Product deleteItem = items.get(ItemClickListener.this.getPosition());
                            database.deleteListItem(deleteItem.getId());
                            // This row was focused by the call after the switch, so it is
                            // unfocused here; otherwise the next focus change or onDestroy would
                            // write the deleted item back.
                            if(focusedItem != null && focusedItem.getId() == deleteItem.getId())
                                focusedItem = null;

                            // The name is read before the item is removed from the list below.
                            Toast.makeText(getBaseContext(),
                                    getString(R.string.noticeItemDeleted, items.get(ItemClickListener.this.getPosition()).getName()),
                                    Toast.LENGTH_LONG).show();

                            items.remove(ItemClickListener.this.getPosition());
                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                            hideTopProgress();
                        }
                    });
                    alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    alert.create().show();
                    break;
            }

            // Runs for all three buttons, so for delete the item is focused as soon as the dialog
            // appears, before the user confirms.
            switchFocusedItem(item);
        }
    }

    /**
     * One instance per row holder, set both as the spinner's touch and selection listener; a
     * selection counts only after a touch.
     */
    private class CategorySpinnerListener implements View.OnTouchListener, AdapterView.OnItemSelectedListener {
        // Set on touch so that only selections made by the user are handled
        private boolean touched = false;
        private int position;

        private void setPosition(int p) {
            position = p;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) for a row not yet laid out,
            // so that case is skipped.
            if(touched && position >= 0) {
                Product item = items.get(position);

                // The spinner index is turned into the stored category, and the re-sort moves the
                // item into its new group, which can change positions and headers, hence the full
                // refresh.
                item.setCategory(CategoryMapper.encodeCategory(i));
                Collections.sort(items, new ItemComparator());
                try {
                    // RecyclerView throws IllegalStateException when notified while it is
                    // computing a layout; the error is logged and the list is not refreshed.
                    ListManagementActivity.this.adapter.notifyDataSetChanged();
                }
                catch(IllegalStateException e) {
                    e.printStackTrace();
                }

                // Cleared so the next setSelection from a bind is not taken for a user choice.
                touched = false;

                switchFocusedItem(item);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {}

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            touched = true;
            return false;
        }
    }

    /**
     * Writes typed quantities into the bound item; it stays off during a bind, so only user typing
     * reaches the item. "12" sets 12.
     */
    private class QuantityTextWatcher implements TextWatcher {
        private boolean enabled = false;
        private int position;

        private void setPositionAndEnabled(int p, boolean e) {
            enabled = e;
            position = p;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Empty text is ignored so parseInt is never given "", which leaves the old quantity
            // in place while the field is blank; so does text that is no whole int.
            if (enabled && position >= 0  && charSequence.length() > 0) {
                Product item = items.get(position);
                try {
                    // A NumberFormatException returns before switchFocusedItem, so bad text
                    // neither changes nor focuses the item.
                    item.setQuantity(Integer.parseInt(charSequence.toString()));
                } catch (NumberFormatException e) {
                    return;
                }
                switchFocusedItem(item);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) { }
    }

    /**
     * Copies the description text into the bound item while enabled, then focuses that item.
     */
    private class DescriptionTextWatcher implements TextWatcher {
        private boolean enabled = false;
        private int position;

        private void setPositionAndEnabled(int p, boolean e) {
            enabled = e;
            position = p;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Empty text is stored too, so clearing the field clears the item's description.
            if (enabled && position >= 0) {
                Product item = items.get(position);
                item.setDescription(charSequence.toString());
                switchFocusedItem(item);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) { }
    }

    /**
     * Copies the name text into the bound item while enabled. The length check never fails, so an
     * empty name is stored as typed and only turned into "unnamed" when switchFocusedItem writes
     * the item.
     */
    private class NameTextWatcher implements TextWatcher {
        private boolean enabled = false;
        private int position;

        private void setPositionAndEnabled(int p, boolean e) {
            enabled = e;
            position = p;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (enabled && position >= 0 && charSequence.length() >= 0) {
                Product item = items.get(position);
                item.setName(charSequence.toString());
                switchFocusedItem(item);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) { }
    }

    /**
     * Reads the static items list directly, so each change to it must be followed by a notify call
     * from the code that made it.
     */
    private class ItemAdapter extends RecyclerView.Adapter {
        private Context context;

        private ItemAdapter(Context c) {
            context = c;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        // The first item of each category is shown with a category header (type 0)
        @Override
        public int getItemViewType(int i) {
            Product item = items.get(i);
            int viewType;

            if(i==0)
                viewType = 0;
            else {
                Product last = items.get(i-1);
                // The list is sorted by category, so a change from the previous item marks a
                // group's first item: categories A, A, B give types 0, 1, 0.
                viewType = (item.getCategory() != last.getCategory()) ? 0 : 1;
            }

            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;

            // Each holder gets its own watchers and listeners, because each one keeps the position
            // of the row it is bound to.
            switch(viewType) {
                case 0:
                    View header = LayoutInflater.from(context).inflate(R.layout.list_lists_management_header, parent, false);
                    holder = new HeaderViewHolder(header, new NameTextWatcher(), new DescriptionTextWatcher(), new QuantityTextWatcher(), new ListManagementActivity.CategorySpinnerListener(), new ItemClickListener());
                    break;
                default:
                    View view = LayoutInflater.from(context).inflate(R.layout.list_lists_management, parent, false);
                    holder = new ItemViewHolder(view, new NameTextWatcher(), new DescriptionTextWatcher(), new QuantityTextWatcher(), new ListManagementActivity.CategorySpinnerListener(), new ItemClickListener());
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                // The holder's adapter position is used rather than the position argument; the
                // listeners get it before the fields are set.
                int pos = itemHolder.getAdapterPosition();

                // Watchers stay disabled while the fields are filled in
                itemHolder.nameWatcher.setPositionAndEnabled(pos, false);
                itemHolder.descriptionWatcher.setPositionAndEnabled(pos, false);
                itemHolder.quantityWatcher.setPositionAndEnabled(pos, false);
                itemHolder.categoryListener.setPosition(pos);
                itemHolder.clickListener.setPosition(pos);

                Product item = items.get(pos);

                itemHolder.nameEdit.setText(item.getName(), TextView.BufferType.EDITABLE);
                itemHolder.descriptionEdit.setText(item.getDescription(), TextView.BufferType.EDITABLE);
                itemHolder.quantityEdit.setText(String.valueOf(item.getQuantity()), TextView.BufferType.EDITABLE);
                // The category listener ignores this selection because no touch came before it.
                itemHolder.categorySpinner.setSelection(CategoryMapper.decodeCategory(item.getCategory()), false);

                // The last row has no divider.
                if(pos == items.size() - 1)
                    itemHolder.divider.setVisibility(View.GONE);
                else
                    itemHolder.divider.setVisibility(View.VISIBLE);

                // Turned on only after the fields are filled, so the setText calls above do not
                // write back into the item or focus it.
                itemHolder.nameWatcher.setPositionAndEnabled(pos, true);
                itemHolder.descriptionWatcher.setPositionAndEnabled(pos, true);
                itemHolder.quantityWatcher.setPositionAndEnabled(pos, true);
            }
            else if(holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                int pos = headerHolder.getAdapterPosition();

                headerHolder.nameWatcher.setPositionAndEnabled(pos, false);
                headerHolder.descriptionWatcher.setPositionAndEnabled(pos, false);
                headerHolder.quantityWatcher.setPositionAndEnabled(pos, false);
                headerHolder.categoryListener.setPosition(pos);
                headerHolder.clickListener.setPosition(pos);

                // Same steps as an item row, plus the header text for the item's category.
                Product item = items.get(pos);

                CharSequence[] categories = getResources().getTextArray(R.array.productCategories);
                // The category is decoded to an index into the productCategories array, the same
                // index the spinner uses.
                headerHolder.headerText.setText(categories[CategoryMapper.decodeCategory(item.getCategory())]);

                headerHolder.nameEdit.setText(item.getName(), TextView.BufferType.EDITABLE);
                headerHolder.descriptionEdit.setText(item.getDescription(), TextView.BufferType.EDITABLE);
                headerHolder.quantityEdit.setText(String.valueOf(item.getQuantity()), TextView.BufferType.EDITABLE);
                headerHolder.categorySpinner.setSelection(CategoryMapper.decodeCategory(item.getCategory()), false);

                if(pos == items.size() - 1)
                    headerHolder.divider.setVisibility(View.GONE);
                else
                    headerHolder.divider.setVisibility(View.VISIBLE);

                headerHolder.nameWatcher.setPositionAndEnabled(pos, true);
                headerHolder.descriptionWatcher.setPositionAndEnabled(pos, true);
                headerHolder.quantityWatcher.setPositionAndEnabled(pos, true);
            }
        }

        /**
         * Row without a header. Listeners are attached once here, and each bind only updates their
         * position; the three buttons share one ItemClickListener, which tells them apart by view
         * id.
         */
        private class ItemViewHolder extends RecyclerView.ViewHolder {
            private NameTextWatcher nameWatcher;
            private DescriptionTextWatcher descriptionWatcher;
            private QuantityTextWatcher quantityWatcher;
            private ListManagementActivity.CategorySpinnerListener categoryListener;
            private ItemClickListener clickListener;

            private EditText nameEdit;
            private EditText descriptionEdit;
            private EditText quantityEdit;
            private Spinner categorySpinner;
            private ImageButton minusButton;
            private ImageButton plusButton;
            private ImageButton deleteButton;
            private View divider;

            private ItemViewHolder(View itemView, NameTextWatcher nW, DescriptionTextWatcher dW, QuantityTextWatcher qW, ListManagementActivity.CategorySpinnerListener sL, ItemClickListener iL) {
                super(itemView);

                nameEdit = (EditText) itemView.findViewById(R.id.name);
                descriptionEdit = (EditText) itemView.findViewById(R.id.description);
                quantityEdit = (EditText) itemView.findViewById(R.id.quantity);
                categorySpinner = (Spinner) itemView.findViewById(R.id.spinner);
                minusButton = (ImageButton) itemView.findViewById(R.id.mQuantity);
                plusButton = (ImageButton) itemView.findViewById(R.id.pQuantity);
                deleteButton = (ImageButton) itemView.findViewById(R.id.delete);
                divider = itemView.findViewById(R.id.divider);

                nameWatcher = nW;
                descriptionWatcher = dW;
                quantityWatcher = qW;
                categoryListener = sL;
                clickListener = iL;

                nameEdit.addTextChangedListener(nameWatcher);
                descriptionEdit.addTextChangedListener(descriptionWatcher);
                quantityEdit.addTextChangedListener(quantityWatcher);
                categorySpinner.setOnTouchListener(categoryListener);
                categorySpinner.setOnItemSelectedListener(categoryListener);
                minusButton.setOnClickListener(clickListener);
                plusButton.setOnClickListener(clickListener);
                deleteButton.setOnClickListener(clickListener);
            }
        }

        /**
         * Row that opens a category group: like ItemViewHolder, plus the header text view.
         */
        private class HeaderViewHolder extends RecyclerView.ViewHolder {
            private NameTextWatcher nameWatcher;
            private DescriptionTextWatcher descriptionWatcher;
            private QuantityTextWatcher quantityWatcher;
            private ListManagementActivity.CategorySpinnerListener categoryListener;
            private ItemClickListener clickListener;

            private TextView headerText;
            private EditText nameEdit;
            private EditText descriptionEdit;
            private EditText quantityEdit;
            private Spinner categorySpinner;
            private ImageButton minusButton;
            private ImageButton plusButton;
            private ImageButton deleteButton;
            private View divider;

            private HeaderViewHolder(View header, NameTextWatcher nW, DescriptionTextWatcher dW, QuantityTextWatcher qW, ListManagementActivity.CategorySpinnerListener sL, ItemClickListener iL) {
                super(header);

                headerText = (TextView) header.findViewById(R.id.textHeader);
                nameEdit = (EditText) header.findViewById(R.id.name);
                descriptionEdit = (EditText) header.findViewById(R.id.description);
                quantityEdit = (EditText) header.findViewById(R.id.quantity);
                categorySpinner = (Spinner) header.findViewById(R.id.spinner);
                minusButton = (ImageButton) header.findViewById(R.id.mQuantity);
                plusButton = (ImageButton) header.findViewById(R.id.pQuantity);
                deleteButton = (ImageButton) header.findViewById(R.id.delete);
                divider = header.findViewById(R.id.divider);

                nameWatcher = nW;
                descriptionWatcher = dW;
                quantityWatcher = qW;
                categoryListener = sL;
                clickListener = iL;

                nameEdit.addTextChangedListener(nameWatcher);
                descriptionEdit.addTextChangedListener(descriptionWatcher);
                quantityEdit.addTextChangedListener(quantityWatcher);
                categorySpinner.setOnTouchListener(categoryListener);
                categorySpinner.setOnItemSelectedListener(categoryListener);
                minusButton.setOnClickListener(clickListener);
                plusButton.setOnClickListener(clickListener);
                deleteButton.setOnClickListener(clickListener);
            }
        }
    }

    private class ExportListTask extends AsyncTask<Void, Void, Void> {
        /**
         * Builds the export text, writes it to private app storage and opens a chooser to share
         * it.
         */
        protected Void doInBackground(Void... params) {
            // The list name is part of the file name, so each list has one export file. A path
            // separator in the name is made "_".
            String filename = getString(R.string.app_name)+" - "+listName.replace(File.separatorChar, '_')+".txt";
            String contents;

            // Five header lines: the package name, a fixed "1", the list name, the item count and
            // the current time in milliseconds; then four lines per item (name, description,
            // quantity, category), so a two-item list gives 13 lines.
            contents = "com.prilevio.compracomigo\n1\n"+ listName +"\n"+items.size()+"\n"+String.valueOf(new Date().getTime())+"\n";
            for(Product i:items) {
                contents += i.getName()+"\n"
                        + i.getDescription()+"\n"
                        + i.getQuantity()+"\n"
                        + i.getCategory()+"\n";
            }

            // MODE_PRIVATE overwrites an earlier export with the same list name. A file that could
            // not be written is not shared.
            try (FileOutputStream outputStream = getBaseContext().openFileOutput(filename, Context.MODE_PRIVATE)) {
                // getBytes uses the platform's default charset.
                outputStream.write(contents.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            // The file is found again in getFilesDir, the folder openFileOutput wrote it to, and
            // exposed through the FileProvider authority as a content URI.
            File imagePath = new File(getFilesDir(), "");
            File newFile = new File(imagePath, filename);
            Uri contentUri = FileProvider.getUriForFile(ListManagementActivity.this, "com.prilevio.compracomigo.fileprovider", newFile);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // Every app that can receive the share may read the exported file
            for( ResolveInfo resolveInfo : getPackageManager().queryIntentActivities( shareIntent, PackageManager.MATCH_DEFAULT_ONLY ) ) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM,  contentUri);
            startActivity(Intent.createChooser(shareIntent,getString(R.string.chooseApplication)));

            return null;
        }

        /**
         * Runs on the main thread. It also runs when the write failed, since doInBackground then
         * returns normally, so the progress is always hidden.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                hideCenterProgress();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the items in the background, then builds the list view and adapter on the main thread.
     */
    private class LoadItemsTask extends AsyncTask<Void, Void, List<Product>> {

        @Override
        protected void onCancelled() {
            // The screen was left while this ran, so the store is closed now that it is done.
            database.close();
        }

        protected List<Product> doInBackground(Void... params) {
            // The local variable shadows the field, but loadItems has already stored the list in
            // the static field.
            List<Product> items = loadItems();
            return items;
        }

        protected void onPostExecute(List<Product> items) {
            updateEmptyView();
            RecyclerView itemList = (RecyclerView) findViewById(R.id.list);
            // Keeps up to 20 off-screen rows bound, so scrolling back to them does not rebind
            // them.
            itemList.setItemViewCacheSize(20);
            itemList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            itemList.setDrawingCacheEnabled(true);

            RecyclerView.ItemAnimator itemAnimator = itemList.getItemAnimator();
            // With change animations off, the rebind that notifyItemChanged causes for plus and
            // minus updates the row in place.
            if(itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }

            hideCenterProgress();

            // Setting the adapter also marks the items as loaded for setResultWithItemCount.
            ListManagementActivity.this.adapter = new ListManagementActivity.ItemAdapter(ListManagementActivity.this);

            itemList.setAdapter(ListManagementActivity.this.adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(ListManagementActivity.this, LinearLayoutManager.VERTICAL, false);
            itemList.setLayoutManager(layoutManager);
        }
    }
}

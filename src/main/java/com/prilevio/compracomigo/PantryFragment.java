/*
 * Shows the pantry as an editable list. LoadItemsTask reads the items from PantryDatabase in the
 * background into the shared static items list, then builds PantryAdapter, whose per-row watchers
 * and listeners write each edit straight into the list entries. Edits reach the database through
 * selectItem, which saves the previously selected item when the selection moves, and onDestroyView
 * saves the last one and closes the store. The public methods add an item, export the list as a
 * shared text file, or turn it into a cart list. They use adapter and items, which are set only
 * once the load has finished, so they depend on it having run first.
 */
package com.prilevio.compracomigo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prilevio.compracomigo.dao.PantryDatabase;
import com.prilevio.compracomigo.model.PantryItem;
import com.prilevio.compracomigo.util.CategoryMapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Must be hosted by MainActivity, because every progress-bar and app-bar call casts getActivity()
 * to it.
 */
public class PantryFragment extends android.support.v4.app.Fragment {


    /**
     * Created in LoadItemsTask.onPostExecute and null until then; addItem and all row listeners
     * call notify methods on it.
     */
    private PantryAdapter adapter;
    /**
     * Opened in onCreateView and closed either in onDestroyView or, if a load is still running
     * then, in LoadItemsTask.onCancelled.
     */
    private PantryDatabase dao;
    /**
     * Kept so onDestroyView can check whether the load is still running.
     */
    private LoadItemsTask loadTask;
    /**
     * Static, so every instance of the fragment shares it and it outlives the view; loadItems
     * replaces it, and every adapter position is an index into it.
     */
    private static List<PantryItem> items;
    /**
     * The item whose edits have not yet been written with updateItem; null when nothing is
     * selected.
     */
    private PantryItem selectedItem;
    /**
     * Visible when items is null or empty and gone otherwise; set only through updateEmptyView.
     */
    private TextView emptyView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.pantry_management_layout, container, false);
        emptyView = (TextView) view.findViewById(R.id.empty);

        ((MainActivity)getActivity()).scrollAppBar(0, true);
        ((MainActivity)getActivity()).showCenterProgressBar();

        // A new database object is made each time the view is created, and it is closed when the
        // view is destroyed.
        dao = new PantryDatabase(getContext());

        // Any RuntimeException thrown while starting the load is ignored, so the view is still
        // returned, just with no items loaded.
        try {
            loadTask = new LoadItemsTask();
            loadTask.execute();
        }catch (RuntimeException ignored){}
        return view;
    }


    /**
     * Hides the soft keyboard for the window this fragment's view belongs to.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);


        // getView() is null before onCreateView returns and after the view is destroyed, so the
        // window token is only read while a view exists.
        if (getView() != null)
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Closes any soft keyboard still open once the host activity has been created.
        hideKeyboard();
    }


    /**
     * Exports the in-memory items, so edits not yet saved by selectItem are included;
     * ExportListTask hides the progress bar shown here.
     */
    public void exportList() {

        ((MainActivity)getActivity()).showCenterProgressBar();
        try {
            new ExportListTask().execute();
        }catch(RuntimeException ignored){}
    }


    public void createNewItem() {

        // Passing null writes any pending edit of the selected item before the new-item dialog
        // opens.
        selectItem(null);
        NewPantryItemDialog dlg = new NewPantryItemDialog();
        dlg.show(getActivity().getSupportFragmentManager(), "NewPantryItemDialog");
    }


    /**
     * Saves a new item and shows it in the list, with a toast naming it.
     */
    public void addItem(PantryItem pantryItem) {

        ((MainActivity)getActivity()).showTopProgressBar();
        // An empty name becomes the unnamed string before insertion.
        if (pantryItem.getName().length() == 0) {
            pantryItem.setName(getString(R.string.unnamed));
        }
        // The generated id is stored on the object so later updateItem and deleteItem calls
        // address the same row.
        long newId = dao.insertItem(pantryItem);
        pantryItem.setId(newId);
        items.add(pantryItem);
        // Re-sorting places the new item under its category, so the whole list is redrawn rather
        // than one row inserted, since header rows can change too.
        Collections.sort(items, new CategoryComparator());
        adapter.notifyDataSetChanged();
        hideKeyboard();
        Toast.makeText(getActivity(), getString(R.string.noticeNewItem,
                pantryItem.getName()), Toast.LENGTH_LONG).show();
        // Hides the empty text once the first item exists.
        updateEmptyView();
        ((MainActivity)getActivity()).hideTopProgressBar();
    }


    /**
     * Offers to build a cart list only when hasItemsToCart is true; otherwise it shows a notice
     * dialog with just a confirm button.
     */
    public void createCartList() {

        hideKeyboard();
        // Saves the pending edit of the selected item before either dialog appears.
        selectItem(null);
        // An empty list fails the first test, so hasItemsToCart is not called for it.
        if (items.size() > 0 && hasItemsToCart()) {
            android.support.v7.app.AlertDialog.Builder build = new android.support.v7.app.AlertDialog.Builder(getActivity());
            build.setMessage(getString(R.string.confirmCreateNewPatryCartList))
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            ((MainActivity)getActivity()).showCenterProgressBar();
                            // The progress bar shown just above is hidden again by
                            // SaveCartListTask.onPostExecute.
                            new SaveCartListTask().execute();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .create()
                    .show();
        } else {
            android.support.v7.app.AlertDialog.Builder build = new android.support.v7.app.AlertDialog.Builder(getActivity());
            build.setMessage(getString(R.string.dontHaveItemsToPutToCart))
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .create()
                    .show();
        }
    }


    /**
     * Returns true at the first item whose quantity exceeds its quantityC. For quantity 5 and
     * quantityC 3 the difference is 2, so the loop stops there. Items where the values are equal,
     * or quantityC is higher, don't count, and an empty list gives false.
     */
    private boolean hasItemsToCart() {

        for (PantryItem it : items) {
            if (it.getQuantity() - it.getQuantityC() > 0) {
                return true;
            }
        }
        return false;
    }


    // Saves the previously selected item once the selection moves to another item or to none.
    public void selectItem(PantryItem pantryItem) {

        // On the first selection there is nothing to save yet, so the item is only remembered;
        // null with nothing selected changes nothing.
        if (selectedItem == null) {
            if (pantryItem != null) {
                selectedItem = pantryItem;
            }
        } else if (pantryItem == null || selectedItem.getId() != pantryItem.getId()) {
            // An empty name is replaced before saving, and a toast tells the user.
            if (selectedItem.getName().length() == 0) {
                selectedItem.setName(getString(R.string.unnamed));
                Toast.makeText(getActivity(), getString(R.string.noticeUnnamed), Toast.LENGTH_LONG).show();
            }

            // Items are compared by id, so repeated edits to one row cause no write until another
            // item or null is selected. Typing two letters into one row and then editing another
            // row writes the first row once.
            dao.updateItem(selectedItem);
            selectedItem = pantryItem;
        }
    }



    @Override
    public void onDestroyView() {
        // The item still being edited is saved here, because no later selectItem call will save
        // it.
        if (selectedItem != null) {
            dao.updateItem(selectedItem);
            selectedItem = null;
        }

        // A load that is still running closes the store once it ends, in onCancelled.
        if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            // With false the running query is not interrupted; when it returns, onCancelled runs
            // instead of onPostExecute, so no adapter is built for the destroyed view.
            loadTask.cancel(false);
        } else {
            dao.close();
        }
        super.onDestroyView();
    }


    /**
     * Runs on the background thread and assigns the static field there, so items is replaced
     * before onPostExecute builds the adapter.
     */
    private List<PantryItem> loadItems() {
        items = dao.listItems();
        return items;
    }


    public void updateEmptyView() {
        // emptyView must already be set by onCreateView; a null list counts as empty.
        emptyView.setVisibility(items == null  || items.size() == 0 ? View.VISIBLE : View.GONE );
    }



    /**
     * Reads items in the background, then sets up the RecyclerView on the main thread: padding,
     * caching, animator, adapter, layout manager and scroll listener.
     */
    private class LoadItemsTask extends AsyncTask<Void, Void, List<PantryItem>> {

        @Override
        protected void onCancelled() {
            // The screen was left while this ran, so the store is closed now that it is done.
            dao.close();
        }

        @Override
        protected List<PantryItem> doInBackground(Void... params) {

            return loadItems();
        }

        @Override
        protected void onPostExecute(List<PantryItem> products) {

            // Decides the empty text from the freshly loaded list before the list is set up.
            updateEmptyView();
            // A NullPointerException during setup, for example from getActivity() returning null
            // once the fragment is detached, is swallowed and leaves the list without an adapter.
            try {
                RecyclerView recyclerView = (RecyclerView) getActivity().findViewById(R.id.list);

                // Top padding is getAppBarHeight() plus the padding dimension; with 56 and 8 the
                // first row starts 64 pixels down.
                recyclerView.setPadding(0, ((MainActivity) getActivity()).getAppBarHeight() + (int) getResources().getDimension(R.dimen.padding), 0, (int) getResources().getDimension(R.dimen.paddingBottom));
                // Up to 20 rows that have scrolled off screen are kept without rebinding, so
                // scrolling back shows them without running onBindViewHolder again.
                recyclerView.setItemViewCacheSize(20);
                recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                recyclerView.setDrawingCacheEnabled(true);


                // Change animations are switched off so notifyItemChanged from the plus and minus
                // buttons updates a row in place instead of cross-fading it.
                RecyclerView.ItemAnimator animator =  recyclerView.getItemAnimator();
                if (animator instanceof SimpleItemAnimator) {
                    ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
                }

                ((MainActivity)getActivity()).hideCenterProgressBar();

                // From here on, addItem and the row listeners can notify this adapter.
                adapter = new PantryAdapter(getActivity());
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // scrollAppBar receives true while scrolling up or not moving vertically
                        // (dy <= 0).
                        super.onScrolled(recyclerView, dx, dy);
                        ((MainActivity)getActivity()).scrollAppBar(dy, dy <= 0);
                    }
                });
            }
            catch (NullPointerException ignored){}
        }
    }

    /**
     * Writes every item to a private text file and offers it to other apps through a share chooser
     * for text/plain.
     */
    private class ExportListTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            // The name is the same on every export, so each export replaces the previous file.
            String fileName = getString(R.string.app_name) + " - "
                    + getString(R.string.pantryListName) + ".txt";
            // Five header lines (package name, the number 2, list name, item count and current
            // time in milliseconds), then five lines per item: name, description, quantity,
            // category, quantityC. Three items give 5 + 15 = 20 lines.
            String text = "com.prilevio.compracomigo\n"
                    + "2\n"
                    + getString(R.string.pantryListName) + "\n"
                    + items.size() + "\n"
                    + String.valueOf((new Date()).getTime()) + "\n";

            for (PantryItem item : items) {
                text = text + item.getName() + "\n"
                        + item.getDescription() + "\n"
                        + item.getQuantity() + "\n"
                        + item.getCategory() + "\n"
                        + item.getQuantityC() + "\n";
            }

            // A file that could not be written is not shared.
            try (FileOutputStream outputStream = getContext().openFileOutput(fileName, Context.MODE_PRIVATE)) {
                // getBytes uses the platform's default charset.
                outputStream.write(text.getBytes());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Returning null here skips the share step; onPostExecute still hides the progress
                // bar.
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            // getFilesDir is the directory openFileOutput writes to, so this points at the file
            // just written.
            File path = new File(getContext().getFilesDir(), "");
            File file = new File(path, fileName);

            // The authority has to match a FileProvider registered by the app, or getUriForFile
            // throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(getContext(), "com.prilevio.compracomigo.fileprovider", file);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");

            // Read permission goes to every activity able to handle the share, because the one the
            // user will pick in the chooser is not known yet.
            List<ResolveInfo> resInfoList = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // The content uri travels as EXTRA_STREAM, so receivers read the file through the
            // provider, not by path.
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, getString(R.string.chooseApplication)));
            return null;
        }

        protected void onPostExecute(Void input) {
            super.onPostExecute(input);
            // Any exception, such as getActivity() being null after the fragment has left, is
            // printed and not rethrown.
            try {
                ((MainActivity) getActivity()).hideCenterProgressBar();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a cart from the current items on a background thread, then shows a toast, hides the
     * progress bar and calls MainActivity.showCarts.
     */
    private class SaveCartListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            // Passes the in-memory list, so edits that selectItem has not written yet are part of
            // the cart.
            dao.createCart(getString(R.string.pantryListName), items);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Failures here, for example after the fragment has been detached, are printed and not
            // rethrown.
            try {
                Toast.makeText(getActivity(), getString(R.string.noticeNewPantryCartList), Toast.LENGTH_LONG).show();
                ((MainActivity)getActivity()).hideCenterProgressBar();
                ((MainActivity)getActivity()).showCarts(true, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Orders by the natural order of getCategory; Collections.sort is stable, so items of one
     * category keep their relative order after every re-sort.
     */
    private class CategoryComparator implements Comparator<PantryItem> {
        @Override
        public int compare(PantryItem i1, PantryItem i2) {
            return i1.getCategory().compareTo(i2.getCategory());
        }
    }


    /**
     * Two holder types with the same editable fields, one with a category header. Each holder gets
     * its own set of watchers and listeners, which every bind points at the row's current
     * position.
     */
    private class PantryAdapter extends RecyclerView.Adapter {

        private Context context;

        private PantryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder;

            // One instance of each per holder, not per item, so every bind must point them at the
            // new position when a holder is reused.
            NameWatcher nameWatcher = new NameWatcher();
            DescriptionWatcher descriptionWatcher = new DescriptionWatcher();
            QuantityWatcher quantityWatcher = new QuantityWatcher();
            QuantityAWatcher quantityAWatcher = new QuantityAWatcher();
            SpinnerListener spinnerListener = new SpinnerListener();
            ButtonClickListener buttonClickListener = new ButtonClickListener();

            // Type 0 inflates the layout that has a category header text.
            if (viewType == 0) {
                View itemView = LayoutInflater.from(context)
                        .inflate(R.layout.list_pantry_management_header, parent, false);

                holder = new HeaderViewHolder(itemView, nameWatcher, descriptionWatcher, quantityWatcher, quantityAWatcher, spinnerListener, buttonClickListener);
            } else {
                View itemView = LayoutInflater.from(context)
                        .inflate(R.layout.list_pantry_management, parent, false);

                holder = new ItemViewHolder(itemView, nameWatcher, descriptionWatcher, quantityWatcher, quantityAWatcher, spinnerListener, buttonClickListener);
            }
            return holder;
        }

        // The first item of each category gets the layout with the category header.
        @Override
        public int getItemViewType(int position) {
            int viewType;
            // With categories sorted as A, A, B, positions 0, 1 and 2 get types 0, 1 and 0.
            PantryItem currentItem = items.get(position);
            if (position == 0) {
                viewType = 0;
            } else {
                PantryItem previousItem = items.get(position - 1);
                if (currentItem.getCategory() != previousItem.getCategory()) {
                    viewType = 0;
                } else {
                    viewType = 1;
                }
            }
            return viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                // The holder's adapter position is used as the index for every listener and for
                // reading the item.
                Integer index = itemHolder.getAdapterPosition();
                // The text watchers are turned off before setText, so filling the fields doesn't
                // write back into the item or select it; they are turned on again once all fields
                // are filled.
                itemHolder.nameWatcher.bind(index, false);
                itemHolder.descriptionWatcher.bind(index, false);
                itemHolder.quantityWatcher.bind(index, false);
                itemHolder.quantityAWatcher.bind(index, false);
                // The spinner and buttons have no active flag: the spinner reacts only after a
                // touch and the buttons only to clicks.
                itemHolder.spinnerListener.setPosition(index);
                itemHolder.buttonListener.setPosition(index);
                PantryItem item = items.get(index);
                itemHolder.nameField.setText(item.getName(), TextView.BufferType.EDITABLE);
                itemHolder.descriptionField.setText(item.getDescription(), TextView.BufferType.EDITABLE);
                itemHolder.quantityField.setText(String.valueOf(item.getQuantity()), TextView.BufferType.EDITABLE);
                itemHolder.quantityAField.setText(String.valueOf(item.getQuantityC()), TextView.BufferType.EDITABLE);
                // A selection made here changes no category, since SpinnerListener reacts only
                // after the spinner has been touched.
                itemHolder.categorySpinner.setSelection(CategoryMapper.decodeCategory(item.getCategory()), false);
                // Only the last row hides its divider; with 4 items that is index 3.
                if (index == items.size() - 1) {
                    itemHolder.divider.setVisibility(View.GONE);
                } else {
                    itemHolder.divider.setVisibility(View.VISIBLE);
                }
                // Turned on only after every field holds the item's values, so from now on only
                // user edits reach the item.
                itemHolder.nameWatcher.bind(index, true);
                itemHolder.descriptionWatcher.bind(index, true);
                itemHolder.quantityWatcher.bind(index, true);
                itemHolder.quantityAWatcher.bind(index, true);
            } else if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                Integer index = headerHolder.getAdapterPosition();
                headerHolder.nameWatcher.bind(index, false);
                headerHolder.descriptionWatcher.bind(index, false);
                headerHolder.quantityWatcher.bind(index, false);
                headerHolder.quantityAWatcher.bind(index, false);
                headerHolder.spinnerListener.setPosition(index);
                headerHolder.buttonListener.setPosition(index);
                PantryItem item = items.get(index);
                // The header label is the productCategories entry at the index decodeCategory
                // returns, the same index the spinner is set to.
                headerHolder.headerText.setText(PantryFragment.this.getResources().getTextArray(R.array.productCategories)[CategoryMapper.decodeCategory(item.getCategory())]);
                headerHolder.nameField.setText(item.getName(), TextView.BufferType.EDITABLE);
                headerHolder.descriptionField.setText(item.getDescription(), TextView.BufferType.EDITABLE);
                headerHolder.quantityField.setText(String.valueOf(item.getQuantity()), TextView.BufferType.EDITABLE);
                headerHolder.quantityAField.setText(String.valueOf(item.getQuantityC()), TextView.BufferType.EDITABLE);
                headerHolder.categorySpinner.setSelection(CategoryMapper.decodeCategory(item.getCategory()), false);
                if (index == items.size() - 1) {
                    headerHolder.divider.setVisibility(View.GONE);
                } else {
                    headerHolder.divider.setVisibility(View.VISIBLE);
                }
                headerHolder.nameWatcher.bind(index, true);
                headerHolder.descriptionWatcher.bind(index, true);
                headerHolder.quantityWatcher.bind(index, true);
                headerHolder.quantityAWatcher.bind(index, true);
            }
        }

        @Override
        public int getItemCount() {
            // items must already be loaded before the RecyclerView asks for a count.
            return items.size();
        }

        /**
         * Row without a header; holds the field views and the listener set built in onCreateView.
         */
        private class ItemViewHolder extends RecyclerView.ViewHolder {

            private EditText nameField;
            private EditText descriptionField;
            private EditText quantityField;
            private EditText quantityAField;
            private Spinner categorySpinner;
            private ImageButton minusButton, plusButton, minusAButton, plusAButton, deleteButton;
            private View divider;

            private NameWatcher nameWatcher;
            private DescriptionWatcher descriptionWatcher;
            private QuantityWatcher quantityWatcher;
            private QuantityAWatcher quantityAWatcher;
            private SpinnerListener spinnerListener;
            private ButtonClickListener buttonListener;


            /**
             * Attaches each listener once; later binds only change the position they act on.
             */
            private ItemViewHolder(View view, NameWatcher nameWatcher, DescriptionWatcher descriptionWatcher,
                                   QuantityWatcher quantityWatcher, QuantityAWatcher quantityAWatcher,
                                   SpinnerListener spinnerListener, ButtonClickListener buttonListener) {

                super(view);

                nameField = (EditText) view.findViewById(R.id.name);
                descriptionField = (EditText) view.findViewById(R.id.description);
                quantityField = (EditText) view.findViewById(R.id.quantity);
                quantityAField = (EditText) view.findViewById(R.id.quantityA);
                categorySpinner = (Spinner) view.findViewById(R.id.spinner);
                minusButton = (ImageButton) view.findViewById(R.id.mQt);
                plusButton = (ImageButton) view.findViewById(R.id.pQt);
                minusAButton = (ImageButton) view.findViewById(R.id.mQtA);
                plusAButton = (ImageButton) view.findViewById(R.id.pQtA);
                deleteButton = (ImageButton) view.findViewById(R.id.delete);
                divider = view.findViewById(R.id.divider);

                this.nameWatcher = nameWatcher;
                this.descriptionWatcher = descriptionWatcher;
                this.quantityWatcher = quantityWatcher;
                this.quantityAWatcher = quantityAWatcher;
                this.spinnerListener = spinnerListener;
                this.buttonListener = buttonListener;

                nameField.addTextChangedListener(nameWatcher);
                descriptionField.addTextChangedListener(descriptionWatcher);
                quantityField.addTextChangedListener(quantityWatcher);
                quantityAField.addTextChangedListener(quantityAWatcher);
                categorySpinner.setOnTouchListener(spinnerListener);
                categorySpinner.setOnItemSelectedListener(spinnerListener);
                minusButton.setOnClickListener(buttonListener);
                plusButton.setOnClickListener(buttonListener);
                minusAButton.setOnClickListener(buttonListener);
                plusAButton.setOnClickListener(buttonListener);
                deleteButton.setOnClickListener(buttonListener);
            }
        }

        /**
         * Same fields and wiring as ItemViewHolder plus the category header text.
         */
        private class HeaderViewHolder extends RecyclerView.ViewHolder {

            private TextView headerText;
            private EditText nameField;
            private EditText descriptionField;
            private EditText quantityField;
            private EditText quantityAField;
            private Spinner categorySpinner;
            private ImageButton minusButton, plusButton, minusAButton, plusAButton, deleteButton;
            private View divider;

            private NameWatcher nameWatcher;
            private DescriptionWatcher descriptionWatcher;
            private QuantityWatcher quantityWatcher;
            private QuantityAWatcher quantityAWatcher;
            private SpinnerListener spinnerListener;
            private ButtonClickListener buttonListener;


            private HeaderViewHolder(View view, NameWatcher nameWatcher, DescriptionWatcher descriptionWatcher,
                                     QuantityWatcher quantityWatcher, QuantityAWatcher quantityAWatcher,
                                     SpinnerListener spinnerListener, ButtonClickListener buttonListener) {

                super(view);
                headerText = (TextView) view.findViewById(R.id.textHeader);
                nameField = (EditText) view.findViewById(R.id.name);
                descriptionField = (EditText) view.findViewById(R.id.description);
                quantityField = (EditText) view.findViewById(R.id.quantity);
                quantityAField = (EditText) view.findViewById(R.id.quantityA);
                categorySpinner = (Spinner) view.findViewById(R.id.spinner);
                minusButton = (ImageButton) view.findViewById(R.id.mQt);
                plusButton = (ImageButton) view.findViewById(R.id.pQt);
                minusAButton = (ImageButton) view.findViewById(R.id.mQtA);
                plusAButton = (ImageButton) view.findViewById(R.id.pQtA);
                deleteButton = (ImageButton) view.findViewById(R.id.delete);
                divider = view.findViewById(R.id.divider);

                this.nameWatcher = nameWatcher;
                this.descriptionWatcher = descriptionWatcher;
                this.quantityWatcher = quantityWatcher;
                this.quantityAWatcher = quantityAWatcher;
                this.spinnerListener = spinnerListener;
                this.buttonListener = buttonListener;

                nameField.addTextChangedListener(nameWatcher);
                descriptionField.addTextChangedListener(descriptionWatcher);
                quantityField.addTextChangedListener(quantityWatcher);
                quantityAField.addTextChangedListener(quantityAWatcher);
                categorySpinner.setOnTouchListener(spinnerListener);
                categorySpinner.setOnItemSelectedListener(spinnerListener);
                minusButton.setOnClickListener(buttonListener);
                plusButton.setOnClickListener(buttonListener);
                minusAButton.setOnClickListener(buttonListener);
                plusAButton.setOnClickListener(buttonListener);
                deleteButton.setOnClickListener(buttonListener);
            }
        }

        /**
         * Copies name edits into the item at the bound position while active.
         */
        private class NameWatcher implements TextWatcher {

            private Integer position;
            /**
             * False from construction, so text changes before the first bind are ignored.
             */
            private boolean active;

            private NameWatcher() {
                active = false;
            }

            private void bind(int position, boolean active) {
                this.active = active;
                this.position = position;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text is stored as the name, empty included; an empty name is replaced with
                // the unnamed string only when selectItem saves the item.
                if (active && position >= 0 && s.length() >= 0) {
                    PantryItem item = items.get(position);
                    item.setName(s.toString());
                    // Selecting the edited item defers its save until the selection moves to
                    // another item or to none.
                    selectItem(item);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }

        /**
         * Copies description edits into the item at the bound position while active.
         */
        private class DescriptionWatcher implements TextWatcher {

            private Integer position;
            private boolean active;

            private DescriptionWatcher() {
                active = false;
            }

            private void bind(int position, boolean active) {
                this.active = active;
                this.position = position;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is stored too, so clearing the field clears the description.
                if (active && position >= 0) {
                    PantryItem item = items.get(position);
                    item.setDescription(s.toString());
                    selectItem(item);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }

        /**
         * Parses the quantity field into the item at the bound position while active.
         */
        private class QuantityWatcher implements TextWatcher {

            private Integer position;
            private boolean active;

            private QuantityWatcher() {
                active = false;
            }

            private void bind(int position, boolean active) {
                this.active = active;
                this.position = position;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (active && position >= 0 && s.length() > 0) {
                    PantryItem item = items.get(position);
                    // Empty text is skipped before this, and text that is no whole int, such as
                    // a value above 2147483647, is skipped here, so both keep the old quantity.
                    try {
                        item.setQuantity(Integer.parseInt(s.toString()));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    selectItem(item);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }

        /**
         * Parses the quantityA field into the item's quantityC while active.
         */
        private class QuantityAWatcher implements TextWatcher {

            private Integer position;
            private boolean active;

            private QuantityAWatcher() {
                active = false;
            }

            private void bind(int position, boolean active) {
                this.active = active;
                this.position = position;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (active && position >= 0 && s.length() > 0) {
                    PantryItem item = items.get(position);
                    // Same parsing rules as for quantity: empty text and text parseInt can't read
                    // keep the old value.
                    try {
                        item.setQuantityC(Integer.parseInt(s.toString()));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    selectItem(item);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }

        // Only selections made after the user touched the spinner change the category.
        private class SpinnerListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

            /**
             * Set at every bind; onItemSelected reads the item at this position.
             */
            private Integer position;
            private boolean userTouched;

            private SpinnerListener() {
                userTouched = false;
            }

            private void setPosition(int position) {
                this.position = position;
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                // Position must have been set by binding first.
                if (userTouched && position >= 0) {
                    PantryItem item = items.get(position);
                    // encodeCategory turns the spinner index into the stored category value;
                    // binding uses decodeCategory for the other direction.
                    item.setCategory(CategoryMapper.encodeCategory(index));
                    // Re-sorting moves the item under its new category, which changes the
                    // positions of other rows, so the whole list is redrawn.
                    Collections.sort(items, new CategoryComparator());
                    try {
                        // notifyDataSetChanged throws IllegalStateException while the RecyclerView
                        // is computing a layout or scrolling; the exception is printed and the
                        // redraw skipped.
                        adapter.notifyDataSetChanged();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    // Reset so that the next category change needs a new touch.
                    userTouched = false;
                    selectItem(item);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userTouched = true;
                // Returning false leaves the touch to the spinner, so it still opens as usual.
                return false;
            }
        }

        /**
         * Handles the four plus and minus buttons and the delete button of one row, telling them
         * apart by view id.
         */
        private class ButtonClickListener implements View.OnClickListener {

            private Integer position;

            private void setPosition(int position) {
                this.position = position;
            }

            private Integer getPosition() {
                return position;
            }

            @Override
            public void onClick(View v) {

                // Read at click time from the position set by the last bind.
                PantryItem item = items.get(position);

                int qt = item.getQuantity();
                int qtA = item.getQuantityC();

                switch (v.getId()) {
                    // Minus on quantity: 3 becomes 2, and at 0 it stays 0, so it never goes
                    // negative from here.
                    case R.id.mQt:
                        if (qt > 0) {
                            item.setQuantity(--qt);
                        } else {
                            item.setQuantity(0);
                        }
                        // Rebinding the row shows the new number; the watchers are off during that
                        // rebind, so the text is not parsed back.
                        adapter.notifyItemChanged(position);
                        break;
                    // Plus on quantity: 3 becomes 4, while a negative value is reset to 0 instead
                    // of incremented.
                    case R.id.pQt:
                        if (qt >= 0) {
                            item.setQuantity(++qt);
                        } else {
                            item.setQuantity(0);
                        }
                        adapter.notifyItemChanged(position);
                        break;
                    // Same rule as minus on quantity, for quantityC.
                    case R.id.mQtA:
                        if (qtA > 0) {
                            item.setQuantityC(--qtA);
                        } else {
                            item.setQuantityC(0);
                        }
                        adapter.notifyItemChanged(position);
                        break;
                    // Same rule as plus on quantity, for quantityC.
                    case R.id.pQtA:
                        if (qtA >= 0) {
                            item.setQuantityC(++qtA);
                        } else {
                            item.setQuantityC(0);
                        }
                        adapter.notifyItemChanged(position);
                        break;
                    case R.id.delete:
                        // Deletion happens only when the user confirms; cancel just closes the
                        // dialog.
                        android.support.v7.app.AlertDialog.Builder build = new android.support.v7.app.AlertDialog.Builder(PantryFragment.this.getActivity());
                        build.setMessage(PantryFragment.this.getString(R.string.confirmDeleteItem))
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        ((MainActivity) PantryFragment.this.getActivity()).showTopProgressBar();
                                        // The position is read again when confirm is tapped, from
                                        // the listener's latest bind.
                                        PantryItem itemToDelete = items.get(getPosition());
                                        dao.deleteItem(itemToDelete.getId());
                                        // Clearing the selection keeps selectItem and onDestroyView() from
                                        // passing the deleted item to updateItem later.
                                        if (selectedItem != null && selectedItem.getId() == itemToDelete.getId()) {
                                            selectedItem = null;
                                        }
                                        // The name is read by position before the item is removed,
                                        // so this toast must stay ahead of the removal.
                                        Toast.makeText(PantryFragment.this.getActivity(), PantryFragment.this.getString(R.string.noticeItemDeleted, items.get(getPosition()).getName()),
                                                Toast.LENGTH_LONG).show();
                                        // intValue() picks remove(int index); passing the Integer
                                        // would call remove(Object) and search for an equal
                                        // element instead.
                                        items.remove(getPosition().intValue());
                                        // Removal shifts later positions and can change which row
                                        // is a header, so the whole list is redrawn.
                                        adapter.notifyDataSetChanged();
                                        updateEmptyView();
                                        ((MainActivity) PantryFragment.this.getActivity()).hideTopProgressBar();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .create()
                                .show();
                        break;
                }
                // Runs for every button; after a quantity change it selects the clicked item so
                // the change is saved when the selection moves. For delete it runs before the
                // dialog is answered.
                selectItem(item);
            }
        }
    }


}

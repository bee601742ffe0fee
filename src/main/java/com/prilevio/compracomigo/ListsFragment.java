/*
 * Shows the saved shopping lists in a RecyclerView and lets the user open, create, rename or
 * delete a list, or put a list into a cart. onCreateView opens the DAO and starts LoadListsTask,
 * which reads every list on a background thread into the static lists field and then, on the UI
 * thread, builds the adapter and sets up the RecyclerView. The adapter, the row listeners and the
 * create, rename and delete paths all read and change that one list by index, then notify the
 * adapter. onDestroyView closes the DAO directly, or cancels a still-running load so that
 * onCancelled closes it.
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

import com.prilevio.compracomigo.dao.ShoppingListDao;
import com.prilevio.compracomigo.model.CartList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ListsFragment extends android.support.v4.app.Fragment {
	/**
	 * Static, so one list is shared by every instance of this fragment; fetchLists sets it, and it
	 * stays null until the first load, which updateEmptyView treats as empty.
	 */
	private static List<CartList> lists;
	private ListsAdapter adapter;
	private TextView emptyView;
	private ShoppingListDao database;
	private LoadListsTask loadTask;
	/**
	 * Set when a row is opened and read in onActivityResult, which resets both to null and -1
	 * after any result.
	 */
	private CartList selectedList;
	private int selectedPosition;

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (getView() != null) {
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

		}
	}

	/**
	 * Runs on the background thread; the result is stored in the static field, because the adapter
	 * reads that field rather than the returned value.
	 */
	private List<CartList> fetchLists() {
		lists = database.getAllShoppingLists();
		return lists;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.lists_layout, container, false);
		emptyView = (TextView) rootView.findViewById(R.id.empty);

		((MainActivity) getActivity()).scrollAppBar(0, true);
		((MainActivity) getActivity()).showCenterProgressBar();

		// The DAO is created before the load task starts, because the task reads through it; onDestroyView()
		// closes it.
		database = new ShoppingListDao(getContext());
		try {
			loadTask = new LoadListsTask();
			loadTask.execute();
		} catch (RuntimeException e) {
		}
		return rootView;
	}

	/**
	 * Called after the load, a create and a delete, so the empty notice tracks the current size of
	 * lists.
	 */
	public void updateEmptyView() {
		int visibility;
		if (lists == null || lists.size() == 0) {
			visibility = View.VISIBLE;
		} else {
			visibility = View.GONE;
		}
		emptyView.setVisibility(visibility);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result from ListManagementActivity: refresh the item count of the opened list
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			if (extras != null && selectedList != null && selectedPosition >= 0) {
				lists.get(selectedPosition).setCount(extras.getInt("items"));
				adapter.notifyItemChanged(selectedPosition);
			}
		}
		selectedList = null;
		selectedPosition = -1;
	}

	/**
	 * Only stores a new cart built from the list with this id; lists and the adapter are left
	 * unchanged. An empty name is replaced by the unnamed string.
	 */
	public void addList(Long id, String name) {

		((MainActivity) getActivity()).showTopProgressBar();
		if (name.length() == 0) {
			name = getString(R.string.unnamed);
		}
		database.createCartFromList(id, name);

		Toast.makeText(getActivity(),
				getString(R.string.noticeNewCartList, name),
				Toast.LENGTH_LONG).show();

		((MainActivity) getActivity()).hideTopProgressBar();
	}

	/**
	 * position indexes lists; the in-memory object is renamed first, then saved, then its row is
	 * redrawn.
	 */
	public void renameList(String name, int position) {
		((MainActivity) getActivity()).showTopProgressBar();
		CartList list = lists.get(position);
		if (name.length() == 0) {
			name = getString(R.string.unnamed);
		}
		list.setName(name);
		database.renameShoppingList(list);
		adapter.notifyItemChanged(position);
		Toast.makeText(getActivity(),
				getString(R.string.noticeNameChanged, name),
				Toast.LENGTH_LONG).show();
		((MainActivity) getActivity()).hideTopProgressBar();
	}

	public void createList(String name) {
		((MainActivity) getActivity()).showTopProgressBar();
		CartList newList = new CartList();
		if (name.length() == 0) {
			name = getString(R.string.unnamed);
		}
		// addShoppingList returns the new row id, which the in-memory copy needs for later opens
		// and deletes.
		newList.setId(database.addShoppingList(name));
		newList.setName(name);
		newList.setCount(0);
		newList.setDate(new Date().getTime());
		// Inserted at index 0 so the new list shows first; every later row shifts down one.
		lists.add(0, newList);
		// A full rebind is needed because each row's listeners keep their position from the last
		// bind, and inserting at 0 changes every position.
		adapter.notifyDataSetChanged();

		Toast.makeText(getActivity(),
				getString(R.string.noticeNewList, name),
				Toast.LENGTH_LONG).show();
		updateEmptyView();
		((MainActivity) getActivity()).hideTopProgressBar();
	}

	/**
	 * One instance per view holder; onBindViewHolder refreshes its position on each bind.
	 */
	private class ItemClickListener implements View.OnClickListener {
		private Integer position;

		private void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			Intent i;
			switch (view.getId()) {
			// Only the row layout has this listener attached, so this case catches every click.
			case R.id.item:
				selectedList = lists.get(position);
				selectedPosition = position;
				i = new Intent(getActivity(), ListManagementActivity.class);
				Bundle extras = new Bundle();
				extras.putLong("id", selectedList.getId());
				extras.putString("name", selectedList.getName());
				i.putExtras(extras);
				startActivityForResult(i, 1);
			}
		}
	}

	/**
	 * Long press opens a popup menu to delete, rename or put into a cart the list at this
	 * position.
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
		public boolean onLongClick(View v) {
			PopupMenu popup = new PopupMenu(getContext(), v, Gravity.NO_GRAVITY,
					R.attr.actionOverflowMenuStyle, 0);
			popup.inflate(R.menu.popup_menu_lists);
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					int itemId = menuItem.getItemId();
					switch (itemId){
					case R.id.delete:
						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
								getActivity());
						builder.setMessage(ListsFragment.this.getString(R.string.confirmDeleteList));
						builder.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										((MainActivity) getActivity())
												.showTopProgressBar();
										// The position is read when the user confirms, not when
										// the menu opened.
										Long listId = lists
												.get(getPosition())
												.getId();
										// The list's items are removed before the list itself.
										database.deleteListItems(listId);
										database.deleteShoppingList(listId);
										// The name is read for the notice before the entry is
										// removed, since after removal that index holds another
										// list or none.
										Toast.makeText(
												getActivity(),
												ListsFragment.this.getString(
														R.string.noticeListDeleted,
														lists.get(
																getPosition())
																.getName()),
												Toast.LENGTH_LONG).show();
										lists.remove(getPosition().intValue());
										// Rebinding everything updates the positions stored in the
										// remaining rows' listeners and hides the divider on the
										// new last row.
										adapter.notifyDataSetChanged();
										updateEmptyView();
										((MainActivity) getActivity()).hideTopProgressBar();
									}
								});
						builder.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
						android.support.v7.app.AlertDialog confirmDialog = builder.create();

						confirmDialog.show();
						break;
					case R.id.edit:
						CartList current = lists.get(getPosition());
						Bundle args = new Bundle();
						args.putString("name", current.getName());
						args.putInt("position", getPosition());
						args.putString("className", "Lists");

						android.support.v4.app.DialogFragment newFragment = new EditListNameDialog();
						newFragment.setArguments(args);
						newFragment.show(getActivity()
								.getSupportFragmentManager(), "EditNameListDialog");

						break;
					case R.id.toCart:
						CartList currentList = lists.get(getPosition());
						// Only a list with at least one item opens the cart dialog; an empty list
						// gets a notice instead.
						if (currentList.getCount() > 0) {
							Bundle args2 = new Bundle();
							args2.putLong("id", currentList.getId());
							args2.putString("name",
									currentList.getName());

							android.support.v4.app.DialogFragment cartDialog = new PutListToCartDialog2();
							cartDialog.setArguments(args2);
							cartDialog.show(getActivity()
									.getSupportFragmentManager(), "PutListToCartListDialog");

						} else {
							android.support.v7.app.AlertDialog.Builder noticeBuilder = new android.support.v7.app.AlertDialog.Builder(
									getActivity());
							noticeBuilder.setMessage(
									ListsFragment.this.getString(R.string.dontHaveItemsToPutToCart));
							noticeBuilder.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
							android.support.v7.app.AlertDialog noticeDialog = noticeBuilder.create();
							noticeDialog.show();
						}
						break;
					
					}
					
					return false;
				}
			});
			popup.show();
			// Returning true consumes the long press, so no ordinary click follows it.
			return true;
		}
	}

	private class ListsAdapter extends RecyclerView.Adapter {
		private Context context;

		private ListsAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getItemCount() {
			// The adapter is created only after the load has set lists, so this is not called
			// before then.
			return lists.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.list_lists_list, parent, false);
			return new ListViewHolder(view, new ItemClickListener(),
					new ItemLongClickListener());
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder resultHolder, int position) {

			ListViewHolder listHolder = (ListViewHolder) resultHolder;
			// Both listeners get the same position, so a tap or long press maps to the same index
			// in lists.
			Integer holderPosition = listHolder.getAdapterPosition();
			listHolder.clickListener.setPosition(holderPosition);
			listHolder.longClickListener.setPosition(holderPosition);
			CartList list = lists.get(listHolder.getAdapterPosition());

			listHolder.nameView.setText(list.getName());
			// A count of exactly 1 uses the singular string; any other count, 0 included, uses the
			// plural, e.g. 3 gives itemsToBuyCount with 3.
			if (list.getCount() == 1) {
				listHolder.quantityView.setText(ListsFragment.this.getString(R.string.itemToBuyCount,
						list.getCount()));

			} else {
				listHolder.quantityView.setText(ListsFragment.this.getString(R.string.itemsToBuyCount,
						list.getCount()));
			}
			// The date pattern comes from resources, and the stored date is a millisecond value
			// that SimpleDateFormat formats as a number.
			SimpleDateFormat dt = new SimpleDateFormat(
					ListsFragment.this.getString(R.string.dateFormat));
			listHolder.dateView.setText(dt.format(list.getDate()));
			// Hides the divider under the last row only; with 4 lists, row 3 has none.
			if (holderPosition.intValue() == lists.size() - 1) {
				listHolder.dividerView.setVisibility(View.GONE);
			} else {
				listHolder.dividerView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Holds the row's views and its two listeners, which are attached to the row layout so
		 * onBindViewHolder can update their positions.
		 */
		private class ListViewHolder extends RecyclerView.ViewHolder {
			private ItemClickListener clickListener;
			ItemLongClickListener longClickListener;
			private LinearLayout itemLayout;
			private TextView nameView;
			private TextView quantityView;
			private TextView dateView;
			private View dividerView;

			private ListViewHolder(View itemView, ItemClickListener listener,
					ItemLongClickListener longListener) {
				super(itemView);
				itemLayout = (LinearLayout) itemView.findViewById(R.id.item);
				nameView = (TextView) itemView.findViewById(R.id.name);
				quantityView = (TextView) itemView.findViewById(R.id.quantity);
				dateView = (TextView) itemView.findViewById(R.id.date);
				dividerView = itemView.findViewById(R.id.divider);
				clickListener = listener;
				longClickListener = longListener;
				itemLayout.setOnClickListener(listener);
				itemLayout.setOnLongClickListener(longListener);
			}
		}
	}

	private class LoadListsTask extends
			AsyncTask<Void, Void, List<CartList>> {

		@Override
		protected void onCancelled() {
			// The screen was left while this ran, so the store is closed now that it is done.
			database.close();
		}

		/**
		 * Called from doInBackground, off the UI thread.
		 */
		protected List<CartList> loadLists(Void... params) {
			return fetchLists();
		}

		/**
		 * Runs on the UI thread from onPostExecute; result is not used because the adapter reads
		 * the static field.
		 */
		protected void showLists(List<CartList> result) {
			updateEmptyView();
			try {
				RecyclerView list = (RecyclerView) getActivity()
						.findViewById(R.id.list);
				// Keeps up to 20 off-screen rows bound so scrolling back does not rebind them.
				list.setItemViewCacheSize(20);
				list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
				list.setDrawingCacheEnabled(true);
				RecyclerView.ItemAnimator itemAnimator = list.getItemAnimator();
				// With change animations off, notifyItemChanged after a rename or count update
				// redraws the row in place without a cross-fade.
				if (itemAnimator instanceof SimpleItemAnimator) {
					((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
				}
				((MainActivity) getActivity()).hideCenterProgressBar();
				adapter = new ListsAdapter(getActivity());
				list.setAdapter(adapter);
				// vertical orientation, not reversed
				list.setLayoutManager(new LinearLayoutManager(getActivity(),
						LinearLayoutManager.VERTICAL, false));

				// The top padding is the app bar height plus the padding dimension, so the first
				// row starts below the app bar; e.g. 150 px plus 24 px gives 174 px.
				list.setPadding(0, ((MainActivity) getActivity()).getAppBarHeight()
						+ (int) getResources().getDimension(R.dimen.padding), 0,
						(int) getResources().getDimension(R.dimen.paddingBottom));

				list.addOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
						super.onScrolled(recyclerView, dx, dy);
						((MainActivity) getActivity()).scrollAppBar(dy, dy <= 0);
					}
				});
			} catch (NullPointerException e) {
			}

		}

		@Override
		protected List<CartList> doInBackground(Void... params) {
			return loadLists(params);
		}

		@Override
		protected void onPostExecute(List<CartList> result) {
			showLists(result);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs once the activity exists; hideKeyboard does nothing while the view is null.
		hideKeyboard();
	}

	@Override
	public void onDestroyView() {
		// A load that is still running closes the store once it ends, in onCancelled.
		if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(false);
		} else {
			database.close();
		}
		super.onDestroyView();
	}

	/**
	 * Opens the dialog for naming a new list.
	 */
	public void createNewItem() {
		android.support.v4.app.DialogFragment dialog = new NameListDialog();
		dialog.show(getActivity().getSupportFragmentManager(), "NewListDialog");
	}
}

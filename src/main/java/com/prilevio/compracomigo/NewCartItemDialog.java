package com.prilevio.compracomigo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.prilevio.compracomigo.model.CartItem;
import com.prilevio.compracomigo.util.CategoryMapper;
import com.prilevio.compracomigo.util.QuantityParser;

/**
 * Collects a new cart item and hands it to the host activity, which must implement
 * NewCartItemListener.
 */
public class NewCartItemDialog extends android.support.v4.app.DialogFragment {
	private EditText nameInput;
	private EditText descriptionInput;
	private EditText quantityInput;
	private Spinner categorySpinner;
	private EditText priceInput;
	private RadioGroup priceTypeGroup;
	private RadioGroup statusGroup;
	NewCartItemListener listener;

	// Host activity must implement this interface
	public interface NewCartItemListener {
		public void onItemCreated(CartItem item);
	}

	// Verify that the host activity implements the callback interface
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Keep the host as listener so we can send events to it
			listener = (NewCartItemListener) activity;

		} catch (ClassCastException e) {
			// The activity doesn't implement the interface
			throw new ClassCastException(activity.toString()
					+ " must implement NoticeDialogListener");
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Use the Builder class for convenient dialog construction
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
				getActivity());

		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View view = inflater.inflate(R.layout.dialog_new_item_cart, null);
		nameInput = (EditText) view.findViewById(R.id.name);
		descriptionInput = (EditText) view.findViewById(R.id.description);
		quantityInput = (EditText) view.findViewById(R.id.quantity);
		ImageButton mQt = (ImageButton) view.findViewById(R.id.mQt);
		ImageButton pQt = (ImageButton) view.findViewById(R.id.pQt);
		categorySpinner = (Spinner) view.findViewById(R.id.spinner);
		priceInput = (EditText) view.findViewById(R.id.price);
		priceTypeGroup = (RadioGroup) view.findViewById(R.id.priceType);
		statusGroup = (RadioGroup) view.findViewById(R.id.status);

		mQt.setOnClickListener(new CartQuantityDecrementListener());
		pQt.setOnClickListener(new CartQuantityIncrementListener());

		builder.setView(view)
				// Add action buttons
				.setPositiveButton(R.string.save,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								CartItem item = new CartItem();
								item.setName(String.valueOf(nameInput
										.getText()));
								item.setDescription(String
										.valueOf(descriptionInput.getText()));
								// A negative quantity is saved as 0, e.g. "-3" becomes 0 and "4"
								// stays 4.
								if (QuantityParser.parseQuantity(quantityInput.getText()) >= 0) {
									item.setQuantity(QuantityParser.parseQuantity(quantityInput.getText()));
								} else {
									item.setQuantity(0);
								}
								// The spinner position is mapped by CategoryMapper, so the spinner
								// order must match its encoding.
								item.setCategory(CategoryMapper
										.encodeCategory(categorySpinner
												.getSelectedItemPosition()));
								// The price text is saved into the price field; a blank entry or a
								// lone "." becomes "0.0".
								if (priceInput.getText().length() > 0
										&& !priceInput.getText().toString()
												.trim().equals(".")) {
									item.setPrice(String.valueOf(priceInput
											.getText()));
								} else {
									item.setPrice(String.valueOf(0.0));
								}
								// The unit price choice saves 0 in the price type; any other
								// choice, or none, saves 1.
								if (priceTypeGroup.getCheckedRadioButtonId() == R.id.unit) {
									item.setPriceType(0);
								} else {
									item.setPriceType(1);
								}
								// Status becomes pending 0, on cart 1, removed 2; no selection is
								// saved as pending.
								switch (statusGroup.getCheckedRadioButtonId()) {
								case R.id.pending:
									item.setStatus(0);
									break;
								case R.id.onCart:
									item.setStatus(1);
									break;
								case R.id.removed:
									item.setStatus(2);
									break;
								default:
									item.setStatus(0);
								}

								listener.onItemCreated(item);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								NewCartItemDialog.this.getDialog().cancel();
							}
						});
		return builder.create();
	}

	private class CartQuantityIncrementListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int value = QuantityParser.parseQuantity(quantityInput.getText());
			// A negative value resets to 0 instead of counting up from below zero.
			if (value >= 0)
				value++;
			else
				value = 0;
			quantityInput.setText(String.valueOf(value));

		}

	}

	private class CartQuantityDecrementListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int value = QuantityParser.parseQuantity(quantityInput.getText());
			// Never goes below 0: 3 becomes 2, and 0 stays 0.
			if (value > 0)
				value--;
			else
				value = 0;
			quantityInput.setText(String.valueOf(value));

		}

	}
}

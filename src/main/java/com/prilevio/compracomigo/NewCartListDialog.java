/*
 * Builds a support AlertDialog around an inflated layout with one name field and hands the typed
 * text to the host activity when confirm is tapped. onAttach must run before either button is
 * tapped, because it stores the host, cast to ListNameListener, as the listener the confirm button
 * calls. Cancel only closes the dialog and sends nothing.
 */
package com.prilevio.compracomigo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

/**
 * Asks for a name and passes it to the host activity, which must implement ListNameListener.
 */
public class NewCartListDialog extends android.support.v4.app.DialogFragment {
	/**
	 * Looked up in onCreateDialog; the confirm handler reads its text at click time, not when the
	 * dialog is built.
	 */
	private EditText nameInput;
	/**
	 * Package-visible, and null until onAttach stores the host in it.
	 */
	ListNameListener listener;

	// Host activity must implement this interface
	public interface ListNameListener {
		public void onListNamed(String name);
	}

	// Verify that the host activity implements the callback interface
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Keep the host as listener so we can send events to it
			listener = (ListNameListener) activity;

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
		View view = inflater.inflate(R.layout.dialog_put_list_to_cart_list,
				null);
		// The id must exist in dialog_put_list_to_cart_list and be an EditText, or this cast or
		// the later getText call fails.
		nameInput = (EditText) view.findViewById(R.id.name);

		builder.setView(view)
				// Add action buttons
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							// Runs on confirm, after AlertDialog has already chosen to dismiss the
							// dialog.
							public void onClick(DialogInterface dialog, int id) {
								// The text is passed as typed, empty included; the host decides
								// what an empty name means.
								listener.onListNamed(String.valueOf(nameInput
										.getText()));

							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// Cancels through the fragment's own Dialog instead of the
								// callback's argument, and never calls the listener.
								NewCartListDialog.this.getDialog().cancel();
							}
						});
		return builder.create();
	}
}

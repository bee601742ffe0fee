package com.prilevio.compracomigo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

/**
 * Dialog that confirms moving a list to the cart and lets the user edit its name. It reads the
 * arguments "id" and "name".
 */
public class PutListToCartDialog2 extends DialogFragment {

    private EditText nameInput;
    OnCartListConfirmedListener listener;



    public interface OnCartListConfirmedListener {
        void onCartListConfirmed(Long listID, String listName);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the listener so we can send events to the host
            listener = (OnCartListConfirmedListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_put_list_to_cart_list, null);

        // Must be set with setArguments before the dialog is shown; it is kept here for the
        // confirm button.
        final Bundle arguments = getArguments();

        nameInput = (EditText) v.findViewById(R.id.name);

        // Prefills the current name, so confirming without edits returns it unchanged.
        nameInput.setText(arguments.getString("name"));


        // Pass null as the parent view because its going in the dialog layout
        builder.setView(v)
                // Add action buttons
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The id is returned unchanged from the arguments; getLong gives 0 if "id"
                        // was never set. The name is whatever the field holds, which may be empty.
                        listener.onCartListConfirmed(arguments.getLong("id"), String.valueOf(nameInput.getText()));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes without calling the listener.
                        PutListToCartDialog2.this.getDialog().cancel();
                    }
                });
        return builder.create();

    }

}

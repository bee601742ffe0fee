/*
 * Collects a new shopping item in a form and hands it to the host activity. onAttach casts the
 * host to NewItemListener and keeps it. onCreateDialog then inflates the form, stores its fields
 * in members and wires the minus and plus buttons, whose listeners rewrite the quantity field in
 * place. The save button reads every field, builds a Product and passes it to the stored listener,
 * while cancel only closes the dialog. The field members are filled only in onCreateDialog, so
 * every click handler depends on that call having run first.
 */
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
import android.widget.ImageButton;
import android.widget.Spinner;
import com.prilevio.compracomigo.model.Product;
import com.prilevio.compracomigo.util.CategoryMapper;
import com.prilevio.compracomigo.util.QuantityParser;

public class NewItemDialog extends DialogFragment {

    private EditText nameInput;
    private EditText descriptionInput;
    private EditText quantityInput;
    private Spinner typeSpinner;
    /**
     * Set in onAttach, which runs before onCreateDialog, so the save handler can call it without
     * checking for null.
     */
    NewItemListener listener;



    public interface NewItemListener {
        void onItemSaved(Product item);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the listener so we can send events to the host
            listener = (NewItemListener) activity;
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
        View v = inflater.inflate(R.layout.dialog_new_item, null);

        nameInput = (EditText) v.findViewById(R.id.name);
        descriptionInput = (EditText) v.findViewById(R.id.description);
        quantityInput = (EditText) v.findViewById(R.id.quantity);
        ImageButton decreaseQ = (ImageButton) v.findViewById(R.id.mQt);
        ImageButton increaseQ = (ImageButton) v.findViewById(R.id.pQt);
        typeSpinner = (Spinner) v.findViewById(R.id.spinner);

        decreaseQ.setOnClickListener(new NewItemDecreaseListener());
        increaseQ.setOnClickListener(new NewItemIncreaseListener());


        // Pass null as the parent view because its going in the dialog layout
        builder.setView(v)
                // Add action buttons
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // A fresh Product is built on each save, so each save hands the host a
                        // separate object.
                        Product product = new Product();
                        product.setName(nameInput.getText().toString());
                        product.setDescription(descriptionInput.getText().toString());
                        // An empty quantity field reads as 0. Negative entries are saved as 0, so
                        // -2 gives quantity 0.
                        if (QuantityParser.parseQuantity(quantityInput.getText())>=0)
                            product.setQuantity(QuantityParser.parseQuantity(quantityInput.getText()));
                        else
                            product.setQuantity(0);
                        // The spinner's zero-based selection index is converted by CategoryMapper,
                        // so the order of the spinner entries has to line up with what
                        // encodeCategory expects.
                        product.setCategory(CategoryMapper.encodeCategory(typeSpinner.getSelectedItemPosition()));
                        listener.onItemSaved(product);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        NewItemDialog.this.getDialog().cancel();
                    }
                });
        return builder.create();

    }

    /**
     * Lowers the quantity by one but stops at 0: "3" becomes "2", "0" stays "0", and a negative
     * entry such as "-2" is reset to "0". The result is written back into the field, so the save
     * button later reads the stepped value.
     */
    private class NewItemDecreaseListener implements  View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Like the save button, this reads an empty field as 0.
            Integer value = QuantityParser.parseQuantity(quantityInput.getText());
            if (value>0)
                value-=1;
            else
                value=0;
            quantityInput.setText(String.valueOf(value));
        }
    }

    /**
     * Raises the quantity by one: "3" becomes "4" and "0" becomes "1". A negative entry such as
     * "-2" jumps to "0" rather than "-1", so repeated taps never step through negatives.
     */
    private class NewItemIncreaseListener implements  View.OnClickListener {
        @Override
        public void onClick(View v) {
            Integer value = QuantityParser.parseQuantity(quantityInput.getText());
            if (value>=0)
                value+=1;
            else
                value=0;
            quantityInput.setText(String.valueOf(value));
        }
    }

}

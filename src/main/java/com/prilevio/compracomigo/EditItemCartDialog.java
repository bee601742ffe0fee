/*
 * Shows a cart item's current values, taken from the fragment's arguments, in an editable form. On
 * Save it hands a newly built CartItem, together with the "position" argument, to the host
 * activity. onAttach must succeed first, since the Save handler reports through the listener it
 * stores. The view fields are filled in onCreateDialog and then shared with the two quantity
 * button listeners and the Save handler, which read the edited text back at click time; Cancel
 * only closes the dialog and reports nothing.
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
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.prilevio.compracomigo.model.CartItem;
import com.prilevio.compracomigo.util.CategoryMapper;
import com.prilevio.compracomigo.util.QuantityParser;

public class EditItemCartDialog extends DialogFragment {

    EditItemCartListener listener;
    private EditText nameField;
    private EditText descriptionField;
    private EditText quantityField;
    private Spinner categorySpinner;
    private EditText priceField;
    private RadioGroup priceTypeGroup;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity itself must implement EditItemCartListener; any other host fails
            // here with a ClassCastException as soon as the dialog is attached, not later on Save.
            listener = (EditItemCartListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_edit_item_cart, null);
        // Expected keys: name, description and price as strings; quantity, category, priceType and
        // position as ints. A missing int key reads as 0 and a missing string as null.
        final Bundle args = getArguments();

        //Intance values of fields
        nameField = (EditText) view.findViewById(R.id.name);
        descriptionField = (EditText) view.findViewById(R.id.description);
        quantityField = (EditText) view.findViewById(R.id.quantity);
        ImageButton mQt = (ImageButton) view.findViewById(R.id.mQt);
        ImageButton pQt = (ImageButton) view.findViewById(R.id.pQt);
        categorySpinner = (Spinner) view.findViewById(R.id.spinner);
        priceField = (EditText) view.findViewById(R.id.price);
        priceTypeGroup = (RadioGroup) view.findViewById(R.id.priceType);

        //Set values
        nameField.setText(args.getString("name"));
        descriptionField.setText(args.getString("description"));
        quantityField.setText(String.valueOf(args.getInt("quantity")));
        // The stored category code is turned into a spinner position here, and the Save handler
        // turns the selected position back into a code with encodeCategory.
        categorySpinner.setSelection(CategoryMapper.decodeCategory(args.getInt("category")));
        priceField.setText(args.getString("price"));
        // A priceType of 0 checks the unit button; any other value, such as 1, checks total.
        if(args.getInt("priceType") == 0){
            priceTypeGroup.check(R.id.unit);
        }else{
            priceTypeGroup.check(R.id.total);
        }

        mQt.setOnClickListener(new DecrementListener());
        pQt.setOnClickListener(new IncrementListener());

        builder.setView(view)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The new item carries only the fields of this form, with no id or status
                        // set here; the position from the arguments is passed alongside it.
                        CartItem itemCart = new CartItem();
                        itemCart.setName(nameField.getText().toString());
                        itemCart.setDescription(descriptionField.getText().toString());
                        // Text that is not a whole number, such as an empty field, and a negative
                        // value are saved as 0, so the saved quantity is never below 0.
                        if (QuantityParser.parseQuantity(quantityField.getText()) >= 0) {
                            itemCart.setQuantity(QuantityParser.parseQuantity(quantityField.getText()));
                        } else {
                            itemCart.setQuantity(0);
                        }
                        itemCart.setCategory(CategoryMapper.encodeCategory(categorySpinner.getSelectedItemPosition()));
                        //Un decimal
                        if (priceField.getText().length() > 0 && !priceField.getText().toString().trim().equals(".")) {
                            itemCart.setPrice(String.valueOf(priceField.getText()));
                        } else {
                            itemCart.setPrice("0.0");

                        }

                        // Any state other than unit checked, including no button checked (id -1),
                        // saves priceType 1.
                        if (priceTypeGroup.getCheckedRadioButtonId() == R.id.unit) {
                            itemCart.setPriceType(0);
                        } else {
                            itemCart.setPriceType(1);
                        }

                        listener.onItemEdited(itemCart, args.getInt("position"));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EditItemCartDialog.this.getDialog().cancel();
                    }
                });

        return builder.create();
    }

    /**
     * Adds one to the quantity shown; a negative value is reset to 0 instead, so 4 becomes 5 and
     * -2 becomes 0.
     */
    private class IncrementListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Integer value = QuantityParser.parseQuantity(quantityField.getText());
            if (value >= 0) {
                value++;
            } else {
                value = 0;
            }
            quantityField.setText(String.valueOf(value));
        }
    }

    /**
     * Subtracts one while the value is above 0, so 3 becomes 2 and 0 stays 0; a negative value is
     * also set to 0.
     */
    private class DecrementListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Integer value = QuantityParser.parseQuantity(quantityField.getText());
            if (value > 0) {
                value--;
            } else {
                value = 0;
            }
            quantityField.setText(String.valueOf(value));
        }
    }

    public interface EditItemCartListener {
        void onItemEdited(CartItem item, int position);
    }
}

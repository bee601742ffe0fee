/*
 * Edits a history item. It fills a form from the fragment's arguments, lets the user step the
 * quantity and pick a price type and a status, and on Save builds a ShoppingItem that it passes
 * with the "position" argument to the host activity. onAttach stores the host as the listener
 * before onCreateDialog runs, and the Save handler depends on it. The view fields set in
 * onCreateDialog are shared with the quantity step listener and the Save handler, which read them
 * again at click time; Cancel closes the dialog without notifying the host.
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

import com.prilevio.compracomigo.model.ShoppingItem;
import com.prilevio.compracomigo.util.CategoryMapper;
import com.prilevio.compracomigo.util.QuantityParser;

public class EditItemHistoryDialog extends DialogFragment {

    EditItemHistoryListener listener;
    private EditText nameField;
    private EditText descriptionField;
    private EditText quantityField;
    private Spinner categorySpinner;
    private EditText priceField;
    private RadioGroup priceTypeGroup;
    private RadioGroup statusGroup;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement EditItemHistoryListener is rejected with a
            // ClassCastException at attach time.
            listener = (EditItemHistoryListener) activity;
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
        View view = inflater.inflate(R.layout.dialog_edit_item_history, null);
        // Read keys: name, description and price as strings; quantity, category, priceType, status
        // and position as ints. An absent int reads as 0, which selects unit price and pending
        // status.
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
        statusGroup = (RadioGroup) view.findViewById(R.id.status);

        //Set values
        nameField.setText(args.getString("name"));
        descriptionField.setText(args.getString("description"));
        quantityField.setText(String.valueOf(args.getInt("quantity")));
        // decodeCategory turns the stored category code into the spinner position, the reverse of
        // encodeCategory in the Save handler.
        categorySpinner.setSelection(CategoryMapper.decodeCategory(args.getInt("category")));
        priceField.setText(args.getString("price"));

        if(args.getInt("priceType") == 0){
            priceTypeGroup.check(R.id.unit);
        }else{
            priceTypeGroup.check(R.id.total);
        }

        // Status codes map to buttons as 0 pending, 1 onCart and 2 removed; any other code, such
        // as 5, falls back to pending, so one button is always checked.
        switch (args.getInt("status")){
            case 0:
                statusGroup.check(R.id.pending);
                break;
            case 1:
                statusGroup.check(R.id.onCart);
                break;
            case 2:
                statusGroup.check(R.id.removed);
                break;
            default:
                statusGroup.check(R.id.pending);
                break;
        }

        // Both buttons share one listener class, which tells them apart by view id.
        mQt.setOnClickListener(new QuantityStepListener());
        pQt.setOnClickListener(new QuantityStepListener());

        builder.setView(view)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The new item holds only what this form edits; no id is set here, and the
                        // position from the arguments goes to the listener beside it.
                        ShoppingItem itemCart = new ShoppingItem();
                        itemCart.setName(nameField.getText().toString());
                        itemCart.setDescription(descriptionField.getText().toString());
                        // An empty field or a negative value is saved as 0.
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

                        // Unit checked saves 0; total, or nothing checked, saves 1.
                        if (priceTypeGroup.getCheckedRadioButtonId() == R.id.unit) {
                            itemCart.setPriceType(0);
                        } else {
                            itemCart.setPriceType(1);
                        }

                        // The reverse of the mapping used when loading: pending saves 0, onCart 1
                        // and removed 2, and no checked button (id -1) saves 0.
                        switch (statusGroup.getCheckedRadioButtonId()){
                            case R.id.pending:
                                itemCart.setStatus(0);
                                break;
                            case R.id.onCart:
                                itemCart.setStatus(1);
                                break;
                            case R.id.removed:
                                itemCart.setStatus(2);
                                break;
                            default:
                                itemCart.setStatus(0);
                                break;
                        }

                        listener.onItemEdited(itemCart, args.getInt("position"));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EditItemHistoryDialog.this.getDialog().cancel();
                    }
                });

        return builder.create();
    }

    /**
     * Steps the quantity by one and never goes below 0. Minus on 3 gives 2, minus on 0 gives 0,
     * plus on 4 gives 5, plus on -2 gives 0. Any other view leaves the value unchanged. An empty
     * field counts as 0.
     */
    private class QuantityStepListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // The initial 0 is always replaced by one of the switch branches below.
            Integer result = 0;
            Integer value = QuantityParser.parseQuantity(quantityField.getText());

            switch (view.getId()) {
                case R.id.mQt:
                    if (value > 0) {
                        result = value - 1;
                    } else {
                        result = 0;
                    }
                    break;
                case R.id.pQt:
                    if (value >= 0) {
                        result = value + 1;
                    } else {
                        result = 0;
                    }
                    break;
                default:
                    result = value;
                    break;
            }
            quantityField.setText(String.valueOf(result));
        }
    }

    public interface EditItemHistoryListener {
        void onItemEdited(ShoppingItem item, int position);
    }

}

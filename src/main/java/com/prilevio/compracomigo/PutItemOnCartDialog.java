/*
 * Edits the price of one cart row. The caller passes the current price, price type and row
 * position as fragment arguments, and the form is prefilled from them. Confirm sends a new
 * CartItem with the edited price and type back to the host, together with the unchanged position.
 * onAttach must succeed first, since confirm calls the listener it stores.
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
import android.widget.RadioGroup;
import com.prilevio.compracomigo.model.CartItem;

public class PutItemOnCartDialog extends DialogFragment {

    private EditText priceInput;
    private RadioGroup priceTypeGroup;
    OnCartItemUpdatedListener listener;



    public interface OnCartItemUpdatedListener {
        void onCartItemUpdated(CartItem item, int position);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the listener so we can send events to the host
            listener = (OnCartItemUpdatedListener) activity;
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
        View v = inflater.inflate(R.layout.dialog_put_item_on_cart, null);

        // Final so the confirm handler can still read "position" later. The caller must have set
        // arguments holding "price" (String), "priceType" (int) and "position" (int).
        final Bundle arguments = getArguments();

        priceInput = (EditText) v.findViewById(R.id.price);
        priceTypeGroup = (RadioGroup) v.findViewById(R.id.priceType);

        priceInput.setText(arguments.getString("price"));
        // Type 0 checks the unit button and any other value checks total; a missing "priceType"
        // reads as 0 and so shows unit.
        if (arguments.getInt("priceType") == 0){
            priceTypeGroup.check(R.id.unit);
        }
        else{
            priceTypeGroup.check(R.id.total);
        }


        // Pass null as the parent view because its going in the dialog layout
        builder.setView(v)
                // Add action buttons
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        CartItem ci = new CartItem();
                        // Empty text or a lone "." saves "0.0", so "" and " . " both give "0.0".
                        // Anything else, such as "2.5", is stored untrimmed, exactly as typed.
                        if (priceInput.getText().length() > 0 && !priceInput.getText().toString().trim().equals("."))
                            ci.setPrice(String.valueOf(priceInput.getText()));
                        else
                            ci.setPrice("0.0");

                        // Uses the same codes as the prefill: unit gives 0, and total or no
                        // selection gives 1.
                        if (priceTypeGroup.getCheckedRadioButtonId() ==  R.id.unit){
                            ci.setPriceType(0);
                        }
                        else{
                            ci.setPriceType(1);
                        }

                        // The position is passed back from the arguments so the host can tell
                        // which row the update belongs to, since ci carries only price and type.
                        listener.onCartItemUpdated(ci, arguments.getInt("position"));

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        PutItemOnCartDialog.this.getDialog().cancel();
                    }
                });
        return builder.create();

    }

}

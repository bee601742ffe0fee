/*
 * Collects a new pantry entry with two quantities and hands it to the host activity. onAttach
 * keeps the host as the PantryItemListener. onCreateDialog inflates the form, stores its fields
 * and attaches four listeners, a minus and a plus for each quantity field, which rewrite their own
 * field in place. Save reads all fields into a PantryItem, clamping each quantity at 0, and passes
 * it to the stored listener, while cancel only closes the dialog. The field members exist only
 * after onCreateDialog, and every click handler relies on that.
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
import com.prilevio.compracomigo.model.PantryItem;
import com.prilevio.compracomigo.util.CategoryMapper;
import com.prilevio.compracomigo.util.QuantityParser;

public class NewPantryItemDialog extends DialogFragment {

    private EditText nameInput;
    private EditText descriptionInput;
    private EditText quantityInput;
    /**
     * Second quantity field; its value is saved through setQuantityC, while quantityInput goes
     * through setQuantity.
     */
    private EditText quantityAInput;
    private Spinner typeSpinner;
    /**
     * Set in onAttach before onCreateDialog runs, so the save handler can call it directly.
     */
    PantryItemListener listener;



    public interface PantryItemListener {
        void onPantryItemSaved(PantryItem item);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the listener so we can send events to the host
            listener = (PantryItemListener) activity;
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
        View v = inflater.inflate(R.layout.dialog_new_item_pantry, null);

        nameInput = (EditText) v.findViewById(R.id.name);
        descriptionInput = (EditText) v.findViewById(R.id.description);
        quantityInput = (EditText) v.findViewById(R.id.quantity);
        quantityAInput = (EditText) v.findViewById(R.id.quantityA);
        ImageButton decreaseQ = (ImageButton) v.findViewById(R.id.mQt);
        ImageButton increaseQ = (ImageButton) v.findViewById(R.id.pQt);
        // The mQtA and pQtA buttons step only quantityAInput, and mQt and pQt step only
        // quantityInput.
        ImageButton decreaseQA = (ImageButton) v.findViewById(R.id.mQtA);
        ImageButton increaseQA = (ImageButton) v.findViewById(R.id.pQtA);
        typeSpinner = (Spinner) v.findViewById(R.id.spinner);

        decreaseQ.setOnClickListener(new PantryDecreaseListener());
        increaseQ.setOnClickListener(new PantryIncreaseListener());
        decreaseQA.setOnClickListener(new PantryQuantityADecreaseListener());
        increaseQA.setOnClickListener(new PantryQuantityAIncreaseListener());


        // Pass null as the parent view because its going in the dialog layout
        builder.setView(v)
                // Add action buttons
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {


                        // A new PantryItem is built on each save, so the host never receives the
                        // same object twice.
                        PantryItem pi = new PantryItem();

                        pi.setName(nameInput.getText().toString());
                        pi.setDescription(descriptionInput.getText().toString());
                        // An empty quantity field reads as 0. Values below 0 are saved as 0.
                        if (QuantityParser.parseQuantity(quantityInput.getText())>=0)
                            pi.setQuantity(QuantityParser.parseQuantity(quantityInput.getText()));
                        else
                            pi.setQuantity(0);
                        // This is the same clamp as for the first quantity, applied independently:
                        // with "5" and "-1" the item gets quantity 5 and quantityC 0.
                        if (QuantityParser.parseQuantity(quantityAInput.getText())>=0)
                            pi.setQuantityC(QuantityParser.parseQuantity(quantityAInput.getText()));
                        else
                            pi.setQuantityC(0);
                        // The spinner's zero-based index goes through CategoryMapper, as in the
                        // shopping-item form, so this layout's spinner order has to line up with
                        // that mapping too.
                        pi.setCategory(CategoryMapper.encodeCategory(typeSpinner.getSelectedItemPosition()));

                        listener.onPantryItemSaved(pi);

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        NewPantryItemDialog.this.getDialog().cancel();
                    }
                });
        return builder.create();

    }

    /**
     * Plus for the second quantity: "2" becomes "3", while a negative entry such as "-4" is reset
     * to "0" instead of stepping to "-3".
     */
    private class PantryQuantityAIncreaseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Integer value = QuantityParser.parseQuantity(quantityAInput.getText());
            if (value>=0)
                value+=1;
            else
                value=0;
            quantityAInput.setText(String.valueOf(value));
        }
    }

    /**
     * Minus for the second quantity, floored at 0: "2" becomes "1", "0" stays "0" and "-4" becomes
     * "0".
     */
    private class PantryQuantityADecreaseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Integer value = QuantityParser.parseQuantity(quantityAInput.getText());
            if (value>0)
                value-=1;
            else
                value=0;
            quantityAInput.setText(String.valueOf(value));
        }
    }

    /**
     * Steps the same way as the second-quantity plus listener, but on quantityInput, so the two
     * quantity fields never affect each other.
     */
    private class PantryIncreaseListener implements View.OnClickListener {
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

    /**
     * Minus for the first quantity, with the same floor at 0. It writes the result back so that
     * save reads the updated text.
     */
    private class PantryDecreaseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Integer value = QuantityParser.parseQuantity(quantityInput.getText());
            if (value>0)
                value-=1;
            else
                value=0;
            quantityInput.setText(String.valueOf(value));
        }
    }

}

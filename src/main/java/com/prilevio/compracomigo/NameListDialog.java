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
 * Dialog that asks for a list name and passes the entered text to the host activity through
 * OnNameSavedListener.
 */
public class NameListDialog extends DialogFragment {

    private EditText nameInput;
    OnNameSavedListener listener;



    public interface OnNameSavedListener {
        void onNameSaved(String name);
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement OnNameSavedListener, or attaching throws
        // ClassCastException.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the listener so we can send events to the host
            listener = (OnNameSavedListener) activity;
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
        View v = inflater.inflate(R.layout.dialog_name_list, null);

        nameInput = (EditText) v.findViewById(R.id.name);

        // Pass null as the parent view because its going in the dialog layout
        builder.setView(v)
                // Add action buttons
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The text is passed exactly as typed, so an empty or blank name reaches
                        // the listener unchanged.
                        listener.onNameSaved(String.valueOf(nameInput.getText()));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes without calling the listener.
                        NameListDialog.this.getDialog().cancel();
                    }
                });
        return builder.create();

    }

}

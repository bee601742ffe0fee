/*
 * Lets the user rename a list. The name field starts with the "name" argument, and Save passes the
 * text as typed, along with the "position" and "className" arguments unchanged, to the host
 * activity through ListNameListener. The host must implement that interface or onAttach throws;
 * Cancel closes without a callback.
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

public class EditListNameDialog extends DialogFragment {

    /**
     * Stored by onAttach and called only from the Save handler.
     */
    ListNameListener listener;
    private EditText nameField;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (ListNameListener) activity;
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
        View view = inflater.inflate(R.layout.dialog_name_list, null);
        final Bundle args = getArguments();

        //Intance values of fields
        nameField = (EditText) view.findViewById(R.id.name);

        //Set values
        nameField.setText(args.getString("name"));

        builder.setView(view)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The text is passed without trimming or an emptiness check, so an empty
                        // name reaches the listener as an empty string; a missing className
                        // argument arrives as null.
                        listener.onNameSaved(String.valueOf(nameField.getText()), args.getInt("position"), args.getString("className"));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EditListNameDialog.this.getDialog().cancel();
                    }
                });

        return builder.create();
    }

    public interface ListNameListener {
        void onNameSaved(String name, int position, String className);
    }


}

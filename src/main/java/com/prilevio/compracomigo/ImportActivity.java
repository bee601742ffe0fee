/*
 * Lets the user review an export file received through a VIEW intent and import it as a cart list,
 * a shopping list or the pantry. onCreate checks the read-storage permission, and readImportFile
 * then parses the five-line header into the form and enables confirm. A refused permission or a
 * bad header sends the user back to MainActivity. On confirm, startImport copies the form values
 * into fields that ImportTask reads on a background thread. There, importData reads the file again
 * from the same intent, skips the header and writes each item record through ListInsertFacade,
 * converting the record layout when the chosen type differs from the file's type. showResult turns
 * the numeric outcome into a toast and returns to the main screen.
 */
package com.prilevio.compracomigo;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prilevio.compracomigo.dao.ListInsertFacade;
import com.prilevio.compracomigo.model.CartItem;
import com.prilevio.compracomigo.model.PantryItem;
import com.prilevio.compracomigo.model.Product;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImportActivity extends AppCompatActivity {

    private String enteredName, fileType, importedName;
    /**
     * keepPantry and selectedType are copied from the form in startImport, so the background task
     * never reads views.
     */
    private Boolean keepPantry;
    private Integer selectedType;
    private EditText nameInput;
    private TextView typeLabel, pantryAdvLabel, itemsCountLabel, dateLabel;
    private Spinner typeSpinner;
    private Button cancelButton, confirmButton;
    private RadioGroup keepPantryGroup;
    private LinearLayout progressContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        progressContainer = (LinearLayout) findViewById(R.id.centerProgressBarContainer);
        // Toolbar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The progress overlay stays visible until the header is parsed or the activity leaves
        // through returnToMain.
        showProgress();
        nameInput = (EditText) findViewById(R.id.name);
        typeLabel = (TextView) findViewById(R.id.type);
        itemsCountLabel = (TextView) findViewById(R.id.itemsCount);
        dateLabel = (TextView) findViewById(R.id.date);
        typeSpinner = (Spinner) findViewById(R.id.spinner);
        keepPantryGroup = (RadioGroup) findViewById(R.id.keepPantry);
        pantryAdvLabel = (TextView) findViewById(R.id.pantryAdv);
        cancelButton = (Button) findViewById(R.id.cancel);
        confirmButton = (Button) findViewById(R.id.confirm);
        // Confirm stays disabled until the fifth header line, the date, has been parsed.
        confirmButton.setEnabled(false);
        typeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener());
        cancelButton.setOnClickListener(new ButtonClickListener());
        confirmButton.setOnClickListener(new ButtonClickListener());

        Intent myIntent = getIntent();
        // Only a VIEW intent that carries a MIME type is read.
        if(Intent.ACTION_VIEW.equals(myIntent.getAction()) && myIntent.getType() != null) {
            // Without permission, if the system asks for a rationale, a dialog explains and
            // dismissing it leaves the screen. Otherwise the permission is requested with code 83,
            // which onRequestPermissionsResult matches. Below Jelly Bean no request is made.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.cantImport));
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // The dismiss listener fires for both the confirm button and a back-press
                    // dismissal, so either way the user returns to the main screen.
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            returnToMain();
                        }
                    });
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    android.support.v4.app.ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            83);
                }
            }
            else {
                readImportFile(myIntent);
            }
        }
    }

    private void readImportFile(Intent myIntent) {
        Uri uri = myIntent.getData();
        if(uri != null) {
            InputStream inputStream;
            try {
                inputStream = getContentResolver().openInputStream(uri);
                if(inputStream != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    int headerCount = 0;
                    boolean header = true;
                    boolean valid = true;
                    String line;
                    try {
                        while ((line = reader.readLine()) != null) {
                            headerCount++;
                            if(!valid){
                                Toast.makeText(this, getString(R.string.noticeInvalidImport), Toast.LENGTH_LONG).show();
                                returnToMain();
                                break;
                            }
                            else if(header) {
                                switch (headerCount) {
                                    case 1:
                                        // The first line must match the package name exactly, with
                                        // no surrounding whitespace.
                                        if(!line.equals("com.prilevio.compracomigo")) {
                                            valid = false;
                                        }
                                        break;
                                    case 2:
                                        switch (line) {
                                            case "0":
                                                typeLabel.setText(
                                                        getString(R.string.cartsList));
                                                break;
                                            case "1":
                                                typeLabel.setText(
                                                        getString(R.string.myLists));
                                                break;
                                            case "2":
                                                typeLabel.setText(
                                                        getString(R.string.pantryListName));
                                                break;
                                            default:
                                                // Any other type is no export of this app, and the
                                                // next line shows the invalid notice.
                                                valid = false;
                                                continue;
                                        }
                                        // Each type above selects its spinner position.
                                        typeSpinner.setSelection(Integer.parseInt(line), false);
                                        fileType = line;
                                        break;
                                    case 3:
                                        nameInput.setText(line);
                                        importedName = line;
                                        break;
                                    case 4:
                                        // The text "1" picks the singular resource, and any other
                                        // text picks the plural. The count is shown as read,
                                        // without being parsed.
                                        itemsCountLabel.setText(getString(
                                                (line.equals("1") ? R.string.itemCount : R.string.itemsCount),
                                                line));
                                        break;
                                    case 5:
                                        SimpleDateFormat sdf = new SimpleDateFormat(
                                                getString(R.string.dateFormat));
                                        // The fifth line is epoch milliseconds. A non-numeric
                                        // value throws NumberFormatException, which the catch
                                        // below turns into the invalid-import notice.
                                        Date date = new Date(Long.parseLong(line));
                                        dateLabel.setText(String.valueOf(sdf.format(date)));
                                        confirmButton.setEnabled(true);
                                        header = false;
                                        break;
                                }
                            }
                        }
                        hideProgress();
                    } catch (IOException | NumberFormatException e) {
                        e.printStackTrace();
                        Toast.makeText(this, getString(R.string.noticeInvalidImport), Toast.LENGTH_LONG).show();
                        returnToMain();
                    }
                    // The stream is closed whether parsing succeeded or failed.
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starting MainActivity and then finishing keeps the import screen out of the back stack.
     * Cancel, back, home, a refused permission and the final result all leave this way.
     */
    private void returnToMain() {
        hideProgress();
        startActivity(new Intent(ImportActivity.this, MainActivity.class));
        ImportActivity.this.finish();
    }

    /**
     * Spinner positions 0, 1 and 2 match the header type digits, so selectedType can be compared
     * with fileType later.
     */
    private void startImport() {
        showProgress();
        enteredName = String.valueOf(nameInput.getText());
        selectedType = typeSpinner.getSelectedItemPosition();
        // keepPantry is true only when the "keep" radio button is checked. With nothing checked it
        // is false, and the pantry is cleared before a pantry import.
        keepPantry = keepPantryGroup.getCheckedRadioButtonId() == R.id.keep;
        try {
            // AsyncTask.execute throws when the task has already run. The confirm button is
            // disabled before this call.
            new ImportTask().execute();
        } catch (RuntimeException e) {
        }
    }

    public void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressContainer.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        returnToMain();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                returnToMain();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * doInBackground runs importData off the UI thread. onPostExecute then runs showResult on the
     * UI thread, where toasts and navigation are allowed.
     */
    private class ImportTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Returns 0 when a cart or shopping list was imported, 1 for the pantry, 2 when the file
         * cannot be opened or a line fails to parse, and null when the intent has no data URI.
         */
        protected Integer importData(Void... nothing) {
            ListInsertFacade listFacade = new ListInsertFacade(ImportActivity.this);
            boolean changed = false;
            // For example, a shopping-list file ("1") imported as a cart (position 0) compares "0"
            // with "1", so changed is true and the record layouts must be converted.
            if(!String.valueOf(selectedType).equals(fileType)) {
                changed = true;
            }
            // A blank name field becomes the "unnamed" string.
            importedName = String.valueOf(
                    enteredName.length() > 0 ? enteredName : getString(R.string.unnamed));
            Long listId = null;
            // Everything below is written in one transaction, kept only when the whole file is
            // read, so a file that fails to parse leaves the lists and the pantry as they were.
            listFacade.beginTransaction();
            // Cart and shopping targets create a new list and keep its id for the items. The
            // pantry target has no list id, and clears the existing pantry items first unless
            // "keep" was chosen.
            switch (selectedType) {
                case 0:
                    listId = listFacade.addCartList(importedName);
                    break;
                case 1:
                    listId = listFacade.addShoppingList(importedName);
                    break;
                case 2:
                    if (!keepPantry) {
                        listFacade.deletePantryItems();
                    }
                    break;
            }
            // The header is not carried over from readImportFile, so the file is read again from
            // the start.
            Uri uri = getIntent().getData();
            if(uri != null) {
                InputStream inputStream;
                try {
                    inputStream = getContentResolver().openInputStream(uri);
                    if(inputStream != null) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        try {
                            int lineCount = 0;
                            boolean config = true;
                            // Each model object is filled over several lines and replaced with a
                            // fresh one once it is saved, so fields never leak into the next
                            // record.
                            CartItem cartItem = new CartItem();
                            Product shopItem = new Product();
                            PantryItem pantryItem = new PantryItem();
                            while ((line = reader.readLine()) != null) {
                                lineCount++;
                                // The first five lines are the header
                                if(config) {
                                    // On the fifth line the counter goes back to 0, so the first
                                    // item line counts as 1.
                                    if(lineCount >= 5) {
                                        lineCount = 0;
                                        config = false;
                                    }
                                }
                                else {
                                    // Native layouts: type 0 is name, description, quantity,
                                    // category, price, price type and status. Type 1 stops
                                    // after category. Type 2 adds a second quantity after
                                    // category.
                                    switch (selectedType) {
                                        case 0:
                                            switch (lineCount) {
                                                case 1:
                                                    cartItem.setName(line);
                                                    break;
                                                case 2:
                                                    cartItem.setDescription(line);
                                                    break;
                                                case 3:
                                                    cartItem.setQuantity(
                                                            Integer.parseInt(line));
                                                    break;
                                                case 4:
                                                    // Categories above 11 are stored as 0. For example,
                                                    // "14" gives 0 and "7" gives 7. A negative value
                                                    // passes through unchanged.
                                                    cartItem.setCategory(
                                                            Integer.parseInt(line) > 11 ?
                                                                    0 : Integer.parseInt(line));
                                                    if(changed) {
                                                        cartItem.setStatus(0);
                                                        cartItem.setPrice("0.0");
                                                        listFacade.addCartItem(listId, cartItem);
                                                        // Converting from another type fills only the four
                                                        // shared fields, with default status and price,
                                                        // and saves the item here. A list file has 4-line
                                                        // records, so the counter restarts at 0. A pantry
                                                        // file has 5-line records, so -1 sends its fifth
                                                        // line to the unmatched count 0.
                                                        lineCount = fileType.equals("1") ? 0 : -1;
                                                        cartItem = new CartItem();
                                                    }
                                                    break;
                                                case 5:
                                                    // The literal text "null" becomes "0.0", the same
                                                    // price default that converted items get.
                                                    if ("null".equals(line)) {
                                                        line = "0.0";
                                                    }
                                                    cartItem.setPrice(line);
                                                    break;
                                                case 6:
                                                    cartItem.setPriceType(
                                                            Integer.parseInt(line));
                                                    break;
                                                case 7:
                                                    cartItem.setStatus(
                                                            Integer.parseInt(line));
                                                    listFacade.addCartItem(listId, cartItem);
                                                    lineCount = 0;
                                                    cartItem = new CartItem();
                                                    break;
                                            }
                                            break;
                                        case 1:
                                            switch (lineCount) {
                                                case 1:
                                                    shopItem.setName(line);
                                                    break;
                                                case 2:
                                                    shopItem.setDescription(line);
                                                    break;
                                                case 3:
                                                    shopItem.setQuantity(Integer.parseInt(line));
                                                    break;
                                                case 4:
                                                    shopItem.setCategory(
                                                            Integer.parseInt(line) > 11 ?
                                                                    0 : Integer.parseInt(line));
                                                    // A shopping item is saved after its category both
                                                    // natively and when converting. The reset to 0
                                                    // serves the native four-line record.
                                                    listFacade.addListItem(listId, shopItem);
                                                    lineCount = 0;
                                                    if(changed){
                                                        // When converting, the counter skips what is left of
                                                        // the source record. From a cart file, -3 makes
                                                        // price, price type and status count -2, -1
                                                        // and 0, which match no case, and the next record
                                                        // starts at 1. From a pantry file, -1 skips its
                                                        // fifth line.
                                                        lineCount = fileType.equals("0") ? -3 : -1;
                                                    }
                                                    shopItem = new Product();
                                                    break;
                                            }
                                            break;
                                        case 2:
                                            switch (lineCount) {
                                                case 1:
                                                    pantryItem.setName(line);
                                                    break;
                                                case 2:
                                                    pantryItem.setDescription(line);
                                                    break;
                                                case 3:
                                                    pantryItem.setQuantity(Integer.parseInt(line));
                                                    break;
                                                case 4:
                                                    pantryItem.setCategory(
                                                            Integer.parseInt(line) > 11 ?
                                                                    0 : Integer.parseInt(line));
                                                    // When converting into the pantry, the item is saved
                                                    // after its category and never gets a second
                                                    // quantity. From a cart file, -3 makes price, price
                                                    // type and status count -2, -1 and 0. From a list
                                                    // file, 0 starts the next record.
                                                    if(changed) {
                                                        listFacade.addPantryItem(pantryItem);
                                                        lineCount = fileType.equals("0") ? -3 : 0;
                                                        pantryItem = new PantryItem();
                                                    }
                                                    break;
                                                case 5:
                                                    // A native pantry record's fifth line is the second
                                                    // quantity. After it the item is saved and the
                                                    // counter starts over.
                                                    pantryItem.setQuantityC(
                                                            Integer.parseInt(line));
                                                    listFacade.addPantryItem(pantryItem);
                                                    lineCount = 0;
                                                    pantryItem = new PantryItem();
                                                    break;
                                            }
                                            break;
                                    }
                                }
                            }
                            // The transaction is committed with true only after the loop reads to
                            // the end of the file. The facade and the stream are then closed.
                            listFacade.endTransaction(true);
                            listFacade.close();
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // The pantry target returns 1, because its success message names no
                            // list, and the list targets return 0.
                            return (selectedType == 2 ? 1 : 0);
                        } catch (IOException|NumberFormatException e) {
                            e.printStackTrace();
                            // A read or parse failure ends the transaction with false, so no
                            // partial import is kept, and the task returns 2.
                            listFacade.endTransaction(false);
                            listFacade.close();
                            try {
                                inputStream.close();
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                            return 2;
                        }
                    }
                }
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                    listFacade.endTransaction(false);
                    listFacade.close();
                    return 2;
                }
            }
            // This point is reached when the intent has no URI or the resolver returns no stream.
            // The transaction is ended with false and the task returns null.
            listFacade.endTransaction(false);
            listFacade.close();
            return null;
        }

        /**
         * Result 0 puts the final list name into the message, 1 uses the fixed pantry message, and
         * 2 uses the invalid notice.
         */
        protected void showResult(Integer result) {
            super.onPostExecute(result);
            String message = "";
            switch (result) {
                case 0:
                    message = getString(
                            R.string.noticeImportSuccess,
                            importedName);
                    break;
                case 1:
                    message = getString(R.string.noticePantryImportSuccess);
                    break;
                case 2:
                    message = getString(R.string.noticeInvalidImport);
                    break;
            }
            try {
                // The toast is shown before leaving, so the message outlives this activity. Any
                // exception from showing it or navigating is only printed.
                Toast.makeText(ImportActivity.this, message, Toast.LENGTH_LONG).show();
                returnToMain();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Integer doInBackground(Void... nothing) {
            return importData();
        }

        @Override
        protected void onPostExecute(Integer result) {
            showResult(result);
        }
    }

    /**
     * Confirm disables both buttons before starting, so the import cannot start twice and cannot
     * be cancelled while it runs.
     */
    private class ButtonClickListener implements  View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel:
                    returnToMain();
                    break;
                case R.id.confirm:
                    cancelButton.setEnabled(false);
                    confirmButton.setEnabled(false);
                    startImport();
                    break;
            }
        }
    }

    private class SpinnerSelectionListener implements  AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The keep-pantry choice only applies to the pantry target, so it is shown just for
            // position 2.
            if(position == 2) {
                keepPantryGroup.setVisibility(View.VISIBLE);
            }
            else {
                keepPantryGroup.setVisibility(View.GONE);
            }
            // Calling equals on the literal keeps this safe while fileType is still null. The note
            // appears when a pantry export is imported as a list, where the second quantity is
            // dropped.
            if("2".equals(fileType) && position != 2) {
                pantryAdvLabel.setVisibility(View.VISIBLE);
            }
            else {
                pantryAdvLabel.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 83: {
                // An empty result array counts as a refusal. When the permission is granted, the
                // header is read from the same intent that started the activity.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    readImportFile(getIntent());
                }
                else {
                    Toast.makeText(this, getString(R.string.cantImport), Toast.LENGTH_LONG).show();
                    returnToMain();
                }
                break;
            }
        }
    }
}

/*
 * Shows the about screen with a close button in the toolbar and a button that opens the user's
 * choice of email app to write to the support address. The subject is filled from a string
 * resource and the body is left empty.
 */
package com.prilevio.compracomigo;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Toolbar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Button sendEmail = (Button) findViewById(R.id.sendEmail);
        sendEmail.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI offers only apps that handle mailto links. The
                // address, subject and empty body are each URI-encoded so spaces or symbols in
                // them do not break the query.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:" + Uri.encode(getString(R.string.supportEmail))
                        + "?subject=" + Uri.encode(getString(R.string.subjectMail, "2.0.0.0"))
                        + "&body=" + Uri.encode("")));
                // Lollipop and later use FLAG_ACTIVITY_NEW_DOCUMENT, and older versions use
                // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET. Either way the email app opens in a
                // separate task that is not kept in history.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                else {
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                // The chooser lets the user pick an app each time instead of relying on a default.
                startActivity(Intent.createChooser(emailIntent, getString(R.string.chooseEmailApplication)));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // After finishing on the home button, the call still falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Moves the user back to the previous state
                this.finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

}

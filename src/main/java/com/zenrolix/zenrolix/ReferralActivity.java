/*
 * Reads an optional message from the starting intent and the point balance cached on the device,
 * then wires two buttons. One opens the payment page in a browser with the student id in the
 * query. The other shares a store link to this app through the system share sheet. Each launch
 * catches ActivityNotFoundException, so a device without a matching app gets a toast instead of a
 * crash.
 */
package com.zenrolix.zenrolix;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolix.zenrolix.network.NetworkApi;
import com.zenrolix.zenrolix.util.SharedPrefManager;
import com.zenrolix.zenrolix.util.Util;

/**
 * Shown when points are short or a subscription is needed ("Error" extra). Offers the payment page
 * in the browser and sharing the app with friends. Nothing is granted here: points and subscription
 * reach the app only from the server.
 */
public class ReferralActivity extends AppCompatActivity {

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);
        context=this;

        setTitle(Util.getTitle(context,"Refer"));

        String error=getIntent().getStringExtra("Error");
        TextView textError=findViewById(R.id.text_referral_error);
        // A missing Error extra is shown as an empty line.
        textError.setText(error==null ? "" : error);

        TextView textPoints=findViewById(R.id.text_referral_points);
        // The balance comes from SharedPrefManager, so it is the last value stored on the device,
        // not a fresh server read.
        textPoints.setText("Your Points: "+SharedPrefManager.getInstance(context).getPoints());

        Button buttonBuy=findViewById(R.id.button_buy_subscription);
        buttonBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment happens on the server's page, outside the app.
                String sid=SharedPrefManager.getInstance(context).getStudentId();
                // The sid is appended as it is; for student 42 the URL is pay_srv_url + "?sid=42".
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(NetworkApi.pay_srv_url+"?sid="+sid));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No browser found to open payment page.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button buttonRefer=findViewById(R.id.button_refer_friends);
        buttonRefer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store link is built from getPackageName(), so it follows the installed
                // application id.
                String shareString="Prepare with me using this quiz app: "
                        +"https://play.google.com/store/apps/details?id="+getPackageName();
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // text/plain with EXTRA_TEXT lets any app that accepts shared text receive the
                // message.
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
                try {
                    startActivity(shareIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "Error during sharing.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.app_bar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_home) {
            Intent intent=new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finishAffinity();
            // finishAffinity before startActivity closes this screen and its task siblings, so
            // Home starts fresh.
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Lists stored notifications from the local database and refilters them on every edit of the
 * search box by building a new adapter. The adapter can start a video and writes its start time
 * and id into the public fields. When the user comes back, onResume turns the gap into whole
 * seconds and posts it to the server's watch endpoint. The two fields are saved with the instance
 * state, so a pending report survives the activity being recreated while the video plays.
 */
package com.zenrolix.zenrolix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenrolix.zenrolix.adapter.NotificationListAdapter;
import com.zenrolix.zenrolix.db.DbHelper;
import com.zenrolix.zenrolix.model.CustomNotification;
import com.zenrolix.zenrolix.network.NetworkApi;
import com.zenrolix.zenrolix.util.SharedPrefManager;
import com.zenrolix.zenrolix.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the stored push notifications, filtered by the search field. NotificationListAdapter sets
 * videoStartMillis and videoId when a thumbnail starts a video; the watch time is posted on return.
 */
public class NotificationActivity extends AppCompatActivity {

    ListView listview;
    NotificationListAdapter noticeAdapter;
    Context context;
    /**
     * Start of the current video in epoch milliseconds; 0 means no watch report is pending.
     */
    public long videoStartMillis;
    /**
     * Id sent as vid with the report; it is "" when no video was started.
     */
    public String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        context=this;

        setTitle(Util.getTitle(context,"Notifications"));
        // As in VideoActivity, a started video survives recreation of this screen.
        if (savedInstanceState != null) {
            videoStartMillis = savedInstanceState.getLong("starttime");
            videoId = savedInstanceState.getString("videoId");
        }else{
            videoStartMillis=0;
            videoId="";
        }

        listview=findViewById(R.id.listNotificationView);
        // With false, the ListView does not let views inside its rows take focus.
        listview.setItemsCanFocus(false);
        loadNotifications("");

        EditText searchText=findViewById(R.id.edit_search_notification);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // getAllNotifications ignores searches under 3 characters.
                loadNotifications(s.toString());
            }
        });
    }

    /**
     * Runs a fresh database query and replaces the adapter on each call, so every keystroke
     * re-reads the table and the list starts again from the top.
     */
    private void loadNotifications(String search) {
        ArrayList<CustomNotification> noticeList=new DbHelper(this).getAllNotifications(search);
        noticeAdapter=new NotificationListAdapter(this, R.layout.notification_list_item, noticeList);
        // Gives the adapter this activity so it can write videoStartMillis and videoId when it
        // starts a video.
        noticeAdapter.setActivity(this);
        listview.setAdapter(noticeAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from a video started by the adapter: report it once, then forget it.
        if(videoStartMillis!=0) {
            // Integer division truncates to whole seconds. A start 12500 ms ago gives 12, while a
            // return within the first second gives 0 and nothing is sent.
            long elapsed=((System.currentTimeMillis() - videoStartMillis) / 1000);
            if(elapsed>0)
                updateWatch(SharedPrefManager.getInstance(this).getStudentId(), elapsed, videoId);
            // Cleared whether or not a report was sent, so later resumes do not report the same
            // video again.
            videoStartMillis=0;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putLong("starttime", videoStartMillis);
        savedInstanceState.putString("videoId", videoId);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.app_bar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Same Home action as the other screens: clear the back stack and reopen MainActivity.
        if (item.getItemId() == R.id.action_home) {
            Intent intent=new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finishAffinity();
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same request as VideoActivity.updateWatch. The values are passed in, because getParams runs
     * later on Volley's thread, after the fields may have changed.
     */
    private void updateWatch(final String sid, final long elapsed, final String vid){
        String watchUrl = NetworkApi.base_srv_url+"watch.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, watchUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any response text containing "Error" counts as a failure; only a toast
                        // is shown and the watch time is not sent again.
                        if(response.contains("Error")){
                            Toast.makeText(context,"Error returned during watch update", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures are logged and toasted; the report is dropped,
                        // not queued again.
                        error.printStackTrace();
                        Toast.makeText(context,"Error during watch update", Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("sid", sid);
                params.put("duration", String.valueOf(elapsed));
                params.put("vid", vid);
                return params;
            }
        };

        // Adds the request to the shared queue from NetworkApi; the listeners above run when it
        // completes.
        NetworkApi.getRequestQueue(this).add(stringRequest);
    }
}

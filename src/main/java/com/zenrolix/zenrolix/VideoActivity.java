/*
 * Lists the videos for the topic id in the "TID" extra, loaded by DbHelper.getAllVideos through
 * VideoListAdapter. It plays the chosen one in the YouTube standalone player and reports watch
 * time to the server. A click stores the start time and video URL in fields, and
 * onSaveInstanceState carries both across recreation. On return, onResume turns the gap into whole
 * seconds and calls updateWatch. updateWatch posts the student id, duration and video to watch.php
 * through the shared Volley queue. A missing "TID" sends the user back to MainActivity.
 */
package com.zenrolix.zenrolix;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenrolix.zenrolix.adapter.VideoListAdapter;
import com.zenrolix.zenrolix.db.DbHelper;
import com.zenrolix.zenrolix.model.NEETVideo;
import com.zenrolix.zenrolix.network.NetworkApi;
import com.zenrolix.zenrolix.util.SharedPrefManager;
import com.zenrolix.zenrolix.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideoActivity extends AppCompatActivity {


    ListView listview;
    VideoListAdapter videoAdapter;
    private String topicId;
    private ArrayList<NEETVideo> videoList;
    Context context;
    private TextView textTopic;
    private String topicName;
    /**
     * Zero means no video is waiting to be reported; otherwise it holds the wall-clock millis when
     * the player was launched.
     */
    long videoStartMillis;
    /**
     * videoId holds the video's URL string, which is sent as "vid". sid is the stored student id.
     */
    String videoId,sid;
    /**
     * Whole seconds watched, kept in a field because getParams reads it when Volley builds the
     * request body rather than when updateWatch is called.
     */
    long elapsed;

    private int videoCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        context=this;

        setTitle(Util.getTitle(context,"Videos"));
        // Restoring the start time keeps the timer running if the activity is recreated while the
        // player is in front.
        if (savedInstanceState != null) {
            videoStartMillis = savedInstanceState.getLong("starttime");
            videoId = savedInstanceState.getString("videoId");

            // Restore state members from saved instance
        }else{
            videoStartMillis=0;
            videoId="";
        }
        sid=SharedPrefManager.getInstance(this).getStudentId();
        this.topicId=getIntent().getStringExtra("TID");
        if(this.topicId==null){
            startActivity(new Intent(this,MainActivity.class));
            finish();
            // Returning stops onCreate before the topic id is parsed and the list is built.
            return;
        }
        DbHelper helper=new DbHelper(this);
        this.topicName=getIntent().getStringExtra("Topic");
        textTopic=findViewById(R.id.textVideoTopic);
        // The "TID" extra must be numeric for parseInt.
        videoList=helper.getAllVideos(Integer.parseInt(this.topicId));
        videoCount=videoList.size();
        textTopic.setText(topicName);

        videoAdapter = new VideoListAdapter(this, R.layout.video_list_item,videoList);

        listview=findViewById(R.id.listVideoView);
        listview.setItemsCanFocus(false);
        listview.setAdapter(videoAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NEETVideo video = videoList.get(position);
                // The start time is set before the player launches so that the next onResume can
                // measure the watch.
                videoStartMillis=System.currentTimeMillis();
                videoId = video.getUrl();
                try {
                    FirebaseAnalytics.getInstance(context).logEvent("VideoConcept", null);
                    // The URL value is passed as the video id, with playback starting at 0 ms,
                    // autoplay on and lightbox mode off.
                    Intent intent = YouTubeStandalonePlayer.createVideoIntent(
                            VideoActivity.this, Util.YOUTUBE_API_KEY, video.getUrl(), 0, true, false);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "Install Youtube App to play video", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Watch time is reported when the user returns from the player, or when the activity is
        // recreated with a saved start time; clearing the start time sends it once per video.
        if(videoStartMillis!=0) {
            // Starting at 10,000 ms and resuming at 95,500 ms gives 85,500 / 1000 = 85 seconds,
            // since integer division truncates. A return within one second gives 0, which is not
            // sent.
            elapsed = ((System.currentTimeMillis() - videoStartMillis) / 1000);
            // Clearing before sending means a later resume cannot report the same watch twice.
            videoStartMillis=0;
            if(elapsed>0)
                updateWatch();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save when and which video was started
        savedInstanceState.putLong("starttime", videoStartMillis);
        savedInstanceState.putString("videoId", videoId);
        // Always call the superclass so it can save the view hierarchy state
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
        if (item.getItemId() == R.id.action_home) {
            Intent intent=new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finishAffinity();
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateWatch(){
        // The endpoint is built relative to NetworkApi.base_srv_url.
        String watchUrl = NetworkApi.base_srv_url+"watch.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, watchUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply containing "Error" shows a toast, and any other reply is
                            // ignored.
                            if(response.contains("Error")){
                                Toast.makeText(context,"Error returned during watch update", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure lands here instead of onResponse.
                        error.printStackTrace();
                        Toast.makeText(context,"Error during watch update", Toast.LENGTH_SHORT).show();
                    }
                }) {


            @Override
            protected Map<String, String> getParams() {

                // The values are sent as POST form fields.
                Map<String, String> params = new HashMap<>();
                params.put("sid", sid);
                params.put("duration", String.valueOf(elapsed));
                params.put("vid", videoId);
                return params;
            }
        };

        // The request goes on the shared queue from NetworkApi, and Volley delivers both listeners
        // on the main thread, so the toasts can be shown directly.
        NetworkApi.getRequestQueue(this).add(stringRequest);

    }
}

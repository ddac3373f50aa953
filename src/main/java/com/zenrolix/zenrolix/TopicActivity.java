/*
 * Lists the topics under the level given in the "PARENT" extra, loaded by DbHelper.getAllTopics
 * and shown through TopicListAdapter. A missing or "0" level sends the user to MainActivity
 * instead. A click first runs an access check. Paid users skip the check unless the topic name
 * contains "Identifier", "Mock" or "20". Everyone else needs at least the topic's points times
 * five, or is sent to ReferralActivity. Names containing "Identifier" open QuizActivity in test
 * mode and all others open ActionActivity. Both get the level, heading, topic name and topic id,
 * and this activity finishes first.
 */
package com.zenrolix.zenrolix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenrolix.zenrolix.adapter.TopicListAdapter;
import com.zenrolix.zenrolix.db.DbHelper;
import com.zenrolix.zenrolix.model.Topic;
import com.zenrolix.zenrolix.util.SharedPrefManager;
import com.zenrolix.zenrolix.util.Util;

import java.util.ArrayList;

public class TopicActivity extends AppCompatActivity {

    ListView listview;
    TopicListAdapter topicAdapter;
    /**
     * The level comes from the "PARENT" extra and is forwarded unchanged as "PARENT" to the next
     * screen.
     */
    private String level;
    private ArrayList<Topic> topicList;
    Context context;
    private TextView textLevel;
    private String topicName;

    private int topicCountTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPrefManager.getInstance(this).getPoints();

        context=this;
        setTitle(Util.getTitle(context,"Topics"));
        setContentView(R.layout.activity_topic);
        this.level=getIntent().getStringExtra("PARENT");
        //Without a level (e.g. reached directly from another activity) there are no topics to load
        if(this.level==null || this.level.equals("0")){
            Intent mainIntent=new Intent(this,MainActivity.class);
            startActivity(mainIntent);
            finish();
        }else {

            // Views are looked up only on this branch, since the redirect branch finishes without
            // showing the list.
            textLevel = findViewById(R.id.textLevel);

            DbHelper helper=new DbHelper(this);
            this.topicName = getIntent().getStringExtra("Name");
            // Any level other than null or "0" must be numeric, or parseInt throws.
            topicList = helper.getAllTopics(Integer.parseInt(this.level));
            topicCountTotal = topicList.size();
            textLevel.setText(topicName);

            String subscription=SharedPrefManager.getInstance(context).getSubType();

            topicAdapter = new TopicListAdapter(this, R.layout.list_item, topicList);
            topicAdapter.setDbHelper(helper);
            // The adapter gets the subscription read now, while clicks read it again so a changed
            // value is seen.
            topicAdapter.setSubType(subscription);

            listview = findViewById(R.id.listView);
            listview.setItemsCanFocus(false);
            listview.setAdapter(topicAdapter);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Topic topic = topicList.get(position);
                    // The toast does not stop the click, which still goes through the checks and
                    // opens the next screen.
                    if (SharedPrefManager.getInstance(context).isQueLoading()) {
                        Toast.makeText(getApplicationContext(), "Loading Questions... Please come back after few secs.", Toast.LENGTH_LONG).show();
                    }
                    String userSubscription = SharedPrefManager.getInstance(context).getSubType();
                    // No stored subscription counts as the free tier.
                    if (userSubscription == null) {
                        userSubscription = "Free";
                    }
                    // "Free" is matched ignoring case, but the name tests are case-sensitive. A
                    // paid user choosing a topic named "Biology" skips the check, while "Mock
                    // Test" or "Set 20" is still checked. Free users are always checked.
                    if (!userSubscription.equalsIgnoreCase("Free") && !topic.getName().contains("Identifier") && !topic.getName().contains("Mock") && !topic.getName().contains("20")) {
                        //Do nothing paid version

                    } else {
                        //check the points,
                        int neededPoints = topic.getPoints() * 5;
                        String strPoints = SharedPrefManager.getInstance(context).getPoints();
                        // The stored points must be a numeric string for parseInt.
                        int userPoints = Integer.parseInt(strPoints);
                        Log.i(Util.TAG, "Points in topicActivity:" + userPoints + " needPoints:" + neededPoints);
                        if (neededPoints > userPoints) {
                            //User cannot proceed
                            Intent referralIntent = new Intent(TopicActivity.this, ReferralActivity.class);
                            referralIntent.putExtra("Error", "You Need " + neededPoints + " Points To Access This Item");
                            FirebaseAnalytics.getInstance(context).logEvent("NeedPoints", null);
                            startActivity(referralIntent);
                            // Returning here keeps this list open beneath the referral screen.
                            return;
                        }
                    }
                    if (topic.getName().contains("Identifier")) {
                        Intent quizIntent = new Intent(TopicActivity.this, QuizActivity.class);
                        quizIntent.putExtra("PARENT", level);
                        quizIntent.putExtra("Topic", topic.getName());
                        quizIntent.putExtra("Name", topicName);
                        quizIntent.putExtra("TID", String.valueOf(topic.getTopicId()));
                        // Only the quiz path gets a "Mode" extra.
                        quizIntent.putExtra("Mode", "test");
                        // Finishing before the new screen starts drops this list from the back
                        // stack, so back from the quiz skips it.
                        finish();
                        startActivity(quizIntent);
                        return;

                    }
                    // Every other topic opens ActionActivity with the same extras apart from
                    // "Mode".
                    Intent actionIntent = new Intent(TopicActivity.this, ActionActivity.class);
                    actionIntent.putExtra("PARENT", level);
                    actionIntent.putExtra("Name", topicName);
                    actionIntent.putExtra("Topic", topic.getName());
                    actionIntent.putExtra("TID", String.valueOf(topic.getTopicId()));
                    finish();
                    startActivity(actionIntent);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.app_bar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes this task's activities and starts MainActivity fresh.
        if (item.getItemId() == R.id.action_home) {
            Intent intent=new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finishAffinity();
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows the learning options for one topic chosen on an earlier screen. onCreate reads the topic
 * id, name and parent level from the launching Intent and shows progress from DbHelper as
 * correctly answered over total questions, both capped by the subscription's practice limit. It
 * then wires six buttons: the quiz, video and memorize buttons pass the same Intent extras on to
 * the next screen and finish this one, while the syllabus button opens a dialog. Which buttons
 * stay visible depends on the topic name, the customer ID and whether an app ID is stored. For
 * Free subscribers, a test taken within the last 15 minutes raises a dialog whose buttons both
 * leave this screen.
 */
package com.zenrolix.zenrolix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrolix.zenrolix.db.DbHelper;
import com.zenrolix.zenrolix.util.SharedPrefManager;
import com.zenrolix.zenrolix.util.Util;

import java.util.Date;

public class ActionActivity extends AppCompatActivity {
    private Context context;
    /**
     * These Intent extras are kept so that startQuiz, displayVideoList and displayMemorizeList can
     * pass them on unchanged; level holds the PARENT extra.
     */
    private String level;
    private String name;
    private String topicName;
    /**
     * Kept as the raw TID string: onCreate parses it for the DbHelper counts, while the next
     * screens and getSyllabus receive the string form.
     */
    private String topicid;
    private String addText;
    private boolean warningShown=false;
    private TextView progressView;
    /**
     * Starts true in onCreate and is cleared only when correct answers exceed the practice limit.
     */
    private boolean isPending;
    private Button buttonConfirmNext;
    private TextView topicView;
    /**
     * Yearly subscription price that is inserted into the text of the 15-minute wait dialog.
     */
    String price;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);

        context=ActionActivity.this;
        setTitle(Util.getTitle(context,"Learn Mode"));
        Intent intent = getIntent();
        // The Topic and TID extras must be present, because topicName.contains and
        // Integer.parseInt below need non-null values.
        level =  intent.getStringExtra("PARENT");
        topicid =  intent.getStringExtra("TID");
        topicName =  intent.getStringExtra("Topic");
        name =  intent.getStringExtra("Name");
        progressView = findViewById(R.id.text_action_progress);
        topicView = findViewById(R.id.text_action_topic_name);
        topicView.setText("Topic -" + topicName);
        String progress="";
        DbHelper dbhelper=new DbHelper(ActionActivity.this);
        // parseInt throws NumberFormatException unless TID is a plain integer string, so callers
        // must send it as digits.
        int tid=Integer.parseInt(topicid);
        int totalTopicQuestions=0;
        int correctQuestions=0;
        addText="";
        String subType=SharedPrefManager.getInstance(this).getSubType();
        // When no subscription type is stored, it is treated as Free, which drives the upsell
        // text, the question cap and the wait check below.
        if(subType==null)subType="Free";
        if(subType.equalsIgnoreCase("Free")){
            addText="If you want to Track Preparation Progress for all topics, You need to buy yearly subscription.";
        }
        totalTopicQuestions=dbhelper.getTotalQuestions(tid);
        // The same cap is applied to both the numerator and the denominator, so neither can exceed
        // what the plan allows. Example: with a limit of 50 and 80 questions in the topic, the
        // total shown becomes 50.
        int limit=Util.getQLimit(subType,"practice");
        if(totalTopicQuestions>limit){
            totalTopicQuestions=limit;
        }
        isPending=true;
        // Example with a limit of 50: 60 correct answers show as 50 and set isPending to false,
        // while exactly 50 correct leaves it true.
        correctQuestions=dbhelper.getCorrectlyAnswered(tid);
        if(correctQuestions>limit){
            correctQuestions=limit;
            isPending=false;

        }
        // Example: 12 correct answers out of 40 capped questions display as "Progress - 12/40".
        progress=correctQuestions+"/"+totalTopicQuestions;
        progressView.setText("Progress - "+progress);
        if(subType.equalsIgnoreCase("Free")){
            int freeQ=Util.freeQLimit;
        }

        price="360";
        TextView textActionHelp=findViewById(R.id.text_action_help);
        if(Util.getCustomerID()==100){
            textActionHelp.setText("Take 'Practice 20 MCQs' or 'Practice 45 MCQs' depending on your current available time.");
            price="360";
        }
        // Indexes 0 to 4 of this palette are used below, so the resource array must hold at least
        // five colours or setBackgroundColor throws ArrayIndexOutOfBoundsException.
        int[] colArr=getResources().getIntArray(R.array.array_dot_active);

        Button buttonPractice20=findViewById(R.id.button_practice20);
        buttonPractice20.setBackgroundColor(colArr[3]);
        buttonPractice20.setTextColor(Color.BLACK);
        // Each quiz button passes its mode string to QuizActivity unchanged as the Mode extra;
        // note that the test mode is lowercase "test" while the practice modes are capitalised.
        buttonPractice20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startQuiz("Practice20");
            }
        });
        Button buttonTest=findViewById(R.id.button_test);
        buttonTest.setBackgroundColor(colArr[0]);
        buttonTest.setTextColor(Color.BLACK);
        buttonTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startQuiz("test");
            }
        });

        Button buttonPractice45=findViewById(R.id.button_practice45);
        buttonPractice45.setBackgroundColor(colArr[4]);
        buttonPractice45.setTextColor(Color.BLACK);
        buttonPractice45.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startQuiz("Practice45");
            }
        });


        Button buttonUnderstand=findViewById(R.id.button_understand);
        buttonUnderstand.setBackgroundColor(colArr[2]);
        buttonUnderstand.setTextColor(Color.BLACK);
        buttonUnderstand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayVideoList();
            }
        });
        Button buttonMemorize=findViewById(R.id.button_memorize);
        buttonMemorize.setBackgroundColor(colArr[1]);
        buttonMemorize.setTextColor(Color.BLACK);
        buttonMemorize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayMemorizeList();
            }
        });
        Button buttonSyllabus=findViewById(R.id.button_syllabus);
        buttonSyllabus.setBackgroundColor(Color.rgb(255, 182, 193));
        buttonSyllabus.setTextColor(Color.BLACK);
        buttonSyllabus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displaySyllabus();
            }
        });

        // These are substring checks, so a topic name with "Mock" or "20" anywhere in it hides all
        // three buttons.
        if(topicName.contains("Mock")||topicName.contains("20")){ //Don't show these 3 buttons for mock/special tests
            buttonMemorize.setVisibility(View.GONE);
            buttonUnderstand.setVisibility(View.GONE);
            buttonSyllabus.setVisibility(View.GONE);
        }
        // The visibility rules stack: none of them sets VISIBLE, so a button hidden by any one
        // check stays hidden.
        if(Util.getCustomerID()==100){
            buttonMemorize.setVisibility(View.GONE);
            buttonSyllabus.setVisibility(View.GONE);
        }
        String appid=SharedPrefManager.getInstance(context).getAppID();
        // With no app ID stored, memorize and test are hidden; practice, understand and syllabus
        // remain subject only to the checks above.
        if(appid.trim().equals("")){
            buttonMemorize.setVisibility(View.GONE);
            buttonTest.setVisibility(View.GONE);
        }

        // A value of zero means no test was recorded, and the condition below excludes that case,
        // so a user who has never taken a test is not made to wait.
        long lastTestTime=SharedPrefManager.getInstance(ActionActivity.this).getLastTestTime();
        Date timeOfLastTest=new Date(lastTestTime);
        Date now=new Date();
        long msTakenBetweenLastTest=now.getTime()-timeOfLastTest.getTime();

        // Free users must wait 15 minutes between practice/tests
        if(lastTestTime!=0 && msTakenBetweenLastTest<=(15*60*1000)&&subType.equalsIgnoreCase("Free")){
            // The wait applies only when all three conditions hold: a test was recorded, at most
            // 15 minutes have passed since it, and the plan is Free.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("You have to wait for 15 minutes before taking another practice/test");
            // This gives whole minutes since the last test; inside the 15-minute window the %60
            // never changes the value. Example: 7.5 minutes elapsed gives 7, so the message says
            // to come back after 8 mins.
            long beforeMinutes=(now.getTime()-timeOfLastTest.getTime())/(60*1000)%60;
            builder.setMessage("You took test "+beforeMinutes+" minutes back. " +
                    "Come back after "+(15-beforeMinutes)+" mins to take another test.You can buy yearly subscription(Rs "+price + "/Year) to avoid 15 minutes wait between practice/tests.");
            // Buy opens ReferralActivity with an Error extra that explains why it was opened, and
            // No Thanks returns to MainActivity. Both finish this activity first, so Back does not
            // land on the blocked screen.
            builder.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    Intent intent = new Intent(ActionActivity.this, ReferralActivity.class);
                    intent.putExtra("Error", "Buy subscription to avoid waiting between practice/tests.");
                    finish();
                    startActivity(intent);
                }
            });
            builder.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    Intent intent = new Intent(ActionActivity.this, MainActivity.class);
                    finish();
                    startActivity(intent);
                }
            });
            builder.show();

        }

    }

    /**
     * Passes all four topic extras plus the quiz mode, then finishes this activity so that
     * returning from the quiz does not reopen it; finish only marks the activity for closing, so
     * startActivity still runs after it.
     */
    private void startQuiz(String quizMode) {
            Intent intent=new Intent(ActionActivity.this,QuizActivity.class);
            intent.putExtra("PARENT",level);
            intent.putExtra("Topic",topicName);
            intent.putExtra("Name",name);
            intent.putExtra("TID",topicid);
            intent.putExtra("Mode",quizMode);
            finish();
            startActivity(intent);

    }



    /**
     * Unlike the quiz and memorize launchers, this one does not pass the Name extra.
     */
    private void displayVideoList() {
        Intent intent=new Intent(ActionActivity.this,VideoActivity.class);
        intent.putExtra("PARENT",level);
        intent.putExtra("Topic",topicName);

        intent.putExtra("TID",topicid);
        finish();
        startActivity(intent);
    }

    private void displayMemorizeList() {
        Intent intent=new Intent(ActionActivity.this,MemoryActivity.class);
        intent.putExtra("PARENT",level);
        intent.putExtra("Name",name);
        intent.putExtra("Topic",topicName);
        intent.putExtra("TID",topicid);
        finish();
        startActivity(intent);
    }

    /**
     * Shows the stored syllabus text for topicid in a dialog that can only be dismissed; this
     * screen stays open underneath.
     */
    private void displaySyllabus() {
        DbHelper dbHelper=new DbHelper(ActionActivity.this);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Syllabus - "+ topicName);
        builder.setMessage(dbHelper.getSyllabus(topicid));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_bar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Home finishes this activity and brings up MainActivity with CLEAR_TOP; the result of super
     * is returned for every item, including home.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_home) {
            Intent intent=new Intent(ActionActivity.this,MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

}

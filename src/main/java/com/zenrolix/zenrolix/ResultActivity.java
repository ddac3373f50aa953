/*
 * Shows the result of a finished test. It reads the score, attempt count, duration and IDs from
 * the launching Intent, counts the test's correct and wrong answers through DbHelper, and lays the
 * figures out as table rows. Weak topics passed in the Intent are rendered as HTML, grouped by how
 * many wrong answers each had. The share button sends a prepared text message, the next button
 * returns to TopicActivity, and a rate prompt can appear once points pass 100. SharedPrefManager
 * supplies the user name and points, and keeps the review state and the test time.
 */
package com.zenrolix.zenrolix;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolix.zenrolix.db.DbHelper;
import com.zenrolix.zenrolix.util.SharedPrefManager;
import com.zenrolix.zenrolix.util.Util;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ResultActivity extends AppCompatActivity {
    private TextView textViewTitle;
    private Button buttonNext;
    private Button buttonShare;
    private TextView textWeak;
    private Context context;
    private String shareString;
    /**
     * The parent level, topic ID, name and test ID come from the Intent extras in onCreate; the
     * next button passes level and name back to TopicActivity.
     */
    String level;
    String topicId ;
    String topicName ;
    String name;
    String testId;


    /**
     * Needs the extras "Attempted", "Duration", "QID" and "TID" as numeric strings; a missing or
     * non-numeric value throws NumberFormatException from Integer.parseInt and ends onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setTitle(Util.getTitle(context, "Results"));
        setContentView(R.layout.activity_result);
        Intent intent = getIntent();
        level = intent.getStringExtra("PARENT");
        topicId  = intent.getStringExtra("TID");
        topicName  = intent.getStringExtra("Topic");
        name  = intent.getStringExtra("Name");
        testId = intent.getStringExtra("QID");

        String score = intent.getStringExtra("Score");
        int attempted = Integer.parseInt(intent.getStringExtra("Attempted"));
        int duration = Integer.parseInt(intent.getStringExtra("Duration"));
        TableLayout tableLayout = findViewById(R.id.table_result);
        // Clears any rows the layout file puts in the table, so only the rows added below are
        // shown.
        tableLayout.removeAllViewsInLayout();
        textViewTitle = findViewById(R.id.text_topic_name);
        textViewTitle.setText(topicName);
        buttonNext = findViewById(R.id.button_next_topic);
        buttonShare = findViewById(R.id.button_share_results);
        textWeak = findViewById(R.id.text_weak_topics);
        // Only Mock, Identifier and year tests send their weak topics.
        HashMap<String, String> weakTopics = (HashMap<String, String>) intent.getSerializableExtra("WeakTopics");
        if (weakTopics != null) {
            textWeak.setText(Html.fromHtml(buildWeakTopicString(weakTopics)));
        }

        DbHelper dbHelper = new DbHelper(this);
        // The correct and wrong counts come from the database for this test ID, not from the
        // Intent.
        int wrongAnswerCount = dbHelper.getWrongAnswerCount(Integer.parseInt(testId));
        int correctAnswerCount = dbHelper.getCorrectAnswerCount(Integer.parseInt(testId));
        int topic = Integer.parseInt(topicId);
        Log.i(Util.TAG,"before loading student data"+ dbHelper.getCorrectlyAnswered(topic));
        dbHelper.getCorrectlyAnswered(topic);
        Util.getQLimit("test");
        Log.i(Util.TAG,"loading student data");
        SharedPrefManager.getInstance(this).loadStudentData();
        // The shared message uses correct plus wrong as its denominator, while the table uses the
        // attempted extra. For example, with score "8", 8 correct and 2 wrong, the message reads
        // "… Scored 8/10 In <topic> Test …", followed by the store link for this package.
        shareString = SharedPrefManager.getInstance(this).getName()+" Scored " + score + "/" + (correctAnswerCount+wrongAnswerCount) + " In "+topicName+" Test on ZenroLix App.\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName() + "\n";
        Log.i(Util.TAG,"shareString:"+shareString);



        // Each figure is shown over the attempted count; with 12 attempted and 8 correct, the row
        // reads "Correct  :" and "8/12".
        addRow(tableLayout, "Score    :", score + "/" +  attempted);
        addRow(tableLayout, "Correct  :", String.valueOf(correctAnswerCount) + "/" +  attempted);
        addRow(tableLayout, "Wrong    :", String.valueOf(wrongAnswerCount) + "/" +  attempted);
        addRow(tableLayout, "Duration :", duration + " m");
        // REORDER_TO_FRONT brings an existing TopicActivity forward instead of stacking a new one,
        // and finish() removes this result screen first.
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ResultActivity.this, TopicActivity.class);
                intent.putExtra("Name",name);
                intent.putExtra("PARENT",level);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                finish();
                startActivity(intent);
            }
        });
        context = this;
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Set the message show for the Alert time
                builder.setMessage("Share your test results with your friends/family");
                builder.setCancelable(true);

                // Set up the button
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
                        try {
                            startActivity(shareIntent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, "Error during sharing.", Toast.LENGTH_SHORT).show();
                        }

                        dialog.cancel();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // The prompt needs points above 100, no earlier tap on RATE, and a stored decline day
        // different from today's day of month. Only the day of month is compared, so a decline on
        // the 5th also hides the prompt on the 5th of later months.
        boolean asked = SharedPrefManager.getInstance(this).askedReview();
        if(Integer.parseInt(SharedPrefManager.getInstance(this).getPoints()) > 100 && !asked) {
            int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            if (SharedPrefManager.getInstance(this).getLastDayReview() != today) {
                showRateDialog(this);
            }
        }
        // The test time is saved on every result screen, after the prompt check.
        SharedPrefManager.getInstance(this).saveTestTime();

    }



    /**
     * Sorts topics into buckets by their wrong-count string. Exactly "1" to "4" get their own
     * groups, and any other value with a non-null key goes to the ">4" group. Groups are emitted
     * with the most wrong answers first, each closed by a rule. For example, {A=2, B=7} yields the
     * header, " B >4 Wrong<br><hr><br>", then " A- 2 Wrong<br><hr><br>". Order inside a group
     * follows HashMap iteration.
     */
    public String buildWeakTopicString(HashMap<String, String> topicMap){
        String weakTopicString = "<br><hr><br><Strong><u>Weak Topics</Strong></u><br>";
        String one = "";
        String two = "";
        String three = "";
        String four = "";
        String more = "";
        for (Map.Entry entry : topicMap.entrySet()) {
            System.out.println(entry.getKey() + "/" + entry.getValue());
            if(entry.getValue().equals("1")){
                one += " "+entry.getKey()+"- 1 Wrong<br>";
            }else
            if(entry.getValue().equals("2")){
                two += " "+entry.getKey()+"- 2 Wrong<br>";
            }else
            if(entry.getValue().equals("3")){
                three += " "+entry.getKey()+"- 3 Wrong<br>";
            }else
            if(entry.getValue().equals("4")){
                four += " "+entry.getKey()+"- 4 Wrong<br>";
            }else
            if(entry.getKey() !=null){
                more += " "+entry.getKey()+" >4 Wrong<br>";
            }
        }
        if(!more.equals("")) {

            // Rebuilds the string as the header plus the ">4" group. This matches appending,
            // because nothing has been added to the header yet.
            weakTopicString = "<br><hr><br><Strong><u>Weak Topics</Strong></u><br>"+more+"<hr><br>";
        }
        if(!four.equals("")) {
            weakTopicString += four+"<hr><br>";
        }
        if(!three.equals("")) {
            weakTopicString += three+"<hr><br>";
        }
        if(!two.equals("")) {
            weakTopicString += two+"<hr><br>";
        }
        if(!one.equals("")) {
            weakTopicString += one+"<hr><br>";
        }
        return weakTopicString;
    }

    /**
     * Adds a two-cell row with 30-point black text, then a separate 2-pixel blue view as a
     * divider, so every row is followed by a line in the table.
     */
    public void addRow(TableLayout tableLayout, String key, String val) {
        TableRow tableRow = new TableRow(this);
        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        TextView keyView = new TextView(this);
        keyView.setPadding(10, 0, 0, 0);
        keyView.setTextSize(30.0f);
        keyView.setText(key);

        keyView.setTextColor(Color.BLACK);
        tableRow.addView(keyView);

        TextView valueView = new TextView(this);
        valueView.setPadding(10, 0, 0, 0);

        valueView.setText(val);
        valueView.setTextColor(Color.BLACK);
        valueView.setTextSize(30.0f);

        tableRow.addView(valueView);

        tableLayout.addView(tableRow);

        View ruler = new View(this);
        ruler.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 2));
        ruler.setBackgroundColor(Color.BLUE);
        tableLayout.addView(ruler);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.app_bar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home clears this task with finishAffinity and opens MainActivity; other items fall through
     * to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_home ) {
            Intent intent = new Intent(this,MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
            finishAffinity();
            startActivity(intent);

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, so it needs only a Context. RATE opens the Play Store app's market URI when the
     * com.android.vending package is installed, and the web page for this package otherwise; it
     * then records that the review was asked, which stops onCreate offering it again. CANCEL
     * stores today's day of month. Dismissing the dialog with Back records nothing, so the prompt
     * can appear on the next result.
     */
    public static void showRateDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Rate ZenroLix")
                .setMessage("Please, Rate & Review ZenroLix @ Google Playstore")
                .setPositiveButton("RATE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (context != null) {
                            String playUrl = "market://details?id=";

                            try {
                                // check if google play store (app) is installed in device
                                context.getPackageManager().getPackageInfo("com.android.vending", 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                // if google play store is not installed, open url in browser
                                playUrl = "https://play.google.com/store/apps/details?id=";
                            }

                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playUrl + context.getPackageName())));
                            SharedPrefManager.getInstance(context).saveReviewAsked();
                        }
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);   // returns day of month (1, 2, 3, 4... 31)
                        SharedPrefManager.getInstance(context).saveLastDayReview(today);
                    }
                }).show();
    }
}

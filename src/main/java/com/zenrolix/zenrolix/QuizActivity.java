/*
 * Runs one multiple-choice session for a topic, either as a quiz that reveals answers, hints and
 * explanations, or as a timed test that shows only a running score. onCreate opens an attempt in
 * the local database, wires the toolbar buttons and loads questions on a worker thread in
 * renderUI. renderUI then hands back to the UI thread to fix the question total, build numbered
 * jump buttons and show the first question. Each confirm press goes through checkAnswer, which
 * updates the shared score and attempted fields and stores the result under testid. finishQuiz is
 * reached when the questions run out, when the timer ends, or from the finish or back dialogs; it
 * closes the attempt, posts the score and opens ResultActivity. Score, position, remaining time,
 * the question list and the weak-topic counts survive recreation through the saved-state bundle.
 */
package com.zenrolix.zenrolix;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenrolix.zenrolix.db.DbHelper;
import com.zenrolix.zenrolix.model.Question;
import com.zenrolix.zenrolix.network.NetworkApi;
import com.zenrolix.zenrolix.util.DownloadImageTask;
import com.zenrolix.zenrolix.util.SharedPrefManager;
import com.zenrolix.zenrolix.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the whole session in fields that the click handlers, the timer callbacks and the request
 * builders all read and write.
 */
public class QuizActivity extends AppCompatActivity {
    /**
     *
     * Mode: Quiz: Shows answers, allows hint, allows explanation etc.
     * Mode: Test:  Timed, hides hints and explanations, shows the running score.
     */

    public static final String EXTRA_SCORE = "extraScore";
    /**
     * Bundle keys that onSaveInstanceState writes and onCreate reads back, so each key must stay
     * the same in both places.
     */
    private static final String KEY_SCORE = "keyScore";
    private static final String KEY_QUESTION_COUNT = "keyQuestionCount";
    private static final String KEY_MILLIS_LEFT = "keyMillisLeft";
    private static final String KEY_ANSWERED = "keyAnswered";
    private static final String KEY_QUESTION_LIST = "keyQuestionList";
    private static final String KEY_TEST_ID = "keyTestId";
    private static final String KEY_ATTEMPTED = "keyAttempted";
    private static final String KEY_START_MILLIS = "keyStartMillis";
    private static final String KEY_WEAK_TOPICS = "keyWeakTopics";

    //change this when you want to change the quiz time
    private static final long COUNTDOWN_IN_MILLIS = 45 * 60 * 1000;
    /**
     * Equals 300,000 ms. Against the 2,700,000 ms test length, the red warning starts once forty
     * minutes have run down.
     */
    private static final long COUNTDOWN_ALERT_IN_MILLIS = 5 * 60 * 1000;

    private Context context;
    /**
     * Whole minutes since the attempt started. finishQuiz sets it, and the score request reads it
     * when it builds its parameters.
     */
    private long elapsed;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Passed through unchanged to ResultActivity under the PARENT extra.
     */
    private String level;
    private WebView mWebView;
    RelativeLayout container;
    private LinearLayout webLayout;
    private TextView textViewScore;
    private TextView textViewQuestion;
    private TextView textViewQuestionCount;
    private TextView textViewHint;
    private TextView textExplanation;
    /**
     * Holds only the Explanation heading; textExplanation holds the body. resetUI and checkAnswer
     * clear both of them.
     */
    private TextView textExpl;
    private RadioGroup rbGroup;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    private RadioButton rb4;
    /**
     * One button serves both steps. While answered is false a press checks the selection, and
     * afterwards a press advances. Its check, next or stop icon shows which step comes next.
     */
    private ImageView buttonConfirmNext;
    private ColorStateList textColorDefaultRb;
    private CountDownTimer countDownTimer;
    /**
     * Updated on every tick, so a pause, a resume or a recreation restarts the countdown from the
     * last second seen rather than from the full length.
     */
    private long timeLeftInMillis;
    private long pauseElapsed;
    /**
     * After showNextQuestion runs, this is the 1-based number of the question on screen and also
     * the 0-based index of the next question to show. For example, once the third question is
     * shown it holds 3, and the next press loads index 3.
     */
    private int questionCounter;
    /**
     * The number of entries at the front of questionList that this session uses. It can be smaller
     * than the list, and no index at or past it is ever shown.
     */
    private int questionCountTotal;
    /**
     * Stays null until the first question is shown; the hint, save and share actions check for
     * that.
     */
    private Question currentQuestion;
    /**
     * Loaded from the database in renderUI unless it was restored from the bundle. Each Question
     * also carries the user's choice in selected and its numbered jump button.
     */
    private ArrayList<Question> questionList;
    /**
     * Wall-clock start of the attempt. It is kept across recreation so that finishQuiz measures
     * the whole attempt.
     */
    private long testStartMillis;
    private int score;
    /**
     * True between checking an answer and showing another question, and it decides what the
     * confirm button does.
     */
    private boolean answered;

    ProgressDialog mProgress;
    Toast hintToast;
    /**
     * Local database that supplies the questions and stores the attempt row and each answer
     * result.
     */
    DbHelper dbHelp;
    /**
     * Formatted when the questions are first displayed and sent as the start field of the score
     * request.
     */
    private String testStartTime;
    /**
     * Counts the questions answered at least once. Changing the answer to the same question does
     * not count again.
     */
    private int attempted;
    /**
     * Taken from the Mode extra. The value test selects the timed mode, and values containing
     * Practice load questions with the true flag.
     */
    private String mode = "";
    ProgressBar progressBar;

    /**
     * Parsed to an int for the database, so it must be numeric. The values 10000 and 10001 get
     * special handling in updateScore, saveCurrentQuestion and the save dialog.
     */
    String topicId;
    String topicName;
    String name;
    /**
     * Id of this attempt's database row. Every answer result and the final score are stored
     * against it, and it is sent to the server as testid.
     */
    int testid;
    /**
     * Points added for a right answer; wrongMarks is subtracted for a wrong one. onCreate replaces
     * both defaults with the values Util returns for the topic name.
     */
    private int correctMarks=1;
    private int wrongMarks = 0;
    /**
     * Frees each sound's player once it has played.
     */
    private final MediaPlayer.OnCompletionListener releasePlayer = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };
    /**
     * Maps a topic name to its number of wrong answers, stored as a decimal string. It is filled
     * only when isWeakTopic is set and is handed to the results screen.
     */
    HashMap<String, String> weakTopicMap = new HashMap<>();
    /**
     * Set in onCreate from the topic name, and it turns on the per-topic counting of wrong
     * answers.
     */
    boolean isWeakTopic;
    /**
     * Written by the report dialog just before reportError runs, which then sends it as the text
     * parameter.
     */
    String errorText;

    /**
     * Reads the intent extras, then either starts a new attempt or restores the saved one, and
     * sets the marking scheme. It wires every button and shows a spinner while renderUI loads
     * questions off the UI thread. The test timer starts here, before loading ends, so loading
     * time counts against the test.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        context=this;
        setTitle(Util.getTitle(context, "MCQ"));

        attempted=0;
        progressBar = findViewById(R.id.progress_bar);
        container = findViewById(R.id.container_quiz);
        webLayout = findViewById(R.id.videoViewLayout);
        textViewHint = findViewById(R.id.text_hint);
        textViewQuestion = findViewById(R.id.text_view_question);
        textExplanation = findViewById(R.id.text_explanation);
        textExpl = findViewById(R.id.text_expl_dummy);
        textViewScore = findViewById(R.id.text_view_score);
        textViewQuestionCount = findViewById(R.id.text_view_question_count);
        rbGroup = findViewById(R.id.radio_group);
        rb1 = findViewById(R.id.radio_button1);
        rb2 = findViewById(R.id.radio_button2);
        rb3 = findViewById(R.id.radio_button3);
        rb4 = findViewById(R.id.radio_button4);

        buttonConfirmNext = findViewById(R.id.action_confirm_next);

        Intent intent = getIntent();
        level = intent.getStringExtra("PARENT");
        mode = intent.getStringExtra("Mode");
        topicId = intent.getStringExtra("TID");
        topicName = intent.getStringExtra("Topic");
        name = intent.getStringExtra("Name");

        dbHelp = new DbHelper(this);

        // Records the start of this attempt. The returned testid keys every answer and the final
        // score. A recreated quiz goes on with the attempt it saved.
        if (savedInstanceState == null) {
            // Integer.parseInt throws on a missing or non-numeric TID extra, so every caller must
            // pass a numeric string.
            testid = dbHelp.insertTestStart(Integer.parseInt(topicId));
        } else {
            testid = savedInstanceState.getInt(KEY_TEST_ID);
            score = savedInstanceState.getInt(KEY_SCORE);
            attempted = savedInstanceState.getInt(KEY_ATTEMPTED);
            questionCounter = savedInstanceState.getInt(KEY_QUESTION_COUNT);
            timeLeftInMillis = savedInstanceState.getLong(KEY_MILLIS_LEFT);
            questionList = savedInstanceState.getParcelableArrayList(KEY_QUESTION_LIST);
            weakTopicMap = (HashMap<String, String>) savedInstanceState.getSerializable(KEY_WEAK_TOPICS);
        }

        // Marks depend only on the topic name, so one scheme applies to every question in the
        // session.
        correctMarks = Util.marksForCorrectAnswer(topicName);
        wrongMarks = Util.marksForWrongAnswer(topicName);

        // Any topic name containing one of the three substrings turns on weak-topic tracking.
        // Because of the third check, any name that contains the digits 20 also qualifies.
        if(topicName.contains("Identifier") || topicName.contains("Mock") || topicName.contains("20")) {
            isWeakTopic = true;
        }
        // Test mode starts with the next icon because checking and advancing happen in a single
        // press there.
        if(mode.equals("test")) {
            buttonConfirmNext.setImageResource(R.drawable.next);
        } else {
            buttonConfirmNext.setImageResource(R.drawable.check);
        }

        buttonConfirmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press with nothing chosen shows only a toast and changes nothing. In quiz mode
                // the press after a check is the one that moves on.
                if (!answered) {
                    if (rb1.isChecked() || rb2.isChecked() || rb3.isChecked() || rb4.isChecked()) {
                        checkAnswer();
                    } else {
                        Toast.makeText(QuizActivity.this, "Please select an answer", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showNextQuestion();
                }
            }
        });

        // Only test mode runs a countdown. A new attempt starts at 45 minutes, and a recreated one
        // resumes from the saved remaining time.
        if(mode.equals("test")){
            //Show quiz timer only if mode is Test.
            if (savedInstanceState == null) {
                timeLeftInMillis = COUNTDOWN_IN_MILLIS;
            }
            startCountDown();
        }

        //The default color for resetting the text of the option.
        textColorDefaultRb = rb1.getTextColors();

        ImageView hintButton = findViewById(R.id.action_hint);
        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The hint appears under the question and stays until resetUI clears it when the
                // question changes.
                if (currentQuestion != null) {
                    if (currentQuestion.getHint() != null) {
                        textViewHint.setText(Html.fromHtml("<strong>Hint:</strong> <br/>" + currentQuestion.getHint()));
                    }
                }

            }
        });

        final ImageView saveButton = findViewById(R.id.action_save);
        final ImageView reportButton = findViewById(R.id.action_report);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Report Mistake in This Question");
                // The typed text is copied to errorText only when OK is pressed. reportError then
                // posts it together with the current question's id.
                final EditText input = new EditText(context);
                input.setLines(3);
                input.setHint("Explain Question Error Here");
                input.setHorizontallyScrolling(false);
                input.setVerticalScrollBarEnabled(true);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);

                // Set up the buttons
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        errorText = input.getText().toString();
                        reportError();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });

        // A long press on the save button opens a search by question id instead of saving, and the
        // typed number goes to showThisQuestion(String).
        saveButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Search Question");
                final EditText input = new EditText(context);
                input.setLines(3);
                input.setHint("Search Question");
                input.setHorizontallyScrolling(false);
                input.setVerticalScrollBarEnabled(true);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String searchText = input.getText().toString();
                        showThisQuestion(searchText);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();

                return true;
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Do you want to Bookmark/Save This Question");
                // Topic 10001 is the saved-question list, so there the same action removes the
                // current question from that list.
                if(topicId.equals("10001")) {
                    builder.setTitle("Do you want to Unbookmark/Unsave This Question");
                }

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveCurrentQuestion();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });

        final ImageView shareButton = findViewById(R.id.action_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSystemShare();
            }
        });

        ImageView finishButton = findViewById(R.id.action_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Do you want to Finish This Test");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishQuiz();
                    }
                });
                // Pause does something only when a timer exists and the mode is test; otherwise
                // the button just closes the dialog.
                builder.setNeutralButton("Pause", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pause stops the countdown until Resume, which starts it again from the
                        // value timeLeftInMillis kept from the last tick.
                        if(countDownTimer!=null) {
                            if (mode.equals("test")) {
                                countDownTimer.cancel();
                                new AlertDialog.Builder(context).setTitle("Test Paused").setCancelable(false)
                                        .setPositiveButton("Resume", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                startCountDown();
                                            }
                                        }).show();
                            }
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });

        // Test mode hides the hint, report and share buttons. Quiz mode empties the score view,
        // which setUIForCurrentQuestion then fills with the question's tag.
        if(mode.equalsIgnoreCase("test")) {
            hintButton.setVisibility(View.GONE);
            reportButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        } else {
            textViewScore.setText("");
            //Only free users can report mistakes.
            String subType = SharedPrefManager.getInstance(this).getSubType();
            // When no subscription type is stored, the report button stays visible.
            if(subType!=null) {
                if (!subType.equalsIgnoreCase("Free")) {
                    reportButton.setVisibility(View.GONE);
                }
            }

        }

        //Show only if function available
        String appId = SharedPrefManager.getInstance(context).getAppID();
        // A non-blank app id hides share; a blank one hides hint and save. Because this runs after
        // the mode check, a test with a blank app id is left with none of hint, save, report or
        // share.
        if(!appId.trim().equals("")) {
            shareButton.setVisibility(View.GONE);
        } else {
            hintButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        }

        mWebView = findViewById(R.id.videoview);
        // A recreated activity keeps the original start, so the duration covers the whole attempt.
        testStartMillis = savedInstanceState == null ? System.currentTimeMillis() : savedInstanceState.getLong(KEY_START_MILLIS);

        Runnable r = new Runnable() {
            @Override
            public void run() {
                renderUI();
            }
        };

        // The question area stays hidden behind the progress bar until the UI-thread part of
        // renderUI reveals it.
        progressBar.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
        new Thread(r).start();
    }

    /**
     * Runs on a worker thread. Only the database read happens off the UI thread, and every view
     * change goes through runOnUiThread. It reads mode, topicId and topicName, so onCreate must
     * set them before starting it.
     */
    public void renderUI() {
        final boolean restored = questionList != null;
        if (restored) {
            // A recreated quiz keeps its saved list, with its order and answers.
        } else if (mode.contains("Practice") || mode.contains("Practice20") || mode.contains("Practice45")) {
            // Modes containing Practice pass true to the question query, and every other mode
            // passes false.
            questionList = dbHelp.getAllQuestions(topicId, true);
        } else {
            questionList = dbHelp.getAllQuestions(topicId, false);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                questionCountTotal = questionList.size();
                SharedPrefManager.getInstance(context).getSubType();

                // The total is capped at the mode's limit. Test mode then takes 45 or the whole
                // list if shorter, and weak-topic tests in test mode use the whole list. A total
                // of 0 makes showNextQuestion leave the quiz.
                int qLimit = Util.getQLimit(mode);
                // With 120 questions and a limit of 50 the total becomes 50. In test mode it
                // becomes min(45, 120) = 45, whatever the limit. In a weak-topic test it becomes
                // 120.
                if (questionCountTotal > qLimit) questionCountTotal = qLimit;
                if (mode.equalsIgnoreCase("test")) {
                    // at most 45 questions for test.
                    questionCountTotal = Math.min(45, questionList.size());
                }
                if ((topicName.contains("Identifier") || topicName.contains("Mock") || topicName.contains("20")) && mode.equals("test")) {
                    // will have all questions
                    questionCountTotal = questionList.size();
                }

                // Only a freshly loaded list is shuffled, so a restored quiz keeps the order that
                // its saved counter and answers refer to.
                if (Util.SHUFFLE_QUESTIONS && !restored) {
                    Collections.shuffle(questionList);
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                testStartTime = sdf.format(new Date());

                // A recreated quiz shows the question it was on again.
                if (restored && questionCounter > 0) {
                    questionCounter--;
                }
                // showNextQuestion shows index questionCounter and then adds one, which is why a
                // restored counter is stepped back first. A saved 3 becomes 2, the third question
                // shows, and the counter returns to 3.
                showNextQuestion();

                progressBar.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);

                //add a numbered button for every question
                LinearLayout questionButtonLayout = findViewById(R.id.buttonView_quesno);

                // Builds one button per used question and stores it on the Question so checkAnswer
                // can recolour it. Each button id is the 0-based index, while its label and the
                // number it passes on are index + 1.
                for (int i = 0; i < questionCountTotal; i++) {
                    Question question = questionList.get(i);
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    //Adding margin to the layout params
                    lparams.setMargins(3, 2, 3, 2);

                    question.button = new Button(context);
                    question.button.setId(i);
                    question.button.setText(String.valueOf(i + 1));
                    question.button.setTextSize(14);
                    question.button.setBackgroundColor(Color.rgb(255, 182, 193));
                    question.button.setTextColor(Color.BLACK);
                    //add button to the layout
                    questionButtonLayout.addView(question.button, lparams);

                    final int questionNumber = i + 1;
                    question.button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            showThisQuestion(questionNumber);
                        }
                    });
                }
            }
        });

        /* FireBase analytics event log */
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Logs the start with the topic id, plus an event named after the mode, for example
        // Quiz-test.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, topicId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Quiz-Start");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        mFirebaseAnalytics.logEvent("Quiz-"+mode, null);
    }

    /**
     * Clears everything the previous question left behind: option colours, selection, explanation,
     * hint, video and explanation image. Every path that shows a question calls it first, so
     * nothing carries over between questions.
     */
    private void resetUI() {
        rb1.setTextColor(Color.BLACK);
        rb2.setTextColor(Color.BLACK);
        rb3.setTextColor(Color.BLACK);
        rb4.setTextColor(Color.BLACK);

        rbGroup.clearCheck();
        textExpl.setText("");
        textExplanation.setText("");
        textViewHint.setText("");

        // Loading a blank page stops any embedded video still playing from the last explanation.
        if(Util.VIDEO_SUPPORT) {
            if (mWebView != null) {
                mWebView.clearCache(true);
                mWebView.loadUrl("about:blank");
            }
        }
        webLayout.setVisibility(View.GONE);


        ImageView iv = findViewById(R.id.image_view_explanation);
        iv.setAdjustViewBounds(false);
        iv.setImageBitmap(null);
    }

    /**
     * Binds currentQuestion to the views and re-checks the option stored in selected, so a
     * revisited question shows its earlier choice. An option starting with http is treated as an
     * image: the button shows the label Choice-N and the image loads in the background.
     */
    private void setUIForCurrentQuestion () {
        textViewQuestion.setText(Html.fromHtml(currentQuestion.getQuestion()));

        ImageView iv = findViewById(R.id.image_view_question);
        // A question image value longer than five characters is treated as an image address.
        // Shorter values clear the image.
        if (currentQuestion.getQuestionImage().length() > 5) {
            iv.setAdjustViewBounds(true);
            // Replaces the fixed host prefix before downloading; addresses without that prefix are
            // downloaded unchanged.
            String imageUrl = currentQuestion.getQuestionImage().replaceFirst("http://quizapp.example", "https://s3.amazonaws.com/quizappcdn");
            new DownloadImageTask(iv).execute(imageUrl);
        } else {
            iv.setAdjustViewBounds(false);
            iv.setImageBitmap(null);
        }

        ImageView iv1 = findViewById(R.id.image_view_choice1);
        // resetUI has already cleared the group, so setChecked here only restores the remembered
        // choice and never leaves two options checked.
        if(currentQuestion.getOption1().startsWith("http")){
            rb1.setText("Choice-1");
            //set radio button checked
            if (currentQuestion.selected==1)rb1.setChecked(true);
            iv1.setAdjustViewBounds(true);
            String imageUrl = currentQuestion.getOption1().replaceFirst("http://quizapp.example", "https://s3.amazonaws.com/quizappcdn");
            new DownloadImageTask(iv1).execute(imageUrl);
        } else {
            //set radio button checked
            if (currentQuestion.selected==1)rb1.setChecked(true);
            rb1.setText(currentQuestion.getOption1());
            iv1.setAdjustViewBounds(false);
            iv1.setImageBitmap(null);
        }

        ImageView iv2 = findViewById(R.id.image_view_choice2);
        if(currentQuestion.getOption2().startsWith("http")){
            //set radio button checked
            if (currentQuestion.selected==2)rb2.setChecked(true);
            rb2.setText("Choice-2");
            iv2.setAdjustViewBounds(true);
            String imageUrl = currentQuestion.getOption2().replaceFirst("http://quizapp.example", "https://s3.amazonaws.com/quizappcdn");
            new DownloadImageTask(iv2).execute(imageUrl);
        } else {
            //set radio button checked
            if (currentQuestion.selected==2)rb2.setChecked(true);
            rb2.setText(currentQuestion.getOption2());
            iv2.setAdjustViewBounds(false);
            iv2.setImageBitmap(null);
        }

        ImageView iv3 = findViewById(R.id.image_view_choice3);
        if(currentQuestion.getOption3().startsWith("http")) {
            if (currentQuestion.selected==3)rb3.setChecked(true);
            rb3.setText("Choice-3");
            iv3.setAdjustViewBounds(true);
            String imageUrl = currentQuestion.getOption3().replaceFirst("http://quizapp.example", "https://s3.amazonaws.com/quizappcdn");
            new DownloadImageTask(iv3).execute(imageUrl);
        } else {
            if (currentQuestion.selected==3)rb3.setChecked(true);
            rb3.setText(currentQuestion.getOption3());
            iv3.setAdjustViewBounds(false);
            iv3.setImageBitmap(null);

        }

        ImageView iv4 = findViewById(R.id.image_view_choice4);
        if(currentQuestion.getOption4().startsWith("http")) {
            if (currentQuestion.selected==4)rb4.setChecked(true);
            rb4.setText("Choice-4");
            iv4.setAdjustViewBounds(true);
            String imageUrl = currentQuestion.getOption4().replaceFirst("http://quizapp.example", "https://s3.amazonaws.com/quizappcdn");
            new DownloadImageTask(iv4).execute(imageUrl);
        } else {
            if (currentQuestion.selected==4)rb4.setChecked(true);
            rb4.setText(currentQuestion.getOption4());
            iv4.setAdjustViewBounds(false);
            iv4.setImageBitmap(null);

        }

        // Outside test mode the score view shows the question's tag. A tag string over three
        // characters is cut at its first comma, so Prelims,Mains shows as Prelims, while shorter
        // strings show whole and null shows nothing.
        if(!mode.equalsIgnoreCase("test")) {
            String showThisText = currentQuestion.getTags();
            if(showThisText == null) {
                showThisText = "";
            } else {
                if (showThisText.length() > 3) {
                    String[] tagsArray = showThisText.split(",");
                    showThisText = tagsArray[0];
                }
            }
            textViewScore.setText(showThisText);
        }
    }

    /**
     * Shows the question at index questionCounter, or finishes the quiz once the used questions
     * run out. When the total is zero it sends the user back to MainActivity instead of to the
     * results screen.
     */
    private void showNextQuestion() {
        resetUI();
        if (questionCountTotal == 0) {
            Toast.makeText(context, "No Questions Available", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
            return;
        }
        Log.e("QuizApp", "Inside showNextQuestion questionCounter value is "+questionCounter+"  Total:"+questionCountTotal);
        if (questionCounter < questionCountTotal) {
            currentQuestion = questionList.get(questionCounter);
            setUIForCurrentQuestion();

            /*End of binding question*/

            questionCounter++;
            // The counter goes up before the label is set, so index 0 shows as Question: 1/45.
            textViewQuestionCount.setText("Question: " + questionCounter + "/" + questionCountTotal);

            // With this reset, the next press checks an answer instead of advancing.
            answered = false;

            if(!mode.equals("test")) {
                buttonConfirmNext.setImageResource(R.drawable.check);
            }
        } else {
            finishQuiz();
        }
    }


    //show the question with the given question id
    public void showThisQuestion(String thisQid) {
        // Looks a question up by its question id among this session's questions. Null, blank or
        // non-numeric input, or an id not among them, returns without changing anything.
        if(thisQid==null)return;
        if(thisQid.trim().length()==0)return;
        int searchedQid;
        try {
            searchedQid = Integer.parseInt(thisQid.trim());
        } catch (NumberFormatException e) {
            return;
        }
        int foundIndex = -1;
        // Only the first questionCountTotal entries are searched, so a question past the cap is
        // never found. If ids repeat, the first match wins.
        for(int i=0;i<questionCountTotal;i++) {
            Question  q =  questionList.get(i);
            Log.i("QuizApp", "ShowThisQuestion: "+q.getQuestion());
            if(q.getQId()==searchedQid) {
                foundIndex = i;
                break;
            }
        }
        Log.i("QuizApp","ShowThisQuestion: FoundIndex"+foundIndex);
        if(foundIndex==-1) {
            return;
        }
        resetUI();
        currentQuestion = questionList.get(foundIndex);
        Log.i("QuizApp","Q:"+currentQuestion.getQuestion());
        // 1-based, as in showThisQuestion(int), so the next press shows the question after it.
        questionCounter = foundIndex + 1;
        setUIForCurrentQuestion();

        /*End of binding question*/
        textViewQuestionCount.setText("Question: " + questionCounter + "/" + questionCountTotal);
        // With answered reset, a press now re-checks this question, and checkAnswer first takes
        // back the marks from its earlier answer.
        answered = false;
    }

    //on button click this is executed.
    private void showThisQuestion(int questionCounter) {
        // Jumps to the 1-based number sent by a question button and sets the counter to it, so the
        // confirm button then carries on after this question. A number above the total finishes
        // the quiz.
        resetUI();
        if (questionCounter <= questionCountTotal) {
            currentQuestion = questionList.get(questionCounter-1);
            this.questionCounter = questionCounter;
            setUIForCurrentQuestion();

            /*End of binding question*/
            textViewQuestionCount.setText("Question: " + questionCounter + "/" + questionCountTotal);
            answered = false;

            Log.i(Util.TAG,"mode given is " + mode);
            if(!mode.equals("test")) {
                buttonConfirmNext.setImageResource(R.drawable.check);
            }
        } else {
            finishQuiz();
        }
    }

    /**
     * Starts a new one-second CountDownTimer from timeLeftInMillis; Pause cancels the old one
     * before Resume calls this again. When it reaches zero it calls finishQuiz, whether or not the
     * current question has been answered.
     */
    private void startCountDown() {
        //in this function, the countdown timer is started
        Log.i(Util.TAG,"Start countdown timer done");

        countDownTimer = new CountDownTimer(timeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeftInMillis = millisUntilFinished;
                updateCountDownText();
            }

            @Override
            public void onFinish() {
                timeLeftInMillis = 0;
                updateCountDownText();
                Log.i(Util.TAG,"Timer Finished");
                finishQuiz();
            }
        }.start();

    }

    /**
     * Writes the remaining time into the score view, which in test mode also shows the score set
     * by checkAnswer. The next tick therefore replaces the score text within a second.
     */
    private void updateCountDownText() {
        int min = (int) TimeUnit.MILLISECONDS.toMinutes(timeLeftInMillis);
        // Seconds are what remains after the whole minutes. For 2,695,000 ms that is 44 minutes
        // and 2695 - 2640 = 55 seconds, shown as "44:55". Seconds are zero-padded, so 300,500 ms
        // shows as "5:00".
        int sec = (int) (TimeUnit.MILLISECONDS.toSeconds(timeLeftInMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeLeftInMillis)));

        String timeFormatted = String.format(Locale.getDefault(), "%d:%02d", min, sec);

        textViewScore.setText("Time Left: " + timeFormatted);

        //red color when last 5 minute.
        if (timeLeftInMillis < COUNTDOWN_ALERT_IN_MILLIS) {
            // The check is strictly below 300,000 ms, so the warning begins on the first tick
            // under five minutes and repeats every second. Each sound creates its own player,
            // which releasePlayer frees.
            textViewScore.setTextColor(Color.RED);
            if(Util.AUDIO_SUPPORT) {
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.wrong);
                mp.setOnCompletionListener(releasePlayer);
                mp.start();
            }
        } else {
            textViewScore.setTextColor(Color.BLACK);
        }
    }

    //answer is checked.
    private void checkAnswer() {
        // Scores the checked option so that the total reflects only the latest choice for each
        // question. A re-answer first reverses the earlier result and then applies the new one.
        // With 4 for right and 1 for wrong, a wrong first answer gives -1; changing it to right
        // adds 1 back and then 4, leaving 4.
        Log.i(Util.TAG,"Checkanswer called ");
        RadioButton rbSelected = findViewById(rbGroup.getCheckedRadioButtonId());
        // When nothing is checked, the id lookup finds no child and indexOfChild returns -1, which
        // becomes position 0.
        int selectedAnswer = getSelectedAnswer(rbGroup.indexOfChild(rbSelected) + 1);

        if (selectedAnswer == 0) {
            //there was no selection, move to the next question
            showNextQuestion();
            return;
        }
        if (currentQuestion.selected != 0) { // Answered before: undo the earlier marks.
            if (currentQuestion.selected == currentQuestion.getAnswerNr()) {
                    score = score - correctMarks;
            } else {
                    score = score + wrongMarks;
            }
        } else {
            attempted++;//increase the answered count.
        }

        //SETTING THE CHECKED OPTION TO THE currentQuestion.selected
        currentQuestion.selected = selectedAnswer;

        //SETTING THE ANSWERED VARIABLE TO TRUE
        answered = true;

        textExpl.setText("");
        ImageView iv = findViewById(R.id.image_view_explanation);
        iv.setAdjustViewBounds(false);
        iv.setImageBitmap(null);
        // In test mode the button turns green for any answer. It marks the question as attempted
        // without revealing whether it was right.
        if(mode.equals("test")) {
            //mark the question button as attempted.
            currentQuestion.button.setTextSize(18);
            currentQuestion.button.setBackgroundColor(Color.rgb(60, 150, 50));
        }

        if (selectedAnswer == currentQuestion.getAnswerNr()) {
            //if mode is quiz
            if (!mode.equals("test")) {
                //button background color green.
                currentQuestion.button.setTextSize(18);
                currentQuestion.button.setBackgroundColor(Color.rgb(60, 150, 50));
                if(Util.AUDIO_SUPPORT) {
                    MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.correct);
                    mp.setOnCompletionListener(releasePlayer);
                    mp.start();
                }
            }
            score = score + correctMarks;
            // The result is stored under testid and the question id as 1 for right or 0 for wrong.
            // updateScore later reads the right and wrong counts for testid from these results.
            dbHelp.updateTestAnswer(testid,currentQuestion.getQId(), 1);
            currentQuestion.setAnswered();

        } else {
            score = score - wrongMarks;
            if (!mode.equals("test")) {
                //button background color red.
                currentQuestion.button.setTextSize(18);
                currentQuestion.button.setBackgroundColor(Color.RED);
                if(Util.AUDIO_SUPPORT) {
                    MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.wrong);
                    mp.setOnCompletionListener(releasePlayer);
                    mp.start();
                }
            }
            //add to weak topics modal
            if(isWeakTopic) {
                addToWeakTopics();
            }
            dbHelp.updateTestAnswer(testid,currentQuestion.getQId(), 0);
        }

        if(!mode.equals("test")) {
            //Set explanation only if not Test mode.
            if (currentQuestion.getExplanation().length() > 0) {
                textExpl.setText(Html.fromHtml("<strong>Explanation:</strong>"));
                // If Util.extractURL finds an address longer than five characters, it is shown as
                // an image below the text and removed from that text. Newlines become HTML breaks
                // because Html.fromHtml treats plain newlines as spaces.
                String url = Util.extractURL(currentQuestion.getExplanation());
                if (url.length() > 5) {
                    //There is a URL, change the display.
                    textExplanation.setText(Html.fromHtml(Util.removeURLExpl(currentQuestion.getExplanation().replace("\n", "<br>"))));

                    iv.setAdjustViewBounds(true);
                    new DownloadImageTask(iv).execute(url);
                } else {
                    textExplanation.setText(Html.fromHtml(currentQuestion.getExplanation().replace("\n", "<br>")));
                    iv.setAdjustViewBounds(false);
                    iv.setImageBitmap(null);
                }

                String videoId = currentQuestion.getVideoId();

                // The embedded player needs JavaScript. Returning false from
                // shouldOverrideUrlLoading keeps any navigation inside this WebView.
                if (Util.VIDEO_SUPPORT && videoId != null) {
                    webLayout.setVisibility(View.VISIBLE);

                    mWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return false;
                        }
                    });
                    mWebView.getSettings().setJavaScriptEnabled(true);
                    mWebView.setWebChromeClient(new WebChromeClient());

                    String video = "<html><body>Understand This Concept:<br/><iframe width=\"420\" height=\"315\" src=\"https://www.youtube.com/embed/" + videoId + "\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
                    mWebView.loadData(video, "text/html", "utf-8");
                }
            }
        }

        // Test mode shows the running score and moves on at once. Quiz mode stays on the question
        // and colours the options until the next press.
        if (mode.equals("test")) {
            textViewScore.setText("Score: " + score);
            showNextQuestion();
        } else {
            showSolution();
        }
    }

    /**
     * Counts wrong answers per topic name as decimal strings. A topic at 2 becomes 3, and a new
     * topic starts at 1. Answering the same question wrongly again adds another count.
     */
    private void addToWeakTopics() {
        String topic = currentQuestion.getTopicName();
        if(weakTopicMap.containsKey(topic)) {
            int count = Integer.parseInt(weakTopicMap.get(topic))+1;
            weakTopicMap.remove(topic);
            weakTopicMap.put(topic, String.valueOf(count));
        } else {
            weakTopicMap.put(topic, "1");
        }
    }

    /**
     * Colours the chosen option red and then the right one green; when the choice is right, the
     * green replaces the red. The confirm icon becomes next, or stop on the last used question.
     */
    private void showSolution() {
        //Set the colors for the radio buttons related to the correct answer
        rb1.setTextColor(Color.BLACK);
        rb2.setTextColor(Color.BLACK);
        rb3.setTextColor(Color.BLACK);
        rb4.setTextColor(Color.BLACK);

        //color the selected answer if it was wrong.
        switch (currentQuestion.selected) {
            case 1:
                rb1.setTextColor(Color.RED);
                break;
            case 2:
                rb2.setTextColor(Color.RED);
                break;
            case 3:
                rb3.setTextColor(Color.RED);
                break;
            case 4:
                rb4.setTextColor(Color.RED);
                break;
        }

        //color the right answer
        switch (currentQuestion.getAnswerNr()) {
            case 1:
                rb1.setTextColor(Color.rgb(60, 150, 50));
                break;
            case 2:
                rb2.setTextColor(Color.rgb(60, 150, 50));
                break;
            case 3:
                rb3.setTextColor(Color.rgb(60, 150, 50));
                break;
            case 4:
                rb4.setTextColor(Color.rgb(60, 150, 50));
                break;
        }

        // With a total of 45, a counter of 44 shows next. A counter of 45 shows stop, and that
        // press reaches finishQuiz through showNextQuestion.
        if (questionCounter < questionCountTotal) {
            buttonConfirmNext.setImageResource(R.drawable.next);
        } else {
            buttonConfirmNext.setImageResource(R.drawable.stop);
        }
    }

    /**
     * Closes the attempt. It sends the score to the server, records the end and the best score
     * locally, logs analytics and opens ResultActivity with the session's figures as string
     * extras. Every exit path calls it, including with questions left unanswered.
     */
    private void finishQuiz (){
        long nowMillis = System.currentTimeMillis();
        // Integer division leaves whole minutes, so 125,000 ms gives 2. Elapsed time counts from
        // the attempt's first onCreate, and paused time is included.
        elapsed = (nowMillis - testStartMillis)/1000/60;//This will be elapsed minutes.
        // Runs after elapsed is set, because the request reads elapsed when it builds its
        // parameters.
        updateScore();
        dbHelp.updateTestEnd(testid, score);

        // Durations of 200 minutes or more are recorded as 0, so 45 stays 45 and 250 becomes 0.
        int duration = 0;
        if(elapsed <200) {
            duration = (int)elapsed;
        } else {
            duration = 0;
        }

        dbHelp.updateTopicHighScoreAndTime(testid, topicId, score, duration);

        /* FireBase analytics event log */
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, topicId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Quiz-End");
        bundle.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(attempted));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        Intent scoreIntent = new Intent(QuizActivity.this, ResultActivity.class);
        scoreIntent.putExtra("PARENT",level);
        scoreIntent.putExtra("Topic",topicName);
        scoreIntent.putExtra("Name",name);
        scoreIntent.putExtra("TID", String.valueOf(topicId));
        scoreIntent.putExtra("QID", String.valueOf(testid));
        scoreIntent.putExtra("Score", String.valueOf(score));
        scoreIntent.putExtra("Duration", String.valueOf(duration));
        scoreIntent.putExtra("Attempted", String.valueOf(attempted));
        // The weak-topic counts reach the results screen only in sessions where tracking was
        // turned on.
        if(isWeakTopic){
            scoreIntent.putExtra("WeakTopics", weakTopicMap);
        }
        // finish() removes this quiz from the back stack, so pressing back on the results screen
        // does not return to it.
        finish();
        startActivity(scoreIntent);
    }

    private String getStudentId(){
        return SharedPrefManager.getInstance(this).getStudentId();
    }

    /**
     * Posts the attempt's summary through the shared Volley queue with caching off. The
     * saved-question topic is never sent. A failed request, or a response containing Error, only
     * shows a toast and is not retried.
     */
    private void updateScore() {
        //do not update score for saved questions
        if(topicId.equals("10001")) {
            return;
        }
        String url = NetworkApi.base_srv_url + "score.php";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if(response.contains("Error")){
                        Toast.makeText(context, "Error returned during score update",Toast.LENGTH_SHORT).show();
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(context, "Error during score update",Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley asks for these values when it sends the request, so they are read at send
            // time, not when updateScore ran.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parms = new HashMap<>();
                //Add the parameters to post
                parms.put("testid", String.valueOf(testid));
                parms.put("sid", getStudentId());
                parms.put("custid", String.valueOf(Util.getCustomerID()));
                parms.put("score", String.valueOf(score));
                parms.put("right", String.valueOf(dbHelp.getCorrectAnswerCount(testid)));
                parms.put("wrong", String.valueOf(dbHelp.getWrongAnswerCount(testid)));
                parms.put("start", testStartTime);
                parms.put("mode", mode);
                String catId = topicId;
                // Topic 10000 is sent as 10000 plus the week of the year, so week 7 goes out as
                // 10007, and that id is also logged.
                if(topicId.equals("10000")){
                    //weekly test id
                    catId = String.valueOf(Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)+10000);
                    FirebaseAnalytics fAnalytics = FirebaseAnalytics.getInstance(context);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, catId);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "WEEKLY-TEST-"+catId);
                    fAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                }

                parms.put("catid", catId);
                // topicId must parse as an int here as well. The completed value comes from the
                // local database for the whole topic.
                int tid = Integer.parseInt(topicId);
                parms.put("completed", String.valueOf(dbHelp.getCorrectlyAnswered(tid)));
                parms.put("duration", String.valueOf(elapsed));
                return parms;
            }
        };

        //Adding request to the queue
        RequestQueue rq = NetworkApi.getRequestQueue(this);
        request.setShouldCache(false);
        rq.add(request);
    }

    //Maps the position of the checked child in the radio group to the option number.
    private int getSelectedAnswer(int childPosition) {
        // Positions are indexOfChild + 1, and the mapping expects the four buttons at child
        // indexes 0, 3, 6 and 9. So positions 1, 4, 7 and 10 give options 1 to 4, and 0 means
        // nothing is checked. Any other position returns 100, which is none of the option numbers.
        if (childPosition == 1) {
            return 1;
        } else if(childPosition == 4) {
            return 2;
        } else if(childPosition == 7) {
            return 3;
        } else if(childPosition == 10) {
            return 4;
        } else if(childPosition == 0) {
            return 0;
        }
        return 100;
    }

    /**
     * In the saved-question topic it removes the current question. Elsewhere it saves the question
     * unless the saved count has reached the limit Util gives for the subscription type and mode.
     */
    private void saveCurrentQuestion() {
        if(currentQuestion==null) return;
        int qid = currentQuestion.getQId();

        if(topicId.equals("10001")) {
            dbHelp.unsaveQuestion(qid);
        } else {
            int savedCount = dbHelp.getSavedQuestionCount();
            String subType = SharedPrefManager.getInstance(this).getSubType();
            int qLimit = Util.getQLimit(subType, mode);

            // With a limit of 50, no save goes through once 50 are saved.
            if(savedCount>=qLimit) {
                Toast.makeText(this,"Bookmark Limit Reached:"+qLimit, Toast.LENGTH_SHORT).show();
                return;
            }
            dbHelp.saveQuestion(qid);
        }
    }

    /**
     * Shares the current question as plain text with any app that accepts ACTION_SEND. The text
     * has a header with the tags, the question, the four options, then the hint, explanation and
     * answer, each after a run of blank lines, and ends with a store address built from this app's
     * package name. An answer number outside 1 to 4 leaves the answer empty and is logged.
     */
    public void sendSystemShare() {
        if(currentQuestion==null) return;

        FirebaseAnalytics fAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(currentQuestion.getQId()));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Quiz-Question");
        fAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);

        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        String answer = "";
        if(currentQuestion.getAnswerNr()==1) {
            answer = currentQuestion.getOption1();
        } else if(currentQuestion.getAnswerNr()==2) {
            answer = currentQuestion.getOption2();
        } else if(currentQuestion.getAnswerNr()==3) {
            answer = currentQuestion.getOption3();
        } else if(currentQuestion.getAnswerNr()==4) {
            answer = currentQuestion.getOption4();
        } else {
            Log.e("QuizApp", "Error:sendSystemShare: Answer number"+currentQuestion.getAnswerNr());
        }
        String tag="";
        // Tags are added only when the string is longer than one character.
        if(currentQuestion.getTags() != null && currentQuestion.getTags().length()>1) {
            tag = "Asked In "+currentQuestion.getTags();
        }
        i.putExtra(android.content.Intent.EXTRA_TEXT, Util.getExamName()+ " MCQ "+tag+"\n"
                +currentQuestion.getQuestion()+"\n1."
                +currentQuestion.getOption1()+"\n2."
                +currentQuestion.getOption2()+"\n3."
                +currentQuestion.getOption3()+"\n4."
                +currentQuestion.getOption4()+"\n\n\n\n\n\n\n\n\n\n\n"
                +"Hint:\n"+currentQuestion.getHint()+"\n\n\n\n\n\n\n\n\n\n"
                +"Explanation:\n"+currentQuestion.getExplanation()+"\n\n\n\n\n\n\n\n\n\n"
                +"Answer:"+answer+ "\nDownload "+ Util.getCustomerName() +" App To Practice Most Important "+Util.getExamName()+" MCQs with Hints and Explanations" +
                "\nhttps://play.google.com/store/apps/details?id=" + getPackageName());

        // If no app can receive the text, startActivity throws and a toast is shown instead.
        try {
            startActivity(i);
        } catch (ActivityNotFoundException ae) {
            Toast.makeText(this, "Error while sharing question.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the current question's id, the student id and errorText to the mistakes endpoint. Like
     * updateScore, it only shows a toast when something goes wrong.
     */
    private void reportError() {

        String url = NetworkApi.base_srv_url + "mistakes.php";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if(response.contains("Error")){
                        Toast.makeText(context, "Error returned during reporting",Toast.LENGTH_SHORT).show();

                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(context, "Error during reporting",Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parms = new HashMap<>();
                //Add the parameters to post
                parms.put("qid", String.valueOf(currentQuestion.getQId()));
                parms.put("sid", getStudentId());
                parms.put("text", errorText);
                return parms;
            }
        };

        //Adding request to the queue
        RequestQueue rq = NetworkApi.getRequestQueue(this);
        request.setShouldCache(false);
        rq.add(request);
    }

    /**
     * Cancels the test timer so that its onFinish cannot call finishQuiz after the activity is
     * destroyed. On recreation the new instance starts its own timer from the saved remaining
     * time.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (countDownTimer != null) {
            if (mode != null) {
                if (mode.equals("test")) {
                    countDownTimer.cancel();
                }
            }
        }
    }

    /**
     * Saves the fields that onCreate reads back to continue the same attempt: the database id,
     * score, attempted count, position, remaining time, start time, question list and weak-topic
     * counts.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_SCORE, score);
        outState.putInt(KEY_QUESTION_COUNT, questionCounter);
        outState.putLong(KEY_MILLIS_LEFT, timeLeftInMillis);
        outState.putBoolean(KEY_ANSWERED, answered);
        outState.putParcelableArrayList(KEY_QUESTION_LIST, questionList);
        outState.putInt(KEY_TEST_ID, testid);
        outState.putInt(KEY_ATTEMPTED, attempted);
        outState.putLong(KEY_START_MILLIS, testStartMillis);
        outState.putSerializable(KEY_WEAK_TOPICS, weakTopicMap);
    }

    /**
     * Back never leaves silently. Yes finishes the quiz and records the score like the finish
     * button does, and No keeps the quiz open.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Closing Test")
                .setMessage("Are you sure you want to close the test?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finishQuiz();
                    }

                })
                .setNegativeButton("No", null)
                .show();

    }

}

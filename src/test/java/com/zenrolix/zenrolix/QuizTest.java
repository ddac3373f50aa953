/*
 * Robolectric tests of QuizActivity in its Practice20, test, weekly and saved modes, driven
 * through the UI. Each is checked against the views, SQLite rows and the posts the server records.
 * setUp registers the student SID and loads the topics of parents 11 and 15 before any quiz opens.
 * Helpers open a quiz directly by intent or through ActionActivity or MainActivity's menu, wait
 * until the question counter is filled, then answer, jump, and confirm dialogs. finish() and
 * posted() link a finish click to the score post it causes: posted() skips the posts counted
 * beforehand and keeps only those with this SID.
 */
package com.zenrolix.zenrolix;

import static com.zenrolix.zenrolix.AppTestSupport.waitFor;
import static com.zenrolix.zenrolix.HomeTest.edits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenrolix.zenrolix.db.DbHelper;
import com.zenrolix.zenrolix.util.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * Marks this class's posts, so posted() can pick them out of the server's shared records.
     */
    private static final String SID = "ZXQUIZ1";
    private static final String Q1 = "Which organelle is known as the powerhouse of the cell?";
    private StandInServer server;
    private Context ctx;
    private DbHelper db;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.start();
        ctx = RuntimeEnvironment.getApplication();
        SharedPrefManager.getInstance(ctx).registerUser("Anita", "9000000201", SID, "Kochi", "Kerala");
        db = new DbHelper(ctx);
        db.getAllTopics(11);
        db.getAllTopics(15);
    }

    /**
     * PARENT "11" and Name "Biology" are fixed, so only the topic id, title and mode vary between
     * calls.
     */
    private QuizActivity open(String tid, String topic, String mode) throws Exception {
        return start(new Intent(ctx, QuizActivity.class).putExtra("PARENT", "11").putExtra("TID", tid)
                .putExtra("Topic", topic).putExtra("Name", "Biology").putExtra("Mode", mode));
    }

    /**
     * A non-empty question counter is the sign that the questions have loaded and the first one is
     * shown.
     */
    private QuizActivity start(Intent intent) throws Exception {
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
        waitFor(() -> text(quiz, R.id.text_view_question_count).length() > 0);
        return quiz;
    }

    /**
     * Opens ActionActivity with the same extras, presses one of its mode buttons, and starts
     * QuizActivity from the intent that button launched. The mode therefore comes from
     * ActionActivity rather than from the test.
     */
    private QuizActivity fromAction(String parent, String tid, String topic, int button) throws Exception {
        Activity action = Robolectric.buildActivity(ActionActivity.class, new Intent(ctx, ActionActivity.class)
                .putExtra("PARENT", parent).putExtra("TID", tid).putExtra("Topic", topic).putExtra("Name", "Biology"))
                .setup().get();
        press(action, button);
        return start(shadowOf(action).getNextStartedActivity());
    }

    /**
     * Clicks each button in buttonView whose label equals name. If none matches, no activity
     * starts and the returned intent is null.
     */
    private Intent homeMenu(String name) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup buttons = home.findViewById(R.id.buttonView);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(name)) {
                buttons.getChildAt(i).performClick();
            }
        }
        return shadowOf(home).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void press(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * In practice mode this press marks the chosen option and shows the explanation; in test mode
     * it scores the answer and moves on, as the tests below show.
     */
    private static void answer(Activity a, int option) {
        ((RadioButton) a.findViewById(option)).setChecked(true);
        press(a, R.id.action_confirm_next);
    }

    /**
     * number is 1-based: question 3 is child index 2 of the question-number strip.
     */
    private static void jump(Activity a, int number) {
        ((ViewGroup) a.findViewById(R.id.buttonView_quesno)).getChildAt(number - 1).performClick();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idles the main looper so the work posted by the dialog button has run before the caller
     * asserts.
     */
    private static void confirm(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first post of this student to the endpoint after the first n posts, once it has arrived. */
    private Map<String, String> posted(String endpoint, int n) throws Exception {
        // Waits for a matching post, then reads the list again to return it. For example, with n =
        // 2 the third or any later post by SID is returned.
        waitFor(() -> server.received(endpoint).stream().skip(n).anyMatch(p -> SID.equals(p.get("sid"))));
        return server.received(endpoint).stream().skip(n).filter(p -> SID.equals(p.get("sid"))).findFirst().get();
    }

    /**
     * The count is taken before the press, so score posts from earlier quizzes are not mistaken
     * for this one.
     */
    private Map<String, String> finish(QuizActivity quiz) throws Exception {
        int n = server.received("score.php").size();
        press(quiz, R.id.action_finish);
        confirm(AlertDialog.BUTTON_POSITIVE);
        return posted("score.php", n);
    }

    /**
     * Counts the rows of any raw query; try-with-resources closes the cursor even if getCount
     * throws.
     */
    private int rows(String sql) {
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, null)) {
            return c.getCount();
        }
    }

    /**
     * Takes the next started activity from the shadow's queue and fails unless it is
     * ResultActivity.
     */
    private static Intent next(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void practiceChecksAnswersAndFinishesWithScore() throws Exception {
        // Topic 101 first offers 4 questions. A wrong pick (option 2) turns red while the right
        // one (option 1) turns green, and the explanation appears.
        QuizActivity quiz = fromAction("11", "101", "Cell Biology", R.id.button_practice20);
        assertEquals("Question: 1/4", text(quiz, R.id.text_view_question_count));
        assertEquals(Q1, text(quiz, R.id.text_view_question));
        assertEquals(4, rows("SELECT qid FROM quiz_questions WHERE tid=101"));
        answer(quiz, R.id.radio_button2);
        assertEquals(Color.RED, ((TextView) quiz.findViewById(R.id.radio_button2)).getCurrentTextColor());
        assertEquals(Color.rgb(60, 150, 50), ((TextView) quiz.findViewById(R.id.radio_button1)).getCurrentTextColor());
        assertTrue(text(quiz, R.id.text_explanation).startsWith("Mitochondria carry out aerobic respiration.\nThe Krebs"));
        // In practice mode the press inside answer() only marks the choice; this second press
        // moves to question 2.
        press(quiz, R.id.action_confirm_next);
        answer(quiz, R.id.radio_button2);

        // One right and one wrong answer post score 1, right 1 and wrong 1 under catid 101, and
        // store a high score of 1 for the topic.
        Map<String, String> score = finish(quiz);
        assertEquals("101", score.get("catid"));
        assertEquals("1", score.get("score"));
        assertEquals("1", score.get("right"));
        assertEquals("1", score.get("wrong"));
        next(quiz);
        assertEquals(1, rows("SELECT * FROM quiz_topics_stats WHERE topicid=101 AND highscore=1"));
        assertTrue(db.getAllTopics(11).stream().anyMatch(t -> t.getTopicId() == 101 && t.getTimeSpent() >= 0));
        // Reopening the same topic now offers 3 questions instead of 4.
        assertEquals("Question: 1/3", text(open("101", "Cell Biology", "Practice20"), R.id.text_view_question_count));
    }

    @Test
    public void practiceToolsFollowTheAppId() throws Exception {
        // With no app id saved, hint and save are hidden while share and report work. The report
        // carries the current question's id, 1001.
        QuizActivity plain = open("101", "Cell Biology", "Practice20");
        assertEquals(View.GONE, plain.findViewById(R.id.action_hint).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.action_save).getVisibility());
        press(plain, R.id.action_share);
        String shared = shadowOf(plain).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains(Q1) && shared.contains("Answer:Mitochondria"));
        int n = server.received("mistakes.php").size();
        press(plain, R.id.action_report);
        edits(dialog()).get(0).setText("Option 2 is also right");
        confirm(AlertDialog.BUTTON_POSITIVE);
        Map<String, String> report = posted("mistakes.php", n);
        assertEquals("1001", report.get("qid"));
        assertEquals("Option 2 is also right", report.get("text"));

        // Saving app id 501 flips the tools: share is hidden, while hint and save appear.
        SharedPrefManager.getInstance(ctx).saveAppID("501");
        QuizActivity quiz = open("101", "Cell Biology", "Practice20");
        assertEquals(View.GONE, quiz.findViewById(R.id.action_share).getVisibility());
        // Question 3 is the figure question; its hint shows, and confirming save leaves 1003 as
        // the only bookmark.
        jump(quiz, 3);
        assertEquals("Question: 3/4", text(quiz, R.id.text_view_question_count));
        assertEquals("Identify the organelle shown in the figure", text(quiz, R.id.text_view_question));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.action_hint).getVisibility());
        press(quiz, R.id.action_hint);
        assertTrue(text(quiz, R.id.text_hint).contains("Look for stacks of thylakoids."));
        press(quiz, R.id.action_save);
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals("1003", db.getAllBookmarked());
    }

    @Test
    public void freeBookmarksStopAtTheirLimit() throws Exception {
        SharedPrefManager.getInstance(ctx).saveAppID("501");
        // Stores 19 bookmarks, so the first save on question 1001 reaches 20. The save on question
        // 1002 is then refused with the limit toast, and the count stays at 20.
        for (int i = 0; i < 19; i++) {
            db.saveQuestion(5000 + i);
        }
        QuizActivity quiz = open("101", "Cell Biology", "Practice20");
        press(quiz, R.id.action_save);
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals(20, db.getSavedQuestionCount());
        jump(quiz, 2);
        press(quiz, R.id.action_save);
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Bookmark Limit Reached:20", ShadowToast.getTextOfLatestToast());
        assertEquals(20, db.getSavedQuestionCount());
        assertFalse(db.getAllBookmarked().contains("1002"));
    }

    /**
     * Long-pressing the save action opens a dialog whose first text field takes the question id to
     * look for.
     */
    private static void search(Activity a, String qid) {
        a.findViewById(R.id.action_save).performLongClick();
        edits(dialog()).get(0).setText(qid);
        confirm(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void searchShowsASessionQuestionCleanAndGoesOnFromIt() throws Exception {
        SharedPrefManager.getInstance(ctx).saveAppID("501");
        QuizActivity quiz = open("101", "Cell Biology", "Practice20");
        jump(quiz, 3);
        answer(quiz, R.id.radio_button1);
        search(quiz, "1001");
        assertEquals("Question: 1/4", text(quiz, R.id.text_view_question_count));
        assertEquals(Q1, text(quiz, R.id.text_view_question));
        assertEquals("", text(quiz, R.id.text_explanation));
        assertEquals(-1, ((RadioGroup) quiz.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
        answer(quiz, R.id.radio_button1);
        assertEquals(Color.rgb(60, 150, 50), ((TextView) quiz.findViewById(R.id.radio_button1)).getCurrentTextColor());
        press(quiz, R.id.action_confirm_next);
        assertEquals("Question: 2/4", text(quiz, R.id.text_view_question_count));

        // Builds 21 questions for topic 999, qids 6001 to 6021, each with the answer "a".
        StringBuilder json = new StringBuilder("[");
        for (int q = 1; q <= 21; q++) {
            json.append(q == 1 ? "" : ",").append("{\"que\":\"Q").append(q).append("\",\"c1\":\"a\",\"c2\":\"b\",\"c3\":\"c\",\"c4\":\"d\",")
                    .append("\"tag\":\"\",\"hint\":\"\",\"exp\":\"\",\"tid\":\"999\",\"ans\":\"a\",\"qid\":").append(6000 + q).append("}");
        }
        db.insertQuestions(ctx, json.append("]").toString());
        QuizActivity longer = open("999", "Long Topic", "Practice20");
        search(longer, "6021");
        // A Practice20 session of this topic holds 20 questions. Searching for 6021 leaves the
        // quiz on Q1, 1 of 20.
        assertEquals("Question: 1/20", text(longer, R.id.text_view_question_count));
        assertEquals("Q1", text(longer, R.id.text_view_question));
    }

    @Test
    public void testModeTimesScoresAndFinishesAtZero() throws Exception {
        SharedPrefManager.getInstance(ctx).saveAppID("501");
        // Test mode for topic 301 under parent 15 shows 5 questions and a countdown at 44:59 after
        // setup. Hint, report and share are hidden there.
        QuizActivity quiz = fromAction("15", "301", "Mock Test 1", R.id.button_test);
        assertEquals("Time Left: 44:59", text(quiz, R.id.text_view_score));
        assertEquals("Question: 1/5", text(quiz, R.id.text_view_question_count));
        for (int id : new int[]{R.id.action_hint, R.id.action_report, R.id.action_share}) {
            assertEquals(View.GONE, quiz.findViewById(id).getVisibility());
        }
        answer(quiz, R.id.radio_button1);
        // The score goes from -1 to 3, so the wrong first answer took 1 and the right second
        // answer added 4. The explanation stays empty in this mode.
        assertEquals("Score: -1", text(quiz, R.id.text_view_score));
        answer(quiz, R.id.radio_button1);
        assertEquals("Score: 3", text(quiz, R.id.text_view_score));
        assertEquals("", text(quiz, R.id.text_explanation));

        int n = server.received("score.php").size();
        // Idling 45 minutes runs the countdown down to zero. That alone finishes the quiz:
        // ResultActivity gets Score 3 and one weak topic, and the score post carries mode "test".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(45));
        Intent result = next(quiz);
        assertEquals("3", result.getStringExtra("Score"));
        assertEquals(1, ((HashMap<?, ?>) result.getSerializableExtra("WeakTopics")).size());
        Map<String, String> score = posted("score.php", n);
        assertEquals("test", score.get("mode"));
        assertEquals("3", score.get("score"));
    }

    @Test
    public void aRecreatedTestGoesOnWithItsAttempt() throws Exception {
        // Built through a controller so the same activity can be recreated mid-attempt.
        ActivityController<QuizActivity> c = Robolectric.buildActivity(QuizActivity.class, new Intent(ctx, QuizActivity.class)
                .putExtra("PARENT", "11").putExtra("TID", "101").putExtra("Topic", "Cell Biology").putExtra("Name", "Biology")
                .putExtra("Mode", "test")).setup();
        waitFor(() -> text(c.get(), R.id.text_view_question_count).length() > 0);
        answer(c.get(), R.id.radio_button1);
        String scored = text(c.get(), R.id.text_view_score);
        // The timer has run about 2 minutes before the recreation, so it should resume near 42
        // minutes left rather than restart at 44:59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        QuizActivity quiz = c.recreate().get();
        waitFor(() -> text(quiz, R.id.text_view_question_count).length() > 0);
        // The recreated activity continues at question 2 of 4, with one attempt row in quiz_test.
        // The score it posts on finish equals the score shown before recreation.
        assertEquals("Question: 2/4", text(quiz, R.id.text_view_question_count));
        assertTrue(text(quiz, R.id.text_view_score).startsWith("Time Left: 42:"));
        assertEquals(1, rows("SELECT * FROM quiz_test"));
        assertEquals(scored, "Score: " + finish(quiz).get("score"));
        assertEquals("1", next(quiz).getStringExtra("Attempted"));
    }

    @Test
    public void reAnsweringUndoesTheEarlierMarks() throws Exception {
        QuizActivity quiz = open("301", "Mock Test 1", "test");
        // Option 1 on question 1 is wrong (-1). Jumping back and choosing option 4, the right one,
        // undoes that mark and adds 4: -1 + 1 + 4 = 4, right 1, wrong 0, attempted 1.
        answer(quiz, R.id.radio_button1);
        jump(quiz, 1);
        answer(quiz, R.id.radio_button4);
        Map<String, String> score = finish(quiz);
        assertEquals("4", score.get("score"));
        assertEquals("1", score.get("right"));
        assertEquals("0", score.get("wrong"));
        assertEquals("1", next(quiz).getStringExtra("Attempted"));
    }

    @Test
    public void testModeRunsAllQuestionsOfAShortTopic() throws Exception {
        QuizActivity quiz = open("101", "Cell Biology", "test");
        assertEquals("Question: 1/4", text(quiz, R.id.text_view_question_count));
        int n = server.received("score.php").size();
        // No activity starts before the fourth answer; the fourth answer opens ResultActivity with
        // Attempted 4 and no WeakTopics extra.
        for (int i = 0; i < 4; i++) {
            assertNull(shadowOf(quiz).peekNextStartedActivity());
            answer(quiz, R.id.radio_button1);
        }
        Intent result = next(quiz);
        assertEquals("4", result.getStringExtra("Attempted"));
        assertFalse(result.hasExtra("WeakTopics"));
        assertEquals("1", posted("score.php", n).get("right"));
    }

    @Test
    public void countdownPadsSecondsAndPauseStopsIt() throws Exception {
        QuizActivity quiz = open("101", "Cell Biology", "test");
        // The first tick comes 30 ms in (visible() moves Robolectric's clock): 44:59 after setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(54));
        // 44:59 minus 54 seconds is 44:05; the seconds are padded to two digits.
        assertEquals("Time Left: 44:05", text(quiz, R.id.text_view_score));
        press(quiz, R.id.action_finish);
        // The neutral button pauses the quiz: ten more idle seconds leave the time at 44:05.
        confirm(AlertDialog.BUTTON_NEUTRAL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Time Left: 44:05", text(quiz, R.id.text_view_score));
    }

    @Test
    public void weeklyMcqIsFetchedOnceAWeekAndScoredUnderTheWeek() throws Exception {
        // Week MCQ stores questions 1901 to 1903 in quiz_weekly and saves the current week number.
        // The score's catid is the week plus 10000, so week 23 posts "10023".
        int week = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
        QuizActivity quiz = start(homeMenu("Week MCQ"));
        assertEquals("Question: 1/3", text(quiz, R.id.text_view_question_count));
        assertEquals(3, rows("SELECT qid FROM quiz_weekly WHERE qid BETWEEN 1901 AND 1903"));
        assertEquals(week, SharedPrefManager.getInstance(ctx).getWeekNumber());
        answer(quiz, R.id.radio_button2);
        Map<String, String> score = finish(quiz);
        assertEquals(String.valueOf(week + 10000), score.get("catid"));
        assertEquals("1", score.get("score"));

        // After one weekly row is deleted, reopening in the same week shows 2 questions, so the
        // table is not refilled from the server.
        db.execSQL("DELETE FROM quiz_weekly WHERE qid=1903");
        assertEquals("Question: 1/2", text(start(homeMenu("Week MCQ")), R.id.text_view_question_count));
    }

    @Test
    public void savedMcqShowsBookmarksUnbookmarksAndPostsNoScore() throws Exception {
        SharedPrefManager.getInstance(ctx).saveAppID("501");
        // Stores topic 101's questions locally before two of them are bookmarked.
        db.getAllQuestions("101", false);
        db.saveQuestion(1002);
        db.saveQuestion(1004);
        QuizActivity quiz = start(homeMenu("Saved MCQ"));
        assertEquals("Question: 1/2", text(quiz, R.id.text_view_question_count));
        assertEquals("Ribosomes of prokaryotic cells are of which type?", text(quiz, R.id.text_view_question));
        // Confirming save on a bookmarked question removes it, leaving only 1004.
        press(quiz, R.id.action_save);
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals("1004", db.getAllBookmarked());

        int n = server.received("score.php").size();
        answer(quiz, R.id.radio_button2);
        press(quiz, R.id.action_finish);
        confirm(AlertDialog.BUTTON_POSITIVE);
        next(quiz);
        // A fixed wait is used because a post that should never arrive cannot be polled for with
        // waitFor.
        Thread.sleep(500);
        assertTrue(server.received("score.php").stream().skip(n).noneMatch(p -> SID.equals(p.get("sid"))));
    }
}

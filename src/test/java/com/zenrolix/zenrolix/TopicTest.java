/*
 * Robolectric tests of the path from the home screen through submenus and topic lists to the topic
 * action screen and the referral screen. They check list rows, the points, plan and wait gates,
 * and the intents each click starts. Tests set state before opening an activity: points and plan
 * are written straight into the NLSP preferences file, answers and topic scores go through
 * DbHelper, and the last test time goes through SharedPrefManager. clickRow and tap return the
 * intent their click started via HomeTest.next, so each check reads the intent of the latest click
 * only.
 */
package com.zenrolix.zenrolix;

import static com.zenrolix.zenrolix.HomeTest.click;
import static com.zenrolix.zenrolix.HomeTest.dialog;
import static com.zenrolix.zenrolix.HomeTest.next;
import static com.zenrolix.zenrolix.HomeTest.press;
import static com.zenrolix.zenrolix.HomeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrolix.zenrolix.db.DbHelper;
import com.zenrolix.zenrolix.model.Question;
import com.zenrolix.zenrolix.network.NetworkApi;
import com.zenrolix.zenrolix.util.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopicTest {
    private Application app;
    private SharedPrefManager prefs;
    private DbHelper db;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        app = RuntimeEnvironment.getApplication();
        prefs = SharedPrefManager.getInstance(app);
        Calendar today = Calendar.getInstance();
        // Records today as the last update day, in the form year times 1000 plus day of the year,
        // before any activity opens.
        prefs.saveLastDayUpdates(today.get(Calendar.YEAR) * 1000 + today.get(Calendar.DAY_OF_YEAR));
        db = new DbHelper(app);
    }

    private void set(String key, String value) {
        // Writes straight into the NLSP file, where points and plan type are kept as strings.
        app.getSharedPreferences("NLSP", 0).edit().putString(key, value).commit();
    }

    /** Loads Biology's topics and marks the first two questions of Cell Biology answered. */
    private void answerTwoOfCellBiology() {
        // Loads Biology's topics first. The questions of topic 101 are then read in stored order,
        // and the first two are marked answered.
        db.getAllTopics(11);
        List<Question> questions = db.getAllQuestions("101", false);
        db.answeredQuestion(questions.get(0).getQId());
        db.answeredQuestion(questions.get(1).getQId());
    }

    /**
     * setup() runs create, start and resume, so the returned activity has its views and listeners
     * in place.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private TopicActivity biologyTopics() {
        return open(TopicActivity.class, new Intent(app, TopicActivity.class).putExtra("PARENT", "11").putExtra("Name", "Biology"));
    }

    /**
     * Builds a fresh row view from the adapter with no view to reuse, so it reflects the adapter's
     * data at call time.
     */
    private static View row(TopicActivity t, int position) {
        ListView list = t.findViewById(R.id.listView);
        return list.getAdapter().getView(position, null, list);
    }

    private static String name(TopicActivity t, int position) {
        return texts(row(t, position)).get(0);
    }

    private static Intent clickRow(TopicActivity t, int position) {
        ListView list = t.findViewById(R.id.listView);
        // Passes the position as the row id as well.
        list.performItemClick(row(t, position), position, position);
        return next(t);
    }

    private ActionActivity action(String tid, String topic) {
        return open(ActionActivity.class, new Intent(app, ActionActivity.class).putExtra("PARENT", "11")
                .putExtra("TID", tid).putExtra("Topic", topic).putExtra("Name", "Biology"));
    }

    private ActionActivity cellBiology() {
        return action("101", "Cell Biology");
    }

    private static Intent tap(ActionActivity a, int button) {
        a.findViewById(button).performClick();
        return next(a);
    }

    // App code reads the real clock (System.currentTimeMillis, new Date()), which Robolectric does not move.
    private void testTakenMinutesAgo(int minutes) {
        // For 14 minutes, this stores the current time minus 840,000 ms.
        app.getSharedPreferences("NLSP", 0).edit()
                .putLong(SharedPrefManager.KEY_TESTTIME, System.currentTimeMillis() - minutes * 60_000L).commit();
    }

    private static int dialogs() {
        // Idles first so that dialogs posted to the main looper are counted. The count covers
        // every dialog shown so far in the test.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getShownDialogs().size();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String cls(Intent i) {
        // Drops the package prefix, so only the simple class name is compared.
        return i.getComponent().getClassName().replace("com.zenrolix.zenrolix.", "");
    }

    /** The started activity's simple class name followed by the named extras. */
    private static List<String> opened(Intent i, String... extras) {
        List<String> out = new ArrayList<>(Arrays.asList(cls(i)));
        Arrays.stream(extras).forEach(e -> out.add(i.getStringExtra(e)));
        return out;
    }

    @Test
    public void subcategoryMenuOpensSubmenuWithNotificationsAndTopics() {
        MainActivity home = open(MainActivity.class, null);
        // Physics opens SubmenuActivity with parent id 12 rather than a topic list.
        Intent toSub = click(home, R.id.buttonView, "Physics");
        assertEquals(Arrays.asList("SubmenuActivity", "12", "Physics"), opened(toSub, "PARENT", "Name"));
        SubmenuActivity sub = open(SubmenuActivity.class, toSub);
        // The submenu lists the topic group and a notifications entry, and each entry starts its
        // own activity.
        assertEquals(Arrays.asList("Mechanics", "Notifications"), texts(sub.findViewById(R.id.buttonView_submenu)));
        assertEquals("NotificationActivity", cls(click(sub, R.id.buttonView_submenu, "Notifications")));
        TopicActivity topics = open(TopicActivity.class, click(sub, R.id.buttonView_submenu, "Mechanics"));
        assertEquals("Mechanics", text(topics, R.id.textLevel));
        assertEquals(Arrays.asList("Laws of Motion", "Work and Energy"), Arrays.asList(name(topics, 0), name(topics, 1)));
    }

    @Test
    public void topicMenuOpensTopicListHeadedByMenuNameWithRowsAndRoutes() {
        answerTwoOfCellBiology();
        // Stores a high score of 3 and a time of 7 minutes for Cell Biology, which the first row
        // shows as Time:7 m.
        db.updateTopicHighScoreAndTime(0, "101", 3, 7);
        MainActivity home = open(MainActivity.class, null);
        TopicActivity t = open(TopicActivity.class, click(home, R.id.buttonView, "Biology"));
        assertEquals("Biology", text(t, R.id.textLevel));
        // Biology has three topics, and the rows are read straight from the adapter.
        assertEquals(3, ((ListView) t.findViewById(R.id.listView)).getAdapter().getCount());
        // Only the row with answered questions shows a progress line: 2 of its 4 questions
        // answered.
        assertEquals(Arrays.asList("Cell Biology", "Progress: 2/4", "Total MCQs:4", "Points Required:0", "Time:7 m"),
                texts(row(t, 0)));
        assertEquals(Arrays.asList("Human Physiology", "Total MCQs:3", "Points Required:20", "Time:0 m"),
                texts(row(t, 1)));

        // With no points, the second row needs 20. It redirects to the referral screen and passes
        // the reason as the Error extra.
        assertEquals(Arrays.asList("ReferralActivity", "You Need 20 Points To Access This Item"), opened(clickRow(t, 1), "Error"));
        // The third row, Cell Identifier, skips the action screen and starts a quiz in test mode.
        assertEquals(Arrays.asList("QuizActivity", "test", "104", "Cell Identifier"), opened(clickRow(t, 2), "Mode", "TID", "Topic"));
        assertEquals(Arrays.asList("ActionActivity", "101", "Cell Biology", "Biology", "11"),
                opened(clickRow(t, 0), "TID", "Topic", "Name", "PARENT"));
    }

    @Test
    public void pointsGateOpensAtRequiredPointsAndPaidSkipsIt() {
        set(SharedPrefManager.KEY_POINTS, "19");
        // 19 points stays below the 20 needed, while 20 opens the topic, so the gate is inclusive.
        // A Paid plan passes the gate even with 0 points.
        assertEquals("ReferralActivity", cls(clickRow(biologyTopics(), 1)));
        set(SharedPrefManager.KEY_POINTS, "20");
        assertEquals("ActionActivity", cls(clickRow(biologyTopics(), 1)));
        set(SharedPrefManager.KEY_POINTS, "0");
        set(SharedPrefManager.KEY_SUBTYPE, "Paid");
        assertEquals("ActionActivity", cls(clickRow(biologyTopics(), 1)));
    }

    @Test
    public void topicActionsStartQuizModesVideosAndSyllabus() {
        answerTwoOfCellBiology();
        prefs.saveAppID("501");
        // Progress counts the two answers marked above against the topic's 4 questions.
        ActionActivity a = cellBiology();
        assertEquals("Progress - 2/4", text(a, R.id.text_action_progress));
        String[] modes = {"Practice20", "Practice45", "test"};
        int[] buttons = {R.id.button_practice20, R.id.button_practice45, R.id.button_test};
        for (int i = 0; i < 3; i++) {
            // A new action screen for each button keeps each started intent separate.
            Intent quiz = tap(cellBiology(), buttons[i]);
            assertEquals(Arrays.asList("QuizActivity", modes[i], "101", "Cell Biology", "Biology", "11"),
                    opened(quiz, "Mode", "TID", "Topic", "Name", "PARENT"));
        }
        // The understand button opens the video screen for the topic id.
        assertEquals(Arrays.asList("VideoActivity", "101"), opened(tap(cellBiology(), R.id.button_understand), "TID"));
        a.findViewById(R.id.button_syllabus).performClick();
        // The syllabus opens as a dialog whose texts include a title and the topic's syllabus.
        List<String> shown = texts(dialog());
        assertTrue(shown.toString(), shown.contains("Syllabus - Cell Biology")
                && shown.contains("Cell theory, prokaryotic and eukaryotic cells, cell organelles, membranes."));
    }

    @Test
    public void actionButtonsFollowAppIdAndTopicAndProgressIsCappedByPlan() {
        db.getAllTopics(11);
        // Raises the topic's question count to 60 after loading, to show the free-plan cap.
        db.execSQL("UPDATE quiz_topics SET totalquestions=60 WHERE topicid=101");
        ActionActivity free = cellBiology();
        // A free plan caps the shown total at 50, while Paid shows all 60.
        assertEquals("Progress - 0/50", text(free, R.id.text_action_progress));
        // Without a stored app id, the test and memorize buttons are hidden.
        assertEquals(View.GONE, free.findViewById(R.id.button_test).getVisibility());
        assertEquals(View.GONE, free.findViewById(R.id.button_memorize).getVisibility());
        assertEquals(View.VISIBLE, free.findViewById(R.id.button_practice20).getVisibility());
        prefs.saveAppID("501");
        // With app id 501 the memorize button appears, and topic 301 hides the understand button.
        assertEquals(View.VISIBLE, cellBiology().findViewById(R.id.button_memorize).getVisibility());
        assertEquals(View.GONE, action("301", "Mock Test 1").findViewById(R.id.button_understand).getVisibility());
        set(SharedPrefManager.KEY_SUBTYPE, "Paid");
        assertEquals("Progress - 0/60", text(cellBiology(), R.id.text_action_progress));
    }

    @Test
    public void freeUserWaitsFifteenMinutesBetweenTestsPaidDoesNot() {
        db.getAllTopics(11);
        // A test taken just now puts a free user inside the wait, so the action screen opens with
        // the wait dialog.
        prefs.saveTestTime();
        ActionActivity a = cellBiology();
        AlertDialog wait = dialog();
        assertTrue(texts(wait).contains("You have to wait for 15 minutes before taking another practice/test"));
        // Accepting the wait dialog sends the user to the referral screen with the subscription
        // reason.
        press(wait, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("ReferralActivity", "Buy subscription to avoid waiting between practice/tests."),
                opened(next(a), "Error"));

        // At 14 minutes, the dialog text names the elapsed minutes, and its negative button
        // returns home.
        testTakenMinutesAgo(14);
        ActionActivity b = cellBiology();
        AlertDialog late = dialog();
        assertTrue(texts(late).get(1).startsWith("You took test 14 minutes back."));
        press(late, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("MainActivity", cls(next(b)));

        // Records the dialog count so the next openings can be shown to add none.
        int shown = dialogs();
        // At 16 minutes the wait is over and no dialog appears.
        testTakenMinutesAgo(16);
        cellBiology();
        assertEquals(shown, dialogs());
        // A fresh test time would trigger the wait for a free user, but a Paid plan skips it.
        prefs.saveTestTime();
        set(SharedPrefManager.KEY_SUBTYPE, "Paid");
        cellBiology();
        assertEquals(shown, dialogs());
    }

    @Test
    public void referralShowsReasonAndPointsAndOffersPaymentAndSharing() {
        // Registers a student whose id, ZX7001, ends up in the payment link.
        prefs.registerUser("Meera", "9876520001", "ZX7001", "Madurai", "Kerala");
        set(SharedPrefManager.KEY_POINTS, "15");
        ReferralActivity r = open(ReferralActivity.class,
                new Intent(app, ReferralActivity.class).putExtra("Error", "You Need 20 Points To Access This Item"));
        assertEquals("You Need 20 Points To Access This Item", text(r, R.id.text_referral_error));
        // The 15 points written above are shown with a label.
        assertEquals("Your Points: 15", text(r, R.id.text_referral_points));
        r.findViewById(R.id.button_buy_subscription).performClick();
        Intent pay = next(r);
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        // The buy button opens the payment URL with the student id as the sid parameter.
        assertEquals(NetworkApi.pay_srv_url + "?sid=ZX7001", pay.getDataString());
        r.findViewById(R.id.button_refer_friends).performClick();
        Intent share = next(r);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The refer button shares text that contains the app's store link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.zenrolix.zenrolix"));
    }
}

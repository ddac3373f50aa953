/*
 * Robolectric tests of ManageActivity's buttons, which clear cached tables, sync progress to the
 * server and send feedback. setUp starts the server, registers a user in SharedPrefManager and
 * opens a DbHelper on the same application context, so each test shares preferences and database
 * rows with the activity it launches. Each click builds a fresh activity and presses one button.
 * Results are then checked through row counts from DbHelperTest.rows, the latest toast, and the
 * form fields the server recorded for each endpoint.
 */
package com.zenrolix.zenrolix;

import static com.zenrolix.zenrolix.AppTestSupport.waitFor;
import static com.zenrolix.zenrolix.DbHelperTest.rows;
import static com.zenrolix.zenrolix.HomeTest.edits;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.zenrolix.zenrolix.db.DbHelper;
import com.zenrolix.zenrolix.network.NetworkApi;
import com.zenrolix.zenrolix.util.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ManageTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private SharedPrefManager prefs;
    private DbHelper db;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.start();
        prefs = SharedPrefManager.getInstance(app);
        prefs.registerUser("Meena", "9876500201", "ZX-M1", "Madurai", "Tamil Nadu");
        db = new DbHelper(app);
    }

    /**
     * A new activity is built for every press, so any state the activity holds in memory does not
     * carry over between clicks in one test.
     */
    private ManageActivity click(int button) {
        ManageActivity a = Robolectric.buildActivity(ManageActivity.class).setup().get();
        a.findViewById(button).performClick();
        return a;
    }

    /**
     * Polls with waitFor rather than reading the toast once, because it may only appear some time
     * after the click returns.
     */
    private static void toast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void clearButtonsEmptyTheirTables() {
        // These getAll calls fill the tables as a side effect, so each clear button has rows to
        // remove. The totals checked below (6 videos plus terms, 12 topics plus menu) are what
        // these fetches stored.
        db.getAllQuestions("101", false);
        db.getAllQuestionsFromServer("10000", false);
        prefs.saveWeekNumber(23);
        db.getAllVideos(101);
        db.getAllTerms(101);
        db.getAllTopics(11);
        db.getMainMenu(7, false);

        // Each clear button empties only its own tables: after the question clear, videos and
        // terms still hold their 6 rows. After the concept clear, topics and menu still hold 12.
        click(R.id.button_clear_questions);
        assertEquals(0, rows("quiz_questions", null) + rows("quiz_weekly", null) + prefs.getWeekNumber());
        assertEquals(6, rows("quiz_videos", null) + rows("terms", null));
        click(R.id.button_clear_concepts);
        assertEquals(0, rows("quiz_videos", null) + rows("terms", null));
        assertEquals(12, rows("quiz_topics", null) + rows("quiz_menu", null));
        click(R.id.button_clear_topics);
        assertEquals(0, rows("quiz_topics", null) + rows("quiz_menu", null));
        assertEquals("Cleared All Topics", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncSendsProgressAndCopiesLogo() throws Exception {
        // Two answered ids and one bookmark should reach sync.php as the comma-joined "answered"
        // value "1001,1002" and the "bookmarked" value "2001". App id 501 selects the file name
        // Logo501.jpg, which is expected in the app's "files" directory with its path saved as the
        // app logo.
        db.answeredQuestion(1001);
        db.answeredQuestion(1002);
        db.saveQuestion(2001);
        prefs.saveAppID("501");
        click(R.id.button_sync);
        toast("Synched Data...");
        File logo = new File(app.getDir("files", Context.MODE_PRIVATE), "Logo501.jpg");
        waitFor(() -> logo.getPath().equals(prefs.getAppLogo()));

        // Only the last recorded sync post is compared, so earlier posts to the same endpoint do
        // not affect the check.
        List<Map<String, String>> sync = server.received("sync.php");
        assertEquals(Map.of("sid", "ZX-M1", "mdn", "9876500201", "answered", "1001,1002", "bookmarked", "2001"),
                sync.get(sync.size() - 1));
        assertArrayEquals(Files.readAllBytes(new File("stubs/storage/Logo501.jpg").toPath()),
                Files.readAllBytes(logo.toPath()));
    }

    @Test
    public void syncErrorsToast() throws Exception {
        // An empty MDN is expected to yield the "Error returned" toast. Moving base_srv_url
        // afterwards is expected to yield the plainer "Error during synching" toast, so the two
        // failures are told apart.
        prefs.saveMDN("");
        click(R.id.button_sync);
        toast("Error returned during synching");
        prefs.saveMDN("9876500201");
        NetworkApi.base_srv_url = "http://127.0.0.1:9/";
        click(R.id.button_sync);
        toast("Error during synching");
    }

    @Test
    public void feedbackGoesToMistakes() throws Exception {
        click(R.id.button_feedback);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        edits(dialog).get(0).setText("Question 1003 image is blurred");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog's positive button before waiting for the toast.
        shadowOf(Looper.getMainLooper()).idle();
        toast("Your feedback is received.");

        // Feedback from this screen goes to mistakes.php with qid "0". QuizTest's per-question
        // report to the same endpoint carries the question's id.
        List<Map<String, String>> sent = server.received("mistakes.php");
        assertEquals(Map.of("sid", "ZX-M1", "qid", "0", "text", "Question 1003 image is blurred"),
                sent.get(sent.size() - 1));
    }
}

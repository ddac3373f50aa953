/*
 * Robolectric tests of MainActivity against the local server. They cover the menu buttons, which
 * are fetched, cached in quiz_menu and shown with footer links, the new-version dialog after an
 * upgrade, and the daily refresh that posts studinfo.php and clears caches when the question
 * version rises. They also cover the feedback dialogs and the logo, whose tap count before a long
 * click picks an action. setUp marks today's refresh as done, so only a test that resets it sees a
 * refresh. The static helpers walk the view tree for visible texts, buttons and edit boxes and
 * read the latest dialog, and other tests can call them.
 */
package com.zenrolix.zenrolix;

import static com.zenrolix.zenrolix.AppTestSupport.post;
import static com.zenrolix.zenrolix.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrolix.zenrolix.db.DatabaseManager;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private StandInServer server;
    private Application app;
    private SharedPrefManager prefs;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.start();
        app = RuntimeEnvironment.getApplication();
        prefs = SharedPrefManager.getInstance(app);
        // Today's refresh counts as done unless a test clears it.
        Calendar today = Calendar.getInstance();
        // The day key is year times 1000 plus the day of the year, so year Y, day 45 gives
        // Y*1000+45.
        prefs.saveLastDayUpdates(today.get(Calendar.YEAR) * 1000 + today.get(Calendar.DAY_OF_YEAR));
    }

    private String register(String mobile) throws Exception {
        // The sid returned by the server becomes the student id saved in preferences.
        String sid = post("register.php", "name", "Meera", "mobile", mobile);
        prefs.registerUser("Meera", mobile, sid, "Madurai", "Kerala");
        return sid;
    }

    private MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Visible views of a type under v, in layout order. */
    static <T extends View> List<T> all(View v, Class<T> type, List<T> out) {
        // Views that are not VISIBLE, and their whole subtrees, are skipped; a depth-first walk
        // with the parent before its children keeps layout order.
        if (v.getVisibility() == View.VISIBLE && type.isInstance(v)) {
            out.add(type.cast(v));
        }
        for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Buttons are TextView subclasses, so their labels are included too.
        all(v, TextView.class, new ArrayList<>()).forEach(t -> out.add(t.getText().toString()));
        return out;
    }

    private static List<String> buttons(Activity a) {
        return texts(a.findViewById(R.id.buttonView));
    }

    /** Clicks the button labelled label in the button column and returns the activity it started. */
    static Intent click(Activity a, int column, String label) {
        // Every visible view with the label is clicked; the started activity is read afterwards
        // and is null if none started.
        for (TextView b : all(a.findViewById(column), TextView.class, new ArrayList<>())) {
            if (b.getText().toString().equals(label)) {
                b.performClick();
            }
        }
        return next(a);
    }

    static AlertDialog dialog() {
        // Running the looper first lets a dialog shown by posted work appear before the latest one
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static List<String> texts(AlertDialog d) {
        return texts(d.getWindow().getDecorView());
    }

    static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<EditText> edits(AlertDialog d) {
        return all(d.getWindow().getDecorView(), EditText.class, new ArrayList<>());
    }

    private static long rows(String table) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            return DatabaseUtils.queryNumEntries(db, table);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static Map<String, String> last(List<Map<String, String>> posts) {
        return posts.get(posts.size() - 1);
    }

    private MainActivity tapLogo(int taps) {
        MainActivity home = home();
        for (int i = 0; i < taps; i++) {
            // The number of image taps before the long click on the text logo picks the action;
            // the tests below use 1, 3, 5 and 7.
            home.findViewById(R.id.image_logo).performClick();
        }
        home.findViewById(R.id.text_logo).performLongClick();
        return home;
    }

    @Test
    public void upgradeFromVersion3ShowsNewVersionDialogWhoseOkClearsTopicsAndMenus() throws Exception {
        File path = app.getDatabasePath("NLQN1");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // The file gets the current schema from onCreate, but quiz_topics is rebuilt in its older
        // shape with one old row, and the menu gets one old row, all marked as version 3.
        new DbHelper(app).onCreate(old);
        old.execSQL("DROP TABLE quiz_topics");
        old.execSQL("CREATE TABLE quiz_topics ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, subject TEXT, "
                + "topicid INTEGER UNIQUE, parent INTEGER, totalquestions INTEGER, points INTEGER DEFAULT 0 )");
        old.execSQL("INSERT INTO quiz_topics (name, topicid, parent, totalquestions) VALUES ('Old Topic', 900, 11, 5)");
        old.execSQL("INSERT INTO quiz_menu (name, type, id, parent) VALUES ('Old Menu', 'category', 90, 10007)");
        old.setVersion(3);
        old.close();

        MainActivity home = home();
        AlertDialog d = dialog();
        assertTrue(texts(d).contains("New Version Released"));
        // Until the dialog is answered, home shows only the cached old menu.
        assertEquals(Arrays.asList("Old Menu"), buttons(home));
        // The negative button clears both tables in the background, hence the wait, and resets the
        // upgrade flag.
        press(d, AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> rows("quiz_menu") == 0 && rows("quiz_topics") == 0);
        assertFalse(DbHelper.upgrade);
    }

    @Test
    public void homeShowsCachedServerMenusAndFooterLinks() {
        MainActivity home = home();
        List<String> expected = Arrays.asList("Biology", "Physics", "Week MCQ", "Notifications", "Manage", "Feedback");
        assertEquals(expected, buttons(home));
        // Eight menu rows are cached but six buttons are shown; the next test shows two more
        // appearing once an app id is set.
        assertEquals(8, rows("quiz_menu"));
        home.findViewById(R.id.mm_type_privacy).performClick();
        Intent link = next(home);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://medprep.example/privacy-policy/", link.getDataString());
        home.findViewById(R.id.mm_type_refund).performClick();
        assertEquals("https://medprep.example/refund-policy/", next(home).getDataString());

        // With the server unreachable, a new home shows the same buttons from the cache.
        NetworkApi.base_URL = "http://127.0.0.1:9/json/";
        assertEquals(expected, buttons(home()));
    }

    @Test
    public void savedAndMockMenusShowOnlyWithAppIdWhichHidesFooter() {
        // Saving an app id adds the Saved MCQ and Mock Tests buttons and hides the privacy footer.
        prefs.saveAppID("501");
        MainActivity home = home();
        assertEquals(Arrays.asList("Biology", "Physics", "Week MCQ", "Saved MCQ", "Mock Tests", "Notifications",
                "Manage", "Feedback"), buttons(home));
        assertEquals(View.GONE, home.findViewById(R.id.mm_type_privacy).getVisibility());
    }

    @Test
    public void dailyRefreshPostsStudinfoAndHigherQuestionVersionWipesQuestionsAndTopics() throws Exception {
        register("9876510003");
        // A day key of 0 forces the refresh; topics and questions are cached first so that the
        // wipe can be seen.
        prefs.saveLastDayUpdates(0);
        DbHelper db = new DbHelper(app);
        db.getAllTopics(11);
        db.getAllQuestions("101", false);
        int sent = server.received("studinfo.php").size();
        server.questionVersion = 2;
        try {
            home();
            // The first refresh posts studinfo.php once and stores server version 2, but this
            // launch keeps the four cached questions.
            waitFor(() -> prefs.getServerQuestionVersion() == 2);
            assertEquals(sent + 1, server.received("studinfo.php").size());
            assertEquals(4, rows("quiz_questions"));
            home();
            // A second launch on the same day posts nothing more.
            assertEquals(sent + 1, server.received("studinfo.php").size());
            assertEquals(4, rows("quiz_topics"));
            prefs.saveLastDayUpdates(0);
            // After the day is reset, the next launch wipes questions and topics before returning,
            // saves version 2 as current and posts studinfo.php again.
            home();
            assertEquals(0, rows("quiz_questions"));
            assertEquals(0, rows("quiz_topics"));
            assertEquals(2, prefs.getQuestionVersion());
            waitFor(() -> server.received("studinfo.php").size() == sent + 2);
        } finally {
            // The server is shared by all tests, so its question version is set back.
            server.questionVersion = 1;
        }
    }

    @Test
    public void feedbackYesOpensWebStorePageAndNoSendsMessage() throws Exception {
        String sid = register("9876510005");
        MainActivity home = home();
        click(home, R.id.buttonView, "Feedback");
        // With no store app installed, Yes opens the store's web page.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        Intent store = next(home);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.zenrolix.zenrolix", store.getDataString());

        click(home, R.id.buttonView, "Feedback");
        // No opens a contact box whose text is posted to mistakes.php with the student's sid and
        // qid "0".
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        AlertDialog box = dialog();
        assertTrue(texts(box).contains("Contact Us - Feedback/Support"));
        edits(box).get(0).setText("Question 12 has two right options");
        press(box, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Your feedback is received.".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = last(server.received("mistakes.php"));
        assertEquals(Arrays.asList(sid, "0", "Question 12 has two right options"),
                Arrays.asList(sent.get("sid"), sent.get("qid"), sent.get("text")));
    }

    @Test
    public void feedbackYesOpensMarketLinkWhenStoreAppInstalled() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Once the store package is installed, Yes uses a market: link instead of the web page.
        shadowOf(app.getPackageManager()).installPackage(store);
        MainActivity home = home();
        click(home, R.id.buttonView, "Feedback");
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.zenrolix.zenrolix", next(home).getDataString());
    }

    @Test
    public void logoOneTapShowsStudentInfoAndThreeTapsReloadStudentData() throws Exception {
        register("9876510007");
        tapLogo(1);
        // One tap shows a dialog with the student's name and mobile on separate lines.
        String shown = String.join("|", texts(dialog()));
        assertTrue(shown, shown.contains("Student Information"));
        assertTrue(shown, shown.contains("Name:Meera\nMobile:9876510007\n"));

        int sent = server.received("studinfo.php").size();
        // Three taps post studinfo.php with the registered mobile as mdn.
        tapLogo(3);
        waitFor(() -> server.received("studinfo.php").size() == sent + 1);
        assertEquals("9876510007", last(server.received("studinfo.php")).get("mdn"));
    }

    @Test
    public void logoFiveTapsChangeCustomAppSavesIdAsksSchoolAndDownloadsLogo() throws Exception {
        // The server is seeded with a record for app 501, so changing to 501 can find its school
        // name.
        post("customapp.php", "sid", "s", "appid", "501", "school", "Lake View School", "link", "l");
        tapLogo(5);
        AlertDialog d = dialog();
        assertTrue(texts(d).contains("Change Custom Application"));
        edits(d).get(0).setText("501");
        press(d, AlertDialog.BUTTON_POSITIVE);
        File logo = new File(app.getDir("files", 0), "Logo501.jpg");
        // Both preferences are written asynchronously, so the test waits for both: the logo,
        // downloaded from the storage bucket as Logo501.jpg into the files dir, and the school
        // name.
        waitFor(() -> prefs.getAppLogo().equals(logo.toString()) && prefs.getSchoolName().equals("Lake View School"));
        assertEquals("501", prefs.getAppID());
        assertEquals("501", last(server.received("school.php")).get("appid"));
        assertEquals(new File("stubs/storage/Logo501.jpg").length(), logo.length());
    }

    @Test
    public void logoSevenTapsCreateCustomAppPostsShortLinkAndShares() throws Exception {
        // Seven taps open a dialog with two boxes, app id and school.
        String sid = register("9876510009");
        MainActivity home = tapLogo(7);
        AlertDialog d = dialog();
        assertTrue(texts(d).contains("Create Custom Application"));
        List<EditText> boxes = edits(d);
        boxes.get(0).setText("612");
        boxes.get(1).setText("Hill Top School");
        int sent = server.received("customapp.php").size();
        press(d, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> server.received("customapp.php").size() == sent + 1);
        Map<String, String> p = last(server.received("customapp.php"));
        assertEquals(Arrays.asList(sid, "612", "Hill Top School"), Arrays.asList(p.get("sid"), p.get("appid"), p.get("school")));
        // The posted link must be a generated short link, and the share intent sends that same
        // link as its text.
        assertTrue(p.get("link"), p.get("link").matches("https://links\\.quizapp\\.example/\\w+"));
        Intent share = next(home);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(p.get("link"), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}

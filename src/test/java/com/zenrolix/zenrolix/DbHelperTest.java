/*
 * Robolectric tests of DbHelper's SQLite cache and NetworkApi's fetches against the local server.
 * They cover how topics, menus and questions are cached and refetched, and the fallback to the
 * cache when base_URL points at a closed port. They also cover upgrades from version 1 and 2
 * files, rollback of a failed bulk insert, the weekly and saved question lists, and test scoring.
 * Each test starts from reset singletons and a new DbHelper, and rows() counts through
 * DatabaseManager's shared connection; ContentTest reuses it.
 */
package com.zenrolix.zenrolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zenrolix.zenrolix.db.DatabaseManager;
import com.zenrolix.zenrolix.db.DbHelper;
import com.zenrolix.zenrolix.model.Question;
import com.zenrolix.zenrolix.network.NetworkApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
    /**
     * Requests to loopback port 9 are expected to fail, which forces the cached paths.
     */
    private static final String CLOSED = "http://127.0.0.1:9/json/";
    private final Context app = RuntimeEnvironment.getApplication();
    private DbHelper db;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        // A new helper is made after start() has cleared DatabaseManager, so it works on this
        // test's database.
        db = new DbHelper(app);
    }

    /** Rows of a table matching where (null: all), through the app's shared connection. */
    static long rows(String table, String where) {
        // Each open is matched by a close in finally even if the query throws, so the shared
        // connection's users stay balanced for the app's own calls.
        SQLiteDatabase d = DatabaseManager.getInstance().openDatabase();
        try {
            return DatabaseUtils.queryNumEntries(d, table, where);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Ids are kept in list order, so assertions check order as well as content.
     */
    private static List<Integer> ids(List<Question> questions) {
        List<Integer> ids = new ArrayList<>();
        questions.forEach(q -> ids.add(q.getQId()));
        return ids;
    }

    @Test
    public void dataCallsNoScreenUsesDoWhatTheirNamesSay() throws Exception {
        db.saveConcept(601);
        // Saving 601 twice still counts once.
        db.saveConcept(601);
        db.saveConcept(602);
        assertEquals(2, db.getSavedConceptCount());
        db.unsaveConcept(601);
        assertEquals(1, db.getSavedConceptCount());

        db.execSQL("INSERT INTO quiz_concepts(name, videoid) VALUES ('Mitochondrion', 'kL9mN1pQ3rS')");
        assertEquals("kL9mN1pQ3rS", db.getConceptVideoId("Mitochondrion"));
        // An unknown concept name gives null rather than an empty string.
        assertNull(db.getConceptVideoId("Golgi"));

        // This fills topic 101's questions from the server. After 1001 is deleted, the summary
        // counts 3 questions and 1 answered, because deleting 1001 also cleared its answered mark.
        db.getAllQuestions("101", false);
        db.answeredQuestion(1001);
        db.answeredQuestion(1002);
        db.deleteQuestion(1001);
        assertEquals(0, rows("quiz_questions", "qid=1001"));
        assertFalse(db.alreadyAnswered(1001));
        assertTrue(db.alreadyAnswered(1002));
        db.displayQuestionSummary();
        // The summary goes to the log under tag ZenroLix, which ShadowLog captures.
        String log = ShadowLog.getLogsForTag("ZenroLix").toString();
        assertTrue(log.contains("Total Questions in DB:3"));
        assertTrue(log.contains("Total Answered Questions in DB:1"));

        NetworkApi nw = new NetworkApi();
        assertNull(nw.getAllConcepts("101"));
        assertNull(nw.getAllTopicsOld(11));
        // getAllTopics must return the file's lines, each ending in a newline, so the expected
        // text re-joins them and adds the final newline.
        String cat11 = String.join("\n", Files.readAllLines(Paths.get("stubs/content/7/cat11.js"))) + "\n";
        assertEquals(cat11, nw.getAllTopics(11));
    }

    @Test
    public void freeContentIsNotDecoded() {
        NetworkApi nw = new NetworkApi();
        // The free-content fetches return empty strings here, and the three load calls below add
        // no rows to any of the three tables.
        assertEquals("", nw.getFreeQuestions(app));
        assertEquals("", nw.getFreeVideos(app));
        assertEquals("", nw.getFreeTerms(app));
        db.loadFreeQuestions(app);
        db.loadVideos(app);
        db.loadConcepts(app);
        assertEquals(0, rows("quiz_questions", null) + rows("quiz_videos", null) + rows("terms", null));
    }

    @Test
    public void aWrongObjectRollsTheLoadBackAndFreesTheConnection() {
        // q is one question object cut off before its qid value; the second copy drops "ans", so
        // the two-object array holds one valid object and one without an answer.
        String q = "{\"que\":\"Q\",\"c1\":\"a\",\"c2\":\"b\",\"c3\":\"c\",\"c4\":\"d\",\"tag\":\"\",\"hint\":\"\","
                + "\"exp\":\"\",\"tid\":\"101\",\"ans\":\"a\",\"qid\":";
        db.insertQuestions(app, "[" + q + "7001}," + q.replace("\"ans\":\"a\",", "") + "7002}]");
        // Because one object is bad, neither is kept: the whole insert is rolled back.
        assertEquals(0, rows("quiz_questions", null));
        // These loads run after the failure to show that the shared connection is not left locked
        // or inside a transaction.
        db.loadVideos(app);
        db.loadConcepts(app);
        SQLiteDatabase d = DatabaseManager.getInstance().openDatabase();
        assertFalse(d.inTransaction());
        DatabaseManager.getInstance().closeDatabase();
        // Closing this test's open closes the connection, so no earlier call left an extra open
        // behind.
        assertFalse(d.isOpen());
        // The same valid object alone is inserted, so the earlier rollback came from the bad
        // object.
        db.insertQuestions(app, "[" + q + "7001}]");
        assertEquals(1, rows("quiz_questions", "qid=7001"));
    }

    @Test
    public void versionOneAndTwoDatabasesUpgradeToTheCurrentTables() {
        // This writes a version 1 file under the app's database name holding one two-column table;
        // opening it through DbHelper must upgrade it before topics can be cached.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("NLQN1"), null);
        v1.execSQL("CREATE TABLE quiz_questions ( question TEXT, qid INTEGER )");
        v1.setVersion(1);
        v1.close();
        // With the topics fetched and cached, three are returned, and the terms table now exists
        // but is empty.
        assertEquals(3, db.getAllTopics(11).size());
        assertEquals(0, rows("terms", null));

        // Version 2 had neither the terms tables nor the topics' syllabus.
        SQLiteDatabase v2 = DatabaseManager.getInstance().openDatabase();
        v2.execSQL("DROP TABLE terms");
        v2.execSQL("DROP TABLE terms_bookmark");
        v2.execSQL("DROP TABLE quiz_topics");
        v2.execSQL("CREATE TABLE quiz_topics ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, subject TEXT, "
                + "topicid INTEGER UNIQUE, parent INTEGER, totalquestions INTEGER, points INTEGER DEFAULT 0 )");
        v2.setVersion(2);
        // Closing after setVersion(2) makes the next open run the upgrade from version 2 and set
        // DbHelper.upgrade.
        DatabaseManager.getInstance().closeDatabase();
        assertEquals(3, db.getAllTopics(11).size());
        assertEquals(0, rows("terms_bookmark", null));
        assertTrue(DbHelper.upgrade);
    }

    @Test
    public void topicsAndMenusCachedCountZeroHidden() {
        assertEquals(3, db.getAllTopics(11).size());
        // Four topic rows are cached for parent 11 while three are returned, so one cached row is
        // left out of the list.
        assertEquals(4, rows("quiz_topics", "parent=11"));
        assertEquals(8, db.getMainMenu(7, false).size());
        // Menu 7 is cached under parent 10007, which is 7 plus 10000.
        assertEquals(8, rows("quiz_menu", "parent=10007"));
        NetworkApi.base_URL = CLOSED;
        // With the server unreachable, topics and menu still come from the cache with the same
        // counts.
        assertEquals(3, db.getAllTopics(11).size());
        assertEquals(8, db.getMainMenu(7, false).size());
    }

    @Test
    public void questionsCachedOnceAndRefetchedBelowTopicCount() {
        // Topics are loaded first so that topic 101's question total is known when its questions
        // are checked.
        db.getAllTopics(11);
        List<Question> qs = db.getAllQuestions("101", false);
        assertEquals(List.of(1001, 1002, 1003, 1004), ids(qs));
        assertEquals(4, rows("quiz_questions", "tid=101"));
        // The third question's image URL and text are stored as separate fields.
        assertEquals("http://127.0.0.1:9/img/cell.png", qs.get(2).getQuestionImage());
        assertEquals("Identify the organelle shown in the figure", qs.get(2).getQuestion());

        String server = NetworkApi.base_URL;
        NetworkApi.base_URL = CLOSED;
        db.answeredQuestion(1002);
        // With the server closed, the cache alone serves the list, and true leaves out answered
        // 1002.
        assertEquals(List.of(1001, 1003, 1004), ids(db.getAllQuestions("101", true)));
        NetworkApi.base_URL = server;
        db.deleteQuestion(1004);
        // Deleting 1004 leaves 3 cached rows, below the topic's 4, so the server is asked again
        // and the four are restored without duplicate rows.
        assertEquals(List.of(1001, 1002, 1003, 1004), ids(db.getAllQuestions("101", false)));
        assertEquals(4, rows("quiz_questions", "tid=101"));
    }

    @Test
    public void weeklyAndSavedIdsReadOnlyTheirTables() {
        // Ids 10000 and 10001 read the weekly and saved tables, so with nothing saved they are
        // empty and fetch no topic questions.
        assertTrue(db.getAllQuestions("10000", false).isEmpty());
        assertTrue(db.getAllQuestions("10001", false).isEmpty());
        assertEquals(0, rows("quiz_questions", null));

        db.getAllQuestions("101", false);
        db.saveQuestion(1002);
        assertTrue(db.getAllQuestions("10000", false).isEmpty());
        // Saving 1002 puts it in the saved list only; the weekly list stays empty until
        // getAllQuestionsFromServer fills it with 1901 to 1903.
        assertEquals(List.of(1002), ids(db.getAllQuestions("10001", false)));
        db.getAllQuestionsFromServer("10000", false);
        assertEquals(List.of(1901, 1902, 1903), ids(db.getAllQuestions("10000", false)));
    }

    @Test
    public void testAnswersReplaceAndMarkOnlyRightOnes() {
        db.getAllQuestions("101", false);
        // insertTestStart returns the id under which the answers below are stored.
        int test = db.insertTestStart(101);
        db.updateTestAnswer(test, 1001, 0);
        // A second answer for 1001 replaces the first, so 1001 counts once as correct and 1002
        // once as wrong.
        db.updateTestAnswer(test, 1001, 1);
        db.updateTestAnswer(test, 1002, 0);
        assertEquals(1, db.getCorrectAnswerCount(test));
        assertEquals(1, db.getWrongAnswerCount(test));
        assertTrue(db.alreadyAnswered(1001));
        assertFalse(db.alreadyAnswered(1002));
        // Changing 1001 to wrong gives two wrong answers, but its answered mark stays set.
        db.updateTestAnswer(test, 1001, 0);
        assertEquals(2, db.getWrongAnswerCount(test));
        assertTrue(db.alreadyAnswered(1001));
        db.updateTestEnd(test, 3);
        // getTime reads 0 after updateTestEnd(test, 3).
        assertEquals(0, db.getTime(test));

        db.answeredQuestion(1901);
        db.answeredQuestion(1003);
        // Topic 101 counts 1001 from the test and 1003, but not weekly question 1901, giving 2;
        // topic 102 has none.
        assertEquals(2, db.getCorrectlyAnswered(101));
        assertEquals(0, db.getCorrectlyAnswered(102));
    }
}

/*
 * Keeps a local SQLite copy of quiz content (questions, menus, topics, videos and terms) and of
 * the user's progress (answered and bookmarked questions, saved terms, test runs, per-topic scores
 * and notifications). Most read methods query their table first. When the table has no matching
 * rows, they fetch JSON through NetworkApi, insert each parsed item and return the parsed objects,
 * so the first call fills the cache and later calls read it. Database access goes through the
 * DatabaseManager instance that the constructor registers. Most methods pair openDatabase with
 * closeDatabase, while the few that take a SQLiteDatabase argument work on a handle their caller
 * already opened and leave closing to it. The progress tables hold bare question or term ids under
 * UNIQUE constraints, so they act as sets that survive clearing and reloading of the content
 * tables.
 */
package com.zenrolix.zenrolix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenrolix.zenrolix.model.Concept;
import com.zenrolix.zenrolix.model.CustomNotification;
import com.zenrolix.zenrolix.model.NEETMenu;
import com.zenrolix.zenrolix.model.NEETVideo;
import com.zenrolix.zenrolix.model.Question;
import com.zenrolix.zenrolix.model.Term;
import com.zenrolix.zenrolix.model.Topic;
import com.zenrolix.zenrolix.network.NetworkApi;
import com.zenrolix.zenrolix.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Schema creation and upgrade are SQLiteOpenHelper callbacks; the remaining methods are the app's
 * data access calls, most of them doing their own open and close through DatabaseManager.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this with the version stored in the database file and calls
     * onUpgrade when the stored one is lower, so raising it needs a matching case in onUpgrade.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * Used by SQLiteOpenHelper as the database file name; a different name would open a new, empty
     * database.
     */
    private static final String DATABASE_NAME = "NLQN1";
    /**
     * Set to true only when an upgrade starts from version 2 or 3.
     */
    public static boolean upgrade = false;
    private SQLiteDatabase db;


    /**
     * SQLiteOpenHelper opens the file lazily, so onCreate or onUpgrade run on the first database
     * access, not in this constructor.
     */
    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Registers this helper with DatabaseManager, whose openDatabase and closeDatabase calls
        // wrap the work in the methods below.
        DatabaseManager.initializeInstance(this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.db = db;
        // qid is UNIQUE, so inserting a question that is already stored fails and
        // SQLiteDatabase.insert returns -1 instead of adding a copy; answer_nr holds 1 to 4, the
        // position of the correct option.
        db.execSQL("CREATE TABLE quiz_questions ( question TEXT, question_image TEXT, option1 TEXT, option2 TEXT, option3 TEXT, option4 TEXT, tags TEXT, hint TEXT, explanation TEXT, duration TEXT, difficulty TEXT, tid INTEGER, qid INTEGER UNIQUE, version INTEGER, answer_nr INTEGER)");
        db.execSQL("CREATE TABLE quiz_menu ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type TEXT, id INTEGER, parent INTEGER )");
        // topicid is UNIQUE, so a topic fetched twice is stored once; points and syllabus get
        // their defaults when an insert leaves them out.
        db.execSQL("CREATE TABLE quiz_topics ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, subject TEXT, topicid INTEGER UNIQUE, parent INTEGER, totalquestions INTEGER, points INTEGER DEFAULT 0, syllabus TEXT DEFAULT '' )");
        // topicid has no UNIQUE constraint here, which is why updateTopicHighScoreAndTime counts
        // existing rows before inserting one.
        db.execSQL("CREATE TABLE quiz_topics_stats ( topicid INTEGER, highscore INTEGER DEFAULT 0, timespent INTEGER DEFAULT 0 )");
        db.execSQL("CREATE TABLE quiz_concepts ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, conid INTEGER, catid INTEGER, pos INTEGER, definition TEXT, description TEXT, imageurl TEXT, videoid TEXT )");
        // tstart defaults to the insert time and tend stays NULL until updateTestEnd; getTime
        // subtracts the two.
        db.execSQL("CREATE TABLE quiz_test ( _id INTEGER PRIMARY KEY AUTOINCREMENT, mapid INTEGER, tstart TIMESTAMP DEFAULT CURRENT_TIMESTAMP, tend TIMESTAMP , score INTEGER )");
        // result is 1 for a right answer and 0 for a wrong one, as counted by
        // getCorrectAnswerCount and getWrongAnswerCount; mapid holds the question id.
        db.execSQL("CREATE TABLE quiz_test_detail ( _id INTEGER PRIMARY KEY AUTOINCREMENT, mapid INTEGER, testid INTEGER, result INTEGER  )");
        db.execSQL("CREATE TABLE quiz_notification ( _id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message TEXT, video TEXT, attime TIMESTAMP DEFAULT CURRENT_TIMESTAMP )");
        // quiz_answered, quiz_weekly and quiz_bookmark hold only a UNIQUE qid each, so they behave
        // as sets of question ids that are kept apart from the rows in quiz_questions.
        db.execSQL("CREATE TABLE quiz_answered ( qid INTEGER  UNIQUE)");
        db.execSQL("CREATE TABLE quiz_weekly ( qid INTEGER  UNIQUE)");
        db.execSQL("CREATE TABLE quiz_bookmark ( qid INTEGER  UNIQUE)");
        // vid is UNIQUE, so refetching the full video list in getAllVideos does not duplicate rows
        // already stored.
        db.execSQL("CREATE TABLE quiz_videos ( vid INTEGER  UNIQUE,name TEXT, catid INTEGER, pos INTEGER, url TEXT )");
        db.execSQL("CREATE TABLE terms ( tid INTEGER UNIQUE, version INTEGER, type TEXT, name TEXT, definition TEXT, description TEXT, catid INTEGER, video TEXT, related TEXT, url TEXT )");
        db.execSQL("CREATE TABLE terms_bookmark ( tid INTEGER  UNIQUE)");


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases are keyed on the old version, and case 2 falls through into case 3, so each path
        // applies every change between the old version and 4. Example: a version 2 database gets
        // the terms tables, then the syllabus column, and ends with upgrade set to true.
        switch (oldVersion) {
            case 1:
                // A version 1 database loses its content tables here and is rebuilt by onCreate,
                // so its cached content is fetched again on later reads.
                db.execSQL("DROP TABLE IF EXISTS quiz_questions");
                db.execSQL("DROP TABLE IF EXISTS quiz_topics");
                db.execSQL("DROP TABLE IF EXISTS quiz_menu");
                db.execSQL("DROP TABLE IF EXISTS quiz_concepts");
                db.execSQL("DROP TABLE IF EXISTS quiz_test");
                db.execSQL("DROP TABLE IF EXISTS quiz_test_detail");
                db.execSQL("DROP TABLE IF EXISTS quiz_notification");
                // onCreate makes the current tables, terms and syllabus included.
                onCreate(db);
                break;
            case 2:
                // Same definitions as in onCreate, so upgraded and fresh databases end with the
                // same terms tables.
                db.execSQL("CREATE TABLE terms ( tid INTEGER UNIQUE, version INTEGER, type TEXT, name TEXT, definition TEXT, description TEXT, catid INTEGER, video TEXT, related TEXT, url TEXT )");
                db.execSQL("CREATE TABLE terms_bookmark ( tid INTEGER  UNIQUE)");
                // Goes on to version 3's change.
            case 3:
                // Existing topic rows get an empty syllabus, the same default that onCreate gives.
                db.execSQL("ALTER TABLE quiz_topics ADD COLUMN syllabus TEXT DEFAULT '' ");
                upgrade = true;
                break;
            // Any other old version leaves the schema as it is.
            default:
                break;
        }

    }


    /**
     * Inserts one topic row through its own DatabaseManager open and close; because topicid is
     * UNIQUE, a repeat insert is rejected by the database and the call returns without error.
     */
    private void addTopic(Topic topic) {
        ContentValues cv = new ContentValues();
        cv.put("name", topic.getName());
        cv.put("parent", topic.getParent());
        cv.put("topicid", topic.getTopicId());
        cv.put("points", topic.getPoints());
        cv.put("subject", topic.getSubject());
        cv.put("syllabus", topic.getSyllabus());
        cv.put("totalquestions", topic.getTotalQuestions());
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.insert("quiz_topics", null, cv);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * quiz_menu has no UNIQUE column, so each call adds a row even for an id already stored;
     * getMainMenu passes the parent already shifted for main menus.
     */
    private void addMenu(NEETMenu menu) {
        ContentValues cv = new ContentValues();
        cv.put("name", menu.getName());
        cv.put("parent", menu.getParent());
        cv.put("id", menu.getId());
        cv.put("type", menu.getChildType());
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.insert("quiz_menu", null, cv);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Uses the caller's open handle and never closes it, so it can run inside the transaction of
     * getAllQuestionsFromServer.
     */
    private void addQuestion(SQLiteDatabase db, Question que) {

        ContentValues cv = new ContentValues();
        cv.put("question", que.getQuestion());
        cv.put("question_image", que.getQuestionImage());
        cv.put("option1", que.getOption1());
        cv.put("option2", que.getOption2());
        cv.put("option3", que.getOption3());
        cv.put("option4", que.getOption4());
        cv.put("tags", que.getTags());
        cv.put("hint", que.getHint());
        cv.put("explanation", que.getExplanation());
        cv.put("difficulty", que.getDifficulty());
        cv.put("qid", que.getQId());
        cv.put("duration", que.getDuration());
        cv.put("tid", que.getTopicID());
        cv.put("answer_nr", que.getAnswerNr());
        cv.put("version", que.getVersion());
        try {
            // Looks the qid up first and skips the insert when a row exists, so a stored question
            // is kept as it is even if the server sends a higher version of it.
            Cursor mCursor = db.rawQuery("SELECT qid FROM quiz_questions where qid=" + que.getQId() + ";", null);
            boolean exist = (mCursor.moveToFirst());
            mCursor.close();
            if (!exist)
                db.insert("quiz_questions", null, cv);

        } catch (Exception e) {
            // Errors are printed and swallowed so that one bad question does not stop the caller's
            // loop.
            e.printStackTrace();

        }

    }

    /**
     * Also relies on the caller's handle; because quiz_weekly's qid is UNIQUE, a question already
     * in the weekly set stays there once.
     */
    private void addWeeklyQuestion(SQLiteDatabase db, Question que) {

        ContentValues cv = new ContentValues();
        cv.put("qid", que.getQId());
        try {
            db.insert("quiz_weekly", null, cv);

        } catch (Exception e) {


        }


    }


    /**
     * Inserts a concept row with its own open and close; quiz_concepts has no unique column
     * besides _id, so repeated calls add rows.
     */
    private void addConcept(Concept con) {
        ContentValues cv = new ContentValues();
        cv.put("name", con.getName());
        cv.put("conid", con.getConId());
        cv.put("catid", con.getCatId());
        cv.put("pos", con.getPos());
        cv.put("definition", con.getDefinition());
        cv.put("description", con.getDescription());
        cv.put("imageurl", con.getImageUrl());
        cv.put("videoid", con.getVideoId());
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.insert("quiz_concepts", null, cv);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Adds one video; a vid already stored is rejected by the UNIQUE constraint, and the old row
     * is left in place.
     */
    private void addVideo(NEETVideo vid) {
        ContentValues cv = new ContentValues();
        cv.put("name", vid.getName());
        cv.put("vid", vid.getVideoId());
        cv.put("catid", vid.getTopicId());
        cv.put("pos", vid.getPos());
        cv.put("url", vid.getUrl());
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.insert("quiz_videos", null, cv);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Adds one term; tid is UNIQUE, so a term already present keeps its stored values.
     */
    private void addTerm(Term term) {
        ContentValues cv = new ContentValues();
        cv.put("name", term.getName());
        cv.put("tid", term.getTermid());
        cv.put("catid", term.getCatid());
        cv.put("type", term.getType());
        cv.put("version", term.getVersion());
        cv.put("definition", term.getDefinition());
        cv.put("description", term.getDescription());
        cv.put("video", term.getVideo());
        cv.put("related", term.getRelated());
        cv.put("url", term.getUrl());
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.insert("terms", null, cv);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns the questions of a topic and fills the cache from the server when the topic has
     * fewer stored questions than its totalquestions count. With hideanswered true, questions
     * recorded in quiz_answered are left out of the result, though they remain stored.
     */
    public ArrayList<Question> getAllQuestions(String topicID, boolean hideanswered) {


        ArrayList<Question> questions = new ArrayList<Question>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // topicID is written into the SQL text, so it is expected to be a numeric id such as "42".
        String sql = "SELECT * FROM quiz_questions where tid=" + topicID;

        // "10000" selects the weekly questions, "10001" the bookmarked ones
        if (topicID.equals("10000")) {
            sql = "SELECT * FROM quiz_questions where qid IN (select qid from quiz_weekly)";
        } else if (topicID.equals("10001")) {
            sql = "SELECT * FROM quiz_questions where qid IN (select qid from quiz_bookmark)";
        } else {
            // Compares the expected count from quiz_topics with the stored count. Example:
            // totalquestions 50 with 30 rows cached gives 30 < 50, so the 30 rows are deleted and
            // all 50 are refetched; 50 or more cached reads straight from the table. A topic
            // missing from quiz_topics counts as 0 and never triggers this refetch.
            int TopicCntFromTopicTable = getTopicQCountFromTopicTable(db, topicID);
            int TopicQCnt = getTopicQCountFromQTable(db, topicID);
            Log.i(Util.TAG, "Qtable cnt:" + TopicQCnt + " TopicTable Cnt:" + TopicCntFromTopicTable);
            if ((TopicQCnt < TopicCntFromTopicTable)) {
                Log.i(Util.TAG, "Qtable cnt:" + TopicQCnt + " TopicTable Cnt:" + TopicCntFromTopicTable);
                // Clears the partial set first, because addQuestion skips qids already stored;
                // this way the server's copies replace the cached rows instead of the old ones
                // being kept.
                deleteAllQuestionsFromTopic(topicID);
                questions = getAllQuestionsFromServer(topicID, hideanswered);
                // No cursor is open yet on this path, so only the handle taken at the start needs
                // closing before the early return.
                DatabaseManager.getInstance().closeDatabase();
                return questions;
            }
        }
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                int qid = cursor.getInt(cursor.getColumnIndex("qid"));
                boolean exist = false;
                boolean goAhead = true;
                // alreadyAnswered opens and closes its own DatabaseManager handle for each row
                // while this cursor is still open.
                if (hideanswered) {
                    exist = alreadyAnswered(qid);
                    if (exist) {
                        goAhead = false;
                    }
                }
                if (goAhead) {

                    Question question = new Question();
                    question.setQuestion(cursor.getString(cursor.getColumnIndex("question")));
                    question.setQuestionImage(cursor.getString(cursor.getColumnIndex("question_image")));
                    question.setOption1(cursor.getString(cursor.getColumnIndex("option1")));
                    question.setOption2(cursor.getString(cursor.getColumnIndex("option2")));
                    question.setOption3(cursor.getString(cursor.getColumnIndex("option3")));
                    question.setOption4(cursor.getString(cursor.getColumnIndex("option4")));
                    question.setTags(cursor.getString(cursor.getColumnIndex("tags")));
                    question.setHint(cursor.getString(cursor.getColumnIndex("hint")));
                    question.setExplanation(cursor.getString(cursor.getColumnIndex("explanation")));
                    question.setDifficulty(cursor.getString(cursor.getColumnIndex("difficulty")));
                    // duration is stored as TEXT but read back with getInt; SQLite converts a
                    // numeric text such as "60" to 60.
                    question.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                    question.setAnswerNr(cursor.getInt(cursor.getColumnIndex("answer_nr")));
                    question.setTopicID(cursor.getString(cursor.getColumnIndex("tid")));
                    question.setQId(qid);
                    question.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                    questions.add(question);
                }
            } while (cursor.moveToNext());
        } else {
            // Nothing is cached. A normal topic is fetched from the server, while the weekly and
            // bookmark sets return an empty list because they only select rows already present.
            if ((!topicID.equals("10000")) && (!topicID.equals("10001"))) {
                questions = getAllQuestionsFromServer(topicID, hideanswered);
            }
        }
        // The cursor is closed on the server path too, after the nested fetch has released its own
        // handle.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return questions;
    }

    /**
     * Downloads a topic's questions as a JSON array, stores each one through addQuestion inside
     * one transaction and returns the parsed list; for topic "10000" each question is also added
     * to the weekly set.
     */
    public ArrayList<Question> getAllQuestionsFromServer(String topicID, boolean hideanswered) {
        ArrayList<Question> questions = new ArrayList<Question>();
        NetworkApi nw = new NetworkApi();
        String json;
        Log.i(Util.TAG, "Getting Questions from Server");
        // The network call happens before the database is opened, so no handle is held while
        // waiting for the server.
        json = nw.getAllQuestions(topicID);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.beginTransaction();
        try {
            JSONArray jarray = new JSONArray(json);

            for (int i = 0; i < jarray.length(); i++) {
                JSONObject object = jarray.getJSONObject(i);
                Question que = new Question();
                que.setQuestion(object.getString("que"));
                String quetext = object.getString("que");
                String url = Util.extractURL(quetext);
                // A URL found in the question text becomes question_image and is removed from the
                // stored text; an extracted value of 5 characters or fewer counts as no URL and
                // leaves the image empty.
                if (url.length() > 5) {
                    que.setQuestionImage(url);
                    que.setQuestion(Util.removeURL(quetext));
                } else {
                    que.setQuestionImage("");
                }

                que.setOption1(object.getString("c1"));
                que.setOption2(object.getString("c2"));
                que.setOption3(object.getString("c3"));
                que.setOption4(object.getString("c4"));
                que.setTags(object.getString("tag"));
                que.setHint(object.getString("hint"));
                // Literal backslash-n sequences in the explanation are turned into <br/> tags
                // before storing.
                que.setExplanation(object.getString("exp").replace("\\n", "<br/>"));
                que.setTopicID(topicID);
                try {
                    que.setTopicName("");
                    // topic and tid are optional. JSONObject.getString throws for a missing key,
                    // and the empty catch then keeps the defaults, an empty name and the requested
                    // topicID.
                    if (object.getString("topic") != null) {
                        que.setTopicName(object.getString("topic"));
                    }
                } catch (Exception ee) {
                }
                try {
                    // A tid in the object overrides the requested id, so questions fetched for the
                    // weekly set are stored under their own topic.
                    if (object.getString("tid") != null) {
                        que.setTopicID(object.getString("tid"));
                    }
                } catch (Exception ee) {
                }
                // The answer is matched case-insensitively against the option texts, and anything
                // matching none of c1 to c3 becomes 4. Example: ans "Xylem" with c2 "xylem" gives
                // 2, and an ans equal to no option at all also gives 4.
                String correctAnswer = object.getString("ans");
                if (correctAnswer.equalsIgnoreCase(que.getOption1())) {
                    que.setAnswerNr(1);
                } else if (correctAnswer.equalsIgnoreCase(que.getOption2())) {
                    que.setAnswerNr(2);
                } else if (correctAnswer.equalsIgnoreCase(que.getOption3())) {
                    que.setAnswerNr(3);
                } else {
                    que.setAnswerNr(4);
                }
                // Difficulty and duration are not read from the JSON; every fetched question gets
                // "Easy" and 60.
                que.setDifficulty("Easy");
                que.setDuration(60);
                // ver is optional and defaults to 1 when the key is missing or not a number.
                int version = 1;
                try {
                    version = object.getInt("ver");
                } catch (Exception ee) {
                }
                int qid = object.getInt("qid");
                que.setQId(qid);
                que.setVersion(version);
                // Stored before the answered check, so questions hidden from this result still end
                // up in the cache.
                addQuestion(db, que);
                if (topicID.equals("10000"))
                    addWeeklyQuestion(db, que);
                boolean goAhead = true;
                boolean exist = false;
                if (hideanswered) {
                    exist = alreadyAnswered(qid);
                    if (exist)
                        goAhead = false;
                }
                if (goAhead) {
                    questions.add(que);
                }
            }
        } catch (Exception exc) {

            Log.e(Util.TAG, "Wrong JSON Object in DbHelper.getAllQuestionsFromServer()");
            exc.printStackTrace();
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return questions;
    }

    /**
     * Returns the menu entries under parent, cached in quiz_menu. Main menu rows are stored with
     * parent + 10000 to keep them apart from submenu rows of the same parent id. Example: the main
     * menu under 3 is stored with parent 10003, and the submenu under 3 with parent 3.
     */
    public ArrayList<NEETMenu> getMainMenu(int parent, boolean submenu) {
        ArrayList<NEETMenu> mainMenuList = new ArrayList<NEETMenu>();
        String json;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Main menu entries are stored with their parent offset by 10000
        int parentFixApi = parent;
        if (!submenu)
            parentFixApi = parent + 10000;
        Cursor cursor = db.rawQuery("SELECT * FROM quiz_menu where parent=" + parentFixApi, null);
        if (cursor.moveToFirst()) {
            do {
                NEETMenu neetmenu = new NEETMenu();
                neetmenu.setName(cursor.getString(cursor.getColumnIndex("name")));
                neetmenu.setId(cursor.getString(cursor.getColumnIndex("id")));
                neetmenu.setChildType(cursor.getString(cursor.getColumnIndex("type")));
                neetmenu.setParent(String.valueOf(parent));
                mainMenuList.add(neetmenu);

            } while (cursor.moveToNext());
        } else {
            NetworkApi nw = new NetworkApi();
            json = nw.getMainMenu(parent);
            // For a submenu, the getSubMenu result replaces the main menu JSON before parsing.
            if (submenu)
                json = nw.getSubMenu(parent);
            try {
                JSONArray jarray = new JSONArray(json);
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject object = jarray.getJSONObject(i);
                    NEETMenu neetmenu = new NEETMenu();
                    neetmenu.setName(object.getString("name"));
                    neetmenu.setId(object.getString("catid"));
                    neetmenu.setChildType(object.getString("childtype"));
                    neetmenu.setParent(String.valueOf(parentFixApi));
                    // Stored with the shifted parent so the next call finds it with the query
                    // above.
                    addMenu(neetmenu);
                    // Returned with the unshifted parent, as a cached load returns it.
                    neetmenu.setParent(String.valueOf(parent));
                    mainMenuList.add(neetmenu);
                }

            } catch (Exception e) {
                // On a parse error the entries read before it are already stored and returned, and
                // the next call finds them cached instead of refetching.
                Log.e(Util.TAG, "Wrong JSON Object in DbHelper.getAllTopics()");
            }

        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return mainMenuList;

    }


    /**
     * Returns the topics under parent and loads them from the server on the first call. Topics
     * with a total of 0 questions are stored but left out of the list, on both the cached and the
     * fetched path.
     */
    public ArrayList<Topic> getAllTopics(int parent) {
        ArrayList<Topic> topicList = new ArrayList<Topic>();
        String json;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM quiz_topics where parent=" + parent, null);
        if (cursor.moveToFirst()) {
            do {
                Topic topic = new Topic();
                topic.setName((cursor.getString(cursor.getColumnIndex("name"))));
                topic.setParent(cursor.getInt(cursor.getColumnIndex("parent")));
                topic.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
                topic.setTopicId(cursor.getInt(cursor.getColumnIndex("topicid")));
                topic.setPoints(cursor.getInt(cursor.getColumnIndex("points")));
                topic.setTotalQuestions(cursor.getInt(cursor.getColumnIndex("totalquestions")));
                topic.setSyllabus(cursor.getString(cursor.getColumnIndex("syllabus")));
                if (topic.getTotalQuestions() != 0) {
                    // Fills time spent and high score from quiz_topics_stats; topics without a
                    // stats row keep their Topic defaults.
                    setTimeSpentAndHighScore(topic);
                    topicList.add(topic);
                }
            } while (cursor.moveToNext());
        } else {
            NetworkApi nw = new NetworkApi();
            json = nw.getAllTopics(parent);
            try {
                JSONArray jarray = new JSONArray(json);
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject object = jarray.getJSONObject(i);
                    Topic topic = new Topic();
                    topic.setName(object.getString("name"));
                    // No subject is read from the JSON, so fetched topics are stored with whatever
                    // subject the new Topic holds.
                    topic.setParent(parent);
                    topic.setTopicId(object.getInt("catid"));
                    topic.setTotalQuestions(object.getInt("count"));
                    topic.setPoints(object.getInt("points"));
                    topic.setSyllabus(object.getString("syllabus"));
                    setTimeSpentAndHighScore(topic);
                    addTopic(topic);
                    if (topic.getTotalQuestions() != 0) {
                        topicList.add(topic);
                    }
                }

            } catch (Exception e) {
                Log.e(Util.TAG, "Wrong JSON Object in DbHelper.getAllTopics()");
            }

        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return topicList;

    }

    /**
     * Returns the videos for one topic. The server call returns videos of all topics; all of them
     * are stored and only those whose tid equals topicid are returned, so later calls for other
     * topics are served from the cache. A topic with no videos finds nothing cached and refetches
     * each time, while vid's UNIQUE constraint keeps repeat inserts out.
     */
    public ArrayList<NEETVideo> getAllVideos(int topicid) {
        ArrayList<NEETVideo> videoslist = new ArrayList<NEETVideo>();
        String json;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM quiz_videos where catid=" + topicid, null);
        if (cursor.moveToFirst()) {
            do {
                NEETVideo video = new NEETVideo();
                video.setName(cursor.getString(cursor.getColumnIndex("name")));
                video.setPos(cursor.getInt(cursor.getColumnIndex("pos")));
                video.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                video.setTopicId(cursor.getInt(cursor.getColumnIndex("catid")));
                video.setVideoId(cursor.getInt(cursor.getColumnIndex("vid")));
                videoslist.add(video);
            } while (cursor.moveToNext());
        } else {
            NetworkApi nw = new NetworkApi();
            json = nw.getAllVideos();
            try {
                JSONArray jarray = new JSONArray(json);
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject object = jarray.getJSONObject(i);
                    NEETVideo video = new NEETVideo();
                    video.setName(object.getString("name"));
                    int tid = object.getInt("tid");
                    video.setTopicId(tid);
                    video.setPos(object.getInt("pos"));
                    video.setUrl(object.getString("url"));
                    video.setVideoId(object.getInt("vid"));
                    addVideo(video);
                    if (topicid == tid)
                        videoslist.add(video);
                }

            } catch (Exception e) {
                Log.e(Util.TAG, "Wrong JSON Object in DbHelper.getAllVideos()");
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return videoslist;

    }

    /**
     * Same pattern as getAllVideos: the full term list is fetched once, every term is cached, and
     * only the terms whose cid equals catid are returned. tid's UNIQUE constraint stops repeat
     * fetches from duplicating rows.
     */
    public ArrayList<Term> getAllTerms(int catid) {
        ArrayList<Term> termslist = new ArrayList<Term>();
        String json;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM terms where catid=" + catid, null);
        if (cursor.moveToFirst()) {
            do {
                Term term = new Term();
                term.setName(cursor.getString(cursor.getColumnIndex("name")));
                term.setTermid(cursor.getInt(cursor.getColumnIndex("tid")));
                term.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                term.setType(cursor.getString(cursor.getColumnIndex("type")));
                term.setDefinition(cursor.getString(cursor.getColumnIndex("definition")));
                term.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                term.setVideo(cursor.getString(cursor.getColumnIndex("video")));
                term.setRelated(cursor.getString(cursor.getColumnIndex("related")));
                term.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                term.setCatid(cursor.getInt(cursor.getColumnIndex("catid")));
                termslist.add(term);
            } while (cursor.moveToNext());
        } else {
            NetworkApi nw = new NetworkApi();
            json = nw.getAllTerms();
            try {
                JSONArray jarray = new JSONArray(json);
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject object = jarray.getJSONObject(i);
                    Term term = new Term();
                    term.setName(object.getString("name"));
                    term.setType(object.getString("type"));
                    term.setTermid(object.getInt("tid"));
                    term.setCatid(object.getInt("cid"));
                    term.setVersion(object.getInt("ver"));
                    term.setDefinition(object.getString("def"));
                    term.setDescription(object.getString("des"));
                    term.setRelated(object.getString("rel"));
                    term.setUrl(object.getString("url"));
                    term.setVideo(object.getString("vid"));
                    addTerm(term);
                    if (catid == term.getCatid())
                        termslist.add(term);
                }

            } catch (Exception e) {
                Log.e(Util.TAG, "Wrong JSON Object in DbHelper.getAllTerms()");
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return termslist;

    }

    /**
     * Starts a test run. The new row's tstart comes from the column default, and the returned _id
     * is the testid that the other test methods take; insert returns -1 on failure, and that value
     * is passed back as it is.
     */
    public int insertTestStart(int mapid) {
        ContentValues cv = new ContentValues();
        cv.put("mapid", mapid);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        long res = db.insert("quiz_test", "", cv);
        DatabaseManager.getInstance().closeDatabase();
        return (int) res;

    }

    public void updateTestEnd(int testid, int score) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // datetime('now') gives UTC text in the same format as CURRENT_TIMESTAMP, so getTime
        // subtracts comparable values.
        db.execSQL("UPDATE quiz_test SET tend=datetime('now'), score= " + score + " WHERE _id=" + testid);
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * The highscore is written only when the new value is larger. timespent is added to the stored
     * total. The topic's quiz_topics_stats row is created first when it is missing.
     */
    public void updateTopicHighScoreAndTime(int testid, String topicid, int highscore, int timespent) {
        // The highscore < new value condition makes the update conditional inside SQL. Example: a
        // stored 7 with a new 5 changes nothing, while a new 9 writes 9; a freshly inserted row
        // starts at 0, so any positive first score is written.
        String sql = "UPDATE quiz_topics_stats SET highscore=" + highscore + " where topicid=" + topicid + " and highscore < " + highscore;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // queryNumEntries binds topicid as an argument, while the UPDATE statements place it in
        // the SQL text.
        if (DatabaseUtils.queryNumEntries(db, "quiz_topics_stats", "topicid=?", new String[]{topicid}) == 0) {
            ContentValues cv = new ContentValues();
            cv.put("topicid", topicid);
            db.insert("quiz_topics_stats", null, cv);
        }
        db.execSQL(sql);

        // Time accumulates on every call, unlike the high score. Example: a stored 120 plus a
        // timespent of 30 gives 150.
        sql = "UPDATE quiz_topics_stats SET timespent=timespent+" + timespent + " where topicid=" + topicid;
        db.execSQL(sql);
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Reads the first stats row for the topic; with no row the Topic keeps its current time and
     * score values.
     */
    public void setTimeSpentAndHighScore(Topic topic) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor mCursor = db.rawQuery("SELECT timespent,highscore FROM quiz_topics_stats where topicid=" + topic.getTopicId() + ";", null);
        if (mCursor.moveToFirst()) {
            topic.setTimeSpent(mCursor.getInt(0));
            topic.setHighscore(mCursor.getInt(1));
        }
        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns true when qid has a row in quiz_answered. It opens and closes its own handle, so it
     * can be called while a caller holds another handle.
     */
    public boolean alreadyAnswered(int qid) {
        Cursor mCursor;
        boolean exist;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        mCursor = db.rawQuery("SELECT qid FROM quiz_answered where qid=" + qid + ";", null);
        exist = (mCursor.moveToFirst());
        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return exist;
    }

    /**
     * Removes the question and its answered mark, so a later reload of the same qid counts as
     * unanswered.
     */
    public void deleteQuestion(int qid) {
        String sql = "DELETE FROM quiz_questions where qid=" + qid;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.execSQL(sql);
        sql = "DELETE FROM quiz_answered where qid=" + qid;
        db.execSQL(sql);
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Counts the rows with result 0 for the test; rows with any other result are counted by
     * neither this method nor getCorrectAnswerCount.
     */
    public int getWrongAnswerCount(int testid) {
        int wrongCount = 0;
        Cursor mCursor;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        mCursor = db.rawQuery("SELECT COUNT(*) AS CNT FROM quiz_test_detail where testid=" + testid + " and result=0", null);
        if (mCursor.moveToFirst()) {
            wrongCount = mCursor.getInt(0);
        }
        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return wrongCount;
    }

    /**
     * The name is bound as a query argument; the first matching concept's videoid is returned, or
     * null when no concept has that name.
     */
    public String getConceptVideoId(String conceptName) {
        Cursor mCursor;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String videoId = null;
        mCursor = db.rawQuery("SELECT videoid FROM quiz_concepts where name=?;", new String[]{String.valueOf(conceptName)});
        if (mCursor.moveToFirst()) {
            videoId = mCursor.getString(0);
        }
        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return videoId;
    }

    /**
     * Counts the rows with result 1 for the test, one per question because updateTestAnswer
     * deletes before it inserts.
     */
    public int getCorrectAnswerCount(int testid) {
        int rightCount = 0;
        Cursor mCursor;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        mCursor = db.rawQuery("SELECT COUNT(*) AS CNT FROM quiz_test_detail where testid=" + testid + " and result=1", null);
        if (mCursor.moveToFirst()) {
            rightCount = mCursor.getInt(0);
        }

        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return rightCount;
    }

    public int getTime(int testid) {
        int time = 0;
        Cursor mCursor;
        // The JulianDay difference is in days; multiplying by 24 and 60 gives minutes, and the
        // cast truncates. Example: 10:00:00 to 10:02:50 is about 2.83 minutes and is returned as
        // 2. While tend is still NULL, the expression is NULL.
        String sql = "SELECT Cast ((JulianDay(tend) - JulianDay(tstart)) * 24 * 60 As Integer) FROM quiz_test where _id=" + testid;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        mCursor = db.rawQuery(sql, null);
        if (mCursor.moveToFirst()) {
            time = mCursor.getInt(0);
        }
        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return time;
    }

    /**
     * Records one answer of a test, where mapid is the question id. A right answer (result 1) also
     * adds the id to quiz_answered, and a later wrong answer does not remove it.
     */
    public void updateTestAnswer(int testid, int mapid, int result) {
        ContentValues cv = new ContentValues();
        cv.put("testid", testid);
        cv.put("mapid", mapid);
        cv.put("result", result);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (result == 1)
            db.execSQL("INSERT OR IGNORE INTO quiz_answered(qid) values (" + mapid + " );");
        // Deleting the previous row for this test and question first keeps one row per pair, so
        // answering again replaces the old result. Example: a wrong and then a right answer in
        // test 5 for question 12 leave a single row with result 1.
        db.delete("quiz_test_detail", "testid=" + testid + " and mapid=" + mapid, null);
        db.insert("quiz_test_detail", "", cv);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Counts the topic's stored questions whose qid is in quiz_answered; answered ids without a
     * stored question do not count.
     */
    public int getCorrectlyAnswered(int topicid) {
        Cursor mCursor;
        int count = 0;
        String sql = "SELECT COUNT(*) AS CNT FROM quiz_questions,quiz_answered where tid=" + topicid + " and quiz_questions.qid=quiz_answered.qid";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        mCursor = db.rawQuery(sql, null);
        if (mCursor.moveToFirst()) {
            count = mCursor.getInt(0);
        }
        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return count;

    }

    /**
     * Joins all answered qids with commas, for example "12,40,57", in the query's row order;
     * returns "" when none are recorded.
     */
    public String getAllAnswered() {
        Cursor mCursor;
        String answered = "";
        int i = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        mCursor = db.rawQuery("SELECT  qid FROM quiz_answered", null);
        if (mCursor.moveToFirst()) {
            do {
                int qid = (mCursor.getInt(0));
                // The first id starts the string, so no leading comma is written.
                if (i != 0)
                    answered += "," + String.valueOf(qid);
                else
                    answered = String.valueOf(qid);
                i++;
            }
            while (mCursor.moveToNext());
        }
        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return answered;
    }


    /**
     * Same format as getAllAnswered, for bookmarked qids.
     */
    public String getAllBookmarked() {
        Cursor mCursor;
        String bookmarked = "";
        int i = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        mCursor = db.rawQuery("SELECT qid FROM quiz_bookmark", null);
        if (mCursor.moveToFirst()) {
            do {
                int qid = (mCursor.getInt(0));
                if (i != 0)
                    bookmarked += "," + String.valueOf(qid);
                else
                    bookmarked = String.valueOf(qid);
                i++;
            }
            while (mCursor.moveToNext());
        }
        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return bookmarked;
    }

    /**
     * Returns the topic's totalquestions from the topic cache, or 0 when the topic is not stored.
     */
    public int getTotalQuestions(int topicid) {
        Cursor mCursor;
        int count = 0;
        String sql = "SELECT totalquestions FROM quiz_topics where topicid=" + topicid;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        mCursor = db.rawQuery(sql, null);
        if (mCursor.moveToFirst()) {
            count = mCursor.getInt(0);
        }
        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return count;

    }

    /**
     * Returns "" when the topic is not stored; topicid goes into the SQL text as it is.
     */
    public String getSyllabus(String topicid) {
        Cursor mCursor;
        String syllabus = "";
        String sql = "SELECT syllabus FROM quiz_topics where topicid=" + topicid;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        mCursor = db.rawQuery(sql, null);
        if (mCursor.moveToFirst()) {
            syllabus = mCursor.getString(0);
        }
        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return syllabus;

    }

    /**
     * id is not UNIQUE in quiz_menu, so when several rows match, the first returned row decides;
     * returns "" when none match.
     */
    public String getMenuType(int menuid) {
        Cursor mCursor;
        String menuType = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        mCursor = db.rawQuery("SELECT type FROM quiz_menu where id=" + menuid, null);
        if (mCursor.moveToFirst()) {
            menuType = mCursor.getString(0);
        }
        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return menuType;

    }

    /**
     * Same lookup as getMenuType, for the name column.
     */
    public String getMenuName(int menuid) {
        Cursor mCursor;
        String name = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        mCursor = db.rawQuery("SELECT name FROM quiz_menu where id=" + menuid, null);
        if (mCursor.moveToFirst()) {
            name = mCursor.getString(0);
        }
        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        Log.i(Util.TAG, "getMenuName:" + name);
        return name;

    }

    /**
     * Returns "" when the topic is not cached.
     */
    public String getTopicName(int topicid) {
        String name = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT name FROM quiz_topics where topicid=" + topicid;
        Log.i(Util.TAG, " sql is " + sql);
        Cursor mCursor = db.rawQuery(sql, null);
        if (mCursor.moveToFirst()) {
            name = mCursor.getString(0);
        }
        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        Log.i(Util.TAG, "getTopicName:" + name);
        return name;

    }

    /**
     * attime is filled by the column default, which getAllNotifications sorts on.
     */
    public void addNotification(String title, String message, String video) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("message", message);
        cv.put("video", video);
        db.insert("quiz_notification", null, cv);
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * search must be non-null. A term of 3 or more characters filters title or message by
     * substring, with the patterns bound as LIKE arguments; shorter terms return everything. At
     * most the 25 newest rows come back. Example: "ab" lists the latest 25, while "abc" lists only
     * rows containing abc.
     */
    public ArrayList<CustomNotification> getAllNotifications(String search) {
        ArrayList<CustomNotification> cnlist = new ArrayList<CustomNotification>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sql = "SELECT * FROM quiz_notification";
        String[] args = null;
        if (search.length() > 2) {
            sql = sql + " where title like ? or message like ? ";
            args = new String[]{"%" + search + "%", "%" + search + "%"};
        }
        sql = sql + " order by attime DESC Limit 25;";

        Cursor cursor = db.rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            do {
                CustomNotification cn = new CustomNotification();
                cn.setAt(cursor.getString(cursor.getColumnIndex("attime")));
                cn.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                cn.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                cn.setVideo(cursor.getString(cursor.getColumnIndex("video")));
                cnlist.add(cn);

            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return cnlist;
    }

    public void deleteAllMenu() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // An empty where clause removes every row, and the count is logged; getMainMenu then finds
        // nothing cached and fetches the menus again.
        long res = db.delete("quiz_menu", "", null);
        Log.i(Util.TAG, "Removed All Menu:" + res);
        DatabaseManager.getInstance().closeDatabase();
    }

    public void deleteAllTopics() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Clears topics only; quiz_topics_stats is a separate table, so scores and time spent
        // stay.
        long res = db.delete("quiz_topics", "", null);
        Log.i(Util.TAG, "Removed All Topics:" + res);
        DatabaseManager.getInstance().closeDatabase();
    }

    public void deleteAllVideos() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Clears the video cache, so the next getAllVideos call refetches.
        db.delete("quiz_videos", "", null);
        DatabaseManager.getInstance().closeDatabase();
    }

    public void deleteAllTerms() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Clears terms; terms_bookmark keeps the saved ids.
        db.delete("terms", "", null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Runs one statement with no result on a managed handle.
     */
    public void execSQL(String sql) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.execSQL(sql);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Number of bookmarked questions.
     */
    public int getSavedQuestionCount() {
        Cursor mCursor;
        int count = 0;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        mCursor = db.rawQuery("SELECT COUNT(*) FROM quiz_bookmark", null);
        if (mCursor.moveToFirst()) {
            count = mCursor.getInt(0);
        }
        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return count;

    }

    /**
     * qid is UNIQUE in quiz_bookmark, so saving twice leaves one row, and the insert reports the
     * conflict by returning -1.
     */
    public void saveQuestion(int qid) {
        ContentValues cv = new ContentValues();
        cv.put("qid", qid);

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            db.insert("quiz_bookmark", null, cv);
        } catch (Exception e) {
        }

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Number of saved terms in terms_bookmark.
     */
    public int getSavedConceptCount() {
        Cursor mCursor;
        int count = 0;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        mCursor = db.rawQuery("SELECT COUNT(*) FROM terms_bookmark", null);
        if (mCursor.moveToFirst()) {
            count = mCursor.getInt(0);
        }
        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return count;

    }

    /**
     * Same set behaviour as saveQuestion, for term ids.
     */
    public void saveConcept(int tid) {
        ContentValues cv = new ContentValues();
        cv.put("tid", tid);

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            db.insert("terms_bookmark", null, cv);
        } catch (Exception e) {
        }

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Removes the term id from the saved set; an id that is not in the set deletes nothing.
     */
    public void unsaveConcept(int tid) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete("terms_bookmark", "tid=" + tid, null);
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Marks the question as answered; a qid already present stays a single row.
     */
    public void answeredQuestion(int qid) {
        ContentValues cv = new ContentValues();
        cv.put("qid", qid);

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            db.insert("quiz_answered", null, cv);
        } catch (Exception e) {

        }

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Removes the bookmark only; the question row stays.
     */
    public void unsaveQuestion(int qid) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete("quiz_bookmark", "qid=" + qid, null);
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Empties the weekly set only; the questions themselves stay in quiz_questions.
     */
    public void deleteWeeklyQuestions() {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        long res = db.delete("quiz_weekly", "", null);
        Log.i(Util.TAG, "Removed All Weekly Questions:" + res);
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Removes all question rows but leaves quiz_answered and quiz_bookmark, so those ids apply
     * again once the questions are reloaded.
     */
    public void deleteAllQuestions() {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        long res = db.delete("quiz_questions", "", null);
        Log.i(Util.TAG, "Removed All Questions:" + res);
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Deletes the topic's questions; getAllQuestions calls this before it refetches a topic whose
     * cache is short.
     */
    public void deleteAllQuestionsFromTopic(String topicid) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        long res = db.delete("quiz_questions", "tid=" + topicid, null);
        Log.i(Util.TAG, "Removed All Questions:" + res);
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Works on the caller's open handle and does not close it, so it has to be called between the
     * caller's openDatabase and closeDatabase.
     */
    public int getTopicQCountFromQTable(SQLiteDatabase db, String topicid) {
        Cursor cursor = db.rawQuery("SELECT count(*) FROM quiz_questions where tid=" + topicid, null);
        int count = 0;
        if (cursor.moveToFirst())
            count = cursor.getInt(0);

        cursor.close();
        return count;
    }

    /**
     * Same contract as getTopicQCountFromQTable; returns 0 when the topic is not stored.
     */
    public int getTopicQCountFromTopicTable(SQLiteDatabase db, String topicid) {
        Cursor cursor = db.rawQuery("SELECT totalquestions FROM quiz_topics where topicid=" + topicid, null);
        int count = 0;
        if (cursor.moveToFirst())
            count = cursor.getInt(0);

        cursor.close();
        return count;
    }

    /**
     * Logs every stored question and answered id with totals, and changes nothing.
     */
    public void displayQuestionSummary() {
        int questionCount = 0;
        int answeredCount = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("SELECT qid, tid FROM quiz_questions", null);
        if (cursor.moveToFirst()) {
            do {
                Log.i(Util.TAG, "QuestionTable Qid:" + cursor.getInt(0) + " Tid:" + cursor.getInt(1));
                questionCount++;
            } while (cursor.moveToNext());
        }
        Log.e(Util.TAG, "Total Questions in DB:" + questionCount);
        cursor.close();
        cursor = db.rawQuery("SELECT qid FROM quiz_answered", null);
        if (cursor.moveToFirst()) {
            do {
                Log.i(Util.TAG, "AnsweredTable Qid:" + cursor.getInt(0));
                answeredCount++;
            } while (cursor.moveToNext());
        }
        Log.e(Util.TAG, "Total Answered Questions in DB:" + answeredCount);
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Fetches the free question set and hands the JSON to insertQuestions.
     */
    public void loadFreeQuestions(Context con) {
        NetworkApi nw = new NetworkApi();
        String json = nw.getFreeQuestions(con);
        insertQuestions(con, json);
    }

    /**
     * Parses a JSON array of questions and inserts them in a single transaction. Unlike
     * getAllQuestionsFromServer, it fills ContentValues directly and skips the existence check, so
     * a qid already stored is rejected by the UNIQUE constraint and the old row stays.
     */
    public void insertQuestions(Context con, String json) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {

            JSONArray jarray = new JSONArray(json);
            // The transaction starts only after the JSON text parses, which is why finally checks
            // inTransaction before ending it.
            db.beginTransaction();
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject object = jarray.getJSONObject(i);
                Question que = new Question();
                ContentValues cv = new ContentValues();
                que.setQuestion(object.getString("que"));
                String quetext = object.getString("que");
                String url = Util.extractURL(quetext);
                if (url.length() > 5) {
                    que.setQuestionImage(url);
                    que.setQuestion(Util.removeURL(quetext));
                } else {
                    que.setQuestionImage("");
                }
                cv.put("question", que.getQuestion());
                cv.put("question_image", que.getQuestionImage());
                que.setOption1(object.getString("c1"));
                que.setOption2(object.getString("c2"));
                que.setOption3(object.getString("c3"));
                que.setOption4(object.getString("c4"));
                cv.put("option1", que.getOption1());
                cv.put("option2", que.getOption2());
                cv.put("option3", que.getOption3());
                cv.put("option4", que.getOption4());
                cv.put("tags", object.getString("tag"));
                cv.put("hint", object.getString("hint"));
                cv.put("explanation", object.getString("exp").replace("\\n", "<br/>"));
                // tid is required here; a missing key throws and rolls back the whole load.
                cv.put("tid", object.getString("tid"));
                String correctAnswer = object.getString("ans");
                // Same matching as getAllQuestionsFromServer: a case-insensitive text match, with
                // 4 when none of the first three options match.
                if (correctAnswer.equalsIgnoreCase(que.getOption1()))
                    cv.put("answer_nr", 1);
                else if (correctAnswer.equalsIgnoreCase(que.getOption2())) {
                    cv.put("answer_nr", 2);
                } else if (correctAnswer.equalsIgnoreCase(que.getOption3())) {
                    cv.put("answer_nr", 3);
                } else {
                    cv.put("answer_nr", 4);
                }
                cv.put("difficulty", "Easy");
                cv.put("duration", 60);
                int version = 1;
                try {
                    version = object.getInt("ver");
                } catch (Exception e) {

                }
                cv.put("qid", object.getInt("qid"));
                cv.put("version", version);


                db.insert("quiz_questions", null, cv);

            }
            // Reached only when every object parsed; without this call, endTransaction discards
            // all the inserts.
            db.setTransactionSuccessful();


        } catch (Exception exp) {
            // The error is printed and logged rather than rethrown, so the caller sees no failure.
            exp.printStackTrace();
            Log.e(Util.TAG, "Wrong JSON Object in DbHelper.loadFreeQuestions()");
        } finally {
            // A wrong object rolls the whole load back.
            if (db.inTransaction()) {
                db.endTransaction();
            }
            DatabaseManager.getInstance().closeDatabase();
        }

    }


    /**
     * Fetches the free terms and inserts them into the terms table in one transaction, and any
     * missing key rolls all of them back. tid is UNIQUE, so terms already stored keep their rows.
     */
    public void loadConcepts(Context ctx) {
        NetworkApi nw = new NetworkApi();
        String json = nw.getFreeTerms(ctx);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {

            JSONArray jarray = new JSONArray(json);
            db.beginTransaction();
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject object = jarray.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("name", object.getString("name"));
                cv.put("tid", object.getInt("tid"));
                cv.put("catid", object.getInt("cid"));
                cv.put("type", object.getString("type"));
                cv.put("version", object.getInt("ver"));
                cv.put("definition", object.getString("def"));
                cv.put("description", object.getString("des"));
                cv.put("video", object.getString("vid"));
                cv.put("related", object.getString("rel"));
                cv.put("url", object.getString("url"));

                db.insert("terms", null, cv);
            }
            db.setTransactionSuccessful();

        } catch (Exception exp) {
            exp.printStackTrace();
            Log.e(Util.TAG, "Wrong JSON Object in DbHelper.loadTerms()");
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
            DatabaseManager.getInstance().closeDatabase();
        }

    }

    /**
     * Fetches the free videos and stores them the same way; the JSON tid becomes catid, which
     * getAllVideos filters on.
     */
    public void loadVideos(Context ctx) {
        NetworkApi nw = new NetworkApi();
        String json = nw.getFreeVideos(ctx);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {

            JSONArray jarray = new JSONArray(json);
            db.beginTransaction();
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject object = jarray.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("name", object.getString("name"));
                cv.put("vid", object.getInt("vid"));
                cv.put("catid", object.getInt("tid"));
                cv.put("pos", object.getInt("pos"));
                cv.put("url", object.getString("url"));
                db.insert("quiz_videos", null, cv);
            }
            db.setTransactionSuccessful();

        } catch (Exception exp) {
            exp.printStackTrace();
            Log.e(Util.TAG, "Wrong JSON Object in DbHelper.loadConceptVideos()");
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
            DatabaseManager.getInstance().closeDatabase();
        }

    }

}

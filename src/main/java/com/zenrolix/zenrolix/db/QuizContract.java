/*
 * Holds the SQLite table and column names used by the app's database code, one nested class per
 * table. Each nested class implements BaseColumns, so it also carries the standard _ID and _COUNT
 * names alongside its own columns. The string values reach SQL, not the constant names. Changing a
 * value therefore changes which table or column every query built from it addresses.
 */
package com.zenrolix.zenrolix.db;

import android.provider.BaseColumns;

public class QuizContract implements BaseColumns
{
    /**
     * The private constructor keeps the outer class from being instantiated; only its constants
     * and nested classes are meant to be used.
     */
    private QuizContract()
    {
    }

    /**
     * Has a single tid column besides the inherited _ID, using the same column name as TermTable's
     * id.
     */
    public static class TermSaveTable implements BaseColumns
    {
        public static final String TABLE_NAME = "terms_bookmark";
        public static final String COLUMN_TID = "tid";
    }

    /**
     * TermTable's id column is "tid", the same string QuestionsTable uses for its topic id. A
     * SQLite query over both tables must qualify that column with its table name.
     */
    public static class TermTable implements BaseColumns
    {
        public static final String TABLE_NAME = "terms";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_DEF = "definition";
        public static final String COLUMN_REL = "related";
        public static final String COLUMN_TID = "tid";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_URL = "url";
        public static final String COLUMN_VIDEO = "video";
        public static final String COLUMN_CATID = "catid";
        public static final String COLUMN_DESC = "description";
        /**
         * TermTable and QuestionsTable each have a column named "version".
         */
        public static final String COLUMN_VERSION = "version";
    }

    public static class VideoTable implements BaseColumns
    {
        public static final String TABLE_NAME = "quiz_videos";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_URL = "url";
        public static final String COLUMN_CATID = "catid";
        public static final String COLUMN_VID = "vid";
        public static final String COLUMN_POS = "pos";
    }

    /**
     * QuestionsSaveTable, QuestionsWeeklyTable and AnsweredTable each add only a qid column to the
     * inherited ones.
     */
    public static class QuestionsSaveTable implements BaseColumns
    {
        public static final String TABLE_NAME = "quiz_bookmark";
        public static final String COLUMN_QID = "qid";
    }


    public static class QuestionsWeeklyTable implements BaseColumns
    {
        public static final String TABLE_NAME = "quiz_weekly";
        public static final String COLUMN_QID = "qid";
    }

    public static class AnsweredTable implements BaseColumns
    {
        public static final String TABLE_NAME = "quiz_answered";
        public static final String COLUMN_QID = "qid";
    }
    /**
     * COLUMN_AT maps to the column "attime", so the constant's name is not the stored column name.
     */
    public static class NotificationTable implements BaseColumns
    {
        public static final String TABLE_NAME = "quiz_notification";
        public static final String COLUMN_AT = "attime";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_MESSAGE = "message";
        public static final String COLUMN_VIDEO = "video";

    }
    /**
     * Shares the "mapid" column name with TestTable.
     */
    public static class TestDetailTable implements  BaseColumns
    {
        public static final String TABLE_NAME = "quiz_test_detail";
        public static final String COLUMN_TESTID = "testid";
        public static final String COLUMN_MAPID = "mapid";
        public static final String COLUMN_RESULT = "result";
    }

    /**
     * COLUMN_START and COLUMN_END map to "tstart" and "tend", which differ from the constant
     * names.
     */
    public static class TestTable implements BaseColumns
    {
        public static final String TABLE_NAME = "quiz_test";
        public static final String COLUMN_START = "tstart";
        public static final String COLUMN_END = "tend";
        public static final String COLUMN_MAPID = "mapid";
        public static final String COLUMN_SCORE = "score";
    }


    /**
     * Like TermTable, has its own "definition" and "description" columns, here with a separate
     * "pos" column also found in VideoTable.
     */
    public static class ConceptTable implements BaseColumns
    {
        public static final String TABLE_NAME = "quiz_concepts";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_IMAGEURL = "imageurl";
        public static final String COLUMN_CATID = "catid";
        public static final String COLUMN_CONID = "conid";
        public static final String COLUMN_VIDEOID="videoid";
        public static final String COLUMN_DESCRIPTION="description";
        public static final String COLUMN_POS="pos";
        public static final String COLUMN_DEFINITION="definition";

    }

    /**
     * MenuTable names its id column "id", which is separate from the inherited _ID column.
     */
    public static class MenuTable implements BaseColumns
    {
        public static final String TABLE_NAME = "quiz_menu";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_PARENT = "parent";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_TYPE = "type";
    }
    /**
     * COLUMN_TOPIC_ID is "tid", while TopicTable and TopicStatsTable name their topic id column
     * "topicid".
     */
    public static class QuestionsTable implements BaseColumns
    {
        public static final String TABLE_NAME = "quiz_questions";
        public static final String COLUMN_QID = "qid";
        public static final String COLUMN_TOPIC_ID = "tid";
        public static final String COLUMN_QUESTION = "question";
        public static final String COLUMN_QUESTION_IMAGE = "question_image";
        public static final String COLUMN_OPTION1 = "option1";
        public static final String COLUMN_OPTION2 = "option2";
        public static final String COLUMN_OPTION3 = "option3";
        public static final String COLUMN_OPTION4 = "option4";
        public static final String COLUMN_ANSWER_NR = "answer_nr";
        public static final String COLUMN_EXPL = "explanation";
        public static final String COLUMN_DIFFICULTY = "difficulty";
        public static final String COLUMN_TAGS = "tags";
        public static final String COLUMN_VERSION = "version";
        public static final String COLUMN_DURATION = "duration";
        public static final String COLUMN_HINT = "hint";
    }

    /**
     * Shares the "topicid" column name with TopicTable.
     */
    public static class TopicStatsTable implements BaseColumns
    {
        public static final String TABLE_NAME = "quiz_topics_stats";
        public static final String COLUMN_TID = "topicid";
        public static final String COLUMN_HIGHSCORE = "highscore";
        public static final String COLUMN_TIMESPENT = "timespent";
    }

    /**
     * COLUMN_POINTS holds the base value that TopicListAdapter multiplies by five to get a topic's
     * required points.
     */
    public static class TopicTable implements BaseColumns
    {
        public static final String TABLE_NAME = "quiz_topics";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_PARENT = "parent";
        public static final String COLUMN_TID = "topicid";
        public static final String COLUMN_POINTS = "points";
        public static final String COLUMN_TOTALQUESTIONS = "totalquestions";
        public static final String COLUMN_SYLLABUS = "syllabus";
        public static final String COLUMN_SUBJECT = "subject";
    }
}

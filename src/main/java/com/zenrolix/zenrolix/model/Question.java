/*
 * Holds one multiple-choice question with its options, metadata and the user's progress. The
 * Parcel constructor and writeToParcel must list the same fields in the same order, because Parcel
 * values carry no names. CREATOR is how the framework rebuilds instances from a bundle. The answer
 * state, selected and answered, travels with the parcel; button is left out and comes back null
 * after restoring.
 */
package com.zenrolix.zenrolix.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Button;

/**
 * One MCQ. answerNr is the 1-based number of the right option. Parcelable so QuizActivity can
 * keep its question list across a configuration change; the button is a view and is not kept.
 */
public class Question implements Parcelable {
    private String question;
    private String questionImage;
    private String option1;
    private String option2;
    private String option3;
    private String option4;
    private String tags;
    private String hint;
    private String explanation;
    private String difficulty;
    /**
     * Plain int fields read 0 until set, so an unset answerNr matches no option from 1 to 4.
     */
    private int duration;
    private int answerNr;
    private String topicID;
    private String topicName;
    private int qId;
    private int version;
    private String videoId;
    /**
     * Set only through setAnswered and never cleared by this class; it is parcelled as an int.
     */
    private boolean answered;

    /**
     * The numbered button of this question in QuizActivity's question strip.
     */
    public Button button;

    /**
     * The option chosen (1 to 4), 0 until the question is answered.
     */
    public int selected = 0;

    public Question() {
    }

    /**
     * Must read in exactly the order writeToParcel writes. Moving or adding a field on one side
     * only shifts every later value into the wrong field.
     */
    protected Question(Parcel in) {
        question = in.readString();
        questionImage = in.readString();
        option1 = in.readString();
        option2 = in.readString();
        option3 = in.readString();
        option4 = in.readString();
        tags = in.readString();
        hint = in.readString();
        explanation = in.readString();
        difficulty = in.readString();
        duration = in.readInt();
        answerNr = in.readInt();
        topicID = in.readString();
        topicName = in.readString();
        qId = in.readInt();
        version = in.readInt();
        videoId = in.readString();
        // selected and answered come last, after the question data, matching the tail of
        // writeToParcel.
        selected = in.readInt();
        // The boolean is stored as an int: 1 for true and 0 for false, and any nonzero value reads
        // back as true.
        answered = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(question);
        dest.writeString(questionImage);
        dest.writeString(option1);
        dest.writeString(option2);
        dest.writeString(option3);
        dest.writeString(option4);
        dest.writeString(tags);
        dest.writeString(hint);
        dest.writeString(explanation);
        dest.writeString(difficulty);
        dest.writeInt(duration);
        dest.writeInt(answerNr);
        dest.writeString(topicID);
        dest.writeString(topicName);
        dest.writeInt(qId);
        dest.writeInt(version);
        dest.writeString(videoId);
        // button is not written because a view cannot go into a Parcel, so restored questions need
        // their buttons assigned again.
        dest.writeInt(selected);
        dest.writeInt(answered ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR; Android uses it to rebuild each Question
     * from a bundle or intent.
     */
    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            // Only allocates the array; the framework fills it through createFromParcel.
            return new Question[size];
        }
    };

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestionImage() {
        return questionImage;
    }

    public void setQuestionImage(String questionImage) {
        this.questionImage = questionImage;
    }

    public String getOption1() {
        return option1;
    }

    public void setOption1(String option1) {
        this.option1 = option1;
    }

    public String getOption2() {
        return option2;
    }

    public void setOption2(String option2) {
        this.option2 = option2;
    }

    public String getOption3() {
        return option3;
    }

    public void setOption3(String option3) {
        this.option3 = option3;
    }

    public String getOption4() {
        return option4;
    }

    public void setOption4(String option4) {
        this.option4 = option4;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getAnswerNr() {
        return answerNr;
    }

    public void setAnswerNr(int answerNr) {
        this.answerNr = answerNr;
    }

    public String getTopicID() {
        return topicID;
    }

    public void setTopicID(String topicID) {
        this.topicID = topicID;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public int getQId() {
        return qId;
    }

    public void setQId(int qId) {
        this.qId = qId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * YouTube id of a video explaining the question; null when there is none.
     */
    public String getVideoId() {
        return videoId;
    }

    /**
     * Marks the question as answered correctly.
     */
    public void setAnswered() {
        // No setter unsets the flag, so a question stays answered for the life of the object and
        // across parcelling.
        answered = true;
    }
}

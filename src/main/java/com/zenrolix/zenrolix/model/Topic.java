package com.zenrolix.zenrolix.model;

import com.zenrolix.zenrolix.db.DbHelper;
import com.zenrolix.zenrolix.util.Util;

/**
 * A topic of a menu level, with its question count, the points needed to open it and the
 * local stats (time spent in minutes, high score).
 */
public class Topic {
    private String name;
    private int parent;
    private String subject;
    private int topicId;
    private int points;
    private int totalQuestions;
    private String syllabus;
    private int timeSpent;
    private int highscore;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getTotalQuestions() {
        return totalQuestions;
    }

    public void setTotalQuestions(int totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    public String getSyllabus() {
        return syllabus;
    }

    public void setSyllabus(String syllabus) {
        this.syllabus = syllabus;
    }

    public int getTimeSpent() {
        return timeSpent;
    }

    public void setTimeSpent(int timeSpent) {
        this.timeSpent = timeSpent;
    }

    public void setHighscore(int highscore) {
        this.highscore = highscore;
    }

    /**
     * Progress as "done/total", both capped at the plan's limit for the mode, the same way
     * ActionActivity shows it. For example 12 answered of 120 on the Free plan gives "12/50".
     */
    public String getSummary(DbHelper db, String subType, String mode) {
        int limit = Util.getQLimit(subType, mode);
        int total = Math.min(totalQuestions, limit);
        int done = Math.min(db.getCorrectlyAnswered(topicId), limit);
        return done + "/" + total;
    }
}

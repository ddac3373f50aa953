/*
 * Mutable holder for one video entry of a topic, filled through its setters; the ints default to 0
 * and the strings to null until set.
 */
package com.zenrolix.zenrolix.model;

/**
 * A concept video of a topic; url holds the YouTube video id.
 */
public class NEETVideo {
    private String name;
    private int pos;
    private String url;
    private int topicId;
    /**
     * Numeric id of the video record, separate from url, which carries the YouTube id string.
     */
    private int videoId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }
}

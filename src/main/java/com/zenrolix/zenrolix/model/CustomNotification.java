package com.zenrolix.zenrolix.model;

/**
 * A stored push notification. at is the time it was stored; video is a YouTube id or an image
 * URL, "" when there is none.
 */
public class CustomNotification {
    private String at;
    private String title;
    private String message;
    private String video;

    public String getAt() {
        return at;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}

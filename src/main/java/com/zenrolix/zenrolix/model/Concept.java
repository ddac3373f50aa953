/*
 * Read-only record of one concept: eight private fields with getters only, so nothing outside the
 * class can change them once an instance exists.
 */
package com.zenrolix.zenrolix.model;

/**
 * A concept row of quiz_concepts. Only read; nothing in the app fills it yet.
 */
public class Concept {
    private String name;
    private int conId;
    private int catId;
    /**
     * pos, conId and catId are primitive ints and read 0 when unset; the String fields read null.
     */
    private int pos;
    private String definition;
    private String description;
    private String imageUrl;
    private String videoId;

    public String getName() {
        return name;
    }

    public int getConId() {
        return conId;
    }

    public int getCatId() {
        return catId;
    }

    public int getPos() {
        return pos;
    }

    public String getDefinition() {
        return definition;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoId() {
        return videoId;
    }
}

/*
 * Mutable holder for one term card. MemoryActivity receives a list of these from
 * DbHelper.getAllTerms and passes it to TermFragmentAdapter to build the pages. Fields are set
 * through setters and stay null or 0 until then.
 */
package com.zenrolix.zenrolix.model;

/**
 * A term (concept card) of a category.
 */
public class Term {
    private String name;
    /**
     * termid, catid and version are primitive ints, so an unset one reads as 0, never null.
     */
    private int termid;
    private int catid;
    private String type;
    private int version;
    private String definition;
    private String description;
    /**
     * video, related and url are free strings; this class does not check or parse them.
     */
    private String video;
    private String related;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTermid() {
        return termid;
    }

    public void setTermid(int termid) {
        this.termid = termid;
    }

    public int getCatid() {
        return catid;
    }

    public void setCatid(int catid) {
        this.catid = catid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getRelated() {
        return related;
    }

    public void setRelated(String related) {
        this.related = related;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

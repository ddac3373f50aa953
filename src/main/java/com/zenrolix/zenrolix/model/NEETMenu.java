package com.zenrolix.zenrolix.model;

/**
 * A menu entry; id and parent are kept as the strings they are stored as.
 */
public class NEETMenu {
    private String name;
    private String id;
    private String childType;
    private String parent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChildType() {
        return childType;
    }

    public void setChildType(String childType) {
        this.childType = childType;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }
}

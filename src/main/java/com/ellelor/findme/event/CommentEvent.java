package com.ellelor.findme.event;

/**
 * A comment was added (count 1) or deleted (count -1) under the dynamic with this id.
 */
public class CommentEvent {

    private String id;
    private int count;

    public CommentEvent(String id, int count) {
        this.id = id;
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public int getCount() {
        return count;
    }
}

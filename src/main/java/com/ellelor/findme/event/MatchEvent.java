/*
 * Message with an int type taken from the six constants 0 to 5, plus an optional count, MatchItem
 * and recommend flag. Which of these extras are filled depends on the constructor chosen.
 */
package com.ellelor.findme.event;

import com.ellelor.findme.repo.database.enrty.MatchItem;

public class MatchEvent {

    public static final int MATCH_START = 0;
    public static final int MATCH_SUCCESS = 1;
    public static final int MATCH_FAILURE = 2;
    public static final int MATCH_ANIM = 3;
    public static final int MATCH_REMOVE = 4;
    public static final int MATCH_EACH_COUNT = 5;

    private int count;
    private MatchItem item;
    private int type;
    private boolean fromRecommend;

    /**
     * Fields this constructor does not take keep their defaults: count 0, item null and
     * fromRecommend false.
     */
    public MatchEvent(int type) {
        this.type = type;
    }

    public MatchEvent(int type, int count) {
        this.type = type;
        this.count = count;
    }

    public MatchEvent(int type, MatchItem item) {
        this.type = type;
        this.item = item;
    }

    public MatchEvent(int type, boolean fromRecommend, MatchItem item) {
        this.type = type;
        this.fromRecommend = fromRecommend;
        this.item = item;
    }

    public int getCount() {
        return count;
    }

    public MatchItem getItem() {
        return item;
    }

    public int getType() {
        return type;
    }

    /**
     * False unless the three-argument constructor was given true, since no other constructor or
     * setter touches this flag.
     */
    public boolean isFromRecommend() {
        return fromRecommend;
    }
}

/*
 * Holds one dynamic as read from server data. The getters return the fields as they are stored,
 * and the only setters on the item are for the praise and comment counts, so a shown item can
 * change those two numbers in place while everything else stays as loaded. Pic and Video hang off
 * the item as its list of pictures and its single video.
 */
package com.ellelor.findme.model;

import java.util.List;

/**
 * A posted dynamic: the author, its text, pictures or video, its theme and its praise and comment
 * counts. isPraised is 1 when the current user has praised it.
 */
public class DynamicItem {

    private String id;
    private String userId;
    private String nickname;
    private String avatar;
    private int vipType;
    private String theme;
    private String content;
    private String createTime;
    private int praiseCount;
    private int isPraised;
    private int commentCount;
    private List<Pic> pictures;
    private Video video;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getVipType() {
        return vipType;
    }

    public String getTheme() {
        return theme;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    /**
     * Replaces the count outright rather than adding to it, so to apply a change of one a caller
     * reads getPraiseCount, adds and sets, for example 4 then 5.
     */
    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getIsPraised() {
        return isPraised;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it changes this item's
     * pictures.
     */
    public List<Pic> getPictures() {
        return pictures;
    }

    public Video getVideo() {
        return video;
    }

    public static class Pic {

        private String id;
        private String url;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Width and height are strings of whole numbers, or empty when unknown.
     */
    public static class Video {

        private String url;
        private String coverUrl;
        /**
         * Integer.parseInt of an empty width throws NumberFormatException, so test for empty
         * before parsing.
         */
        private String width;
        private String height;

        public String getUrl() {
            return url;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }
    }
}

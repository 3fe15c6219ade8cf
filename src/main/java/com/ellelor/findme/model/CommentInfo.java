package com.ellelor.findme.model;

/**
 * A comment on a dynamic. Type 1 is a reply, and targetComment is the comment it answers.
 */
public class CommentInfo {

    private String id;
    private String userId;
    private String nickname;
    private String avatar;
    private String content;
    private int type;
    private CommentInfo targetComment;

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

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public CommentInfo getTargetComment() {
        return targetComment;
    }
}

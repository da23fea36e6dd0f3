package com.miviria.challenge.datas;

/**
 * A comment on a race rating or race plan, built locally right after it was posted so the list
 * can show it without reloading.
 */
public class ObjectComment {
    private long commentId;
    /**
     * Seconds since the epoch.
     */
    private long commentTime;
    private String userComment;
    private long userId;
    private String userName;
    private String userIcon;

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public void setCommentTime(long commentTime) {
        this.commentTime = commentTime;
    }

    public void setUserComment(String userComment) {
        this.userComment = userComment;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }
}

package com.miviria.challenge.connects.mwapiv1.data;

/**
 * Parts of a feedback report as the server holds them.
 */
public class MdbReport {

    /**
     * One comment on a feedback report, with the number of users who liked it.
     */
    public static class FeedbackComment {
        public long comment_id;
        public int like_user_cnt;
    }
}

// Stands in for Sohu Changyan's com.sohu.cyan.android.sdk.entity.Comment (a comment record); only the
// fields the app reads, written from its callers. The app's comments come from its own server.
package com.sohu.cyan.android.sdk.entity;

public class Comment {
    public long comment_id;
    public int support_count;
    public String content;
    public Passport passport;

    /** The commenter. */
    public static class Passport {
        public String img_url;
        public String nickname;
    }
}

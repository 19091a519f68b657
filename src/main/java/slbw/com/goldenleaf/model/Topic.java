/*
 * Holds one discussion topic with its author, creation time text and reply count. It is read-only
 * and Serializable along with its User.
 */
package slbw.com.goldenleaf.model;

import java.io.Serializable;

public class Topic implements Serializable {
    private String id;
    private String title;
    private String body;
    private String picture;
    private String created_at;
    /**
     * An int that defaults to 0 when the source gives no value.
     */
    private int replyCount;
    private User user;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getPicture() {
        return picture;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public User getUser() {
        return user;
    }
}

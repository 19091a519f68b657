/*
 * Holds one reply to a topic: id, body, creation time text and the replying user, read-only and
 * not Serializable.
 */
package slbw.com.goldenleaf.model;

public class Reply {
    private String id;
    private String body;
    private String created_at;
    private User user;

    public String getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public String getCreated_at() {
        return created_at;
    }

    public User getUser() {
        return user;
    }
}

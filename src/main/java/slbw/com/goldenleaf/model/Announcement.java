/*
 * Holds one announcement: id, title, body, location, creation time text and author. There are no
 * setters or constructor, so fields get values only through reflection or Java deserialization,
 * which works because both this class and User implement Serializable.
 */
package slbw.com.goldenleaf.model;

import java.io.Serializable;

public class Announcement implements Serializable {
    private String id;
    private String title;
    private String body;
    private String location;
    /**
     * Kept as raw text; DateUtil.getUtcTimestamps turns the "yyyy-MM-dd HH:mm:ss" and ISO forms
     * into milliseconds.
     */
    private String created_at;
    private User author;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getLocation() {
        return location;
    }

    public String getCreated_at() {
        return created_at;
    }

    public User getAuthor() {
        return author;
    }
}

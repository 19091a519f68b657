/*
 * Holds one article's id, title, body, picture, category and author, read-only like the other
 * models. It is Serializable together with its User author.
 */
package slbw.com.goldenleaf.model;

import java.io.Serializable;

public class Article implements Serializable {
    private String id;
    private String title;
    private String body;
    /**
     * A path, not a full address: ArticleListAdapter prefixes it with the server_image_addr string
     * and hides the image when it is null or empty.
     */
    private String picture;
    private String category;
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

    public String getPicture() {
        return picture;
    }

    public String getCategory() {
        return category;
    }

    public User getAuthor() {
        return author;
    }
}

package slbw.com.goldenleaf.model;

/**
 * Holds an int version number and a url, both read-only.
 */
public class Update {
    private int version;
    private String url;

    public int getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}

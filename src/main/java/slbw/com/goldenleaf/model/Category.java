/*
 * Holds a category id and name with a current flag. Unlike most models here it is mutable and not
 * Serializable.
 */
package slbw.com.goldenleaf.model;

public class Category {
    private int id;
    private String name;
    /**
     * The setter is setIsCurrent while the getter is isCurrent; nothing in this class keeps only
     * one category current.
     */
    private boolean isCurrent;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(boolean isCurrent) {
        this.isCurrent = isCurrent;
    }
}

/*
 * Holds a doctor's id, name, department, occupation and picture path, read-only. Unlike Article or
 * Topic it is not Serializable.
 */
package slbw.com.goldenleaf.model;

public class Doctor {
    private String id;
    private String name;
    private String department;
    private String occupation;
    private String picture;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDepartment() {
        return department;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getPicture() {
        return picture;
    }
}

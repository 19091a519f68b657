/*
 * Holds a user's account, profile and session fields. Some fields can be set, others only read. It
 * implements both Serializable and Cloneable. Every field is an int or an immutable String, so the
 * shallow clone gives a copy whose fields can be reassigned without touching the original. The
 * city, hospital, department and occupation fields have getters but no setters, so on a clone they
 * keep the values of the source object.
 */
package slbw.com.goldenleaf.model;

import java.io.Serializable;

public class User implements Serializable, Cloneable {
    private int id;
    private String user_name;
    private String name;
    private String phone_number;
    private String email_address;
    private String sex;
    private String birth_year;
    private String birth_month;
    private String birth_day;
    private String city;
    private String hospital;
    private String department;
    private String occupation;
    private String picture;
    private String type;
    private String password;
    /**
     * Set through setToken and copied by clone along with the other fields.
     */
    private String token;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getEmail_address() {
        return email_address;
    }

    public void setEmail_address(String email_address) {
        this.email_address = email_address;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirth_year() {
        return birth_year;
    }

    public void setBirth_year(String birth_year) {
        this.birth_year = birth_year;
    }

    public String getBirth_month() {
        return birth_month;
    }

    public void setBirth_month(String birth_month) {
        this.birth_month = birth_month;
    }

    public String getBirth_day() {
        return birth_day;
    }

    public void setBirth_day(String birth_day) {
        this.birth_day = birth_day;
    }

    public String getCity() {
        return city;
    }

    public String getHospital() {
        return hospital;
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

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * super.clone copies every field reference; because no field is a mutable object, setting a
     * value on the copy never changes the original.
     */
    @Override
    public User clone() {
        try {
            return (User) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable, because the class implements Cloneable; the AssertionError means clone
            // declares no checked exception and callers need no try.
            throw new AssertionError(e);
        }
    }
}

/*
 * Holds one clinic's description, location, contact and travel details as read-only strings, all
 * in fixed numbered slots rather than lists. It is Serializable, and with no setters or
 * constructor its fields are filled only through reflection or deserialization. A screen that
 * shows it has to skip empty slots and pair each telephone with its label itself.
 */
package slbw.com.goldenleaf.model;

import java.io.Serializable;

public class Clinic implements Serializable {
    private String id;
    private String name;
    private String description;
    private String picture;
    private String province;
    private String city;
    private String district;
    /**
     * Three address lines, read in order 1 to 3; any of them may be null when the source leaves it
     * out.
     */
    private String address_1;
    private String address_2;
    private String address_3;
    private String postal_code;
    /**
     * Six phone slots, each telephone_N paired with telephone_name_N as its label; the pair shares
     * the same N, so reading telephone_3 with telephone_name_2 mislabels the number.
     */
    private String telephone_1;
    private String telephone_name_1;
    private String telephone_2;
    private String telephone_name_2;
    private String telephone_3;
    private String telephone_name_3;
    private String telephone_4;
    private String telephone_name_4;
    private String telephone_5;
    private String telephone_name_5;
    private String telephone_6;
    private String telephone_name_6;
    private String website;
    /**
     * Up to six travel directions, each a separate string with no shared format.
     */
    private String transportation_1;
    private String transportation_2;
    private String transportation_3;
    private String transportation_4;
    private String transportation_5;
    private String transportation_6;
    /**
     * Coordinates are strings; ViewMapActivity reads double extras named "latitude" and
     * "longitude", so these must be parsed first, and Double.parseDouble throws on null or
     * non-numeric text.
     */
    private String latitude;
    private String longitude;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPicture() {
        return picture;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress_1() {
        return address_1;
    }

    public String getAddress_2() {
        return address_2;
    }

    public String getAddress_3() {
        return address_3;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public String getTelephone_1() {
        return telephone_1;
    }

    public String getTelephone_name_1() {
        return telephone_name_1;
    }

    public String getTelephone_2() {
        return telephone_2;
    }

    public String getTelephone_name_2() {
        return telephone_name_2;
    }

    public String getTelephone_3() {
        return telephone_3;
    }

    public String getTelephone_name_3() {
        return telephone_name_3;
    }

    public String getTelephone_4() {
        return telephone_4;
    }

    public String getTelephone_name_4() {
        return telephone_name_4;
    }

    public String getTelephone_5() {
        return telephone_5;
    }

    public String getTelephone_name_5() {
        return telephone_name_5;
    }

    public String getTelephone_6() {
        return telephone_6;
    }

    public String getTelephone_name_6() {
        return telephone_name_6;
    }

    public String getWebsite() {
        return website;
    }

    public String getTransportation_1() {
        return transportation_1;
    }

    public String getTransportation_2() {
        return transportation_2;
    }

    public String getTransportation_3() {
        return transportation_3;
    }

    public String getTransportation_4() {
        return transportation_4;
    }

    public String getTransportation_5() {
        return transportation_5;
    }

    public String getTransportation_6() {
        return transportation_6;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}

/*
 * Holds the recipient details for an invoice as plain, settable fields. Being Serializable, it can
 * be passed whole inside a Bundle or an Intent.
 */
package com.evnozo.Interlocution.entity;

import java.io.Serializable;

/** Who an invoice is sent to: name, phone and the address by its parts. */
public class Consignee implements Serializable {

    private String name;
    private String phone;
    private String province;
    private String city;
    private String district;
    private String street;
    /**
     * Set on its own: this class does not build it from province, city, district and street, so a
     * caller that changes those parts must update it too.
     */
    private String fullAddress;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }
}

/*
 * Holds the checkout choices and billing entries as plain strings, one private field each with a
 * matching setter and getter. Nothing is checked, trimmed or converted, and a field no setter has
 * touched stays null, so every reader must allow for null. Setters can run in any order and any
 * number of times; the last call wins.
 */
package com.miviria.challenge.datas;

/**
 * The checkout form. The billing adapter and the spinner views write into one shared instance,
 * and MwMall.createOrder sends its fields under the same names.
 */
public class MallOrderInfo {
    private String shipping_method;
    private String payment_method;
    /**
     * No rule ties this to payment_method, so changing payment_method leaves an earlier sub method
     * in place until it is set again.
     */
    private String payment_sub_method;
    private String billing_name;
    private String billing_phone;
    private String billing_country;
    private String billing_address_1;
    private String order_comments;
    /**
     * The cvs_ fields are independent of billing_address_1 and of shipping_method; setting another
     * shipping method clears none of them, so values from an earlier pick remain until
     * overwritten.
     */
    private String cvs_store_id;
    private String cvs_store_name;
    private String cvs_store_phone;
    private String cvs_store_addr;
    private String cvs_subtype;

    /**
     * Each setter stores its argument as given, including null or an empty string.
     */
    public void setShipping_method(String shipping_method) {
        this.shipping_method = shipping_method;
    }

    public String getShipping_method() {
        return shipping_method;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public void setPayment_sub_method(String payment_sub_method) {
        this.payment_sub_method = payment_sub_method;
    }

    public String getPayment_sub_method() {
        return payment_sub_method;
    }

    public void setBilling_name(String billing_name) {
        this.billing_name = billing_name;
    }

    public String getBilling_name() {
        return billing_name;
    }

    public void setBilling_phone(String billing_phone) {
        this.billing_phone = billing_phone;
    }

    public String getBilling_phone() {
        return billing_phone;
    }

    public void setBilling_country(String billing_country) {
        this.billing_country = billing_country;
    }

    public String getBilling_country() {
        return billing_country;
    }

    public void setBilling_address_1(String billing_address_1) {
        this.billing_address_1 = billing_address_1;
    }

    public String getBilling_address_1() {
        return billing_address_1;
    }

    public void setOrder_comments(String order_comments) {
        this.order_comments = order_comments;
    }

    public String getOrder_comments() {
        return order_comments;
    }

    public void setCvs_store_id(String cvs_store_id) {
        this.cvs_store_id = cvs_store_id;
    }

    public String getCvs_store_id() {
        return cvs_store_id;
    }

    public void setCvs_store_name(String cvs_store_name) {
        this.cvs_store_name = cvs_store_name;
    }

    public String getCvs_store_name() {
        return cvs_store_name;
    }

    public void setCvs_store_phone(String cvs_store_phone) {
        this.cvs_store_phone = cvs_store_phone;
    }

    public String getCvs_store_phone() {
        return cvs_store_phone;
    }

    public void setCvs_store_addr(String cvs_store_addr) {
        this.cvs_store_addr = cvs_store_addr;
    }

    public String getCvs_store_addr() {
        return cvs_store_addr;
    }

    public void setCvs_subtype(String cvs_subtype) {
        this.cvs_subtype = cvs_subtype;
    }

    public String getCvs_subtype() {
        return cvs_subtype;
    }
}

/*
 * A serializable, cloneable value used both for an offered invoice kind and for the user's
 * request. equals and hashCode cover type, deliveryType, taxRate, consignee and header but leave
 * out hint, so two items that differ only in hint count as equal.
 */
package com.evnozo.Interlocution.entity;

import java.io.Serializable;
import java.util.Objects;

/**
 * An invoice kind offered for a product (type 1 or 2 normal, 3 electronic, its tax rate and hint),
 * or the invoice the user asked for: its type, delivery (1 none, 2 by post), consignee and header.
 */
public class InvoiceItem implements Serializable, Cloneable {

    private int type;
    /**
     * Has a setter but no getter, so outside code can write it but can only observe it through
     * equals and hashCode.
     */
    private int deliveryType;
    private Consignee consignee;
    private double taxRate;
    private String header;
    private String hint;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public Consignee getConsignee() {
        return consignee;
    }

    public void setConsignee(Consignee consignee) {
        this.consignee = consignee;
    }

    public double getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(double taxRate) {
        this.taxRate = taxRate;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getHint() {
        return hint;
    }

    /**
     * Shallow copy through Object.clone: the copy shares the same Consignee reference, so a change
     * made to that object through one copy shows through the other.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof InvoiceItem)) {
            return false;
        }
        InvoiceItem other = (InvoiceItem) o;
        // Double.compare, not ==, so NaN equals NaN and 0.0 differs from -0.0. This matches the
        // boxed Double hash that Objects.hash uses, which keeps equals and hashCode consistent.
        return type == other.type && deliveryType == other.deliveryType
                && Double.compare(taxRate, other.taxRate) == 0
                && Objects.equals(consignee, other.consignee)
                && Objects.equals(header, other.header);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the five fields equals compares, so equal items always hash alike and the
        // item works as a HashMap key or set member.
        return Objects.hash(type, deliveryType, taxRate, consignee, header);
    }
}

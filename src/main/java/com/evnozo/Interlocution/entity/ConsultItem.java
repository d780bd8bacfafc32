/*
 * Holds one festival or solar-term entry as plain settable fields, with its date as a BirthDate.
 * It is Serializable, so it can be passed whole between screens.
 */
package com.evnozo.Interlocution.entity;

import com.evnozo.Interlocution.calendar.BirthDate;

import java.io.Serializable;

/** A festival or solar term: its date, picture, name, origin, tip and what suits and does not suit the day. */
public class ConsultItem implements Serializable {

    /**
     * BirthDate is also Serializable, so serializing this item does not fail on its date field. A
     * null date is allowed by the setter, so readers must check before using it.
     */
    private BirthDate date;
    private String background;
    private String title;
    private String origin;
    private String tip;
    private String suitable;
    private String avoid;

    public BirthDate getDate() {
        return date;
    }

    public void setDate(BirthDate date) {
        this.date = date;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getSuitable() {
        return suitable;
    }

    public void setSuitable(String suitable) {
        this.suitable = suitable;
    }

    public String getAvoid() {
        return avoid;
    }

    public void setAvoid(String avoid) {
        this.avoid = avoid;
    }
}

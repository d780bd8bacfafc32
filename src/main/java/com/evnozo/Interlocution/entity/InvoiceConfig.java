package com.evnozo.Interlocution.entity;

import java.util.List;

/** The invoice kinds a product can be invoiced with. */
public class InvoiceConfig {

    private List<InvoiceItem> items;

    public List<InvoiceItem> getItems() {
        return items;
    }
}

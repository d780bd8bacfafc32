package com.evnozo.Interlocution.api;

import java.util.ArrayList;
import java.util.List;

/** A reply that is a list of T. */
public class ApiResponse2<T> {

    private List<T> data = new ArrayList<>();

    public void add(T item) {
        data.add(item);
    }

    public List<T> getData() {
        return data;
    }
}

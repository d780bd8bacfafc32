package com.evnozo.Interlocution.api;

import com.evnozo.Interlocution.entity.PostType;

import java.util.ArrayList;

/** The type filters of the latest posts. */
public class TypeListResponse {

    private ArrayList<PostType> types;

    public ArrayList<PostType> getTypes() {
        return types;
    }
}

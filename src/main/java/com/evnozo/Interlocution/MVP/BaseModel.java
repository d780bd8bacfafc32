package com.evnozo.Interlocution.MVP;

/** Base of the models that fetch a screen's data for its presenter. */
public class BaseModel {
}

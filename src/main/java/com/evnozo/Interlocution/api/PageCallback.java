package com.evnozo.Interlocution.api;

/** Marks an item a paged list hands around (gifts and gift events). */
public interface PageCallback {
}

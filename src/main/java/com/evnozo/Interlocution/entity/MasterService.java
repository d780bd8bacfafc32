package com.evnozo.Interlocution.entity;

import java.io.Serializable;

/** A master's paid consultation services. */
public class MasterService {

    /** One service: its name and price in fen. */
    public static class ServiceItem implements Serializable {

        private String id;
        private String name;
        private double price;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public double getPrice() {
            return price;
        }
    }
}

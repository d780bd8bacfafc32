package com.evnozo.Interlocution.api;

import java.util.ArrayList;

/** The banners of one place in the app and their height-to-width ratio. */
public class BannerListResponse {

    private ArrayList<Banner> banners;
    private double ratio;

    public ArrayList<Banner> getBanners() {
        return banners;
    }

    public double getRatio() {
        return ratio;
    }

    /** One banner: its picture and the link a tap opens. */
    public static class Banner {

        private String image;
        private String link;

        public String getImage() {
            return image;
        }

        public String getLink() {
            return link;
        }
    }
}

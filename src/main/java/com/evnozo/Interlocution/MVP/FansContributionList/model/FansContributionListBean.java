package com.evnozo.Interlocution.MVP.FansContributionList.model;

import java.util.List;

/** An anchor's fans ranked by what their gifts cost: data.list. */
public class FansContributionListBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<FansItem> list;

        public List<FansItem> getList() {
            return list;
        }
    }

    /** One fan: amount is the cents their gifts cost. */
    public static class FansItem {

        private int uid;
        private String nickname;
        private String avatar;
        private int amount;

        public int getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getAmount() {
            return amount;
        }
    }
}

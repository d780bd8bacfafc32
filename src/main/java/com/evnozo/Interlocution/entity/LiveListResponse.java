package com.evnozo.Interlocution.entity;

import java.util.List;
import java.util.Map;

/** A page of live rooms (commonArrayResp.list), and the "open a room" action (name, uri) when the user may. */
public class LiveListResponse {

    private Map<String, String> openAction;
    private CommonArrayResp commonArrayResp;

    public Map<String, String> getOpenAction() {
        return openAction;
    }

    public CommonArrayResp getCommonArrayResp() {
        return commonArrayResp;
    }

    public static class CommonArrayResp {

        private List<LiveEntity> list;

        public List<LiveEntity> getList() {
            return list;
        }
    }
}

package com.evnozo.Interlocution.api;

import com.evnozo.Interlocution.entity.ConsultItem;
import com.evnozo.Interlocution.entity.DialogInfo;

import java.util.ArrayList;
import java.util.HashMap;

/** The server's app config: the festival list, a dialog to show once loaded, and settings by name. */
public class AppConfig {

    private ArrayList<ConsultItem> cbList;
    private DialogInfo dialogInfo;
    private HashMap<String, String> settings;

    public ArrayList<ConsultItem> getCbList() {
        return cbList;
    }

    public DialogInfo getDialogInfo() {
        return dialogInfo;
    }

    public HashMap<String, String> getSettings() {
        return settings;
    }
}

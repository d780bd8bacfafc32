package com.evnozo.Interlocution;

/** The daily luck reminder of the user tab: the reminder setting screen. */
public class LuckyRemindActivity extends RemindSettingActivity {
}

package com.evnozo.Interlocution;

/** Settings of the user tab: the same settings as the center tab's. */
public class SettingActivity extends MySettingActivity {
}

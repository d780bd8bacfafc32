// Stand-in for the Umeng push SDK: a received push message.
package com.umeng.message.entity;

public class UMessage {
    public boolean clickOrDismiss;
    public String custom;
}

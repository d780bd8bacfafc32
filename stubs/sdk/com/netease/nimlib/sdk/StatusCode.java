// Stand-in for the NIM SDK: the online status of a client.
package com.netease.nimlib.sdk;

public enum StatusCode {
    INVALID, UNLOGIN, NET_BROKEN, LOGINING, LOGINED, KICKOUT
}

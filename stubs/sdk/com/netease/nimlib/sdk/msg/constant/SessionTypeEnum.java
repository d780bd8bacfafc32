// Stand-in for the NIM SDK: session types (only one-to-one sessions are kept).
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    None, P2P
}

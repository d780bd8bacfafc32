// Stand-in for the NIM SDK: message types.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text, image, audio, video, file, tip, custom
}

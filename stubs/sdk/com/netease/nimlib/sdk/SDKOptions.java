// Stand-in for the NIM SDK: start-up options (the in-process stand-in needs none, not even an app key).
package com.netease.nimlib.sdk;

public class SDKOptions {
}

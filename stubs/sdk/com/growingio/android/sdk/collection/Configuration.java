// Stand-in for the GrowingIO SDK: start-up options, unused here.
package com.growingio.android.sdk.collection;

public class Configuration {

    public Configuration setDebugMode(boolean debugMode) {
        return this;
    }

    public Configuration setTestMode(boolean testMode) {
        return this;
    }
}

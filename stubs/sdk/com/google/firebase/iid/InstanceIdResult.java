// Stand-in for Firebase Instance ID: the token of a finished getInstanceId.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}

/*
 * Stand-in for Firebase Instance ID's FirebaseInstanceId, part of a push service that cannot be had
 * here: the token of this app instance, made once at random in place of one issued by the service.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}

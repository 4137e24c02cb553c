// Stand-in for the Firebase Kotlin entry object.
package com.google.firebase.ktx;

public final class Firebase {
    public static final Firebase INSTANCE = new Firebase();

    private Firebase() {}
}

/*
 * Stand-in for the Firebase Realtime Database's ValueEventListener; not the real SDK.
 */
package com.google.firebase.database;

/**
 * Gets the data at a location.
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}

// Stand-in for Firebase Realtime Database's DatabaseError. The in-memory tree never refuses a
// read, so no listener is ever cancelled with one.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}

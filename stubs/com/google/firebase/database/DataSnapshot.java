// Stand-in for Firebase Realtime Database: DataSnapshot (getValue: String, Long, Double, Boolean, Map or null).
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}

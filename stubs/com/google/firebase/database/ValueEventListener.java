// Stand-in for firebase-database's listener (not served); the callbacks ValueListener implements.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}

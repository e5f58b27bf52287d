// Stand-in for firebase-database's DatabaseError (not served): ValueListener only receives it.
package com.google.firebase.database;

public class DatabaseError {
}

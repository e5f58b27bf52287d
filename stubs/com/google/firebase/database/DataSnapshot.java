// Stand-in for firebase-database's DataSnapshot (not served): ValueListener only receives it.
package com.google.firebase.database;

public class DataSnapshot {
}

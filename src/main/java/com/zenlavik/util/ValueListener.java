/*
 * Gives both Firebase ValueEventListener callbacks empty bodies, so a subclass overrides only the
 * one it needs.
 */
package com.zenlavik.util;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class ValueListener implements ValueEventListener
{
    @Override
    public void onDataChange(DataSnapshot snapshot)
    {
    }

    @Override
    public void onCancelled(DatabaseError error)
    {
    }
}

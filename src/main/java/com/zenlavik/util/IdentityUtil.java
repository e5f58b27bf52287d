/*
 * Two identity helpers: a random UUID kept in the default shared preferences, so each key returns
 * the same value on every later call, and an MD5 digest written as lowercase hex.
 */
package com.zenlavik.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import app.util.TextHelper;

public class IdentityUtil
{
    public static String getDeviceId(Context context, String suffix)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A null suffix uses the plain key, and a non-null suffix gets a separate key built from
        // it, so each suffix keeps its own id.
        String prefKey;
        if (suffix == null)
            prefKey = "UUID";
        else
            prefKey = TextHelper.concatTwo("UUID_", suffix);

        String uuid = prefs.getString(prefKey, null);
        // The first call for a key generates a UUID and saves it, and later calls return the saved
        // value.
        if (uuid == null)
        {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(prefKey, uuid).apply();
        }
        return uuid;
    }

    public static String md5Hex(String str)
    {
        String str_md5 = null;
        try
        {
            //create hash key object
            MessageDigest md = MessageDigest.getInstance("MD5");
            //compute md5 key
            byte[] hash = md.digest(str.getBytes());

            //use StringBuilder to connect string

            StringBuilder md5_key = new StringBuilder("");
            int b;
            for (int i = 0; i < hash.length; i++)
            {
                // Masking turns the signed byte into the range 0 to 255, so byte -1 becomes 255.
                b = (0xFF & hash[i]);

                // 0x100 forces three hex digits, the last two are the byte
                String temp = Integer.toHexString(0x100 | b);
                // For example b = 0x0A gives 0x10A, "10a", and substring(1, 3) keeps "0a", so
                // every byte yields two digits and a 16-byte digest gives 32 characters.
                md5_key.append(temp.substring(1, 3));
            }
            str_md5 = md5_key.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        // The result stays null only when no MD5 provider exists, and callers check for that.
        return str_md5;
    }
}

/*
 * Holds a camera's mac, uid and password as values that cannot change after construction. The
 * constructor rejects nulls and stores the mac in upper case. toString leaves out the password
 * when it is empty.
 */
package com.zenlavik.fncamera;

import app.util.TextHelper;

public class FNOtusP2pInfo {

	public final String mac;
	public final String uid;
	public final String password;

	public FNOtusP2pInfo(String mac, String uid)
	{
		this(mac, uid, "");
	}
	
	public FNOtusP2pInfo(String mac, String uid, String password)
	{
		if(mac==null)
		{
			throw new IllegalArgumentException("mac == null");
		}
		else if(uid==null)
		{
			throw new IllegalArgumentException("uid == null");
		}
		else if(password==null)
		{
			throw new IllegalArgumentException("password == null");
		}
		
		// Upper-casing means "aa:bb" and "AA:BB" end up as the same stored mac string.
		this.mac = mac.toUpperCase();
		this.uid = uid;
		this.password = password;
	}
	
	@Override
	public String toString()
	{
		String formatString;
		StringBuilder multiString;
		// With an empty password the builder stops after "uid: ", and uid rather than password
		// goes to appendTwo with "]", so no password text is appended.
		if(password==null||password.equals(""))
		{
			multiString = TextHelper.newBuilderWith("[mac: ");
			multiString.append(mac).append(", uid: ");
			formatString = uid;
		}
		else
		{
			multiString = TextHelper.newBuilderWith("[mac: ");
			multiString.append(mac).append(", uid: ");
			multiString.append(uid).append(", password: ");
			formatString = password;
		}
		return TextHelper.appendTwo(multiString, formatString, "]");
	}
}

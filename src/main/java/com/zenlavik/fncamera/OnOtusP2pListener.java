package com.zenlavik.fncamera;

/**
 * An listener for Otus P2P result.
 */
public interface OnOtusP2pListener {
	/**
	 * @param otusUid Otus P2P UID information
	 * @param resultCode Result code
	 */
	public void onOtusP2pError(FNOtusP2pInfo otusUid, int resultCode);
}

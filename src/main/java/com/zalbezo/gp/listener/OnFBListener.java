/*
 * Receives the count from getFacebookQuantity, 0 when it could not be read.
 */
package com.zalbezo.gp.listener;

public interface OnFBListener {

	void FbCountCallBack(int code);
}

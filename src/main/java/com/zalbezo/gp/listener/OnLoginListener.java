/*
 * Login outcome from EyouSDK.login, always delivered on the activity's UI thread.
 */
package com.zalbezo.gp.listener;

public interface OnLoginListener {

	void onLoginSuccessful(String logInResult);

	void onLoginFailed(String error);
}

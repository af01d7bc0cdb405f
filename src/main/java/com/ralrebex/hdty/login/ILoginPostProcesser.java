package com.ralrebex.hdty.login;

/**
 * Called on the UI thread once a login result has been accepted.
 */
public interface ILoginPostProcesser {
	/* Do something when login success */
	public void doLoginSuccess();
}

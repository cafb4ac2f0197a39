// Stand-in for the Umeng social share and sign-in SDK, which can't be had here: only the members the app calls.
package com.umeng.socialize.exception;

/**
 * Stand-in for the Umeng social SDK's error, given to onError when a platform can't be reached.
 */
public class SocializeException extends RuntimeException {
	public SocializeException(String message) {
		super(message);
	}
}

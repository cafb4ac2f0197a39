// Stand-in for the Umeng social share and sign-in SDK, which can't be had here: only the members the app calls.
package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng social SDK's request type.
 */
public enum RequestType {
	SOCIAL
}

// Stand-in for the Umeng social share and sign-in SDK, which can't be had here: only the members the app calls.
package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's friend of a signed-in platform account.
 */
public class UMFriend {
	private String fid;
	private String name;

	public String getFid() {
		return fid;
	}

	public String getName() {
		return name;
	}
}

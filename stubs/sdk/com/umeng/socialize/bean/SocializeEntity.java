// Stand-in for the Umeng social share and sign-in SDK, which can't be had here: only the members the app calls.
package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's entity (the share/sign-in session handed back in the
 * callbacks).
 */
public class SocializeEntity {
}

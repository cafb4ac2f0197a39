package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's per-platform status set (follow results after sign-in).
 */
public class MultiStatus {
}

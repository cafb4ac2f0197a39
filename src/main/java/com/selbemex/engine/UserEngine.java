/*
 * Declares the user engine: requestUser, with or without a parameter map, returns a boolean, and
 * the getters return typed beans for login, registration, home pages, follows, messages, binding,
 * collects, platform friends and region. Apart from requestUser, only getPersonalUserHomeMore and
 * deleteMineCourse take arguments, a page number and a course id, and both return the general
 * BaseBean.
 */
package com.selbemex.engine;

import com.selbemex.pbean.AttentList;
import com.selbemex.pbean.BindingResp;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.DialogInfo;
import com.selbemex.pbean.PersonalHomeBean;
import com.selbemex.pbean.PlatFriendList;
import com.selbemex.pbean.RegionBean;
import com.selbemex.pbean.User;
import com.selbemex.pbean.UserCollects;
import com.selbemex.pbean.UserHome;
import com.selbemex.view.base.BaseBean;
import com.selbemex.view.base.BaseEngine;

import java.util.HashMap;

public interface UserEngine extends BaseEngine {

	public boolean requestUser(String url);
	public boolean requestUser(String url, HashMap<String, String> params);

	public User getLoginUser();

	public User getRegistUser();

	public UserHome getUserHome();

	public PersonalHomeBean getPersonalUserHome();

	/**
	 * Takes the page to load and returns the general BaseBean, not the PersonalHomeBean that
	 * getPersonalUserHome returns.
	 */
	public BaseBean getPersonalUserHomeMore(int page);


	public User getUserLevel();

	public AttentList getUserAttents();

	public CommonResp getUserInfoUpdateResp();

	public User  getUpdateUser();

	public DialogInfo getDialogInfo();

	public CommonResp getSendResp();

	public CommonResp getChangePassResp();

	public CommonResp getLogOutResp();

	public BindingResp getBindingResult();

	public UserCollects getUserCollects();

	public PlatFriendList getUserPlateformFriends();

	public RegionBean getRegion();
	
	public BaseBean deleteMineCourse(int courseId);
	
	public CommonResp deleteUserCollects();
}

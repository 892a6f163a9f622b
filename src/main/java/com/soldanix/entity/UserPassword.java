/*
 * Serializable holder of three password strings for the advanced, normal and super user levels.
 */
package com.soldanix.entity;

import java.io.Serializable;

/**
 * 用户权限密码
 */
public class UserPassword implements Serializable {

	private static final long serialVersionUID = 8022831996845037930L;
	public String AdvanceUserpassword;
	public String NormalUserPassword;
	public String SuperUserPassword;
}

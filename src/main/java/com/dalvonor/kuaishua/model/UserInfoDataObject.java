package com.dalvonor.kuaishua.model;

/**
 * One row of the userinfo table. The text fields start as "", so a user that was not found
 * reads back as empty and callers can call equals on them.
 */
public class UserInfoDataObject {
	private int id = 0;
	private String username = "";// 用户名
	private String password = "";// 密码
	private String permission = "";// 权限 0/1/2

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}
}

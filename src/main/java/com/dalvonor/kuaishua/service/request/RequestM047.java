package com.dalvonor.kuaishua.service.request;

/**
 * User check: terminal id, user name and password (sent escaped, in plain text). Fields start as
 * empty strings and become null after clear().
 */
public class RequestM047 extends BaseRequest {

	private String termId = "";

	private String userName = "";

	private String password = "";

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	protected void setUrlString() {
	}

	@Override
	protected void setBizType() {
		bizType = "M047";
	}

	public void clear() {
		termId = null;
		userName = null;
		password = null;
		baseClear();
	}
}

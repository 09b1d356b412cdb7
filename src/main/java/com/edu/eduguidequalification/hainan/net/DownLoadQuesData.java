/*
 * Form fields for a download request; SubmitEntity posts each declared field under its own name,
 * so renaming a field changes the request.
 */
package com.edu.eduguidequalification.hainan.net;

public class DownLoadQuesData {

	private String usid;

	private String ustoken;

	private String funflag;

	public void setUsid(String usid) {
		this.usid = usid;
	}

	public void setUstoken(String ustoken) {
		this.ustoken = ustoken;
	}

	public void setFunflag(String funflag) {
		this.funflag = funflag;
	}
}

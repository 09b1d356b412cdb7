/*
 * Form fields for an order request, posted by SubmitEntity under these names; a field left unset
 * is sent as the text "null".
 */
package com.edu.eduguidequalification.hainan.net;

public class RegisterData {

	private String usid;

	private String pname;

	private String pnote;

	private String pcoid;

	private String ustoken;

	public void setUsid(String usid) {
		this.usid = usid;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public void setPnote(String pnote) {
		this.pnote = pnote;
	}

	public void setPcoid(String pcoid) {
		this.pcoid = pcoid;
	}

	public void setUstoken(String ustoken) {
		this.ustoken = ustoken;
	}
}

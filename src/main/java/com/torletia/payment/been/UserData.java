/*
 * Holds the local user's identifiers, contact details and server ip and port as strings. The
 * accessors do no validation or parsing, so any format rules belong to the callers.
 */
package com.torletia.payment.been;

//本地用户Bean
public class UserData {

	private String uid;
	private String uuid;
	private String imsi;
	private String alias;
	private String mobile;
	private String email;
	private String ip;
	private String port;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setPort(String port) {
		this.port = port;
	}
}

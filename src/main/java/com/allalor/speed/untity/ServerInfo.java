/*
 * Plain holder for a server's name, address and certificate URL, with one getter and one setter
 * per field.
 */
package com.allalor.speed.untity;

/**
 * 服务器信息
 */
public class ServerInfo {

	private String name;
	private String address;
	private String certUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCertUrl() {
		return certUrl;
	}

	public void setCertUrl(String certUrl) {
		this.certUrl = certUrl;
	}
}

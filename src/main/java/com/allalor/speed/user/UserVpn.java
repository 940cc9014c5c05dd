/*
 * Carries what GetVpn returns: the server list as JSON text and the certificate address, which
 * Utils.checkCert reads.
 */
package com.allalor.speed.user;

/**
 * 服务器列表和VPN证书地址
 */
public class UserVpn {

	private String serverIp;// 服务器地址的JSON数组，选定后为单个地址
	private String certUrl;

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String getCertUrl() {
		return certUrl;
	}

	public void setCertUrl(String certUrl) {
		this.certUrl = certUrl;
	}
}

/*
 * One system notice from the server: whether to show it, its title and text, and whether the app
 * may continue after it. GetUser fills each field from one notices entry.
 */
package com.allalor.speed.bean;

/**
 * 系统公告
 */
public class UserInformBean {

	private int notice;// 0：不需要显示公告，1：需要显示公告
	private String title;
	private String content;
	private int next;// 1：继续使用，其他：确定后退出

	public int getNotice() {
		return notice;
	}

	public void setNotice(int notice) {
		this.notice = notice;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getNext() {
		return next;
	}

	public void setNext(int next) {
		this.next = next;
	}
}

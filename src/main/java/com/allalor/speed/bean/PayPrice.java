/*
 * Holds the season and year card prices as text; GetPay fills them from the server reply.
 */
package com.allalor.speed.bean;

/**
 * 季卡和年卡的价格
 */
public class PayPrice {

	private String season;
	private String year;

	public String getSeason() {
		return season;
	}

	public void setSeason(String season) {
		this.season = season;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}
}

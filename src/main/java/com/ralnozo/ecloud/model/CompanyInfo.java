/*
 * Keeps a company id and several int time values. dupdatetime_server is a public field read and
 * written directly. The rest are private and reached through accessors named in lower case after
 * each field, such as getcompanyid.
 */
package com.ralnozo.ecloud.model;

public class CompanyInfo {
	public int dupdatetime_server;

	private int companyid;
	private int dupdatetime;
	private int uupdatetme;
	private int duupdatetime;
	private int albumtime;

	public int getcompanyid() {
		return companyid;
	}

	public void setcompanyid(int companyid) {
		this.companyid = companyid;
	}

	public int getdupdatetime() {
		return dupdatetime;
	}

	public void setdupdatetime(int dupdatetime) {
		this.dupdatetime = dupdatetime;
	}

	public int getuupdatetme() {
		return uupdatetme;
	}

	public void setuupdatetme(int uupdatetme) {
		this.uupdatetme = uupdatetme;
	}

	public int getduupdatetime() {
		return duupdatetime;
	}

	public void setduupdatetime(int duupdatetime) {
		this.duupdatetime = duupdatetime;
	}

	public int getalbumtime() {
		return albumtime;
	}

	public void setalbumtime(int albumtime) {
		this.albumtime = albumtime;
	}
}

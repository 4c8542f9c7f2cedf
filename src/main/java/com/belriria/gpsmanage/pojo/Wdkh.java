/*
 * Serializable customer bean holding company, loction, kehuname and tel as plain Strings with
 * simple accessors; no field is checked, so any may be null.
 */
package com.belriria.gpsmanage.pojo;

import java.io.Serializable;

/**
 * 我的客户Bean
 */
public class Wdkh implements Serializable {

	/**
	 * A fixed serial version keeps serialized copies readable while the fields stay unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String company;
	private String loction;
	private String kehuname;
	private String tel;

	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getLoction() {
		return loction;
	}
	public void setLoction(String loction) {
		this.loction = loction;
	}
	public String getKehuname() {
		return kehuname;
	}
	public void setKehuname(String kehuname) {
		this.kehuname = kehuname;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
}

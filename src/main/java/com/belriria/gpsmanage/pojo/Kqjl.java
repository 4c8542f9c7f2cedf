/*
 * Serializable holder for one person's attendance record: phone, name, and two time and type
 * pairs, filled field by field through the setters.
 */
package com.belriria.gpsmanage.pojo;

import java.io.Serializable;

/**
 * 考勤记录Bean
 */
public class Kqjl implements Serializable {

	/**
	 * Fixed version number for Java serialization of this class.
	 */
	private static final long serialVersionUID = 1L;

	private String tel;
	private String name;
	private String create_time1;
	private String create_time2;
	private String qjtype1;
	private String qjtype2;

	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setCreate_time1(String create_time1) {
		this.create_time1 = create_time1;
	}
	public void setCreate_time2(String create_time2) {
		this.create_time2 = create_time2;
	}
	public String getQjtype1() {
		return qjtype1;
	}
	public void setQjtype1(String qjtype1) {
		this.qjtype1 = qjtype1;
	}
	public String getQjtype2() {
		return qjtype2;
	}
	public void setQjtype2(String qjtype2) {
		this.qjtype2 = qjtype2;
	}
}

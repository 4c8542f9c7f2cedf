/*
 * Contact record with name, department, phone, location, vehicle group id and contact id, all
 * Strings. Unlike the other beans in this package it does not implement Serializable, so it cannot
 * be passed as a Serializable extra.
 */
package com.belriria.gpsmanage.pojo;

/**
 * 个人信息类
 */
public class Person {
	
	private String name;
	private String bumen;
	private String telphone;
	private String loction;
	private String vehgroupid;
	private String contactid;
	
	/**
	 * Leaves every field null until set.
	 */
	public Person() {}
	
	/**
	 * Parameter order differs from field order: contactid first, then name, telphone, bumen,
	 * loction, vehgroupid.
	 */
	public Person(String contactid,String name, String telphone,String bumen,String loction,String vehgroupid) {
		super();
		this.contactid = contactid;
		this.name = name;
		this.telphone = telphone;	
		this.bumen = bumen;
		this.loction = loction;
		this.vehgroupid = vehgroupid;
	}

	
	public String getVehgroupid() {
		return vehgroupid;
	}
	public void setVehgroupid(String vehgroupid) {
		this.vehgroupid = vehgroupid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTelphone() {
		return telphone;
	}
	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}
	public String getContactid() {
		return contactid;
	}
	public void setContactid(String contactid) {
		this.contactid = contactid;
	}
	
	public String getBumen() {
		return bumen;
	}
	public void setBumen(String bumen) {
		this.bumen = bumen;
	}
	public String getLoction() {
		return loction;
	}
	public void setLoction(String loction) {
		this.loction = loction;
	}
	
}

/*
 * Serializable business-trip record with departure time and place, trip destination, return time,
 * statement, identifier and budget. Each value is kept as a String behind its own getter and
 * setter.
 */
package com.belriria.gpsmanage.pojo;

import java.io.Serializable;

/**
 * 出差Bean类 
 */
public class Chuchai  implements Serializable{

	/**
	 * Fixed at 1, so serialized copies stay readable while the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String cfsj; //出发时间
	private String cfdd; //出发地点
	private String ccdd; //出差地点
	private String fhsj; //返回时间
	private String ccsm; //出差声明
	private String ccid; //出差标识
	/**
	 * Held as text, so any numeric check or sum must parse it first and must handle null, since no
	 * field is set by default.
	 */
	private String ccys; //出差预算
	
	public String getCfsj() {
		return cfsj;
	}
	public void setCfsj(String cfsj) {
		this.cfsj = cfsj;
	}
	public String getCfdd() {
		return cfdd;
	}
	public void setCfdd(String cfdd) {
		this.cfdd = cfdd;
	}
	public String getCcdd() {
		return ccdd;
	}
	public void setCcdd(String ccdd) {
		this.ccdd = ccdd;
	}
	public String getFhsj() {
		return fhsj;
	}
	public void setFhsj(String fhsj) {
		this.fhsj = fhsj;
	}
	public String getCcsm() {
		return ccsm;
	}
	public void setCcsm(String ccsm) {
		this.ccsm = ccsm;
	}
	public String getCcid() {
		return ccid;
	}
	public void setCcid(String ccid) {
		this.ccid = ccid;
	}
	public String getCcys() {
		return ccys;
	}
	public void setCcys(String ccys) {
		this.ccys = ccys;
	}
	
	
}

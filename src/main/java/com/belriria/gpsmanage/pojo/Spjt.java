/*
 * Serializable leave-approval bean with five String fields and plain getters and setters; nothing
 * is parsed or validated, so any field may be null.
 */
package com.belriria.gpsmanage.pojo;

import java.io.Serializable;

/**
 * 审批假条Bean
 */
public class Spjt implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances compatible as long as the field set stays
	 * the same.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String sqr;
	private String qjlx;
	private String qjrq;
	private String qjsd;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSqr() {
		return sqr;
	}
	public void setSqr(String sqr) {
		this.sqr = sqr;
	}
	public String getQjlx() {
		return qjlx;
	}
	public void setQjlx(String qjlx) {
		this.qjlx = qjlx;
	}
	public String getQjrq() {
		return qjrq;
	}
	public void setQjrq(String qjrq) {
		this.qjrq = qjrq;
	}
	public String getQjsd() {
		return qjsd;
	}
	public void setQjsd(String qjsd) {
		this.qjsd = qjsd;
	}
}

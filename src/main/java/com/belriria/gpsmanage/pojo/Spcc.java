/*
 * Serializable holder for a travel approval request, with an id, the applicant and four text
 * fields, read and written through plain getters and setters.
 */
package com.belriria.gpsmanage.pojo;

import java.io.Serializable;

/**
 * 审批出差Bean
 */
public class Spcc implements Serializable {

	/**
	 * Fixed version number for Java serialization of this class.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String sqr;
	private String ccsj;
	private String cclj;
	private String ccys;
	private String ccbz;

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
	public String getCcsj() {
		return ccsj;
	}
	public void setCcsj(String ccsj) {
		this.ccsj = ccsj;
	}
	public String getCclj() {
		return cclj;
	}
	public void setCclj(String cclj) {
		this.cclj = cclj;
	}
	public String getCcys() {
		return ccys;
	}
	public void setCcys(String ccys) {
		this.ccys = ccys;
	}
	public String getCcbz() {
		return ccbz;
	}
	public void setCcbz(String ccbz) {
		this.ccbz = ccbz;
	}
}

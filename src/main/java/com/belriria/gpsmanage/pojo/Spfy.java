/*
 * Serializable expense-approval record. It holds the expense type and amount claimed; the
 * applicant with the time, type and statement of the application; the approval result and remark;
 * the trip destination; and separate hotel, traffic, allowance and other amounts. Every value,
 * money included, is a String with its own getter and setter.
 */
package com.belriria.gpsmanage.pojo;

import java.io.Serializable;

/**
 * 审批费用Bean
 */
public class Spfy  implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String id;
	private String fylx; //费用类型
	/**
	 * Kept apart from the four itemised amounts below; nothing here computes it from them, so
	 * setting those leaves this value unchanged.
	 */
	private String money;  //报销金额  
	private String sqsm;  //申请声明
	private String sqr; //申请人
	private String sqsj; //申请时间
	private String sqlx; //申请类型
	/**
	 * Free text; the class defines no set of allowed results.
	 */
	private String spjg; //审批结果
	private String spbz; //审批备注
	private String ccdd; //出差地点
	/**
	 * The itemised amounts start null and stay null unless set, so code that converts them to
	 * numbers has to cope with null and non-numeric text.
	 */
	private String hotelmoney; //住宿
	private String trafficMoney; //交通
	private String travelAllowance; //出差补贴
	private String otherMoney; //其他费用
	
	
	
	
	
	public String getSqr() {
		return sqr;
	}
	public void setSqr(String sqr) {
		this.sqr = sqr;
	}
	public String getSqsj() {
		return sqsj;
	}
	public void setSqsj(String sqsj) {
		this.sqsj = sqsj;
	}
	public String getSqlx() {
		return sqlx;
	}
	public void setSqlx(String sqlx) {
		this.sqlx = sqlx;
	}
	public String getHotelmoney() {
		return hotelmoney;
	}
	public void setHotelmoney(String hotelmoney) {
		this.hotelmoney = hotelmoney;
	}
	public String getTrafficMoney() {
		return trafficMoney;
	}
	public void setTrafficMoney(String trafficMoney) {
		this.trafficMoney = trafficMoney;
	}
	public String getTravelAllowance() {
		return travelAllowance;
	}
	public void setTravelAllowance(String travelAllowance) {
		this.travelAllowance = travelAllowance;
	}
	public String getOtherMoney() {
		return otherMoney;
	}
	public void setOtherMoney(String otherMoney) {
		this.otherMoney = otherMoney;
	}
	/**
	 * Record identifier; no other field depends on it.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFylx() {
		return fylx;
	}
	public void setFylx(String fylx) {
		this.fylx = fylx;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getSqsm() {
		return sqsm;
	}
	public void setSqsm(String sqsm) {
		this.sqsm = sqsm;
	}
	public String getSpjg() {
		return spjg;
	}
	public void setSpjg(String spjg) {
		this.spjg = spjg;
	}
	public String getSpbz() {
		return spbz;
	}
	public void setSpbz(String spbz) {
		this.spbz = spbz;
	}
	public String getCcdd() {
		return ccdd;
	}
	public void setCcdd(String ccdd) {
		this.ccdd = ccdd;
	}
	
}

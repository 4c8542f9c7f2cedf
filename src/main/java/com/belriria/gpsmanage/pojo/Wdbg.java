/*
 * Serializable outlet report linking a submission time, content and picture to a customer visit
 * id, visit address and customer name. An instance is built empty and filled through setters, or
 * built in one call with all six values. toString prints all six for logging.
 */
package com.belriria.gpsmanage.pojo;

import java.io.Serializable;

/**
 * 网点报告Bean类
 */
public class Wdbg  implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String wdbg_sj;  //上报时间
	private String wdbg_nr;  //上报内容
	/**
	 * Stored as a String; this class does not fix what the string refers to.
	 */
	private String wdbg_tp;   //图片
	private String customervisitid; // 客户拜访标识
	private String visitaddress;  // 拜访地址
	private String customername; //客户姓名
	
	/**
	 * Every field stays null until its setter is called.
	 */
	public Wdbg(){}
	/**
	 * Order is time, content, picture, visit id, address, customer name; all are Strings, so a
	 * swapped pair compiles silently.
	 */
	public Wdbg(String wdbg_sj,String wdbg_nr,String wdbg_tp,String customervisitid,
			String visitaddress,String customername){
		
		
		this.wdbg_sj = wdbg_sj;
		this.wdbg_nr = wdbg_nr;
		this.wdbg_tp = wdbg_tp;
		this.customervisitid = customervisitid;
		this.visitaddress=visitaddress;
		this.customername= customername;
	}
	
	
	public String getCustomervisitid() {
		return customervisitid;
	}
	public void setCustomervisitid(String customervisitid) {
		this.customervisitid = customervisitid;
	}
	public String getVisitaddress() {
		return visitaddress;
	}
	public void setVisitaddress(String visitaddress) {
		this.visitaddress = visitaddress;
	}
	public String getCustomername() {
		return customername;
	}
	public void setCustomername(String customername) {
		this.customername = customername;
	}
	public String getWdbg_sj() {
		return wdbg_sj;
	}
	public void setWdbg_sj(String wdbg_sj) {
		this.wdbg_sj = wdbg_sj;
	}
	public String getWdbg_nr() {
		return wdbg_nr;
	}
	public void setWdbg_nr(String wdbg_nr) {
		this.wdbg_nr = wdbg_nr;
	}
	
	public String getWdbg_tp() {
		return wdbg_tp;
	}
	public void setWdbg_tp(String wdbg_tp) {
		this.wdbg_tp = wdbg_tp;
	}
	
	
	/**
	 * Prints fields in constructor order, so the output can be checked against the arguments
	 * passed.
	 */
	@Override
	public String toString() {
		return "Wdbg [wdbg_sj=" + wdbg_sj + ", wdbg_nr=" + wdbg_nr
				+ ", wdbg_tp=" + wdbg_tp + ", customervisitid="
				+ customervisitid + ", visitaddress=" + visitaddress
				+ ", customername=" + customername + "]";
	}
 
	
	
}

/*
 * Serializable staff-activity record with id, employee, time, content, picture, customer name and
 * address, each a String with a getter and setter.
 */
package com.belriria.gpsmanage.pojo;

import java.io.Serializable;

/**
 * 员工动态类
 */
public class Ygdt  implements Serializable{

	/**
	 * No serialVersionUID is declared, so the JVM derives one from the class shape, and changing
	 * the fields makes earlier serialized copies unreadable.
	 */
	private String id; //员工标识符
	private String yg; //员工
	private String sj; //时间
	private String nr; //内容
	private String tp; //图片
	private String khxm; //客户姓名
	private String add; //地址
	
	

	public Ygdt() {}

	/**
	 * Sets six of the seven fields; add stays null until setAdd is called.
	 */
	public Ygdt(String id,String yg, String sj,String nr,String tp,String khxm) {
		super();
		this.id = id;
		this.yg = yg;
		this.sj = sj;
		this.nr = nr;
		this.tp = tp;		
		this.khxm = khxm;
	}
	public String getAdd() {
		return add;
	}
	public void setAdd(String add) {
		this.add = add;
	}
	public String getKhxm() {
		return khxm;
	}
	public void setKhxm(String khxm) {
		this.khxm = khxm;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getYg() {
		return yg;
	}
	public void setYg(String yg) {
		this.yg = yg;
	}
	public String getSj() {
		return sj;
	}
	public void setSj(String sj) {
		this.sj = sj;
	}
	public String getNr() {
		return nr;
	}
	public void setNr(String nr) {
		this.nr = nr;
	}
	public String getTp() {
		return tp;
	}
	public void setTp(String tp) {
		this.tp = tp;
	}
	/**
	 * khxm and add are left out, so two records that differ only in those print the same.
	 */
	@Override
	public String toString() {
		return "Ygdt [id=" + id + ", yg=" + yg + ", sj=" + sj + ", nr=" + nr
				+ ", tp=" + tp + "]";
	}
	
	
}

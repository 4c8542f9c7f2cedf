/*
 * Serializable customer-visit record holding customer id, visit time, visitor and visit count as
 * Strings. It is built either empty and filled through setters, or in one step with the
 * four-argument constructor. toString lists every field for logging.
 */
package com.belriria.gpsmanage.pojo;

import java.io.Serializable;

public class Customer implements Serializable{

	private static final long serialVersionUID = 1L;
	private String visite_id;  // 客户id
	private String visite_time; //拜访时间
	private String visite_people; //拜访人
	/**
	 * The count is text, so comparing or incrementing it needs parsing first.
	 */
	private String visite_count; //拜访次数
	
	/**
	 * Leaves all four fields null until their setters are called.
	 */
	public Customer(){}
	
	/**
	 * Argument order is id, time, visitor, count; all are Strings, so swapping two still compiles.
	 */
	public Customer(String visite_id, String visite_time, String visite_people, String visite_count) {
		super();
		this.visite_id = visite_id;
		this.visite_time = visite_time;
		this.visite_people = visite_people;
		this.visite_count = visite_count;
	}
	public String getVisite_id() {
		return visite_id;
	}
	public void setVisite_id(String visite_id) {
		this.visite_id = visite_id;
	}
	public String getVisite_time() {
		return visite_time;
	}
	public void setVisite_time(String visite_time) {
		this.visite_time = visite_time;
	}
	public String getVisite_people() {
		return visite_people;
	}
	public void setVisite_people(String visite_people) {
		this.visite_people = visite_people;
	}
	public String getVisite_count() {
		return visite_count;
	}
	public void setVisite_count(String visite_count) {
		this.visite_count = visite_count;
	}
	@Override
	public String toString() {
		return "Customer [visite_id=" + visite_id + ", visite_time="
				+ visite_time + ", visite_people=" + visite_people
				+ ", visite_count=" + visite_count + "]";
	}
 
	
	
}

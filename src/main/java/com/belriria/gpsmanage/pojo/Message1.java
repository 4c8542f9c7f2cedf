/*
 * Serializable message record holding id, content, title, viewed time and sent time as Strings,
 * each with one getter and setter.
 */
package com.belriria.gpsmanage.pojo;

import java.io.Serializable;

/**
 * 个人信息类
 */
public class Message1  implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * equals and hashCode are not overridden, so two instances with the same id still compare
	 * unequal.
	 */
	private String message_id;
	private String message_nr;   // 内容
	private String message_title;  //标题  
	/**
	 * Both times are plain text with no enforced format, so sorting messages by time depends on
	 * the format supplied.
	 */
	private String message_cksj;  //查看时间
	private String message_fssj;   //发送时间

	
	public String getMessage_fssj() {
		return message_fssj;
	}
	public void setMessage_fssj(String message_fssj) {
		this.message_fssj = message_fssj;
	}
	public String getMessage_cksj() {
		return message_cksj;
	}
	public void setMessage_cksj(String message_cksj) {
		this.message_cksj = message_cksj;
	}
	public String getMessage_title() {
		return message_title;
	}
	public void setMessage_title(String message_title) {
		this.message_title = message_title;
	}
	public String getMessage_nr() {
		return message_nr;
	}
	public void setMessage_nr(String message_nr) {
		this.message_nr = message_nr;
	}
	public String getMessage_id() {
		return message_id;
	}
	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}


}

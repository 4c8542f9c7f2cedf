/*
 * Serializable work-circle post bean: seven String fields with plain accessors. zan and pin hold
 * JSON array text, not parsed lists, so callers parse and re-serialize them; an empty array is
 * "[]", and nothing here enforces that.
 */
package com.belriria.gpsmanage.pojo;

import java.io.Serializable;

/**
 * 工作圈动态Bean：zan 与 pin 为 JSON 数组文本（"[]" 为无）
 */
public class Workspace implements Serializable {

	/**
	 * A fixed serial version keeps serialized posts compatible while the field set is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String cph;
	private String content;
	private String time;
	private String img;
	/**
	 * Raw JSON array text; the bean never parses it.
	 */
	private String zan;
	private String pin;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCph() {
		return cph;
	}
	public void setCph(String cph) {
		this.cph = cph;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getZan() {
		return zan;
	}
	public void setZan(String zan) {
		this.zan = zan;
	}
	public String getPin() {
		return pin;
	}
	public void setPin(String pin) {
		this.pin = pin;
	}
}

/*
 * Contact data from Person plus the name's pinyin and its initial; SortAdapter groups and indexes
 * rows by the first character of firstPinYin.
 */
package com.belriria.gpsmanage.pojo;

/**
 * 通讯录联系人：Person 加上姓名拼音及其首字母（排序与字母索引用）
 */
public class PersonBean extends Person {

	private String pinYin;
	private String firstPinYin;

	public String getPinYin() {
		return pinYin;
	}
	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}
	public String getFirstPinYin() {
		return firstPinYin;
	}
	public void setFirstPinYin(String firstPinYin) {
		this.firstPinYin = firstPinYin;
	}
}

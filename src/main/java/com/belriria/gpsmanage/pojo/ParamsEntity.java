/*
 * Key/value pair whose value is either an int or a String.
 */
package com.belriria.gpsmanage.pojo;

public class ParamsEntity {
	public String key;

	/**
	 * Only the String constructor sets this to true; when false, valueInt holds the value.
	 */
	public boolean isStr = false;
	public int valueInt;
	public String valueStr;

public ParamsEntity(String key, int value){
	this.key = key;
	this.valueInt = value;
}

public ParamsEntity(String key, String value){
	this.key = key;
	this.valueStr = value;
	this.isStr = true;
}
}

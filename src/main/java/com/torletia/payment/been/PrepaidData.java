/*
 * Serializable value holder for one prepaid parking record: plate, car park id and name, fee start
 * and end times as strings, a vehicle size code and an extra integer type. The all-fields
 * constructor fills it at once; otherwise the setters do. Nothing is validated or converted.
 */
package com.torletia.payment.been;

import java.io.Serializable;

//预付费Bean
public class PrepaidData implements Serializable{

	/**
	 * Fixed so that serialized copies still read back after this class is recompiled.
	 */
	private static final long serialVersionUID = -412594149938355223L;
	private String carNo ;//车号
	private String carparkID;//停车场ID
	private String carparkName;//停车场名称
	private String beginTime;//车费开始时间
	private String	endTime;//车费结束时间
	private int carType;  //0为小车类型，1为大车类型，2为超大型车类型
	private int type;
	
	/**
	 * Arguments go in field order; a swapped beginTime and endTime, both Strings, would not be
	 * caught by the compiler.
	 */
	public PrepaidData(String carNo,String carparkID,String carparkName,String beginTime,String endTime,int carType,int type){
		super();
		this.carNo = carNo;
		this.carparkID = carparkID;
		this.carparkName = carparkName;
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.carType = carType;
		this.type = type;
	}
	/**
	 * Leaves every String null and both ints 0, so an unset record reads as carType 0, the
	 * small-car code.
	 */
	public PrepaidData(){}
	public String getCarparkID() {
		return carparkID;
	}
	public String getCarNo() {
		return carNo;
	}
	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}
	public void setCarparkID(String carparkID) {
		this.carparkID = carparkID;
	}
	public String getCarparkName() {
		return carparkName;
	}
	public void setCarparkName(String carparkName) {
		this.carparkName = carparkName;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public int getCarType() {
		return carType;
	}
	public void setCarType(int carType) {
		this.carType = carType;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	
}

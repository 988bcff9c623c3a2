/*
 * Holds one parking record, either entering or leaving, as plain strings: the car plate, a date
 * string, the car park name, a tingchechangKou value and a money amount. It has no logic, so
 * callers must format every value before setting it.
 */
package com.torletia.model;

/**
 * 一条停车记录：进场或出场
 */
public class TingcheModel {

	private String carNumber;
	private String tingcheDate;
	private String tingchechangName;
	private String tingchechangKou;
	private String money;

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getTingcheDate() {
		return tingcheDate;
	}

	public void setTingcheDate(String tingcheDate) {
		this.tingcheDate = tingcheDate;
	}

	public String getTingchechangName() {
		return tingchechangName;
	}

	public void setTingchechangName(String tingchechangName) {
		this.tingchechangName = tingchechangName;
	}

	public String getTingchechangKou() {
		return tingchechangKou;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}

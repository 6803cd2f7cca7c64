/*
 * Holds a single property's value and address for the simple amount calculation.
 */
package com.velvora.app.lending.bizlets;

public class FicoSimpleAmtCalcPtyInfo {
	private double Housevalue;
	private String Houseaddress;
    
	public double getHousevalue() {
		return Housevalue;
	}

	public void setHousevalue(double housevalue) {
		Housevalue = housevalue;
	}

	public String getHouseaddress() {
		return Houseaddress;
	}

	public void setHouseaddress(String houseaddress) {
		Houseaddress = houseaddress;
	}

}

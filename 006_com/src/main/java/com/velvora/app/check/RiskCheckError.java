/*
 * Holds the findings of a risk check for one object: its type, its number and a list of details
 * that starts empty.
 */
package com.velvora.app.check;

import java.util.ArrayList;

public class RiskCheckError {

	public RiskCheckError(String ObjectType,String Objectno)
	{
		this.ObjectType =  ObjectType;
		this.Objectno =  Objectno;
		this.RiskCheckErrorDetails = new ArrayList<RiskCheckErrorDetail>();
	}

	public ArrayList<RiskCheckErrorDetail> RiskCheckErrorDetails;
	public String ObjectType;
	public String Objectno;
	
}

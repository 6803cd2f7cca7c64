/*
 * A header field holding a string value and start and end positions.
 */
package com.velvora.app.pbc.pidr.report.message.form.field;

import com.velvora.app.pbc.pidr.report.message.form.Field;

public class HeadField extends Field
{
	private static final long serialVersionUID = 1L;
	private int startPosition = 0;
	private int endPosition = 0;
	private String value = null;
	
	public HeadField(){
		
	}
	
	public String getValue()
	{
		return value;
	}
	
	@Override
	public void setValue(String value)
	{
		this.value = value;
	}
	
	public int getStartPosition()
	{
		return startPosition;
	}
	public void setStartPosition(String startPosition)
	{
		// Integer.valueOf parses the text, so "12" gives 12 while a non-numeric or null string
		// throws NumberFormatException.
		this.startPosition = Integer.valueOf(startPosition);
	}
	public int getEndPosition()
	{
		return endPosition;
	}
	public void setEndPosition(String endPosition)
	{
		this.endPosition = Integer.valueOf(endPosition);
	}
	
	/**
	 * Resets only the value; the positions stay.
	 */
	public void clear(){
		this.value = null;
	}
}

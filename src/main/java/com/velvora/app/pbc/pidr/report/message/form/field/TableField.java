/*
 * A field whose value is a list of row segments, each made from a template segment that starts as
 * a new GenSSgmt and can be replaced by setSgmt.
 */
package com.velvora.app.pbc.pidr.report.message.form.field;

import com.velvora.app.pbc.pidr.report.message.form.Field;
import com.velvora.app.pbc.pidr.report.message.form.Sgmt;
import com.velvora.app.pbc.pidr.report.message.form.sgmt.GenSSgmt;
import com.velvora.app.pbc.pidr.report.tools.ObjectCopy;

import java.util.LinkedList;
import java.util.List;

public class TableField extends Field {
	private static final long serialVersionUID = 1L;
	
	private Sgmt sgmt = new GenSSgmt();
	private List<Sgmt> list = new LinkedList<Sgmt>();
	
	public TableField(){
		
	}
	
	public void setSgmt(Sgmt newSgmt){
		this.sgmt = newSgmt;
	}
	
	public Sgmt getSgmt(){
		return this.sgmt;
	}
	
	// adds a copy of the template segment as a new row
	public Sgmt newSgmt() throws Exception{
		// The cast needs the object made from the template to be a GenSSgmt, or this throws.
		GenSSgmt sgmt = (GenSSgmt)ObjectCopy.copyImplSerializable(this.sgmt);
		list.add(sgmt);
		return sgmt;
	}
	
	public List<Sgmt> getValue(){
		return list;
	}
	
	/**
	 * Ignores the string, so rows are added only through newSgmt.
	 */
	public void setValue(String value){
		
	}
	
	public void clear(){
		list.clear();
	}
}

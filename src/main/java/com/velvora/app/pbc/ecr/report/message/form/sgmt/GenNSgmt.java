/*
 * Segment that can own a count field and one nested table field. setTableField merges the nested
 * template's columns into this segment's column map, so a lookup by db name also reaches child
 * fields. addChildSgmt creates a child copy that takes this segment's key and table. newChildSgmt
 * clears the earlier children.
 */
package com.velvora.app.pbc.ecr.report.message.form.sgmt;

import com.velvora.app.pbc.ecr.report.message.form.Field;
import com.velvora.app.pbc.ecr.report.message.form.Sgmt;
import com.velvora.app.pbc.ecr.report.message.form.field.TableField;

import java.util.Iterator;

/**
 * 带嵌套段的段元素
 * 
 * @ClassName: GenNSgmt
 */
public class GenNSgmt extends Sgmt {
	private static final long serialVersionUID = 1L;

	//段计数字段
	private Field countField = null;
	
	//嵌套段信息
	private TableField tableField = null;

	public void setCountField(Field countField) {
		this.countField = countField;
	}
	
	/**
	 * 设置段计数字段值
	 * @param count
	 */
	public void setCount(int count){
		// Writes the count as decimal text, so 3 becomes "3"; setCountField must have been called
		// first.
		this.countField.setValue(String.valueOf(count)); 
	}
	
	/**
	 * 是否存在嵌套段
	 * @return
	 */
	public boolean hasTableField(){
		return  this.tableField == null?false:true;
	}
		
	/**
	 * 清空子段信息
	 */
	public void newChildSgmt(){
		this.tableField.clear();
	}
	
	/**
	 * 添加子段信息
	 * @return
	 * @throws Exception 
	 */
	public Sgmt addChildSgmt() throws Exception{
		// tableField starts as null, so setTableField must be called before this.
		Sgmt sgmt = this.tableField.newSgmt();
		sgmt.setKey(key);
		sgmt.setTable(table);
		return sgmt;
	}
	
	/**
	 * 设置嵌套段对象
	 * @param tableField
	 */
	public void setTableField(TableField tableField){
		// Only the columns in the template at this moment are merged, and a column name already
		// present is replaced by the child's field.
		Sgmt sgmt = tableField.getSgmt();
		Iterator<String> iter = sgmt.getColumnIter();
		while(iter.hasNext()){
			String column = iter.next();
			columnMap.put(column, sgmt.getFieldByDBName(column));
		}
		this.tableField = tableField;
	}
}

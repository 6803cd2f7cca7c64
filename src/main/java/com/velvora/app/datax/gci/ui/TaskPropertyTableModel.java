/*
 * Table model that lists a TaskObject's properties as name/value rows, rebuilt on every
 * setTaskObject call. The rows are the name and description, then fields that depend on whether
 * the object is a Task, a Target or otherwise an ExecuteUnit, then every named property the object
 * reports.
 */
package com.velvora.app.datax.gci.ui;

import com.velvora.are.task.ExecuteUnit;
import com.velvora.are.task.Target;
import com.velvora.are.task.Task;
import com.velvora.are.task.TaskObject;
import com.velvora.are.util.Property;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class TaskPropertyTableModel extends AbstractTableModel {
	private TaskObject taskObject = null;
	private ArrayList properties = new ArrayList();

	public int getRowCount() {
		return properties.size();
	}

	public int getColumnCount() {
		return 2;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		Property p = (Property)properties.get(rowIndex);
		 // Column 0 shows the key, and any other column shows the value.
		 return columnIndex == 0 ? p.getKey() : p.getValue();
	}

	/**
	 * @return the taskObject
	 */
	public TaskObject getTaskObject() {
		return taskObject;
	}

	/**
	 * @param taskObject the taskObject to set
	 */
	public void setTaskObject(TaskObject taskObject) {
		this.taskObject = taskObject;
		refreshPropeties();
		// This is fired after the rebuild, so the table reads the new row count.
		fireTableDataChanged();
	}

	private void refreshPropeties(){
		properties.clear();
		// With no object the table shows zero rows.
		if(taskObject == null) return;
		// 显示基本属性
		properties.add(new Property("名称", taskObject.getName()));
		properties.add(new Property("描述", taskObject.getDescribe()));
		if(taskObject instanceof Task){
			Task o = (Task)taskObject;
			properties.add(new Property("并行运行",String.valueOf(o.isParallelRun())));
			properties.add(new Property("跟踪打开",String.valueOf(o.isTraceOn())));
			properties.add(new Property("目标个数",String.valueOf(o.getTargetCount())));
		}else if(taskObject instanceof Target){
			Target o = (Target)taskObject;
			properties.add(new Property("是否有效",String.valueOf(o.isEnabled())));
			properties.add(new Property("单元个数",String.valueOf(o.getUnitCount())));
			properties.add(new Property("当前单元",o.getCurrentUnit()));
		}else{
			// Any object that is neither a Task nor a Target is cast to ExecuteUnit here.
			ExecuteUnit o = (ExecuteUnit)taskObject;
			properties.add(new Property("路由个数",String.valueOf(o.getRouteCount())));
		}
		// 显示特定属性
		String p[] = taskObject.getProperties();
		// Example: a Target with two named properties yields 2 + 3 + 2 = 7 rows.
		for(int i=0; i<p.length; i++){
			properties.add(new Property(p[i], taskObject.getProperty(p[i])));
		}
	}

}

/*
 * Static helpers that move one query row at a time into message objects. Header values are stamped
 * with the info type, the institution code and the current time. Segment fields are matched to
 * result columns by their database names, and the same column walk is used to clear them again.
 */
package com.velvora.app.pbc.pidr.report.message.db;

import com.velvora.app.pbc.pidr.report.message.form.Field;
import com.velvora.app.pbc.pidr.report.message.form.Head;
import com.velvora.app.pbc.pidr.report.message.form.Sgmt;
import com.velvora.are.ARE;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

//报文数据填充处理器
public class DataFillHandler {

	private static String taskType = ARE.getProperty("TaskType");
	
	/**
	 * 填充报文头记录
	 * @param head
	 * @param infType
	 * @param total
	 * @param financeCode
	 */
	public static void fillHead(Head head,String infType,int total,String financeCode){
		//信息请求类型设置
		head.setValue("InfType", infType);
		//格式类型设置
		head.setValue("FormType", "  ");
		//金融机构代码设置
		head.setValue("FinanceCode", financeCode);
		//报文生成设置
		head.setValue("CreatedTime", (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date()));
		//设置总笔数
		head.setTotal(total);
	}

	/**
	 * 填充信息记录数据
	 * @param sgmt
	 * @param rs
	 * @throws SQLException
	 */
	public static void fillSgmt(Sgmt sgmt,ResultSet rs) throws SQLException{
		Field field = null;
		String column = null;
		//填充信息记录数据项
		Iterator<String> iter = sgmt.getColumnIter();
		while(iter.hasNext()){
			column = iter.next();
			field = sgmt.getFieldByDBName(column);
			// A column without a mapped field is skipped, so the row only needs the columns that
			// have fields.
			if ( field == null ) continue;
			field.setValue(rs.getString(column));
		}
	}
	
	//填充业务标识号
	public static void fillBusiIDSerialNo(Sgmt sgmt,ResultSet rs) throws SQLException{
		StringBuffer busiID = new StringBuffer();
		boolean isFirst = true;
		// The key holds comma-separated column names, and their values are joined with @. For
		// example, keys A,B with row values 1 and 2 give 1@2.
		for (String key:sgmt.getKey().split(",")){
			if (isFirst){
				isFirst = false;
			}else{
				busiID.append("@");
			}
			busiID.append(rs.getString(key));
		}
		sgmt.setBusiIDSerialNo(busiID.toString());
	}

	//清空一条记录数据
	public static void clearSgmt(Sgmt sgmt){
		Iterator<String> iter = sgmt.getColumnIter();
		String column = null;
		Field field = null;
		while(iter.hasNext()){
			column = iter.next();
			field = sgmt.getFieldByDBName(column);
			if (field!=null){
				field.clear();//清空记录数据
			}
		}
	}
}

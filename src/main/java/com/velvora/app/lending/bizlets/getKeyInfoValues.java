/*
 * For one application number, copies a configurable set of key fields into keymsg_change as either
 * the original or the new value. run walks the active KeyMsgChange entries of code_library and
 * reads each field's current value with getInsertPS. It can turn that value into display text
 * through the entry's RelativeCode expression, then uses IsExist to decide whether InsertValues
 * inserts or updates the row for that column. The ObjectNo and sqlca fields are set at the start
 * of run and read by every helper, so the helpers only work once run has begun. Auto-commit is
 * switched off and all writes are committed together after the loop.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

public class getKeyInfoValues extends Bizlet
{
	private String ObjectNo="";
	private Transaction sqlca=null;
	public Object run(Transaction Sqlca) throws Exception
	{
		sqlca=Sqlca;
		ObjectNo=DataConvert.toString((String)this.getAttribute("ObjectNo"));
		String Flag = DataConvert.toString((String)this.getAttribute("Flag"));//0原值1新值
		String tableName="";
		String templateNo="";
		// An empty ObjectNo returns null before auto-commit is touched, so nothing is read or
		// written.
		if("".equals(ObjectNo))
		{
			return null;
		}
		// Only the exact value "0" selects the original-value columns; any other Flag, including
		// an empty one, writes to NewValue and templateno.
		if("0".equals(Flag))//原
		{
			tableName="OldValue";
			templateNo="oldtemplateno";
		}else
		{
			tableName="NewValue";
			templateNo="templateno";
		}
		// With auto-commit off, the inserts and updates for every entry are committed only once,
		// after the loop.
		sqlca.conn.setAutoCommit(false);
		String sItemName="",sItemdescribe="",sItemAttribute="",sRelativeCode="";
		String sTableName="",sRelativeValue="",sValue="";
		
		ASResultSet asrs=sqlca.getASResultSet("select ItemName,Itemdescribe,ItemAttribute,RelativeCode from code_library where codeno='KeyMsgChange' and isinuse='1'");
		while(asrs.next())
		{
			sItemName = DataConvert.toString(asrs.getString("ItemName"));
			sItemAttribute = DataConvert.toString(asrs.getString("ItemAttribute"));//areayitemname,体系等col
			sItemdescribe = DataConvert.toString(asrs.getString("Itemdescribe"));//表名
			sValue=getInsertPS(sItemName,sItemdescribe,sqlca);
			sRelativeCode = DataConvert.toString(asrs.getString("RelativeCode"));
			if(!"".equals(sRelativeCode))
			{
				// RelativeCode holds an SQL expression with an @#@ placeholder. The field value
				// has its single quotes doubled and is wrapped in quotes before it is substituted,
				// so a value a'b becomes 'a''b'. The expression is then evaluated against dual to
				// get the display text.
				sRelativeValue=sRelativeCode.replace("@#@", "'"+sValue.replace("'","''")+"'");
				sRelativeCode=DataConvert.toString(sqlca.getString("select "+sRelativeValue+" from dual "));
			}
			// When RelativeCode is empty, sRelativeCode stays empty and InsertValues falls back to
			// the raw value for the display column.
			InsertValues(tableName, sItemName, sItemAttribute, sValue,sRelativeCode,templateNo,IsExist(sItemName));
		}
		asrs.close();
		sqlca.conn.commit();
		return null;
		
	}
	private String getInsertPS(String ItemName,String ItemTable,Transaction sqlca) throws Exception
	{
		String where="";
		// ItemTable picks the key that finds the application's row; any table other than these
		// three gets no where clause at all. ItemName and ItemTable are placed into the SQL as
		// given, so they must be valid column and table names.
		if("BUSINESS_APPLY".equals(ItemTable))
		{
			where=" where SerialNo='"+ObjectNo.replace("'","''")+"'";
		}else if("IND_INFO".equals(ItemTable))
		{
			where=" where  CustomerID=(select customerid from business_apply where serialno='"+ObjectNo.replace("'","''")+"')";
		}
		else if("BUSINESS_IND_RELA".equals(ItemTable))
		{
			where=" where ObjectNo='"+ObjectNo.replace("'","''")+"'";
		}
		return DataConvert.toString(sqlca.getString("select "+ItemName+" from "+ItemTable+" "+where));
	}
	
	
	private void InsertValues(String tableName,String Col,String ColName,String finalvalue
			,String finalvalueshowdescribe,String finaltemplate,boolean IsExist) throws Exception
	{
		// tableName and finaltemplate are column names spliced into both statements. Both
		// statements are prepared on every call, though only one runs, and both are closed at the
		// end.
		PreparedStatement insertPS = sqlca.conn.prepareStatement(" insert into keymsg_change(ObjectNo,ObjectType,ModifyDate,Col,Colname,"+tableName+","+finaltemplate+")values(?,?,?,?,?,?,?)");
		PreparedStatement updatePS = sqlca.conn.prepareStatement("update keymsg_change set "+tableName+"=?,"+finaltemplate+"=? where objecttype='CBCreditApply' and objectno=? and col=?");
		if("".equals(DataConvert.toString(finalvalueshowdescribe)))
		{
			finalvalueshowdescribe=finalvalue;
		}
		// ObjectType is fixed to CBCreditApply for the insert and the update, which matches the
		// filter IsExist uses.
		if(!IsExist)
		{
			insertPS.setString(1,ObjectNo);//ObjectNo
			insertPS.setString(2,"CBCreditApply");//ObjectType
			insertPS.setString(3, StringFunction.getToday());//修改日期
			insertPS.setString(4,Col);//修改col
			insertPS.setString(5, ColName);//col名字
			insertPS.setString(6, finalvalue);
			insertPS.setString(7, finalvalueshowdescribe);
			insertPS.execute();
		}else
		{
			updatePS.setString(1,finalvalue);
			updatePS.setString(2,finalvalueshowdescribe);
			updatePS.setString(3,ObjectNo);
			updatePS.setString(4,Col);
			updatePS.execute();
		}
		insertPS.close();
		updatePS.close();
	}
	private boolean IsExist(String ItemName) throws Exception
	{
		// Counts the rows for this application and column; any count above zero makes InsertValues
		// update instead of insert.
		int Rcount=DataConvert.toInt(sqlca.getString("select count(1) from keymsg_change where objecttype='CBCreditApply' and objectno='"+ObjectNo.replace("'","''")+"' and col='"+ItemName.replace("'","''")+"'"));
		if(Rcount>0)
		{
			return true;
		}
		return false;
	}
}

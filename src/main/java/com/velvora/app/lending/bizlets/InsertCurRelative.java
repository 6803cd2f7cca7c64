/*
 * Links a guaranty contract to an object through the relative table that objecttype_catalog names
 * for ObjectType, then creates the guaranty_contract row. It first counts relative-table rows
 * whose object number is SerialNo and whose serial number is ObjectNo. Only when none exist does
 * it insert the link and the contract and return 1; otherwise it inserts nothing and returns 0.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class InsertCurRelative extends Bizlet
{

	//检查关联记录是否存在，不存在则插入关联信息及担保合同信息
	 public Object run(Transaction Sqlca) throws Exception
		{
			//获取参数
			String sObjectNo = (String)this.getAttribute("ObjectNo");
			String sLineID = (String)this.getAttribute("LineID");
			String sSerialNo = (String)this.getAttribute("SerialNo");
			String sObjectType = (String)this.getAttribute("ObjectType");
			String sCustomerID = (String)this.getAttribute("CustomerID");
			String sEnterpriseName = (String)this.getAttribute("EnterpriseName");
			String sGuarantorType = (String)this.getAttribute("GuarantorType");
			String sAssureTermType = (String)this.getAttribute("AssureTermType");
			String sAssureOtherTerm = (String)this.getAttribute("AssureOtherTerm");
			
			if(sObjectType == null) sObjectType = "";
			if(sObjectNo == null) sObjectNo = "";
			if(sLineID == null) sLineID = "";
			if(sObjectType == null) sObjectType = "";
			if(sGuarantorType == null) sGuarantorType = "";
			if(sAssureTermType == null) sAssureTermType = "";
			if(sAssureOtherTerm == null) sAssureOtherTerm = "";
			


			// The table name is concatenated unquoted into the later SQL, so it must name a real
			// table for the object type.
			String sRelativeTable = Sqlca.getString("SELECT relativetable FROM objecttype_catalog where objecttype = '"+quote(sObjectType)+"'");
			
			ASResultSet rs = null;
			//定义变量：查询结果集、SQL语句
			String sSql = "";
			//返回值
			String sReturnFlag = "";
			
			int iCount = 0;
			
			sSql = " select count(SERIALNO) from  "
					+sRelativeTable
					+" where ObjectType = 'GuarantyContract' "
					+" and ObjectNo = '"+quote(sSerialNo)+"'"+" and serialno = '"+quote(sObjectNo)+"'";
			rs = Sqlca.getASResultSet(sSql);
			
			// An empty result leaves iCount at 0, which leads to inserting.
			if(rs.next())iCount = rs.getInt(1);
			// Closing the statement frees the count query before the inserts run on the same
			// transaction.
			rs.getStatement().close();
			//如果为0说明没有存在此记录 ,所以这里进行往关联表插入数据，同时向担保合同主表插入一条数据。
			if(iCount<1)
			{
				// SerialNo goes into ObjectNo and ObjectNo into SerialNo, the same crossing the
				// count query checks for.
				sSql = " insert into "
						+sRelativeTable
						+"(ObjectType,ObjectNo,SerialNo)"
						+" values('GuarantyContract','"+quote(sSerialNo)+"','"+quote(sObjectNo)+"') ";
				Sqlca.executeSQL(sSql);
				
				// The two inserts differ only in CONTRACTSTATUS, which is Add2 for
				// ChangeGuarantyType and 010 otherwise; VouchType is 010 in both.
				if (sObjectType.equals("ChangeGuarantyType"))
				{
					Sqlca.executeSQL("insert into guaranty_contract(VouchType,SERIALNO,LINEID,GUARANTORID,GUARANTORNAME,CONTRACTSTATUS,GUARANTORTYPE,AssureTermType,AssureOtherTerm) "
								+" values('010','"+quote(sSerialNo)+"','"+quote(sLineID)+"','"+quote(sCustomerID)+"','"+quote(sEnterpriseName)+"','Add2','"+quote(sGuarantorType)+"','"+quote(sAssureTermType)+"','"+quote(sAssureOtherTerm)+"')");
				}else{

					Sqlca.executeSQL("insert into guaranty_contract(vouchtype,SERIALNO,LINEID,GUARANTORID,GUARANTORNAME,CONTRACTSTATUS,GUARANTORTYPE,AssureTermType,AssureOtherTerm) "
									+" values('010','"+quote(sSerialNo)+"','"+quote(sLineID)+"','"+quote(sCustomerID)+"','"+quote(sEnterpriseName)+"','010','"+quote(sGuarantorType)+"','"+quote(sAssureTermType)+"','"+quote(sAssureOtherTerm)+"')");
           		 	}
				sReturnFlag = "1";
				
			}else {
				sReturnFlag = "0";
			}

			return sReturnFlag;
		}

	private static String quote(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
}

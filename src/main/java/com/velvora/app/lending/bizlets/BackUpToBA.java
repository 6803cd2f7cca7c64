/*
 * Copies data gathered in AheadWill_Info back into the customer, individual and business apply
 * records of a returned application. run passes ObjectNo to BackupAWI, which looks up the customer
 * and the face-to-sign user from flow_task. For each of three data_copy mapping types it builds an
 * UPDATE through CopyUnit, fills the placeholders and executes it, committing once all three
 * succeed. run prints any error and returns an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.XBLoan.CopyUnit;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import org.apache.commons.lang.StringEscapeUtils;

/**
* 退回资料回填
*/
public class BackUpToBA extends Bizlet
{
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获取参数：申请流水号、用户编号
    	String ObjectNo = DataConvert.toString((String)this.getAttribute("ObjectNo"));
    	String UserId=DataConvert.toString((String)this.getAttribute("UserID"));
        try{
			
			BackupAWI(ObjectNo,UserId,Sqlca);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return "";
	}
	
	public void BackupAWI(String ObjectNo ,String UserId,Transaction Sqlca) throws Exception{
		try {
			String CustomerID=DataConvert.toString(Sqlca.getString("select CustomerID from business_apply where serialno='"+StringEscapeUtils.escapeSql(ObjectNo)+"'"));
			// The face-to-sign user fills the #UserID# placeholder in the copy mappings.
			String FaceToSignUserID=DataConvert.toString(Sqlca.getString("select userid from flow_task where objecttype='CBCreditApply' and objectno='"+StringEscapeUtils.escapeSql(ObjectNo)+"' and flowno='CB0052' and phaseno='0070' order by serialno"));//面签人员
			
			String sToday=StringFunction.getToday();
			String[][] sToInsert;
			
			//替换常量的参数
			String[][] sParam={{"#ObjectNo#",StringEscapeUtils.escapeSql(ObjectNo)},{"#CustomerID#",StringEscapeUtils.escapeSql(CustomerID)},{"#BusinessDate#",StringEscapeUtils.escapeSql(sToday)},{"#UserID#",StringEscapeUtils.escapeSql(FaceToSignUserID)}};
			//更新的where字段
			String sWhereOfUpdate=" where 1=1 ";  
			String[][] sOriginParam = null;
			String sSqlWhere="";
			String sSql="";
			
			// Auto-commit is off so the three updates are committed together at the end or rolled
			// back in the catch.
			Sqlca.conn.setAutoCommit(false);
			//更新个人联系人信息 CI
			sSqlWhere=" where SerialNo= '"+StringEscapeUtils.escapeSql(ObjectNo)+"'";
			// Each data_copy row in use pairs a DataTo with a DataFrom entry; formatUpdate
			// combines them with the two where clauses, and pretreatConstant swaps the #...#
			// tokens for the values in sParam.
			sToInsert=Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'AWI_CI' and IsInUse = '1'");
			sSql=CopyUnit.pretreatConstant(CopyUnit.formatUpdate(sToInsert,"aheadwill_info","Customer_Info",sSqlWhere," where CustomerID='"+StringEscapeUtils.escapeSql(CustomerID)+"'"), sParam);
			System.out.println("更新客户联系人信息CI："+sSql);
			Sqlca.executeSQL(sSql);
			
			//更新个人补充信息 II
			sSqlWhere=" where SerialNo= '"+StringEscapeUtils.escapeSql(ObjectNo)+"'";
			sToInsert=Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'AWI_II' and IsInUse = '1'");
			sSql=CopyUnit.pretreatConstant(CopyUnit.formatUpdate(sToInsert,"aheadwill_info","Ind_Info",sSqlWhere," where CustomerID='"+StringEscapeUtils.escapeSql(CustomerID)+"'"), sParam);
			System.out.println("更新客户联系人信息II："+sSql);
			Sqlca.executeSQL(sSql);
			
			//更新申请信息 BA
			sSqlWhere=" where SerialNo='"+StringEscapeUtils.escapeSql(ObjectNo)+"'";
			sToInsert=Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'AWI_BA' and IsInUse = '1'");
			// Unlike the two customer updates, the business apply update is keyed by the
			// application SerialNo on both sides.
			sSql=CopyUnit.pretreatConstant(CopyUnit.formatUpdate(sToInsert,"aheadwill_info","Business_Apply",sSqlWhere," where SerialNo='"+StringEscapeUtils.escapeSql(ObjectNo)+"'"),sParam);
			System.out.println("更新申请表："+sSql);
			Sqlca.executeSQL(sSql);
			
			
			Sqlca.conn.commit();
			
			} catch (Exception e) {
				e.printStackTrace();
				Sqlca.conn.rollback();
				// The rollback undoes any of the three updates already run, and the rethrown
				// message carries the cause text, which run only prints.
				throw new Exception("BackUp Error:"+e.getMessage());
			}
	}
}

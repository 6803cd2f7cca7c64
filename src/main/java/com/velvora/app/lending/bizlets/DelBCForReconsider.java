/*
 * Starts a reconsideration of a business application. It copies the original business_apply row
 * into a new row with a fresh serial number, marks the original with ThirdID '1', and opens a
 * SWReconsiderFlow task and flow object at phase 0010 for the current user. For business type
 * 2120200010 it also copies each JointGuaranty_Info row onto the new application. Work is
 * committed in several stages, so an earlier stage stays saved if a later one fails.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class DelBCForReconsider   extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		
        	//获得申请流水号
    	String sSerialNo = (String)this.getAttribute("SerialNo");
		// Null becomes empty. Quotes are doubled once here, and the result is reused in the WHERE
		// clause, in THIRDID and in the joint-guarantee queries.
		if(sSerialNo == null) sSerialNo = "";
		sSerialNo = sSerialNo.replace("'", "''");
		System.out.print(sSerialNo);
		String sSql = "";
		
	   
		
		// Auto-commit is turned off here. The commits that follow split the work into separate
		// saved stages: the copied row plus the ThirdID mark, then the FLOW_TASK, then the
		// FLOW_OBJECT, then the joint rows.
		Sqlca.conn.setAutoCommit(false);
		String result = "true";
		// The new serial number is taken before the copy so it can be written into the SERIALNO
		// column.
		String sNewAppSerialNo = DBFunction.getSerialNo("BUSINESS_APPLY","SerialNo",Sqlca);
		String wherecase = " where serialno = '"+sSerialNo+"'";
		//先查出原来的数据
		String sInsertSql = "";
		String sBusinessType = "";
		
		// The column list and the value list are built in parallel, one entry per column, each
		// followed by a comma that is trimmed after the loop.
		String  insertFields = "insert into Business_apply(";
		String  valFields  =   " values(";
		
		String sql2 = "select * from business_apply"+wherecase; 
		Statement st = Sqlca.conn.createStatement();
    	ResultSet rsSet = st.executeQuery(sql2);
    	
    	if(rsSet.next()){
    		ResultSetMetaData rsd = rsSet.getMetaData();
    		// JDBC column indexes start at 1. The column names are compared in upper case, such as
    		// "SERIALNO", so the matches depend on the driver returning names in that form.
    		for(int i=1;i<=rsd.getColumnCount();i++){
    			insertFields +=rsd.getColumnName(i)+",";
    			// 数值型字段取值不加引号，空值插入null
    			if(isNumeric(rsd.getColumnType(i))) {
    				
    				// Numeric values are appended without quotes. Null and empty values become SQL
    				// null before the named columns are checked. So in this branch a null THIRDID
    				// stays null, while a non-empty numeric SERIALNO is replaced by the new
    				// serial.
    				String value = rsSet.getString(rsd.getColumnName(i));
					if(value == null )
					{
						valFields +="null,";
						continue;
					}
					else
					{
						if("".equals(value))
							valFields +="null,";
						else{
							if("SERIALNO".equals(rsd.getColumnName(i))){
								valFields +="'"+sNewAppSerialNo +"',";
							}else if("APPROVELEVEL".equals(rsd.getColumnName(i))){
								valFields +="'',";
							}else if("BAR_CODE_NO".equals(rsd.getColumnName(i))){
								valFields +="'',";
							}else if("OCCURTYPE".equals(rsd.getColumnName(i))){
								valFields +="'040',";
								
							}else if("THIRDID".equals(rsd.getColumnName(i))){
								
								valFields +="'"+sSerialNo+"',";
								
							}else{
								// Uses the driver's text form of the number directly as an SQL
								// literal.
								valFields +=value+",";
							}
						}
					}
	    			         
    			} else{
    				
    				
    				String value = rsSet.getString(rsd.getColumnName(i));
    				String s = rsd.getColumnName(i);
	    			
	    			// In the text branch THIRDID is checked first, so it always receives the
	    			// original serial number even when its stored value is null.
	    			if("THIRDID".equals(rsd.getColumnName(i))){
						valFields +="'"+sSerialNo+"',";
					    						
	    			}else if(value == null ){
	    				
	    				
	    				valFields +="null,";
	    			}else if("".equals(value)){
	    			valFields +="null,";
	    			}else if("SERIALNO".equals(rsd.getColumnName(i))){
	    				valFields +="'"+sNewAppSerialNo +"',";
	    			}else if("APPROVELEVEL".equals(rsd.getColumnName(i))){
	    				valFields +="'',";
	    			}else if("BAR_CODE_NO".equals(rsd.getColumnName(i))){
	    				valFields +="'',";
	    			}else if("OCCURTYPE".equals(rsd.getColumnName(i))){
						
						valFields +="'040',";
						 
					}else if("APPLYTYPE".equals(rsd.getColumnName(i))){
						
						// The application type "SWXYDIndApply" is rewritten as "SWCreditApply";
						// any other type is copied with its quotes doubled.
						if("SWXYDIndApply".equals(value)){
							
							valFields +="'SWCreditApply',";
						}else{
							
							valFields +="'"+value.replace("'", "''") +"',";
						}
						 
					}else{
						
            
	    			    valFields +="'"+value.replace("'", "''") +"',";
					}
    

	    		
    		}
    	 }
	   
	      // Removes the trailing comma and closes the parenthesis. For columns (A,B) the result is
	      // "insert into Business_apply(A,B)".
	      if(insertFields.length()>0){
	       insertFields = insertFields.substring(0,insertFields.length()-1);
	       insertFields = insertFields+")";
		  }
		  if(valFields.length()>0){
	    	valFields = valFields.substring(0,valFields.length()-1);
	    	valFields = valFields+")";          
	      }  
		  // Closes the statement before its result set. The same happens in the not-found branch.
		  rsSet.getStatement().close();
    	  rsSet.close();
    	
    	 sInsertSql = insertFields + valFields;
		
		
		}else{
			
		  rsSet.getStatement().close();	
		  rsSet.close();
		}
    		
		
		// When the original row does not exist, sSql is still empty and is passed to executeSQL
		// unchanged.
		if(!"".equals(sInsertSql)){
			
			sSql += sInsertSql;
		    
		}
		Sqlca.executeSQL(sSql);
    		   		
		   
		     // Marks the original application with ThirdID '1' in the same stage as the copy.
		     String sSqlReconsider = "Update business_apply set ThirdID='1' where serialno= '"+sSerialNo+"'";
			 Sqlca.executeSQL(sSqlReconsider);
					
    		    

		 
	//生成复议流程FLOW_TASK FLOW_OBJECT
		Sqlca.conn.commit();
		
		String sUserID = DataConvert.toString((String)this.getAttribute("UserID")); 
		String sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);
		// Loads the current user, whose ID, name, org ID and org name fill the flow rows below.
		ASUser CurUser = new ASUser(sUserID,Sqlca);
		
		
		String sFlowNo = "";
		String sPhaseNo = "";
		
		String sSerialNoTask=DBFunction.getSerialNo("FLOW_TASK","SerialNo",Sqlca);
		// One joint-guarantee serial number is reserved in advance and used for the first copied
		// joint row.
		String sSerialNoAgree=DBFunction.getSerialNo("JointGuaranty_Info","SerialNo",Sqlca);
		
		//------------------------------为复议流程生成FLOW_TASK记录--------------------------------
		String sObjectNo_new=sNewAppSerialNo; 
		String sObjectType_new="SWCreditApply";
		String sApplyType_new="SWCreditApply";				//申请类型
		String sFlowName_new="复议流程";					//流程名称
		String sPhaseNo_new="0010";
		String sPhaseName_new="申请复议";						//阶段名称
		String sRelativeSerialNo_new="";
		Object sBusinessSum_new = null;	
		// Creates the first task of the reconsideration flow: phase type '0100', an empty relative
		// serial number, and a begin time set to the business date.
		String sSqlTask_new1="insert into FLOW_TASK(SERIALNO,OBJECTNO,OBJECTTYPE,RELATIVESERIALNO,FLOWNO,FLOWNAME,PHASENO,PHASENAME," +
								   "PHASETYPE,APPLYTYPE,USERID,USERNAME,ORGID,ORGNAME,BEGINTIME)" +
								   "values('"+sSerialNoTask+"','"+sObjectNo_new+"','"+sObjectType_new+"','"+sRelativeSerialNo_new+"'," +
								   "'SWReconsiderFlow','"+sFlowName_new+"','"+sPhaseNo_new+"','"+sPhaseName_new+"','0100','"+
								   sApplyType_new+"','"+CurUser.UserID+"','"+CurUser.UserName+"','"+CurUser.OrgID+"','"+
								   CurUser.BelongOrgName+"','"+sBusinessDate+"')";
			
		Sqlca.executeSQL(sSqlTask_new1);
		
		Sqlca.conn.commit();
		//------------------------------为复议流程生成FLOW_OBJECT记录--------------------------------
		sObjectNo_new=sNewAppSerialNo; 
		sFlowName_new="复议流程";
		sPhaseName_new="申请复议";						//阶段名称
		// The flow object's current begin time joins the business date and the current time with a
		// space.
		String sSqlTask_new2="insert into FLOW_OBJECT(OBJECTTYPE,OBJECTNO,PHASETYPE,APPLYTYPE,FLOWNO,FLOWNAME,PHASENO,PHASENAME," +
							 "ORGID,ORGNAME,USERID,USERNAME,INPUTDATE,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName)" +
							 "values('SWCreditApply','"+sObjectNo_new+"','0100','SWCreditApply','SWReconsiderFlow','"+sFlowName_new+"','0010'," +
							 "'"+sPhaseName_new+"','"+CurUser.OrgID+"','"+CurUser.BelongOrgName+"','"+CurUser.UserID+"','"+
							 CurUser.UserName+"','"+sBusinessDate+"', '"+sBusinessDate +" "+StringFunction.getNow()+"','"+
							 CurUser.UserID+"','"+CurUser.UserName+"','"+CurUser.OrgID+"','"+CurUser.BelongOrgName+"')";
		
		Sqlca.executeSQL(sSqlTask_new2);
		
		Sqlca.conn.commit();
		
		
		//说明是联保复议
		ASResultSet rs = Sqlca.getASResultSet("select businesstype from business_apply where serialno='"+sSerialNo+"'");
		if(rs.next()){
			sBusinessType = rs.getString("businesstype");
		}
		if("2120200010".equals(sBusinessType)){
			List<String> jointSerialNos = new ArrayList<String>();
			// All joint serial numbers are collected and the cursor is closed before any inserts
			// run.
			ASResultSet rsJoint = Sqlca.getASResultSet("select SerialNo from JointGuaranty_Info where objectno='"+sSerialNo+"'");
			while(rsJoint.next()){
				jointSerialNos.add(rsJoint.getString("SerialNo"));
			}
			rsJoint.close();
			for(int k=0;k<jointSerialNos.size();k++){
				// The first row uses the reserved serial number; each later row draws a new one.
				String sJointSerialNo = k==0 ? sSerialNoAgree : DBFunction.getSerialNo("JointGuaranty_Info","SerialNo",Sqlca);
				// Insert-select copies the customer and amount fields of one joint row. It sets
				// the new application as the object, and the current user and org as the input
				// values.
				sSql = "insert into JointGuaranty_Info(Serialno,ObjectType,ObjectNo,CustomerID,CycleSum,CustomerName,CustomerType,CycleFlag,BankFlag,BusinessSum,InputOrgID,InputUserID)"+
				    "select '"+sJointSerialNo+"','SWCreditApply','"+sNewAppSerialNo+"',CustomerID,CycleSum,CustomerName,CustomerType,CycleFlag,BankFlag,"+
				    "BusinessSum,'"+CurUser.OrgID+"','"+CurUser.UserID+"'"+
				    " from JointGuaranty_Info where objectno='"+sSerialNo+"' and serialno='"+jointSerialNos.get(k).replace("'", "''")+"'";
				Sqlca.executeSQL(sSql);
			}
		}
		// The final commit saves the joint rows, then auto-commit is restored.
		Sqlca.conn.commit();
		Sqlca.conn.setAutoCommit(true);
		rs.close();
		return result;
    	
	  
	}
	
	 /**
	  * Only BIGINT, SMALLINT, DECIMAL, NUMERIC, DOUBLE, FLOAT and REAL count as numeric. INTEGER
	  * and TINYINT columns therefore take the quoted text branch.
	  */
	 private static boolean isNumeric(int type) {
        
	        if (type == Types.BIGINT || type == Types.SMALLINT 
	        		|| type == Types.DECIMAL 
	        		|| type == Types.NUMERIC
	        		|| type == Types.DOUBLE
	        		|| type == Types.FLOAT
	        		|| type == Types.REAL) {
	        	return true;
	        }
	        return false;
	 }
	
	

}

/*
 * Turns an approved credit application into a new loan contract within one database session. run
 * reads the application row and the latest approving opinion, derives the execution rate from the
 * opinion's term and rate settings, and closes the application's open flow tasks. It then inserts
 * the contract through configured copy rules, copies active guaranty contracts with their
 * collateral links, other relations and co-borrower rows under the new contract number, and
 * finally overwrites term, date and repayment fields from the opinion. Every statement is built as
 * SQL text; quoteLiteral doubles single quotes in the embedded values. Auto-commit is off between
 * the first write and the end.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.XBLoan.CopyUnit;
import com.velvora.account.sysconfig.InterestRateConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

import java.util.Date;

public class DataCopyApplytoAutoByLeadContract extends Bizlet {
	@Override
	
	public Object run(Transaction Sqlca) throws Exception {
		// The application number is escaped once here, so every later query embeds sApplyNo
		// directly without quoting it again.
		String sApplyNo 	= quoteLiteral(DataConvert.toString((String)this.getAttribute("ObjectNo")));//申请流水号
		String sType = "";
		String sCustomerID = "";
		String sConSerialType = "";
		// Despite its name, this holds the object type used to filter flow, guaranty-relative and
		// applicant rows of the application.
		String sSerialNo="CBCreditApply";
		// Object type stamped on the copied collateral links and applicant rows so they belong to
		// the contract side.
		String sObjectType="CBContractApply";
		int iOldSum = 0, iCurModelSum = 0;
		Object oIndexHashMap = null,oApproveSumColumn = null ;
		
		//合同日期
		String sSYS_BUSINESS_DATE = SystemConfig.getBusinessDate(Sqlca.conn);
		// The contract serial is drawn before any insert because the contract row, its relations,
		// collateral links and applicants all reference it.
		String sContractSerialNo = DBFunction.getSerialNo("BUSINESS_CONTRACT","SERIALNO",Sqlca);//产生贷款合同流水号
		//1、获取申请信息
		ScriptObject ASApplyObject = InitMemoryUnit.creditASValuePool(Sqlca,"Select * from Business_Apply where SerialNo = '"+sApplyNo+"'", false);
		//2、获取审批意见信息
		ScriptObject ASOpinionObject = InitMemoryUnit.creditASValuePool(Sqlca,"Select * from Flow_Opinion where OpinionNo = (select max(OpinionNo) from FLOW_OPINION "
				+ "where ApproveFlag = '1' and ObjectType = '"+sSerialNo+"' and ObjectNo = '"+sApplyNo+"') ", false); 

		/************获取执行利率************/	
		
		int iTerm = DataConvert.toInt((String)ASOpinionObject.getAttribute( "LOANTERM"));//贷款期限				
		//基础利率
	    double dBaseRate = InterestRateConfig.getBaseRateVaue("010",iTerm);
	    // The float rate is set equal to the base rate, so getExecuteRate receives the same base
	    // value in both rate arguments.
	    double dFloatRate = dBaseRate;
	    double dApproveSum = DataConvert.toDouble((String)ASOpinionObject.getAttribute("BUSINESSSUM"));
	    String RateMode = DataConvert.toString((String)ASOpinionObject.getAttribute("RATEMODE"));//利率模式
	    String RateFloatType = DataConvert.toString((String)ASOpinionObject.getAttribute("RATEFLOATTYPE"));//利率加减类型
		double dRateFloat = DataConvert.toDouble((String)ASOpinionObject.getAttribute("RATEFLOAT"));//浮动比例
		// Rounded to 7 decimals, e.g. 4.35123456 becomes 4.3512346.
		double dBusinessRate = NumberTools.round(CalInterest.getExecuteRate(RateMode,RateFloatType,dRateFloat,dBaseRate,dFloatRate),7);//执行利率	
	
		
		// Read from the application rather than the opinion; a value of "010" later sets CYCLEFLAG
		// and CYCLERATIO to 0, anything else gives 1 and 100.
		String dAutoRange  = DataConvert.toString((String)ASApplyObject.getAttribute("PUTOUTTYPE")); //自动循环
		
		
		String sMainReturnType = DataConvert.toString((String)ASOpinionObject.getAttribute("MAINRETURNTYPE"));//还款主方式
		String sReturnType     = DataConvert.toString((String)ASOpinionObject.getAttribute("RETURNTYPE"));//还款方式
		String sReturnPeriod   = DataConvert.toString((String)ASOpinionObject.getAttribute("RETURNPERIOD"));//还款间隔周期
		String sAdjustRateType = DataConvert.toString((String)ASOpinionObject.getAttribute("ADJUSTRATETYPE"));//利率调整方式
		
		
		//开启事务
		Sqlca.conn.setAutoCommit(false);
//匹配替换字段
String[][] s={{"#BCSerialNo#",sContractSerialNo},
				{"#BaseRate#",String.valueOf(dBaseRate)},
				{"#ExecuteRate#",String.valueOf(dBusinessRate)},
				{"#BusinessSum#",String.valueOf(dApproveSum)}};
			
		// Stamps the current time on every flow task of this application that is still open; tasks
		// already ended keep their EndTime.
		Sqlca.executeSQL("update Flow_Task set EndTime = '"+DateTools.getDateTime(new Date(),"yyyy/MM/dd HH:mm:ss")+"' where OBJECTTYPE = '"+sSerialNo+"' and ObjectNo = '"+sApplyNo+"' and EndTime is null");
			   
		//复制授信额度申请信息到贷款合同信息表		
//通过数据复制规则配置表，查询配置字段信息
		String[][] rs = Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'BA_BC' and IsInUse = '1'");
		//公式处理，动态生成insertSql脚本
		String strInsertSql = CopyUnit.formatInsert(rs,"Business_Apply", "business_contract", " where SerialNo = '"+sApplyNo+"' ");
		// Prints the same statement that runs next, with placeholders such as #BCSerialNo#
		// replaced by the pairs in s.
		System.out.println("执行合同："+CopyUnit.pretreatConstant(strInsertSql,s));
		//字符串替换
		Sqlca.executeSQL(CopyUnit.pretreatConstant(strInsertSql,s));
				
		
		//复制 担保合同信息及关联信息
        String sNewCGSerialNo = "";
        String sInsertSql = "";
        // Only guaranty contracts linked to the application through APPLY_RELATIVE and in status
        // 010 are copied.
        ASResultSet rs1 = Sqlca.getASResultSet(" select GC.* from GUARANTY_CONTRACT GC where exists (select AR.ObjectNo from APPLY_RELATIVE AR " +
                		" where AR.SerialNo = '"+sApplyNo+"' and AR.ObjectType='GuarantyContract' and AR.ObjectNo = GC.SerialNo) " +
                		" and GC.ContractStatus = '010' ");
        int iColumnCount = rs1.getColumnCount(); 
        while(rs1.next()){
        	sNewCGSerialNo = DBFunction.getSerialNo("GUARANTY_CONTRACT", "SerialNo", Sqlca);
        	// The new serial fills the first column, so the loop starts at column 2; the insert
        	// has no column list, so the table's column order must match the select.
        	sInsertSql = " insert into GUARANTY_CONTRACT values('"+sNewCGSerialNo+"'";
            for(int i=2;i<= iColumnCount;i++){
            	String sField=rs1.getString(i);
            	if(isNumeric(rs1.getColumnType(i))){
            		// Nulls are not kept: numeric nulls become 0 and text nulls become empty
            		// strings.
            		if(sField==null) sField="0";
            		 // Numeric values go in unquoted, exactly as getString returns them.
            		 sInsertSql=sInsertSql+","+sField;
            	}else{
            		if(sField==null) sField="";
            		sInsertSql=sInsertSql+",'"+quoteLiteral(sField)+"'";
            	}
                
            }
            Sqlca.executeSQL( sInsertSql + ")");
            //记录担保合同与新合同的关联关系
        	Sqlca.executeSQL( " insert into CONTRACT_RELATIVE(SerialNo,ObjectType,ObjectNo) values('"+sContractSerialNo+"','GuarantyContract','"+sNewCGSerialNo+"')");
        	
        	//复制担保物信息
        	ASResultSet rs11 = Sqlca.getASResultSet(" select GuarantyID,Status,Type from GUARANTY_RELATIVE  where ObjectType = '"+sSerialNo+"' " +
        			" and ObjectNo = '"+sApplyNo+"' and ContractNo = '"+quoteLiteral(rs1.getString("SerialNo"))+"'");
        	// Collateral links are found through the original guaranty serial and re-pointed to
        	// the new contract and the new guaranty copy, marked with channel 'Copy'.
        	while(rs11.next()){
        		sInsertSql=" insert into GUARANTY_RELATIVE(ObjectType,ObjectNo,ContractNo,GuarantyID,Channel,Status,Type) " +
        				" values('"+sObjectType+"','"+sContractSerialNo+"','"+sNewCGSerialNo+"', "+
        				" '"+quoteLiteral(rs11.getString("GuarantyID"))+"','Copy','"+quoteLiteral(rs11.getString("Status"))+"','"+quoteLiteral(rs11.getString("Type"))+"') ";
        		Sqlca.executeSQL(sInsertSql); 
        	}
        	// Closed once per guaranty row, since a new inner result set is opened for each.
        	rs11.getStatement().close();
        }
        rs1.getStatement().close();
		
		//复制其他合同关联信息，担保合同已在上面单独处理
		sInsertSql=" insert into CONTRACT_RELATIVE(SerialNo,ObjectType,ObjectNo)  select '"+sContractSerialNo+"',ObjectType,ObjectNo from APPLY_RELATIVE "+
				   " where SerialNo = '"+sApplyNo+"' and ObjectType <> 'GuarantyContract' ";
		// All remaining relation types are copied in one insert-select; guaranty relations are
		// excluded because they now point to the copies made above.
		Sqlca.executeSQL(sInsertSql);
		
		//复制 共同人信息	
		String[][] crs = {{"BUSINESS_APPLICANT","共同借款人信息"}};
		// Each entry pairs a table name with a label; only the table name is used.
		for(int i=0;i<crs.length;i++){
			ASResultSet rs4 = Sqlca.getASResultSet(" select * from "+crs[i][0]+" where ObjectType = '"+sSerialNo+"' and ObjectNo = '"+sApplyNo+"' ");    				
			iColumnCount = rs4.getColumnCount(); //设置字段总数
			while(rs4.next()){
				String sNewSerialNo = DBFunction.getSerialNo(crs[i][0],"SerialNo",Sqlca);//获取流水
				// ObjectType, ObjectNo and a fresh SerialNo replace the source's first three
				// columns, so the loop continues from column 4.
				sInsertSql = " insert into "+crs[i][0]+" values('"+sObjectType+"','"+sContractSerialNo+"','"+sNewSerialNo+"'";
				//拼接sql
				for(int k = 4;k<=iColumnCount;k++){
					String sField = rs4.getString(k);
					if(isNumeric(rs4.getColumnType(k))){
						if(sField==null) sField = "0";
						sInsertSql = sInsertSql + "," + sField ;
					}else{
						if(sField==null) sField = "";
						sInsertSql = sInsertSql + ",'"+quoteLiteral(sField)+"'";
					}
					
				}
				Sqlca.executeSQL( sInsertSql + ")");    //拼好sql进行操作
			}
			rs4.getStatement().close();  //关闭结果集
		}
		
		//将审批表中的内容赋值到主表中		
       // 合同主表
		String sNewValue[][]  = {  
				{"LOANTERM",String.valueOf(iTerm)},
				{"GRACETERMFLAG","'D'"},
				{"GRACETERM","3"},
				{"CYCLEFLAG","010".equals(dAutoRange)?"0":"1"},//自动循环标识
				{"CYCLERATIO","010".equals(dAutoRange)?"0":"100"},//自动循环额度比例
				{"APPROVEFLOW","'030'"},
				{"PUTOUTDATE","'"+sSYS_BUSINESS_DATE+"'"},
				{"MATURITYDATE","'"+DateTools.getRelativeDate(sSYS_BUSINESS_DATE, "M", iTerm)+"'"},
				{"CREDITBEGINDATE","'"+sSYS_BUSINESS_DATE+"'"},
				{"CREDITENDDATE","'"+DateTools.getRelativeDate(sSYS_BUSINESS_DATE, "M", iTerm)+"'"},
				{"MainReturnType","'"+quoteLiteral(sMainReturnType)+"'"},
				{"RateMode","'"+quoteLiteral(RateMode)+"'"},
				{"RateFloat",String.valueOf(dRateFloat)},
				{"ReturnType","'"+quoteLiteral(sReturnType)+"'"},
				{"ReturnPeriod","'"+quoteLiteral(sReturnPeriod)+"'"},
				{"AdjustRateType","'"+quoteLiteral(sAdjustRateType)+"'"}
		        }; 		        
		// Values are literal SQL expressions with strings already quoted; for a 12-month term,
		// MATURITYDATE and CREDITENDDATE fall 12 months after the business date.
		Sqlca.executeSQL(CopyUnit.formatUpdate(sNewValue, "Dual", "Business_Contract", "Where 1=1", " where SerialNo = '"+sContractSerialNo+"'"));		       			
		
		// Under JDBC, switching auto-commit back on commits all the writes made since it was
		// turned off.
		Sqlca.conn.setAutoCommit(true);
		
		// "1" is returned as the success marker.
		return "1";
	}
    /**
     * Doubles each single quote, so O'Brien becomes O''Brien; null passes through as null.
     */
    private static String quoteLiteral(String value){
    	if(value==null) return null;
    	return value.replace("'", "''");
    }
    private static boolean isNumeric(int type){
    	// INTEGER and TINYINT are not in this list, so columns of those types are written through
    	// the quoted text branch.
    	if(type==java.sql.Types.BIGINT || type==java.sql.Types.DECIMAL ||type==java.sql.Types.DOUBLE || type== java.sql.Types.FLOAT || type==java.sql.Types.NUMERIC || type==java.sql.Types.REAL || type==java.sql.Types.SMALLINT)
    		return true;
    	return false;
    }
}

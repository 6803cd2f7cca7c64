/*
 * Runs the credit card usage check for a CBCreditApply credit application in a given phase and
 * stores the phase total. It reads the customer's EmployeeType, runs GetCardData with the score
 * card objects, and evaluates a version expression chosen by business type and operating org. For
 * phase 0010 or 0040 it sums card_detail totals and replaces the card_count_info row for that
 * application and phase. It returns that sum as text, or "0" when the object type differs, the
 * phase is neither, or no total exists.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.Deal.GetCardData;
import com.velvora.amarscript.Any;
import com.velvora.amarscript.Expression;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;
import com.velvora.script.ScriptObject;

/**用于分别在初审阶段和复测阶段计算信用卡使用度并执行检查
 * 
 *
 */
public class AddCBBusinessCard extends Bizlet
{
	//定义变量：打分卡相关脚本对象
	public ScriptObject sScoreCard = null;//用于存储打分卡信息
	/**
	 * The three score card objects start null and are only read when they are handed to InputPara,
	 * so a caller must set them before run if the check needs them.
	 */
	public ScriptObject sScoreCardInd = null;//用于存储打分卡信息明细
	public ScriptObject sScoreCardApply = null;//用于存储授信申请打分卡信息

	/**
	 * Doubles single quotes for use inside SQL string literals; null passes through unchanged.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
        @Override
        public Object run(Transaction Sqlca) throws Exception
        {
        	//获取输入参数
        	//对象类型（授信申请）
        	String ObjectType = DataConvert.toString((String) this.getAttribute("ObjectType"));
        	//对象编号（授信申请流水号）
        	String ObjectNo = DataConvert.toString((String) this.getAttribute("ObjectNo"));
        	//阶段号初审阶段还是复测阶段
        	String PhaseNo = DataConvert.toString((String) this.getAttribute("PhaseNo"));
        	//客户号（授信申请客户号）
        	String CustomerID = DataConvert.toString((String) this.getAttribute("CustomerID"));
        	//UserID（授信申请）
        	String UserID = DataConvert.toString((String) this.getAttribute("UserID"));
        	//获取征信报告编号
        	String ReportNo = DataConvert.toString((String) this.getAttribute("ReportNo"));
        	//业务品种类型
        	String BusinessType = DataConvert.toString((String) this.getAttribute("BusinessType"));
        	// The user's UserID is stored as inputuser on the statistics row.
        	ASUser CurUser = new ASUser(UserID,Sqlca);
        	//定义变量：打分卡编号
        	String BCSerialNo  = "";
        	String customerType = "";
        	String ResultValue = "0";//相应的结果中值
        	Object ResultInfo = null;
        	
        	// Any other object type skips all queries and returns the initial "0".
        	if("CBCreditApply".equals(ObjectType)){
        //	获取客户类型
        	String sql = "select EmployeeType from ind_info where customerid='"+escapeLiteral(CustomerID)+"' ";
        	ASResultSet rs = Sqlca.getASResultSet(sql);
        	// customerType stays "" when ind_info has no row. It feeds the card check, the version
        	// template and the CustomeridType column.
        	if(rs.next()){
				customerType = DataConvert.toString(rs.getString("EmployeeType"));
			}
			rs.close();
			//针对客户执行信用卡检查
			GetCardData gcard =	new GetCardData();
			// InputPara builds the phase's input from the three score card fields, and the result
			// goes to cardDealInfo together with the customer type.
			gcard.cardDealInfo(ObjectNo,PhaseNo,customerType,gcard.InputPara(PhaseNo, sScoreCard, sScoreCardInd, sScoreCardApply), Sqlca);
			String Version = "";//版本号
			String operateOrgID = "";//主办机构	
			//根据业务品种和主办机构来选择版本号
			operateOrgID =Sqlca.getString( "select OperateOrgID from Business_apply where serialno = '"+escapeLiteral(ObjectNo)+"'");
			if(operateOrgID == null) operateOrgID = "";
			// The version template is the attribute1 of the code_library row matching business
			// type and operating org. With no match ModelID stays "".
			String VersionTemp = "select attribute1 from code_library where codeno = 'CustomerScroceCount' and Attribute7 = '"+escapeLiteral(BusinessType)+"' and Attribute8 = '"+escapeLiteral(operateOrgID)+"'";
			rs = Sqlca.getASResultSet(VersionTemp);
			String ModelID="";//检查出的具体的Version的值
			if(rs.next()){
				ModelID = rs.getString("attribute1");
				if(ModelID == null ) ModelID ="";
			}
			rs.getStatement().close();
			// The #CUSTOMERTYPE# placeholder is filled with the customer type before the text is
			// evaluated as an expression. The result is stored in the Version column.
			ModelID = ModelID.replaceAll("#CUSTOMERTYPE#",customerType);
			Any anyResult = Expression.getExpressionValue(ModelID,null);
			Version=anyResult.toString();
			System.out.println("版本号:"+Version);
			String LoanCount6 = "";
			// LoanCount6 is the ExpressionValue of the Group17 detail row for this application and
			// phase, and "" when there is none.
			String LoanCount6Sql =  "select ExpressionValue from card_detail where applyserialno='"+escapeLiteral(ObjectNo)+"' and PhaseNo='"+escapeLiteral(PhaseNo)+"' and setno='Group17'";
			LoanCount6 =DataConvert.toString(Sqlca.getString(LoanCount6Sql));
        	//填写结果统计表中的值生成唯一编号
        	String Serialno = DBFunction.getSerialNo("CARD_COUNT_INFO","SerialNo",Sqlca);
        	//获取该阶段信用卡使用度统计结果，存入统计结果表中
        	if(PhaseNo.equals("0010")){
        		// A non-empty sum first deletes the phase's old statistics row, so running a phase
        		// again replaces its result. When there are no detail rows the SQL sum is NULL,
        		// ResultValue is reset to "0", and the old row is kept.
        		ASResultSet rSum = Sqlca.getASResultSet("select sum(totalsum) as sum from card_detail where applyserialno='"+escapeLiteral(ObjectNo)+"' and PhaseNo='"+escapeLiteral(PhaseNo)+"' ");
        		if(rSum.next()){
        			ResultValue = DataConvert.toString(rSum.getString("sum"));
        			if(!ResultValue.equals("")){
        			    Sqlca.executeSQL("delete from card_count_info where applyserialno='"+escapeLiteral(ObjectNo)+"' and phaseno='"+escapeLiteral(PhaseNo)+"' ");
        		        // Phase 0010 also sets flag and sendmessageflag to '1', and CopyReportNo
        		        // is always written empty.
        		        Sqlca.executeSQL(" insert into card_count_info(serialno,applyserialno,customerid,phaseno,totalsum,inputuser,inputtime,CustomeridType,flag,sendmessageflag,Version,LOAN_COUNT_6,ReportNo,CopyReportNo) values ('"+escapeLiteral(Serialno)+"','"+escapeLiteral(ObjectNo)+"','"+escapeLiteral(CustomerID)+"','"+escapeLiteral(PhaseNo)+"','"+escapeLiteral(ResultValue)+"','"+escapeLiteral(CurUser.UserID)+"','"+StringFunction.getTodayNow()+"','"+escapeLiteral(customerType)+"','1','1','"+escapeLiteral(anyResult.toString())+"' ,'"+escapeLiteral(LoanCount6)+"','"+escapeLiteral(ReportNo)+"','') ");
			        }
        			else{
        				ResultValue = "0";
        				System.out.println("------0010 sum is null-----"+ResultValue);
        			}
        		}
        		rSum.close();
        	}
        	if(PhaseNo.equals("0040")){
        		ASResultSet rSum = Sqlca.getASResultSet("select sum(totalsum) as sum from card_detail where applyserialno='"+escapeLiteral(ObjectNo)+"' and PhaseNo='"+escapeLiteral(PhaseNo)+"' ");
        		if(rSum.next()){
        			ResultValue = DataConvert.toString(rSum.getString("sum"));
        			if(!ResultValue.equals("")){
        				Sqlca.executeSQL("delete from card_count_info where applyserialno='"+escapeLiteral(ObjectNo)+"' and phaseno='"+escapeLiteral(PhaseNo)+"' ");
        		        // Same as the 0010 insert except that flag and sendmessageflag are left
        		        // out.
        		        Sqlca.executeSQL(" insert into card_count_info(serialno,applyserialno,customerid,phaseno,totalsum,inputuser,inputtime,CustomeridType,Version,LOAN_COUNT_6,ReportNo,CopyReportNo) values ('"+escapeLiteral(Serialno)+"','"+escapeLiteral(ObjectNo)+"','"+escapeLiteral(CustomerID)+"','"+escapeLiteral(PhaseNo)+"','"+escapeLiteral(ResultValue)+"','"+escapeLiteral(CurUser.UserID)+"','"+StringFunction.getTodayNow()+"','"+escapeLiteral(customerType)+"','"+escapeLiteral(anyResult.toString())+"','"+escapeLiteral(LoanCount6)+"','"+escapeLiteral(ReportNo)+"','') ");
        		    }
        			else{
        				ResultValue = "0";
        				System.out.println("------0040 sum is null-----"+ResultValue);
        			}
        		}
        		rSum.close();
        	}
        	}
            // The total is returned as text, such as "0" when nothing was stored.
            return ResultValue;
        }	
}

/*
 * Prepares and stores the inputs of a card-scoring model. InputPara reads customer, card and user
 * attributes from script objects, maps the sex code to a label and fills blank fields with
 * defaults. It puts each value into a parameter map under one or two model keys. cardDealInfo
 * takes such a map, deletes the stored detail rows of one application phase, and for each
 * configured variable of a model version substitutes the map into its expression with
 * getExpression. It then evaluates the expression and saves the result in card_detail.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.ledger.CardDetail;
import com.velvora.amarscript.Any;
import com.velvora.amarscript.Expression;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.script.ScriptObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class GetCardData extends TransProvider{

	public static void main(String arg[]){
		
	}

	
	/**
	 * 获取建模输入数据
	 * @param sObjectNo
	 * @param cardData
	 * @param customer
	 * @param userInfo
	 * @return
	 * @throws Exception
	 */
	public HashMap<String, AttributeField> InputPara(String sObjectNo,ScriptObject cardData,ScriptObject customer,ScriptObject userInfo) throws Exception{	
		
		
		// Numeric attributes pass through String.valueOf before conversion, so any object type is
		// accepted. Text attributes are cast to String and throw ClassCastException if they hold
		// another type.
		HashMap<String, AttributeField> input = new HashMap<String, AttributeField>();
		//静态评级输入参数
		double sSumOverDues = DataConvert.toDouble(String.valueOf(cardData.getAttribute("SumOverDues")));//一人（户）多贷逾期金额累加
		String sMarriageStatus= DataConvert.toString((String)customer.getAttribute("MARRIAGE"));//婚姻状况
		String sOccupationYear= DataConvert.toString((String)cardData.getAttribute("OccupationYear"));//工作时间
		String sSexCode=   DataConvert.toString((String)customer.getAttribute("SEX")); //性别
		String sSixQueryApprove=    DataConvert.toString((String)cardData.getAttribute("SixQueryApprove"));//最近6个月内因额度申请和担保的查询次数
		String sEduexperience=   DataConvert.toString((String)customer.getAttribute("EDUEXPERIENCE"));//获取学历
		String sLocalHouseFlag= DataConvert.toString((String)cardData.getAttribute("LOCALHOUSEFLAG"));//是否有本地住房
		double sCreditCardLine= DataConvert.toDouble(String.valueOf(cardData.getAttribute("CreditCardSum")));//信用卡额度
		String sCreditCardUser= DataConvert.toString((String)cardData.getAttribute("CreditCardRate"));//信用卡使用率
		int sCreditCardAging= DataConvert.toInt(String.valueOf(cardData.getAttribute("CreditCardAging")));//信用卡账龄
		String sMaxCreditCardOverdue= DataConvert.toString((String)cardData.getAttribute("MaxCreditCardOverdue"));//信用卡逾期天数
		double sBusinessSum= DataConvert.toDouble(String.valueOf(cardData.getAttribute("BusinessSum")));//一人（户）多贷金额累加
		String sMaxLatest12State= DataConvert.toString((String)cardData.getAttribute("MaxLatest12State"));//最近12个月的逾期次数
		double sBusinessBalance= DataConvert.toDouble(String.valueOf(cardData.getAttribute("BusinessBalance")));//未结清的贷款总金额
		int sBusinessAging= DataConvert.toInt(String.valueOf(cardData.getAttribute("BusinessAging")));//未结清笔数中最高账龄
		String sMaxLatest6State= DataConvert.toString((String)cardData.getAttribute("MaxLatest6State"));//最近6个月中连续逾期3个月及以上的次数
		String sReportEdulevel= DataConvert.toString((String)cardData.getAttribute("ReportEdulevel"));//征信中学历
		
		String sOperateOrgID= DataConvert.toString((String)userInfo.getAttribute("OPERATEORGID"));//机构级别---对应建模来源

		System.out.println("sReportEdulevel=="+sReportEdulevel+"------性别------"+sSexCode);
		String sSex ="";
		// Sex code 1 maps to the male label and 2 to the female label. Any other code, blank
		// included, maps to the missing label.
		if("1".equals(sSexCode)){
			sSex="男性";
		}else if("2".equals(sSexCode)){
			sSex="女性";
		}else{
			sSex="缺失";
		}

		// Blank text fields get fixed defaults: "-1" for working years and "0" for the other
		// codes, so every key below receives a non-blank value.
		if("".equals(sMarriageStatus)){
			sMarriageStatus="0";
		}
		if("".equals(sOccupationYear)){
			sOccupationYear="-1";
		}
		if("".equals(sSex)){
			sSex="缺失";
		}
		if("".equals(sEduexperience)){
			sEduexperience="0";
		}
		if("".equals(sLocalHouseFlag)){
			sLocalHouseFlag="0";
		}
		if("".equals(sSixQueryApprove)){
			sSixQueryApprove="0";
		}
		if("".equals(sOperateOrgID)){
			sOperateOrgID="0";
		}
		if("".equals(sReportEdulevel)){
			sReportEdulevel="0";
		}
		
		System.out.println("---------------------------"+sSumOverDues+"-------------"+sMarriageStatus+"====性别==="+sSex);
		
		// Several values are stored under two keys, for example the overdue sum under
		// CARD_OVERDUE_SUM and CARD_SUM, and working years under WORK_TERM and WORK_TIME. An
		// expression may therefore name either key.
		input = SetInputPara(input,"CARD_OVERDUE_SUM",sSumOverDues);//贷款逾期额度
		input = SetInputPara(input,"MARRIAGE_STATUS",sMarriageStatus);//婚姻状态
		input = SetInputPara(input,"WORK_TERM",sOccupationYear);//工作年限
		input = SetInputPara(input,"SEX",sSex);//性别
		input = SetInputPara(input,"LOAN_REPORT_6",sSixQueryApprove);//最近6个月查询次数
		input = SetInputPara(input,"EDUCATIONEXPERIENCE",sEduexperience);//教育经历
		input = SetInputPara(input,"HAVE_LOCAL_HOUSE",sLocalHouseFlag);//本地住房
		input = SetInputPara(input,"VISA_LIMIT_E",sCreditCardLine);//信用卡额度
		input = SetInputPara(input,"VISA_TOTLE_USE",sCreditCardUser);//信用额度使用率
		input = SetInputPara(input,"VISA_MAX_AGE",sCreditCardAging);//信用卡最大账龄
		input = SetInputPara(input,"VISA_OVER_DAY",sMaxCreditCardOverdue);//信用卡最大逾期天数
		input = SetInputPara(input,"CONTRACT_SUM",sBusinessSum);//在行贷款额度
		input = SetInputPara(input,"MAX_OVER_COUNT",sMaxLatest12State);//近12个月逾期次数
		input = SetInputPara(input,"OPERATEORGID",sOperateOrgID);//操作机构级别
		input = SetInputPara(input,"CARD_SUM",sSumOverDues);//贷款逾期额度 
		input = SetInputPara(input,"CONTRACT_SUM_SUM",sBusinessBalance);//未结清贷款总额
		input = SetInputPara(input,"ACCT_TIME",sBusinessAging);//在行贷款最大账龄
		input = SetInputPara(input,"MAX_OVERDUE_6",sMaxLatest6State);//最近6个月逾期次数
		input = SetInputPara(input,"VISA_OVERDUE_12",sMaxCreditCardOverdue);//信用卡最大逾期天数
		input = SetInputPara(input,"EDUCATIONNAMAGE",sReportEdulevel);//征信中学历
		input = SetInputPara(input,"HAVE_HOUSE",sLocalHouseFlag);//本地住房
		input = SetInputPara(input,"VISA_LIMIT_SUM",sCreditCardLine);//信用卡额度
		input = SetInputPara(input,"VISA_TOTLE_R",sCreditCardUser);//信用卡使用率
		input = SetInputPara(input,"WORK_TIME",sOccupationYear);//工作年限
		input = SetInputPara(input,"LOAN_COUNT_6",sSixQueryApprove);//最近6个月查询次数
		input = SetInputPara(input,"OPERATEORGIDS",sOperateOrgID);//操作机构级别
		
		return input;

	}
	
	/**
	 * 卡模型交易信息明细表数据插入
	 * @param serialNo
	 * @param phaseNo
	 * @param versionID
	 * @param input
	 * @param transaction
	 * @throws Exception
	 */
	public void cardDealInfo(String serialNo,String phaseNo,String versionID,HashMap<String, AttributeField> input,Transaction transaction) throws Exception{
		// The detail writer is opened on the transaction's connection, so its inserts are covered
		// by the rollback done on failure.
		CardDetail carddetail=new CardDetail(); //交易申请信息表
		carddetail.OpenInsertCardDetail(transaction.conn);    
		
		
		
		String variateName = "";
		String expression = "";
		String expressionValue = "";
        String companyName = "";
        String certEfc = "";
        String resultEff = "";
        String setNo = "";
		ResultSet add_rs = null ;

		try{
			//根据本次审批号先进行删除卡明细信息，再进行保存
			PreparedStatement del_ps = transaction.conn.prepareStatement("delete from card_detail where applyserialno=? and phaseno=?");
			del_ps.setString(1, serialNo);
			del_ps.setString(2, phaseNo);
			del_ps.executeUpdate();
			del_ps.close();
			//获取配置表中的字段
			PreparedStatement add_ps = transaction.conn.prepareStatement("select variatename,expression,expressionvalue,setNo from card_info where versionid=?");
			add_ps.setString(1, versionID);
			add_rs = add_ps.executeQuery();
				while(add_rs.next()){
					variateName = add_rs.getString("variatename");//变量名
					expression = add_rs.getString("expression");//表达式
					expressionValue = add_rs.getString("expressionvalue");//表达式值
					setNo = add_rs.getString("setNo");//组号
					
				
					System.out.println("----------11-------------"+expressionValue);
					// A serial number is drawn for every configuration row, including rows that
					// are skipped below.
					String serialno = DBFunction.getSerialNo("Card_Detail","SerialNo",transaction);
					//生成sql用Any型返回
					Any rv = Expression.getExpressionValue(getExpression(input,expression), null);
				
				
					// A row whose evaluated result equals the empty string produces no detail row.
					if (!((Object)rv).equals("")){
						carddetail.setSerialNo(serialno);//流水号
						carddetail.setApplySerialno(serialNo);//申请流水号
						carddetail.setVariableID(variateName);//变量ID
						String[] str = rv.stringValue().split("@");
						carddetail.setVariableValue(str[0]);//变量值
						carddetail.setTotalSum(str[1]);
						carddetail.setPhaseNo(phaseNo);//阶段号
						// The stored expression and expression value are the substituted forms,
						// not the configured templates.
						carddetail.setExpression(getExpression(input,expression));//表达式
						carddetail.setExpressionValue(getExpression(input,expressionValue));//变量值
						carddetail.setSetNo(setNo);//变量值
						
						
						carddetail.InsertCardDetail();
					}
					// The batch is executed after each configuration row, so each insert is
					// written before the next row is evaluated.
					carddetail.executeBatch();
					
					
				}
				
				add_rs.close();
				add_ps.close();
					
					
		 }catch (Exception e) {
			 	
				e.printStackTrace();
				// Any failure rolls back the whole connection, including the delete above, and the
				// exception is then passed to the caller.
				transaction.conn.rollback();
				throw e;

			}finally{
				// The finally block executes any queued insert and closes the writer on both
				// success and failure.
				if(carddetail!=null){
					carddetail.executeBatch();//批量执行
					carddetail.close();//关闭登记簿
				}
			}
			
	}
	
	/**
	 * Replaces #ID# placeholders with the values of active input fields. A null or empty
	 * expression returns the always-true "1=1", and a null map throws.
	 */
	public static String getExpression(HashMap<String, AttributeField> input,String expression) throws Exception{

		if(null==expression||"".equals(expression)){
			return "1=1";
		}
		if(null == input){
			throw new Exception("传入的参数为空！");
		}
		System.out.println("------替换前------"+expression);
		// Fields whose status is false are skipped. A field whose type is not Integer, Double or
		// String aborts the substitution with an exception.
		for(String key : input.keySet()){
			if(!input.get(key).isFieldStatus()){
				continue;
			}
			//得到参数的类型
			if (input.get(key).getFieldType().equalsIgnoreCase("Integer")){
				// The expression is upper-cased before each replacement but the pattern is not, so
				// only upper-case field IDs can match. For example, "#CARD_SUM#>1000" with
				// CARD_SUM as Double 2500.0 becomes "2500.0>1000".
				expression = expression.toUpperCase().replaceAll("#"+input.get(key).getFieldID()+"#", String.valueOf(input.get(key).getFieldIntegerValue()));
			} else if (input.get(key).getFieldType().equalsIgnoreCase("Double")){
				expression = expression.toUpperCase().replaceAll("#"+input.get(key).getFieldID()+"#", String.valueOf(input.get(key).getFieldDoubleValue()));
			} else if (input.get(key).getFieldType().equalsIgnoreCase("String")){
				expression = expression.toUpperCase().replaceAll("#"+input.get(key).getFieldID()+"#", input.get(key).getFieldStringValue());
			} else {
				throw new Exception("参数类型为"+input.get(key).getFieldType()+"找不到对应参数类型！");
			}
			//当所有参数替换完成后，就可以跳出循环了
			if(!(expression.indexOf("#")<0)){
				continue;
			}
			break;
		}
		System.out.println("------替换后------"+expression);
		return expression;
	
	}
	
}

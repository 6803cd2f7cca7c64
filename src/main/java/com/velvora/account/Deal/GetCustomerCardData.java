/*
 * Builds a map of model input variables from a customer's credit-history and customer-info script
 * objects, then uses that map to evaluate the versioned expressions stored in card_info and write
 * each result as a CustomerCard_Detail row. InputPara runs first, and its map is passed to
 * cardDealInfo. For each card_info row, cardDealInfo substitutes the map's values into the
 * expression text through getExpression, evaluates it and batches an insert. escapeSql doubles
 * single quotes in values spliced into the SQL built here.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.ledger.CustomerCardDetail;
import com.velvora.amarscript.Any;
import com.velvora.amarscript.Expression;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.script.ScriptObject;

import java.util.HashMap;

/*
 * 提取客户历史借款数据类
 */
public class GetCustomerCardData extends TransProvider{
	/**
	 * Reads each raw value once, replaces blanks with defaults the model can score, and stores
	 * each value under one or more model variable names; the returned map is what cardDealInfo
	 * expects as attributeMap.
	 */
	public  HashMap<String, AttributeField> InputPara( 
			ScriptObject sobjCardInfo,	//历史借款信息类
			ScriptObject obCustomerInfo, //客户信息实体
			String sOrgId,
			String sBusinessOrgID
			) throws Exception{
    	
    	HashMap<String, AttributeField> hashMap = new HashMap<String, AttributeField>();  	
    	double sSumOverDues,sCreditCardSum,sBusinessSum,sBusinessBalance; 
    	int sCreditCardAging,sBusinessAging;
    	String sMARRIAGE,sCreditCardRate,sOccupationYear;
    	String sSex,sSixQueryApprove,sEduexperience,sLocalhouseflag,sMaxLatest12State,sMaxLatest6State;
    	String sMaxCreditCardOverdue,sOPERATEORGID,sReportEduLevel;  
    	
    	
    	// Numeric attributes go through String.valueOf before conversion, so the stored object may
    	// be of any type; text attributes are cast to String, so a non-String value there throws
    	// ClassCastException.
    	sSumOverDues = DataConvert.toDouble(String.valueOf(sobjCardInfo.getAttribute("SumOverDues")));
    	sMARRIAGE = DataConvert.toString((String)obCustomerInfo.getAttribute("MARRIAGE"));
    	sOccupationYear =DataConvert.toString((String)sobjCardInfo.getAttribute("OccupationYear"));
    	sSex = DataConvert.toString((String)obCustomerInfo.getAttribute("SEX"));
    	sSixQueryApprove =DataConvert.toString((String)sobjCardInfo.getAttribute("SixQueryApprove"));
    	sEduexperience = DataConvert.toString((String)obCustomerInfo.getAttribute("EDUEXPERIENCE"));
    	sLocalhouseflag = DataConvert.toString((String)sobjCardInfo.getAttribute("LOCALHOUSEFLAG"));
    	sCreditCardSum = DataConvert.toDouble(String.valueOf(sobjCardInfo.getAttribute("CreditCardSum")));
    	sCreditCardRate = DataConvert.toString((String)sobjCardInfo.getAttribute("CreditCardRate"));
    	sCreditCardAging =DataConvert.toInt(String.valueOf(sobjCardInfo.getAttribute("CreditCardAging")));
    	sMaxCreditCardOverdue  = DataConvert.toString((String)sobjCardInfo.getAttribute("MaxCreditCardOverdue"));//历史逾期
    	sBusinessSum  = DataConvert.toDouble(String.valueOf(sobjCardInfo.getAttribute("BusinessSum")));
    	
    	sMaxLatest12State  = DataConvert.toString((String)sobjCardInfo.getAttribute("MaxLatest12State"));
    	
    	sBusinessBalance =DataConvert.toDouble(String.valueOf(sobjCardInfo.getAttribute("BusinessBalance")));
    	sBusinessAging =DataConvert.toInt(String.valueOf(sobjCardInfo.getAttribute("BusinessAging")));           
    	sMaxLatest6State  = DataConvert.toString((String)sobjCardInfo.getAttribute("MaxLatest6State"));//近6月内历史最长逾期天数  
    	sReportEduLevel  = DataConvert.toString((String)sobjCardInfo.getAttribute("ReportEdulevel"));//报告的学历
    	
    	String sSexName=""; 
    	System.out.println("---sOrgID=------"+sOrgId+"----sBusinessOrgID=----"+sBusinessOrgID);
    	// The business org replaces the customer's own org only when sOrgId is exactly "1" and
    	// sBusinessOrgID is non-empty; for example, sOrgId "1" with sBusinessOrgID "" falls back
    	// to the customer's OPERATEORGID.
    	if("1".equals(sOrgId)&&sBusinessOrgID!=null &&!"".equals(sBusinessOrgID)){
    		sOPERATEORGID=sBusinessOrgID;
    	}else{
    		sOPERATEORGID = DataConvert.toString((String)obCustomerInfo.getAttribute("OPERATEORGID"));	
    	}
    	
    	
    	System.out.println("sReportEdulevel=="+sReportEduLevel+"------性别------"+sSex+"----sOPERATEORGID=---"+sOPERATEORGID);
    	// Codes other than "1" and "2", including an empty code, map to 缺失, so the model receives
    	// text rather than the raw code.
    	if("1".equals(sSex)){//性别转义成文字
    		sSexName="男性";
    	}else if("2".equals(sSex)){
    		sSexName="女性";
    	}else{
    		sSexName="缺失";
    	}
    	// Blank text inputs get defaults before they are stored: most become "0", while a blank
    	// work term becomes "-1", which keeps it apart from a real value of "0".
    	if("".equals(sMARRIAGE)){//婚姻状况缺失
    		sMARRIAGE="0";
    	}
    	if("".equals(sOccupationYear)){//工作年限缺失
    		sOccupationYear="-1";
    	}
    	if("".equals(sSexName)){//性别缺失
    		sSexName="缺失";
    	}
    	if("".equals(sEduexperience)){//学历
    		sEduexperience="0";
    	}
    	if("".equals(sLocalhouseflag)){//有无本地住房
    		sLocalhouseflag="0";
    	}
    	if("".equals(sSixQueryApprove)){//近6月内贷款审批数
    		sSixQueryApprove="0";
    	}
    	if("".equals(sOPERATEORGID)){//账户所在行
    		sOPERATEORGID="0";
    	}
    	if("".equals(sReportEduLevel)){//报告的学历
    		sReportEduLevel="0";
    	}
    	System.out.println("====信用卡总额度使用率==="+sCreditCardRate+"-------2----------"+sSumOverDues+"-------------"+sMARRIAGE+"====性别==="+sSexName);
    	
    	//传入的模型变量，变量值
    	
    	hashMap = SetInputPara(hashMap, "CARD_OVERDUE_SUM", sSumOverDues);                                   //信用卡过期金额(M1-M6)
    	hashMap = SetInputPara(hashMap, "MARRIAGE_STATUS", sMARRIAGE); 
    	hashMap = SetInputPara(hashMap, "WORK_TERM", sOccupationYear);              
    	hashMap = SetInputPara(hashMap, "SEX", sSexName);                                    //性别       
    	hashMap = SetInputPara(hashMap, "LOAN_REPORT_6", sSixQueryApprove);                              //近6月内贷款审批数                             
    	hashMap = SetInputPara(hashMap, "EDUCATIONEXPERIENCE", sEduexperience);                           //学历                   
    	hashMap = SetInputPara(hashMap, "HAVE_LOCAL_HOUSE", sLocalhouseflag);                             //有无本地住房      
    	hashMap = SetInputPara(hashMap, "VISA_LIMIT_E", sCreditCardSum);//信用卡可用额度                       
    	hashMap = SetInputPara(hashMap, "VISA_TOTLE_USE", sCreditCardRate);                                //信用卡总额度使用率 
    	hashMap = SetInputPara(hashMap, "VISA_MAX_AGE", sCreditCardAging);              
    	hashMap = SetInputPara(hashMap, "VISA_OVER_DAY", sMaxCreditCardOverdue);                             //信用卡最大逾期天数 
    	hashMap = SetInputPara(hashMap, "CONTRACT_SUM", sBusinessSum);                        
    	hashMap = SetInputPara(hashMap, "MAX_OVER_COUNT", sMaxLatest12State);                                 //近12个月内最大逾期次数                    
    	hashMap = SetInputPara(hashMap, "OPERATEORGID", sOPERATEORGID);                                  //账户所在行                   
    	hashMap = SetInputPara(hashMap, "CARD_SUM", sSumOverDues);
    	
    	hashMap = SetInputPara(hashMap, "CONTRACT_SUM_SUM", sBusinessBalance);                                //借款余额
    	hashMap = SetInputPara(hashMap, "ACCT_TIME", sBusinessAging);                                       //开户时间
    	hashMap = SetInputPara(hashMap, "MAX_OVERDUE_6", sMaxLatest6State);                                  //近6月内最大逾期天数
    	hashMap = SetInputPara(hashMap, "VISA_OVERDUE_12", sMaxCreditCardOverdue);                               //近12个月内信用卡最大逾期期数   
    	hashMap = SetInputPara(hashMap, "EDUCATIONNAMAGE", sReportEduLevel);//报告的学历
    	
    	hashMap = SetInputPara(hashMap, "HAVE_HOUSE", sLocalhouseflag);  //是否本地住房
    	hashMap = SetInputPara(hashMap, "VISA_LIMIT_SUM", sCreditCardSum);  //信用卡可用额度   	
    	hashMap = SetInputPara(hashMap, "VISA_TOTLE_R", sCreditCardRate);  //信用卡总额度使用率	
    	hashMap = SetInputPara(hashMap, "WORK_TIME", sOccupationYear);  //工作年限		
    	hashMap = SetInputPara(hashMap, "LOAN_COUNT_6", sSixQueryApprove);  //近6月内贷款审批数		
    	
    	hashMap = SetInputPara(hashMap, "OPERATEORGIDS", sOPERATEORGID);                                  //账户所在行 
    	return hashMap;//把参数放入到hashmap
    }
    
    
    /*
     * 把实际要执行的表达式插入到贷款交易数据明细表中
     * String sReportNo,//报告编号
     * String sCertType,//证件类型
     * String sCertID, //证件号码
     * String sObjectNo, //借款申请流水号
     * String sVersionId,//模型版本号
     * HashMap < String, AttributeField > attributeMap,  //传入的参数hashmap
     * Transaction sqlca
     */
    public void cardDealInfo( 
    		String sReportNo,	//报告编号
    		String sCertType,	//证件类型
    		String sCertID,	//证件号码
    		String sObjectNo,	//借款申请流水号
    		String sVersionId,	//模型版本号
    		HashMap < String, AttributeField > attributeMap,	//传入的参数hashmap
    		Transaction sqlca//执行sql
    		)throws Exception{ 
    	// The detail writer is opened for batched inserts before any other work, and the finally
    	// block flushes and closes it whether or not the loop succeeds.
    	CustomerCardDetail customerCardDetail =  new CustomerCardDetail();
    	customerCardDetail.OpenInsertCardDetail(sqlca);    	
        String sExpression="";
        String sExpressionValue="";
        String sSerialNo="";   //流水号
        ASResultSet rsTest=null; //查询数据集
        
        String sVariateName="";//变量名称
        String sSetNo="";
        
        try{    
        	
        	// Existing rows for the same report, certificate and application are deleted first, so
        	// a rerun for one application replaces its rows instead of adding duplicates; every
        	// value is quote-escaped because the SQL is built by concatenation.
        	sqlca.executeSQL("delete from CustomerCard_Detail where Reportno='"+escapeSql(sReportNo)+"' and CertID='"
    		+escapeSql(sCertID)	+"'and CertType='"+escapeSql(sCertType)+"' and  objectno='"+escapeSql(sObjectNo)+"'");//删除以前数据
            // Each card_info row for the model version yields one variable: its expression is
            // evaluated, and its expressionvalue text is stored after the same substitution.
            rsTest = sqlca.getASResultSet("select variatename,expression,expressionvalue,setNo from card_info where versionid='"+escapeSql(sVersionId)+"' ");
        	while(rsTest.next()){
        		sVariateName=rsTest.getString("variatename");
        		sExpression =rsTest.getString("expression");
        		sExpressionValue=rsTest.getString("expressionvalue");
        		sSetNo = rsTest.getString("setNo");
        		// The expression is evaluated only after all usable #ID# placeholders have been
        		// replaced; an empty or null expression becomes "1=1".
        		Any answer = Expression.getExpressionValue(getExpression( attributeMap,sExpression),null);                   
        		//获取流水号
        		sSerialNo = DBFunction.getSerialNo("CustomerCard_Detail","SerialNo",sqlca);	
        		if(!answer.equals("")){
        			customerCardDetail.setSerialno(sSerialNo);  //流水号
        			customerCardDetail.setReportNo(sReportNo);  //报告编号
        			customerCardDetail.setVariableID(sVariateName);  //变量ID
        			// The evaluated result must have the form value@total; for example, "3@12000"
        			// gives variable value "3" and total "12000". Without an '@', the read of
        			// array[1] throws, and the exception goes to the catch block.
        			String[] array = answer.stringValue().split("@");
        			customerCardDetail.setVariableValue(array[0]);  //变量值
        			customerCardDetail.setTotalSum(array[1]);//传入总额
        			// The stored expression and expression value are the substituted texts, not
        			// the raw card_info templates.
        			customerCardDetail.setExpression(getExpression(attributeMap,sExpression)); //表达式
        			customerCardDetail.setExpressionValue(getExpression(attributeMap,sExpressionValue));//表达式值
        			customerCardDetail.setCertID(sCertID);  //证件编码
        			customerCardDetail.setCertType(sCertType);
        			customerCardDetail.setSetNo(sSetNo);
        			customerCardDetail.setObjectNo(sObjectNo);
        			customerCardDetail.InsertCardDetail();  //插入到贷款交易数据明细表中        					
        		}    
				// The batch is executed after each card_info row, so inserts reach the database
				// row by row rather than once at the end.
				customerCardDetail.executeBatch();
        	}
        	rsTest.close();
        	
        }catch(Exception e){
            e.printStackTrace();
            // On any failure the connection is rolled back and the exception is rethrown, so the
            // caller sees the failure.
            sqlca.conn.rollback();//如果执行报错，数据回滚
            throw e;
        }finally{
        	if (customerCardDetail!=null) {
        		customerCardDetail.executeBatch();
        		customerCardDetail.close();
			}
            
        }
    }
    
    //把值里的单引号转义，放进SQL字符串字面量里用
    private static String escapeSql(String value){
    	// For example, a'b becomes a''b, which keeps the quote inside the literal; null is
    	// returned unchanged.
    	return value == null ? null : value.replace("'", "''");
    }
    
    //把表达式中的#参数#替换成对应的参数值
    public static String getExpression ( HashMap < String, AttributeField > fieldMap, String Expression) throws Exception {

        // A null or empty template yields "1=1", an expression that is always true.
        if(Expression == null || Expression.equals("")){
			return "1=1";
        }
        if(fieldMap==null){
			throw new Exception("传入的参数为空！");
		}
        System.out.println("------替换前="+Expression);
        // Keys are visited in HashMap order. Each used field replaces every occurrence of
        // #FIELDID# with its value, written with String.valueOf for numbers or as-is for strings.
        // Because the whole expression is uppercased before each replacement, placeholders match
        // only an uppercase field ID, and text substituted earlier is uppercased again by later
        // passes.
        for (String key:fieldMap.keySet()) {        	
        	// Fields whose status is false are skipped, so their placeholders stay in the text.
        	if(!fieldMap.get(key).isFieldStatus()){//不使用参数不进行替换
				continue;
			}
        	if(fieldMap.get(key).getFieldType().equalsIgnoreCase("Integer")){        		
        	   // replaceAll treats the #ID# pattern as a regular expression and the value as a
        	   // replacement string, so '$' or '\' in a value is interpreted rather than copied.
        	   // Example: "#CARD_SUM#>1000" with a Double 2500 becomes "2500.0>1000".
        	   Expression=Expression.toUpperCase().replaceAll("#"+fieldMap.get(key).getFieldID()+"#", String.valueOf(fieldMap.get(key).getFieldIntegerValue()));         		
        	}else if(fieldMap.get(key).getFieldType().equalsIgnoreCase("Double")){   
        		Expression=Expression.toUpperCase().replaceAll("#"+fieldMap.get(key).getFieldID()+"#", String.valueOf(fieldMap.get(key).getFieldDoubleValue()));
        	}else if(fieldMap.get(key).getFieldType().equalsIgnoreCase("String")){
        		 Expression=Expression.toUpperCase().replaceAll("#"+fieldMap.get(key).getFieldID()+"#", fieldMap.get(key).getFieldStringValue());
        	}else{ //返回是其他类型
        		// Any field type other than Integer, Double or String stops substitution with an
        		// exception.
        		throw new Exception("参数类型为"+fieldMap.get(key).getFieldType()+"找不到对应参数类型！"); 
        	}
        	// The loop ends early once no '#' remains, so fields visited after that point are
        	// neither substituted nor type-checked.
        	if(Expression.indexOf("#") < 0){
        		break;
        	}
        }
        System.out.println("------替换后="+Expression);
        return Expression;
    }
}

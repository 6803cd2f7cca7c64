/*
 * Turns a survey's conclusion answers into a map that marks in-use option codes "Y" or "N", then
 * sends it to a rule-engine service. run replaces null attributes with "" and chooses which
 * code_library code numbers apply by client type. It feeds each answer to GetItemNoByCode for
 * single-choice questions or GetMultiselectItemNoByCode for multi-choice ones. Both helpers write
 * into the IReport_Option field and return that same map, so the reassignments in run keep one map
 * that grows call by call. The finished map goes to JSONRequest.ResearchConclusionRuleEngine with
 * the serial number and client type, and its JSON reply is returned as a string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.JSONRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 调查结论规则引擎接口
 */

public class ResearchConclusionRuleEngine extends Bizlet {
	/**
	 * Keys are bare ItemNo values, not qualified by code number. If two code numbers share an
	 * ItemNo, the later call's mark overwrites the earlier one.
	 */
	public Map<String,String>   IReport_Option  =new HashMap<String,String>(); //选项
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String  OperateTruth = (String) this.getAttribute("OperateTruth"); //经营真实性
		String  OperateStatus= (String) this.getAttribute("OperateStatus");//经营情况
		String  HiddenRisk= (String) this.getAttribute("HiddenRisk");//隐藏风险
		String  ServiceInvestment= (String) this.getAttribute("ServiceInvestment");//业外投资
		String  CashFlow= (String) this.getAttribute("CashFlow");//现金流
		String  OperationStability= (String) this.getAttribute("OperationStability");//经营稳定性
		String  OtherException= (String) this.getAttribute("OtherException");//其他异常

		String SerialNo=(String) this.getAttribute("SerialNo");//任务流水号
		String  ClientType= (String) this.getAttribute("ClientType");//客户类型

		if(OperateTruth==null)
	    {
	    	OperateTruth="";
	    }
	    if(OperateStatus==null)
	    {
	    	OperateStatus="";
	    }
	    if(HiddenRisk==null)
	    {
	    	HiddenRisk="";
	    }
		if(ServiceInvestment==null)
		{
			ServiceInvestment="";
		}
		if(CashFlow==null)
	    {
			CashFlow="";
	    }
	    if(OperationStability==null)
	    {
	    	OperationStability="";
	    }
	    if(OtherException==null)
	    {
	    	OtherException="";
	    }
	    if(SerialNo==null)
	    {
	    	SerialNo="";
	    }
    	 if(ClientType==null)
 	    {
    		ClientType="";
 	    }
		
		//经营真实性
		String  sCodeOperateTruth ="OperateTruth";
		//经营情况
		String  sCodeOperateStatus="OperateStatus";
		//隐藏风险
		String sCodeHiddenRisk ="HiddenRisk";
		//业外投资
		String  sCodeServiceInvestment="ServiceInvestment";
		//现金流
		String  sCodeCashFlow="CashFlow";
		//经营稳定性
		String  sCodeOperationStability ="OperationStability";
		//其他异常
		String  sCodeOtherException="OtherException";
		
		//经营真实性--非自雇经营真实性
		String  sCodeOperateTruth1 ="OperateTruth1";
		//隐藏风险-非自雇隐藏风险
		String sCodeHiddenRisk1 ="HiddenRisk1";
		//其他异常 -非自雇其他异常
		String  sCodeOtherException1="OtherException1";
		
		System.out.println("----------OperateTruth-\u7ecf\u8425\u771f\u5b9e\u6027------------------------="+OperateTruth);
		System.out.println("----------OperateStatus-\u7ecf\u8425\u60c5\u51b5------------------------="+OperateStatus);	
		System.out.println("----------ServiceInvestment--\u4e1a\u5916\u6295\u8d44-----------------------="+ServiceInvestment);	
		System.out.println("----------HiddenRisk--\u9690\u85cf\u98ce\u9669-----------------------="+HiddenRisk);	
		System.out.println("----------CashFlow-\u73b0\u91d1\u6d41 -----------------------="+CashFlow);	
		System.out.println("----------OperationStability-\u7ecf\u8425\u7a33\u5b9a\u6027 -----------------------="+OperationStability);	
		System.out.println("----------OtherException--\u5176\u4ed6\u5f02\u5e38-----------------------="+OtherException);	
		
		// Client type "060" uses the base code numbers. Every other value, empty included, uses
		// the "1"-suffixed code numbers for operating truth, hidden risk and other exceptions,
		// while the other four questions keep their base code numbers.
		System.out.println("--------sCustomerType------------------"+ClientType);
		
		//判断自雇还是非自雇
		if("060".equals(ClientType)){//自雇
			
			System.out.println("--------\u81ea\u96c7------------------");

			//单选意见项
			this.IReport_Option=this.GetItemNoByCode(sCodeOperateTruth,OperateTruth,Sqlca);//经营真实性
			this.IReport_Option=this.GetItemNoByCode(sCodeOperateStatus,OperateStatus,Sqlca);//经营情况
			this.IReport_Option=this.GetItemNoByCode(sCodeServiceInvestment,ServiceInvestment,Sqlca);//业外投资
			
			//多选意见选项
			this.IReport_Option=this.GetMultiselectItemNoByCode(sCodeHiddenRisk,HiddenRisk,Sqlca);//隐藏风险
			this.IReport_Option=this.GetMultiselectItemNoByCode(sCodeCashFlow,CashFlow,Sqlca);//现金流
			this.IReport_Option=this.GetMultiselectItemNoByCode(sCodeOperationStability,OperationStability,Sqlca);//经营稳定性
			this.IReport_Option=this.GetMultiselectItemNoByCode(sCodeOtherException,OtherException,Sqlca);//其他异常

		}else{//非自雇
			
			System.out.println("--------\u975e\u81ea\u96c7\u5ba2\u6237------------------");

			//单选意见项
			this.IReport_Option=this.GetItemNoByCode(sCodeOperateStatus,OperateStatus,Sqlca);//经营情况
			this.IReport_Option=this.GetItemNoByCode(sCodeServiceInvestment,ServiceInvestment,Sqlca);//业外投资
			
			//多选意见选项
			this.IReport_Option=this.GetMultiselectItemNoByCode(sCodeCashFlow,CashFlow,Sqlca);//现金流
			this.IReport_Option=this.GetMultiselectItemNoByCode(sCodeOperationStability,OperationStability,Sqlca);//经营稳定性
			
			//非自雇专用代码项
			this.IReport_Option=this.GetItemNoByCode(sCodeOperateTruth1,OperateTruth,Sqlca);//经营真实性
			
			this.IReport_Option=this.GetMultiselectItemNoByCode(sCodeHiddenRisk1,HiddenRisk,Sqlca);//隐藏风险
			
			this.IReport_Option=this.GetMultiselectItemNoByCode(sCodeOtherException1,OtherException,Sqlca);//其他异常
		}
		System.out.println("-----------\u8bf7\u6c42\u524d\u53c2\u6570----------="+this.IReport_Option.toString());
		JSONObject returnObj = null;
	    JSONRequest testObj = new JSONRequest();
		// The request receives the same map object the helpers filled. If every answer is empty,
		// it holds only "N" marks.
		returnObj =testObj.ResearchConclusionRuleEngine(SerialNo,this.IReport_Option,ClientType);
		System.out.println("-----------\u7ed3\u679c\u53c2\u6570----------="+returnObj.toString());
		return returnObj.toString();
	}
	
	/*
	 * 根据单选意见选项代码，判定吻合的代码 
	 */
	public Map<String,String>  GetItemNoByCode(String sCode,String sItemNo,Transaction Sqlca) throws Exception{
		ASResultSet rs = null; 
	    String  sItem="";
	    String  sParaString="";
	    // A non-empty answer is looked up among the in-use items of sCode, and the ItemNo found is
	    // marked "Y"; the next query marks the other in-use items "N". Example: items A, B and C
	    // with answer B give B=Y, A=N and C=N.
	    if(!"".equals(sItemNo)){
	    	//吻合选项设置为Y
	    	sParaString = "select ItemNo from  code_library  where    codeno='"+sCode+"'"
			+"    and   ItemNo='"+escapeSql(sItemNo)+"'  and   ISINUSE='1'  order by ItemNo";
	    	sItem=DataConvert.toString(Sqlca.getString(sParaString));
	    	this.IReport_Option.put(sItem,"Y");
	    	
	    }else{//非选项全部标记为N
	    	// With a single space, the <> filter excludes only an item whose ItemNo is a space, so
	    	// an empty answer marks the in-use items of sCode "N".
	    	sItemNo=" ";
	    }
	    //非吻合选项设置为N
	    sParaString = "select ItemNo from  code_library  where    codeno='"+sCode+"'"
			+"    and   ItemNo  <>  '"+escapeSql(sItemNo)+"' and   ISINUSE='1' order by ItemNo";
		rs = Sqlca.getASResultSet(sParaString);
		while (rs.next()){
			sParaString = DataConvert.toString(rs.getString("ItemNo"));
			this.IReport_Option.put(sParaString,"N");
	    }
		rs.close();
		
		System.out.println("-----\u5355\u9009\u610f\u89c1\u9009\u9879---------="+this.IReport_Option.toString());
		return this.IReport_Option;
		
	}
	
	/*
	 * 根据多选意见选项代码，判定吻合的代码 
	 */
	public Map<String,String>   GetMultiselectItemNoByCode(String sCode,String sItemNo,Transaction Sqlca) throws Exception{
		ASResultSet rs = null; 
	    String  sParaString="";
	    String  sItemNo1=" ";
	    String[] array=null;

	    if (!"".equals(sItemNo)) //吻合选项设置为Y
	    {
	    		//多个选项以@分隔
	    		array= sItemNo.split("@"); 
	    		// Builds a quoted IN list with a leading space and skips empty segments, so "A@@B"
	    		// gives " 'A','B'". split drops trailing empty strings, so the last element is
	    		// non-empty and the list never ends in a comma.
	    		for(int i=0;i<array.length;i++){
	    			if(!"".equals(array[i]))
	    			{
	    				if((i+1)==array.length)
	    				{
	    					sItemNo1=sItemNo1+"'"+escapeSql(array[i])+"'";
	    				}else{
	    					sItemNo1=sItemNo1+"'"+escapeSql(array[i])+"',";
	    				}
	    			}
	    	   }
	    		// Input made only of separators, such as "@@", splits into no elements and would
	    		// leave a bare space; '' keeps the IN clause valid.
	    		if(" ".equals(sItemNo1))
    			{
    				sItemNo1="''";
    			}
	    	//吻合选项设置为Y
	    	sParaString = "select ItemNo from  code_library  where    codeno='"+sCode+"'"
					+"   and   ItemNo   in ("+sItemNo1+")   and   ISINUSE='1'  order by ItemNo";
	    	rs = Sqlca.getASResultSet(sParaString);
	    	// Only codes that exist and are in use get "Y"; other entries in the answer are
	    	// ignored.
	    	while (rs.next()){
	    		sParaString = DataConvert.toString(rs.getString("ItemNo"));
	    		this.IReport_Option.put(sParaString,"Y");
		    }
	    	rs.close();
	    }else{
	    	// With an empty answer, NOT IN (' ') leaves the in-use items of sCode to be marked
	    	// "N".
	    	sItemNo1="' '";
	    }
	    
	    //非吻合选项设置为N
	    sParaString = "select ItemNo from  code_library  where    codeno='"+sCode+"'"
			                 +"    and   ItemNo not in ("+sItemNo1+")   and   ISINUSE='1'  order by ItemNo";
	    
	   
	    // This runs after the "Y" pass and excludes the same list, so it never overwrites a "Y"
	    // set by this call.
	    rs = Sqlca.getASResultSet(sParaString);
	    while (rs.next()){
	    	sParaString = DataConvert.toString(rs.getString("ItemNo"));
	    	this.IReport_Option.put(sParaString,"N");
	    }
	    rs.close();
		System.out.println("-----\u591a\u9009\u610f\u89c1\u9009\u9879---------="+this.IReport_Option.toString());
	    return this.IReport_Option;

	}
	
	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String sValue){
		return sValue == null ? null : sValue.replace("'", "''");
	}
}

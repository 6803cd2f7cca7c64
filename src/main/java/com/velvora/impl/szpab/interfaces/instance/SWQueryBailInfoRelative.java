/*
 * Lists the parties linked to a loan object for a bail record. getDataClause reads the object type
 * and number, a relative type and an optional joint-guarantee sub-type with its own number. It
 * picks one SQL text from those codes and maps each row into a list under ASMAIN_1350_ARRAY.
 * execute passes that map with the connection to getResponseCompositeData, and esbTransactionPut
 * stores the outcome status on the shared ESBTransaction.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 小微接口 查询保证金关联信息
 */
public class SWQueryBailInfoRelative implements IExecuteUnit {
	public CompositeData execute(CompositeData clientInput,ESBTransaction esbTxn,Transaction sqlca) throws Exception{
		HashMap<String, ArrayList<HashMap<String, Object>>> datalist = getDataClause(clientInput,esbTxn, sqlca);
		return esbTxn.getResponseCompositeData(datalist, sqlca.conn);
	}

	public HashMap<String, ArrayList<HashMap<String, Object>>> getDataClause(CompositeData clientInput, ESBTransaction esbTxn, Transaction sqlca) throws Exception {
		ArrayList<HashMap<String, Object>> dataList = null;
		HashMap<String, Object> dataMap = null;
		HashMap<String, ArrayList<HashMap<String, Object>>> result = new HashMap<String, ArrayList<HashMap<String, Object>>>();
		try{
			dataList = new ArrayList<HashMap<String, Object>>();
			// All reads sit inside the try, so a failure reading any request value is also
			// reported through the catch with status F and code 1111.
			String OBJECT_TYPE = DataConvert.toString((String)ESBInstance.getValue(clientInput,"OBJECT_TYPE")); //对象类型
			String SEQ_NO = DataConvert.toString((String)ESBInstance.getValue(clientInput,"SEQ_NO")); //对象编号
			String RELATIVE_TYPE = DataConvert.toString((String)ESBInstance.getValue(clientInput,"RELATIVE_TYPE")); //关联类型
			String RELATIVE_SUB_TYPE = DataConvert.toString((String)ESBInstance.getValue(clientInput,"RELATIVE_SUB_TYPE")); //联保关联类型
			String RELATE_SEQ_NO= DataConvert.toString((String)ESBInstance.getValue(clientInput,"RELATE_SEQ_NO")); //联保关联编号
			
			//获取执行查询的参数,若查询条件为空的，则抛出异常，讲异常结果返回给前端
			if ("".equals(OBJECT_TYPE)){
				throw new Exception("对象类型不能为空");
			}
			if ("".equals(SEQ_NO)){
				throw new Exception("对象编号不能为空");
			}
			// RELATIVE_SUB_TYPE and RELATE_SEQ_NO are not checked; when the sub-type is blank,
			// every sub-type branch below is skipped.
			if ("".equals(RELATIVE_TYPE)){
				throw new Exception("关联类型不能为空");
			}
			//转义单引号，防止SQL注入
			OBJECT_TYPE = OBJECT_TYPE.replace("'", "''");
			// Doubling quotes keeps a value inside its SQL literal; for example, O'K becomes O''K.
			SEQ_NO = SEQ_NO.replace("'", "''");
			RELATE_SEQ_NO = RELATE_SEQ_NO.replace("'", "''");
			// Only the main-borrower query uses this table: SWContractApply reads
			// Business_Contract, and every other object type reads Business_Apply.
			String businessTableNmae = "Business_Apply";
			if("SWContractApply".equals(OBJECT_TYPE)){
				businessTableNmae = "Business_Contract";
			}
			// The main-borrower query is the fallback and stays in force when no branch below
			// matches, for example RELATIVE_TYPE 010 with a blank sub-type.
			String sql =" Select ci.CustomerID as RelativeSerialNo,'主借款人' as RelativeType, "
			           +" ci.customername as CustomerName,CertType,ci.certid as CertID from customer_info ci,"+businessTableNmae+" ba where ba.customerid = ci.customerid and ba.serialno = '"+SEQ_NO+"'";
			// These are separate ifs, not else-if, so a later match replaces sql. The sub-type
			// branches come last and override any RELATIVE_TYPE choice; for example, RELATIVE_TYPE
			// 030 with sub-type 040 runs the joint member mortgage query.
			if(RELATIVE_TYPE.equals("020")){//共同借款人
				sql =" Select ci.CustomerID as RelativeSerialNo,'共同借款人' as RelativeType, "
			           +" ci.customername as CustomerName,CertType,ci.certid as CertID from customer_info ci,business_applicant ba where ba.Applicantid = ci.customerid and ba.Applicanttype ='020' and ba.objectNo = '"+SEQ_NO+"' and ba.ObjectType ='"+OBJECT_TYPE+"'";
			}
			
			if(RELATIVE_TYPE.equals("030")){//本品保证人,反担保人
				sql =" Select ci.CustomerID as RelativeSerialNo,'保证人' as RelativeType, "
			           +" ci.customername as CustomerName,CertType,ci.certid as CertID from customer_info ci,business_applicant ba where ba.Applicantid = ci.customerid and ba.Applicanttype ='030' and ba.objectNo = '"+SEQ_NO+"' and ba.ObjectType ='"+OBJECT_TYPE+"'";
			}
			// Mortgage and pledge owners differ only by the GuarantyType prefix, 020% here and
			// 030% for 050. Nvl gives CertID as Certid, or Corpid when Certid is null.
			if(RELATIVE_TYPE.equals("040")){//本品抵押
				sql =" Select Go.Guarantyid as RelativeSerialNo,'抵押物权利人' as RelativeType, "
					+" Go.Ownername as CustomerName,CertType,Nvl(Go.Certid, Go.Corpid) as CertID From Guaranty_Relative Gr, Guaranty_Owner Go,Guaranty_Info Gi"
					+" Where Gr.Guarantyid = Go.Guarantyid and Gr.Guarantyid = Gi.Guarantyid and Gi.GuarantyType like '020%' and Gr.Objectno = '"+SEQ_NO+"' and Gr.ObjectType= '"+OBJECT_TYPE+"'";
			}
			
			if(RELATIVE_TYPE.equals("050")){
				
				sql =" Select Go.Guarantyid as RelativeSerialNo,'质押物权利人' as RelativeType, "
						+" Go.Ownername as CustomerName,CertType,Nvl(Go.Certid, Go.Corpid) as CertID From Guaranty_Relative Gr, Guaranty_Owner Go,Guaranty_Info Gi"
	                    +" Where Gr.Guarantyid = Go.Guarantyid and Gr.Guarantyid = Gi.Guarantyid and Gi.GuarantyType like '030%' and Gr.Objectno = '"+SEQ_NO+"' and Gr.ObjectType= '"+OBJECT_TYPE+"'";
			}
			
			// Joint-guarantee members are listed only when no sub-type is given. With a non-empty
			// sub-type outside 010–050, neither this nor any sub-type query applies, and the
			// main-borrower query runs.
			if(RELATIVE_TYPE.equals("060")&&RELATIVE_SUB_TYPE.equals("")){
				
				// ji.serialno comes back as each row's SEQ_NO, the same column the 010 query
				// filters on through RELATE_SEQ_NO.
				sql =" Select ji.serialno as RelativeSerialNo,'联保成员' as RelativeType, "
						+" ci.customername as CustomerName,CertType,ci.certid as CertID From Jointguaranty_Info ji,customer_info ci "
						+" Where ji.customerid = ci.customerid And objecttype='"+OBJECT_TYPE+"'"
						+" And ji.objectno='"+SEQ_NO+"'";
			}
			
			// Sub-type queries filter on RELATE_SEQ_NO and a fixed object type, SWCreditApply here
			// and JointCreditApply in the others, ignoring the request's OBJECT_TYPE and SEQ_NO.
			if(RELATIVE_SUB_TYPE.equals("010")){
				
				sql =" Select ci.CustomerID as RelativeSerialNo,'联保成员主借款人' as RelativeType, "
				           +" ci.customername as CustomerName,CertType,ci.certid as CertID From Jointguaranty_Info ji,customer_info ci "
				           +" Where ji.customerid = ci.customerid And objecttype='SWCreditApply' And ji.serialNo='"+RELATE_SEQ_NO+"'";
			}
			
			if(RELATIVE_SUB_TYPE.equals("020")){//联保成员共同借款人
				sql =" Select ci.CustomerID as RelativeSerialNo,'联保成员共同借款人' as RelativeType, "
			           +" ci.customername as CustomerName,CertType,ci.certid as CertID from customer_info ci,business_applicant ba where ba.Applicantid = ci.customerid and ba.Applicanttype ='020' and ba.objectNo = '"+RELATE_SEQ_NO+"' and ba.ObjectType ='JointCreditApply'";
			}
			if(RELATIVE_SUB_TYPE.equals("030")){//本品保证人,反担保人
				sql =" Select ci.CustomerID as RelativeSerialNo,'联保成员保证人' as RelativeType, "
			           +" ci.customername as CustomerName,CertType,ci.certid as CertID from customer_info ci,business_applicant ba where ba.Applicantid = ci.customerid and ba.Applicanttype ='030' and ba.objectNo = '"+RELATE_SEQ_NO+"' and ba.ObjectType ='JointCreditApply'";
			}
			if(RELATIVE_SUB_TYPE.equals("040")){//本品抵押
				sql =" Select Go.Guarantyid as RelativeSerialNo,'联保成员抵押物权利人' as RelativeType, "
					+" Go.Ownername as CustomerName,CertType,Nvl(Go.Certid, Go.Corpid) as CertID From Guaranty_Relative Gr, Guaranty_Owner Go,Guaranty_Info Gi"
					+" Where Gr.Guarantyid = Go.Guarantyid and Gr.Guarantyid = Gi.Guarantyid and Gi.GuarantyType like '020%' and Gr.Objectno = '"+RELATE_SEQ_NO+"' and Gr.ObjectType= 'JointCreditApply'";
			}
			if(RELATIVE_SUB_TYPE.equals("050")){//本品质押
				sql =" Select Go.Guarantyid as RelativeSerialNo,'联保成员质押物权利人' as RelativeType, "
					+" Go.Ownername as CustomerName,CertType,Nvl(Go.Certid, Go.Corpid) as CertID From Guaranty_Relative Gr, Guaranty_Owner Go,Guaranty_Info Gi"
					+" Where Gr.Guarantyid = Go.Guarantyid and Gr.Guarantyid = Gi.Guarantyid and Gi.GuarantyType like '030%' and Gr.Objectno = '"+RELATE_SEQ_NO+"' and Gr.ObjectType= 'JointCreditApply'";
			}
			ASResultSet rs = sqlca.getASResultSet(sql);
			
			while (rs.next()){
				dataMap = new HashMap<String, Object>();
				dataMap.put("SEQ_NO", DataConvert.toString(rs.getString("RelativeSerialNo")));	
				// The output RELATIVE_TYPE is the label literal from the chosen query, not the
				// code sent in the request.
				dataMap.put("RELATIVE_TYPE", DataConvert.toString(rs.getString("RelativeType")));
				dataMap.put("CLIENT_NAME", DataConvert.toString(rs.getString("CustomerName")));	
				// GLOBAL_TYPE_NAME carries the raw CertType column value.
				dataMap.put("GLOBAL_TYPE_NAME", DataConvert.toString(rs.getString("CertType")));	
				dataMap.put("GLOBAL_ID", DataConvert.toString(rs.getString("CertID")));	
				dataList.add(dataMap);
			}
			
			rs.close();
			// The same sql runs again and only its first row is tested. dataList is already
			// filled, so this decides whether ASMAIN_1350_ARRAY is added with S/000000 or left out
			// with F/2222.
			rs=sqlca.getASResultSet(sql);
			if (rs.next()){
				result.put("ASMAIN_1350_ARRAY", dataList);
				//设置公共返回数据
				esbTransactionPut(esbTxn, "交易成功", "S", "000000");
			}else{
				//执行异常
				esbTransactionPut(esbTxn, "交易失败，未查询到匹配数据", "F", "2222");
			}
			rs.close();
			
			
		}catch(Exception e){
			//设置返回异常信息
			esbTransactionPut(esbTxn, e.getMessage(), "F", "1111");
		}
		
		return result;
	}
	
    //设置公共返回数据
	private void esbTransactionPut(ESBTransaction esbTxn,String sRsMg,String sRsflg,String sRscode){
		//设置返回异常信息
		esbTxn.constantsList.put("RET_MSG", sRsMg);
		// All three status entries are replaced on each call, so the last call in a request sets
		// the reported outcome.
		esbTxn.constantsList.put("RET_STATUS", sRsflg);
		esbTxn.constantsList.put("RET_CODE", sRscode);
	}
}

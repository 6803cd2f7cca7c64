/*
 * Supplies one detail about the enterprise guarantors on guaranty contracts touched by a loan
 * change. run finds the Guaranty_Contract rows that Loan_Change records with Status '2' and
 * ChangeType '300' point to for the given ChangeSerialNo. It joins ENT_INFO and builds a
 * '/'-joined list for each of four columns. Flag picks which list is returned; an empty list or an
 * unknown flag gives seventeen spaces.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 担保合同引入
 * 
 */
public class SelectChangeCompanyAssure extends Bizlet {
	/**
	 * 借款合同变更关联的担保合同列表影印名称、担保合同注册地址、担保合同法定代表人、担保合同联系人电话/是变更信息的
	 * @param Sqlca
	 * @return
	 * @throws Exception
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {   

		String ChangeSerialNo = (String)this.getAttribute("ChangeSerialNo");
		String Flag = (String)this.getAttribute("Flag");

		if(ChangeSerialNo==null) ChangeSerialNo="";
		ASResultSet rs = null;
		if(Flag==null) Flag="";

		//转义单引号，防止SQL注入
		ChangeSerialNo = ChangeSerialNo.replace("'", "''");

		//初始化变量
		String ColumName = "",TempCol = "",Values = "";
		String ColumName1 = "",Values1 = "";
		String ColumName2 = "",Values2 = "";
		String ColumName3 = "",Values3 = "";

		// Only contracts with GuarantorType 01 or 04 and VouchType 010, whose GuarantorID matches
		// an ENT_INFO customer, are included.
		rs = Sqlca.getResultSet(" select EI.EnterpriseName,EI.RegisterAdd,EI.FictitiousPerson,EI.OfficeTel from Guaranty_Contract GC " +
								",ENT_INFO EI where  GC.GuarantorType in ('01','04') " +
								" and GC.GuarantorID = EI.CustomerID and GC.VouchType = '010' " +
								" and exists (select 1 from Loan_Change LC where LC.ObjectType = 'BusinessContract'"+
								" and LC.Status = '2' and LC.ChangeType ='300' and LC.RelativeSerialNo = '"+ChangeSerialNo+"'" +
								" and GC.SerialNo = LC.ObjectNo )");
		while (rs.next()) {
			ColumName = rs.getString("EnterpriseName");
			ColumName1 = rs.getString("RegisterAdd");
			ColumName2 = rs.getString("FictitiousPerson");
			ColumName3 = rs.getString("OfficeTel");
			if(ColumName == null) ColumName = "";
			if(ColumName1 == null) ColumName1 = "";			
			if(ColumName2 == null) ColumName2 = "";	
			if(ColumName3 == null) ColumName3 = "";	
			// Each column skips its own null or empty values, so the four lists can differ in
			// length and their positions need not line up. For example, if the first of two
			// guarantors has no OfficeTel, the phone list holds only the second one's.
			if(!"".equals(ColumName)){
				Values += ColumName+"/";
			}
			if(!"".equals(ColumName1)){
				Values1 += ColumName1+"/";
			}
			if(!"".equals(ColumName2)){			
				Values2 += ColumName2+"/";

			}
			if(!"".equals(ColumName3)){			
				Values3 += ColumName3+"/";

			}      
		}
		//释放结果集占用资源
		rs.getStatement().close();

		// All four lists go through removeOvers, including empty ones, before any flag is checked.
		Values=FileList.removeOvers(Values,"/");
		Values1=FileList.removeOvers(Values1,"/");
		Values2=FileList.removeOvers(Values2,"/");
		Values3=FileList.removeOvers(Values3,"/");

		//担保合同影印名称 
		if("AssurerName".equals(Flag) && Values.length()>0) 		
		{
			return Values;
		}else if("AssurerName".equals(Flag) && Values.length()==0) 
		{
			return "                 ";
		}


		//担保合同注册地址
		if("AssurerAdd".equals(Flag) && Values1.length()>0) 		
		{
			return Values1;
		}else if("AssurerAdd".equals(Flag) && Values1.length()==0) 
		{
			return "                 ";
		}

		//担保合同法定代表人
		if("AssurerPeople".equals(Flag) && Values2.length()>0) 		
		{
			return Values2;
		}else if("AssurerPeople".equals(Flag) && Values2.length()==0) 
		{
			return "                 ";
		}


		//担保合同联系电话
		if("AssurerTel".equals(Flag) && Values3.length()>0) 		
		{
			return Values3;
		}else if("AssurerTel".equals(Flag) && Values3.length()==0) 
		{
			return "                 ";
		}

		return "                 ";
	}
}

/*
 * Refreshes individual-customer data in Ind_Info for a contract. It reads the contract's customer
 * and RelativeCreditNo from Business_Contract, then updates the contract customer and each
 * applicant of type '020' or '030' whose customer type is '03' or '04'. For each person,
 * updateIndInfo copies Customer_Work and then Customer_Finance columns saved against that credit
 * application, building both statements with formatUpdate. CORPEXTENSION is in both lists, so the
 * Customer_Finance value, written second, is the one that remains.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
* 关联抵质押公共处理
*/		
public class UpdateIndInfo extends Bizlet 
{
	
	public Object run(Transaction Sqlca) throws Exception 
	{
		String sObjectNo = DataConvert.toString((String)this.getAttribute("ObjectNo"));
		String sObjectType = DataConvert.toString((String)this.getAttribute("ObjectType"));
		
		String sSql = "";
		String sCustomerID = "",sCustomerType = "",sRelativeCreditNo = "";
		
		//取得合同客户的类型
		sSql = 	"Select CustomerID,CustomerType,RelativeCreditNo From Business_Contract Where SerialNo='"+sObjectNo+"'";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		// With no contract row all three values stay "", the type check fails, and the applicant
		// queries then look for ObjectNo ''.
		if(rs.next())
		{
			sCustomerID = DataConvert.toString(rs.getString("CustomerID"));
			sCustomerType = DataConvert.toString(rs.getString("CustomerType"));
			sRelativeCreditNo = DataConvert.toString(rs.getString("RelativeCreditNo"));
		}
		rs.close();
		
		//如果客户是个人，则更新客户相关信息
		if(sCustomerType.equals("03") || sCustomerType.equals("04"))
			updateIndInfo(Sqlca, sRelativeCreditNo, sObjectType, sCustomerID);
			
		//取出共同共有人信息
		sSql = "Select ApplicantID,ApplicantType,ci.CustomerType From Business_Applicant,Customer_Info CI " +
					" Where Applicantid = ci.Customerid " +
					" and Applicanttype='020' And ObjectType='"+sObjectType+"' And ObjectNo='"+sRelativeCreditNo+"'";
		// Co-applicants are looked up under RelativeCreditNo and the given ObjectType, so only
		// Customer_Work and Customer_Finance rows saved under that same key are copied for them.
		rs = Sqlca.getASResultSet(sSql);
		while(rs.next())
		{
			String sApplicantID = DataConvert.toString(rs.getString("ApplicantID"));
			// This type comes from Customer_Info through the join, not from Business_Applicant.
			String sApCustomerType = DataConvert.toString(rs.getString("CustomerType"));
			
			//更新客户相关信息（通过客户信息补充插入已经存在，这里只做量化更新）
			if(sApCustomerType.equals("03") || sApCustomerType.equals("04"))
				updateIndInfo(Sqlca, sRelativeCreditNo, sObjectType, sApplicantID);
		}
		rs.getStatement().close();
		
		//取出按份共有人信息
		sSql = "Select ApplicantID,ApplicantType,ci.CustomerType From Business_Applicant,Customer_Info CI " +
		" Where Applicantid = ci.Customerid " +
		" and Applicanttype='030' And ObjectType='"+sObjectType+"' And ObjectNo='"+sRelativeCreditNo+"'";
		// Same steps as the loop above, for applicant type '030'.
		rs = Sqlca.getASResultSet(sSql);
		while(rs.next())
		{
			String sApplicantID = DataConvert.toString(rs.getString("ApplicantID"));
			String sApCustomerType = DataConvert.toString(rs.getString("CustomerType"));
			
			//更新客户相关信息（通过客户信息补充插入已经存在，这里只做量化更新）
			if(sApCustomerType.equals("03") || sApCustomerType.equals("04"))
				updateIndInfo(Sqlca, sRelativeCreditNo, sObjectType, sApplicantID);
		}
		rs.getStatement().close();
	
		// "TRUE" is returned only when every statement ran; any failing query or update throws out
		// of run.
		return "TRUE";
	}
	/**
	* 关联抵质押业务时，更新相关个人客户
	*/	
	private void updateIndInfo(Transaction Sqlca, String sObjectNo, String sObjectType, String sCustomerID) 
	throws Exception
	{
		//更新个人就业情况
    	Sqlca.executeSQL(formatUpdate(new String[][]{{"EMPLOYEETYPE","EMPLOYEETYPE"}, 	//企业性质/从业性质
						{"DEPARTMENT","DEPARTMENT"}, 	//企业部门
						{"SPECIALQUALIFICATIONTYPE","SPECIALQUALIFICATIONTYPE"}, 	//职业资格类型
						{"INDUSTRYAGE","INDUSTRYAGE"}, 	//从事本行业年数
						{"UNITKIND","UNITKIND"}, 	//单位性质
						{"WORKCORP","WORKCORP"}, 	//单位名称（单位名称/自雇）
						{"WORKADD","WORKADD"}, 	//工作单位地址/自雇地址
						{"WORKTEL","WORKTEL"}, 	//固定电话
						{"OCCUPATION","OCCUPATION"}, 	//职务
						{"WORKZIP","WORKZIP"}, 	//单位邮政编码
						{"HEADSHIP","HEADSHIP"}, 	//行政职务代码
						{"WORKBEGINDATE","WORKBEGINDATE"}, 	//参加工作时间
						{"WORKNATURE","WORKNATURE"}, 	//工作性质
						{"WAGEOFFFLAG","WAGEOFFFLAG"}, 	//工资是否在本行代发
						{"POSIONLEVEL","POSIONLEVEL"}, 	//职位级别
						{"CORPZONE","CORPZONE"}, 	//单位地址所属国家省市
						{"CORPAREA","CORPAREA"}, 	//单位地址所在区县
						{"CORPEXTENSION","CORPEXTENSION"},
						{"ALLWORKYEAR","ALLWORKYEAR"}, 	//工作年限
			},"Customer_Work","Ind_Info",     //需要修改的目标表为Ind_Info
			" Where CustomerID = '"+sCustomerID+"' and ObjectType = '"+sObjectType+"' and ObjectNo = '"+sObjectNo+"'",
			" where CustomerID = '"+sCustomerID+"'")); 
		
		//更新个人家庭情况
		Sqlca.executeSQL(formatUpdate(new String[][]{{"FAMILYADD","FAMILYADD"}, 	//家庭地址
						{"FAMILYZIP","FAMILYZIP"}, 	//家庭邮政编码
						{"EMAILADD","EMAILADD"}, 	//电子邮箱
						{"FAMILYTEL","FAMILYTEL"}, 	//家庭电话
						{"MOBILETELEPHONE","MOBILETELEPHONE"}, 	//移动电话
						{"FAMILYSTATUS","FAMILYSTATUS"}, 	//家庭状况
						{"OWNOTHERPROPERTY","OWNOTHERPROPERTY"},	//是否拥有其他不动产
						{"CHILDFLAG","CHILDFLAG"}, 	//是否有子女
						{"LOCALYEAR","LOCALYEAR"}, 	//在现住址居住年数
						{"FIRSTTEL","FIRSTTEL"}, 
						{"FIRSTEMAIL","FIRSTEMAIL"}, 
						{"MONTHINCOME","MONTHINCOME"}, 
						{"MONTHCASHOUT","MONTHCASHOUT"}, 
						{"INSURFLAG","INSURFLAG"}, 	//购买保险标志（请用与人行征信系标志一致，01：商业保险；02：社会保险；03：无）
						{"SOCIALINSURANCEFLAG","SOCIALINSURANCEFLAG"}, 	//参加社会保险状态
						{"LOCALHOUSEFLAG","LOCALHOUSEFLAG"}, 	//现住房所有状况
						{"HOUSEZONE","HOUSEZONE"}, 	//现住房地址所在国家或地区
						{"HOUSEAREA","HOUSEAREA"}, 	//现住房地址所在区县
						{"FAMILYASSET","FAMILYASSET"}, 	//家庭总资产
						{"PROPERTYSETES","PROPERTYSETES"}, 	//金融性动产
						{"CORPEXTENSION","CORPEXTENSION"}	//单位电话分机
		},"Customer_Finance","Ind_Info",     //需要修改的目标表为Ind_Info
		" Where CustomerID = '"+sCustomerID+"' and ObjectType = '"+sObjectType+"' and ObjectNo = '"+sObjectNo+"'",
		" where CustomerID = '"+sCustomerID+"'")); 
	}

	//获得由多列组成的写库操作（update）
	public static String formatUpdate(String[][] sColumn,String sFromTable,String sToTable,String sbSql,String sbSql1)
	{
		String sResult="";
		String sTableColumn="";
		String sFromColumn="";
		// Each pair contributes its target column to the SET list and its source column to the
		// SELECT list, each with a leading comma. For example, {{"A","X"},{"B","Y"}} from T1 into
		// T2 gives "update T2 set (A,B)=( select X,Y from T1 <sbSql>) <sbSql1>".
		for (int i=0;i<sColumn.length;i++)
		{
			sTableColumn=sTableColumn+","+sColumn[i][0];
			sFromColumn=sFromColumn+","+sColumn[i][1];
		}
		// Stripping the first character drops the leading comma. An empty array leaves both lists
		// empty, giving "set ()".
		if (sTableColumn.length()>1) sTableColumn=sTableColumn.substring(1);
		if (sFromColumn.length()>1) sFromColumn=sFromColumn.substring(1);
		// sbSql must filter the subquery down to at most one row. In standard SQL an empty
		// subquery sets the listed columns to NULL, and more than one row is an error.
		sResult="update "+sToTable+" set ("+sTableColumn+")=( select "+sFromColumn +" from "+sFromTable+" "+sbSql+") "+sbSql1;
		return sResult;	
	}
	
	//获得由多列组成的写库操作（insert）
	public static String formatInsert(String[][] sColumn,String sFromTable,String sToTable,String sSql)
	{
		String sResult = "";
		String sInsertTable = "", sSelectTable = "";
		for(int i = 0 ; i < sColumn.length ; i++)
		{
			// Target and source columns are gathered in the same order, so the pairs line up by
			// position.
			sInsertTable += ","+sColumn[i][0];
			sSelectTable += ","+sColumn[i][1];
		}
		if(sInsertTable.length() > 1) sInsertTable = sInsertTable.substring(1);
		if(sSelectTable.length() > 1) sSelectTable = sSelectTable.substring(1);
		
		// For example, {{"A","X"},{"B","Y"}} from T1 into T2 gives "INSERT INTO T2(A,B) select X,Y
		// from T1 <sSql>", which inserts one row per source row that sSql keeps.
		sResult = "INSERT INTO "+sToTable+"("+sInsertTable+") select "+sSelectTable+" from "+sFromTable+" "+sSql;
		
		return sResult;
	}
}

/*
 * Checks whether a customer's work and home phone records agree with other records that share the
 * same phone numbers, returning "true" when they agree and "false" on a conflict. run reads the
 * customer's two phones from Ind_Info and then calls checkWork, checkFamily and checkXiaoXiao in
 * turn, stopping at the first "false". Each check flattens query rows into "@"-joined strings of
 * four fields (work tel, work address, home tel, home address) through executeSql or
 * executeXiaoXiaoSql. checkArray then compares those strings record by record.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class CheckColumnXiaoXiao extends Bizlet{
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sWorkTel="";//单位电话
		String sFamilyTel="";//家庭电话
		String sCustomerId = (String)this.getAttribute("customerid");
		//客户编号只用于拼接SQL，转义单引号
		if(sCustomerId != null) sCustomerId = sCustomerId.replace("'", "''");
		ASResultSet rs = Sqlca.getASResultSet( "select worktel,familytel from Ind_Info where Customerid = '"+sCustomerId+"'");
		// If several rows match, the loop keeps the values from the last row read.
		while(rs.next()){
			sWorkTel=rs.getString("worktel");
			sFamilyTel=rs.getString("familytel");
		}
		if(rs != null){
			rs.close();		 
		}
		sWorkTel = DataConvert.toString(sWorkTel);
		sFamilyTel = DataConvert.toString(sFamilyTel);

		// A phone shorter than 4 characters, such as "123", skips every check and passes. This
		// includes a customer with no Ind_Info row, whose phones stay empty.
		if(sWorkTel.length()<4||sFamilyTel.length()<4){
			return "true";
		}else{
			// The checks run in order and short-circuit, so the xiaoxiao table is only queried
			// after both Ind_Info checks pass.
			String sReturnCheckWork = checkWork(sWorkTel,sCustomerId,Sqlca); 
			if(!"false".equals(sReturnCheckWork)){
				String sReturnCheckfamily = checkFamily(sFamilyTel,sCustomerId,Sqlca); 
				if(!"false".equals(sReturnCheckfamily)){
					String sReturnCheckXiaoXiao = checkXiaoXiao(sWorkTel,sFamilyTel,sCustomerId,Sqlca); 
					return sReturnCheckXiaoXiao;
				}else{
					return "false";
				}
			}else{
				return "false";
			}
		}
		
	}
	
	
	/**
	 * Compares the customer_xiaoxiao records that share this customer's work phone, then home
	 * phone, between two groups: records with the same cert type and id, and records where both
	 * differ. Returns "false" if a pair disagrees on address.
	 */
	private String checkXiaoXiao(String sWorkTel,String sFamilyTel,String sCustomerId,Transaction Sqlca)throws Exception{
		String sCurrentType="";//证件类型
		String sCurrentIdnumber="";//证件号码
		//从个人信息表中获取证件类型，证件号码
		ASResultSet rs=Sqlca.getASResultSet( "select ii.certtype,ii.certid from ind_info ii where ii.customerid='"+sCustomerId+"'");
		// Only the first row is used for cert type and id. If there is none, both stay empty and
		// are matched as empty strings.
		if(rs.next()){
			sCurrentType=rs.getString("certtype");//当前访问客户的证件类型
			sCurrentIdnumber=rs.getString("certid");//当前访问客户的证件号码
		}
		if(rs!=null)rs.close();
		sWorkTel=escapeQuote(sWorkTel);
		sFamilyTel=escapeQuote(sFamilyTel);
		sCurrentType=escapeQuote(sCurrentType);
		sCurrentIdnumber=escapeQuote(sCurrentIdnumber);
		
		String sXiaoXiaoC="";//小小表查询同单位电话类型证件类型相同的结果		
		StringBuffer sXiaoSQLCSame=new StringBuffer();
		sXiaoSQLCSame.append(" where xx.worktelno='").append(sWorkTel).append("' and ").append("xx.certtype='").append(sCurrentType).append("' and ").append("xx.certid='").append(sCurrentIdnumber).append("'");
		sXiaoXiaoC=executeXiaoXiaoSql(sXiaoSQLCSame.toString(), Sqlca);
		
		String sXiaoXiaoCC="";//小小表查询同单位电话类型证件类型不相同的结果
		StringBuffer sXiaoSQLCNotSame=new StringBuffer();
		// Both conditions use <>, so a record that matches on only one of cert type or cert id
		// falls into neither group.
		sXiaoSQLCNotSame.append(" where xx.worktelno='").append(sWorkTel).append("' and ").append("xx.certtype<>'").append(sCurrentType).append("' and ").append("xx.certid<>'").append(sCurrentIdnumber).append("'");
		sXiaoXiaoCC=executeXiaoXiaoSql(sXiaoSQLCNotSame.toString(), Sqlca);

		// Positions 0 and 1 are work tel and work address within each four-field record.
		if("false".equals(checkArray(sXiaoXiaoC, sXiaoXiaoCC, 0, 1))){
			return "false";
		}
		
		String sXiaoXiaoJ="";//同家庭电话类型相同的结果
		StringBuffer sXiaoSQLJSame=new StringBuffer();
		sXiaoSQLJSame.append(" where xx.hometelno='").append(sFamilyTel).append("' and ").append("xx.certtype='").append(sCurrentType).append("' and ").append("xx.certid='").append(sCurrentIdnumber).append("'");
		sXiaoXiaoJ=executeXiaoXiaoSql(sXiaoSQLJSame.toString(), Sqlca);
		
		String sXiaoXiaoJJ="";//同家庭电话类型不相同的结果
		StringBuffer sXiaoSQLJNotSame=new StringBuffer();
		sXiaoSQLJNotSame.append(" where xx.hometelno='").append(sFamilyTel).append("' and ").append("xx.certtype<>'").append(sCurrentType).append("' and ").append("xx.certid<>'").append(sCurrentIdnumber).append("'");
		sXiaoXiaoJJ=executeXiaoXiaoSql(sXiaoSQLJNotSame.toString(), Sqlca);
		// Positions 2 and 3 are home tel and home address.
		if("false".equals(checkArray(sXiaoXiaoJ, sXiaoXiaoJJ, 2, 3))){
			return "false";
		}
		
		return "true";
		
	}
	
	/**
	 * Splits both strings on "@" and compares record i of one with record i of the other, up to
	 * the shorter record count. Returns "false" when the field at iPositionOne matches but the
	 * field at iPositionTwo differs. Example with positions 0 and 1: "111@A@222@B@" against
	 * "111@C@222@B@" gives equal tels and addresses A versus C, so the result is "false".
	 */
	private String checkArray(String sQueryOne,String sQueryTwo,int iPositionOne ,int iPositionTwo)
	{
		String[] sArrayOne=sQueryOne.split("@");
		String[] sArrayTwo=sQueryTwo.split("@");
		
		// Each record has four fields, so the field count divided by 4 gives the record count. An
		// empty input splits to one element, 1/4 is 0, the loop never runs, and the result is
		// "true".
		int iArrayLengthOne=sArrayOne.length/4;
		int iArrayLengthTwo=sArrayTwo.length/4;
		if(iArrayLengthOne>iArrayLengthTwo)
		{
			iArrayLengthOne=iArrayLengthTwo;
		}
		for(int i=0;i<iArrayLengthOne;i++)
		{
			if(sArrayOne.length>3 && sArrayTwo.length>3)
			{
				if(sArrayOne[iPositionOne+i*4].equals(sArrayTwo[iPositionOne+i*4]))
				{
					if(!sArrayOne[iPositionTwo+i*4].equals(sArrayTwo[iPositionTwo+i*4]))
					{
						return "false";
					}
				}
			}
			
		}
		return "true";
	}
	private static String escapeQuote(String sValue){
		return sValue==null?null:sValue.replace("'", "''");
	}
	/**
	 * Compares other customers' records that share this home phone against this customer's own
	 * records, using home tel and home address (positions 2 and 3).
	 */
	private String checkFamily(String familyTel, String sCustomerId,Transaction Sqlca)throws Exception{
		familyTel=escapeQuote(familyTel);
		String sWhereDiffent="where ii.familytel='"+familyTel+"' and Customerid<>'"+sCustomerId+"'";
		String sWhereSame="where ii.familytel='"+familyTel+"' and Customerid='"+sCustomerId+"'";
		String sResultD=this.getColumnValues(sWhereDiffent, Sqlca);
		String sResultS=this.getColumnValues(sWhereSame, Sqlca);
		String sReturn="";
		sReturn=checkArray(sResultD, sResultS, 2, 3);
		return sReturn;
	}
	private String getColumnValues(String sSql,Transaction Sqlca)throws Exception
	{
		String sReturn="";
		sReturn=executeSql(sSql, Sqlca);
		// Turns a null result into "" so that split in checkArray never receives null.
		if(sReturn==null)
		{
			sReturn="";
		}
		return sReturn;
	}
	
	/**
	 * Same as checkFamily, but for the work phone, using work tel and work address (positions 0
	 * and 1).
	 */
	private String checkWork(String workTel, String sCustomerId,Transaction Sqlca)throws Exception{
		workTel=escapeQuote(workTel);
		String sWhereDiffent="where ii.worktel='"+workTel+"' and Customerid<>'"+sCustomerId+"'";
		String sWhereSame="where ii.worktel='"+workTel+"' and Customerid='"+sCustomerId+"'";
		String sResultD=this.getColumnValues(sWhereDiffent, Sqlca);
		String sResultS=this.getColumnValues(sWhereSame, Sqlca);
		String sReturn="";
		sReturn=checkArray(sResultD, sResultS, 0, 1);
		return sReturn;
	}
	/**
	 * The caller's where clause is appended after the Ind_Info alias ii. Each row is added as four
	 * fields, each followed by "@". A null column is concatenated as the text "null", which keeps
	 * the field count at four.
	 */
	private String executeSql(String sSql,Transaction Sqlca)throws Exception{
	    ASResultSet rs=Sqlca.getASResultSet("select ii.worktel,ii.workadd,ii.familytel,ii.familyadd from Ind_Info ii "+sSql);
	    String sReturnColumn="";
	    while(rs.next()){
	    	sReturnColumn+=rs.getString("worktel")
			+"@"+rs.getString("workadd")
			+"@"+rs.getString("familytel")
			+"@"+rs.getString("familyadd")			
			+"@";
	    }
	    
	    if(rs!=null)
	    {
	    	rs.close();
	    }
	    return sReturnColumn;
	}
	/**
	 * Builds the same four-field "@" layout as executeSql, but from customer_xiaoxiao aliased as
	 * xx, so checkArray positions mean the same in both sources.
	 */
	private String executeXiaoXiaoSql(String sSql,Transaction Sqlca) throws Exception{
		String sReturnColumn="";
		ASResultSet rs=Sqlca.getASResultSet("select xx.worktelno,xx.workcorpadd,xx.hometelno,xx.homeadd from customer_xiaoxiao xx "+sSql);
		while(rs.next()){
		    sReturnColumn+=rs.getString("worktelno")
		    +"@"+rs.getString("workcorpadd")
			+"@"+rs.getString("hometelno")
			+"@"+rs.getString("homeadd")
			+"@";
		}
		if(rs!=null)rs.close();
	    return DataConvert.toString(sReturnColumn);
	}
}

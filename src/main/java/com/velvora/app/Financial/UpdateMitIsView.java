/*
 * Keeps INTF_MIT_BUSINESS_TYPE in line with CORE_BUSINESS_TYPE for one type code. It first reads
 * the core row's descriptive fields. A 10-character code with MitIsView "0" removes the code and
 * all codes starting with it from the interface table, and clears MITISVIEW on the matching core
 * rows; any other value leaves a 10-character code untouched. For codes of any other length, "1"
 * inserts or refreshes that single interface row, and any other value deletes it. Returns an empty
 * string.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
 * 根据前台传入的品种编号，同步更新品种表
 */

public class UpdateMitIsView extends Bizlet  {

    public Object run(Transaction Sqlca) throws Exception {

    	//参数
    	String TypeNo = (String)this.getAttribute("TypeNo");
    	String MitIsView = (String) this.getAttribute("MitIsView");
    	String UserID = (String)this.getAttribute("UserID");
    	
    	if(TypeNo == null) TypeNo = "";
    	if(MitIsView == null) MitIsView = "";
    	if(UserID == null) UserID = "";
    	// Escaped once here, so every later concatenation of TypeNo and UserID uses the
    	// quote-doubled form.
    	TypeNo = escapeSql(TypeNo);
    	UserID = escapeSql(UserID);
    	
    	ASResultSet rs = null;
    	String sSql = "";
    	String TypeName = "";
    	String ApplyDetailNo = "";
    	String CklstList = "";
    	String IsInUse = "";
    	String IsInView = "";
    	String Remark = "";
    	// One timestamp serves as INPUTTIME on insert and UPDATETIME on update.
    	String Time = StringFunction.getTodayNow();
    	
		sSql ="SELECT TypeName,ApplyDetailNo,CklstList,IsInUse,IsInView," +
				" Remark FROM CORE_BUSINESS_TYPE WHERE TYPENO = '" + TypeNo + "'";
		rs = Sqlca.getASResultSet(sSql);
		// Only the first core row is read; with no row, the fields stay "" and are written as
		// blanks.
		if (rs.next()) {
			TypeName = rs.getString("TypeName");
			ApplyDetailNo = rs.getString("ApplyDetailNo");
			CklstList = rs.getString("CklstList");
			IsInUse = rs.getString("IsInUse");
			IsInView = rs.getString("IsInView");
			Remark = rs.getString("Remark");
		}
		rs.getStatement().close();
		
    	// The LIKE prefix match reaches the code itself and every longer child code: "0102030405%"
    	// also matches "010203040501".
    	if(TypeNo.length() == 10)//编号长度为10时，取消同步则删除该编号及其下级编号的同步记录
    	{
    		if (MitIsView.equals("0"))
    		{
    			Sqlca.executeSQL("DELETE FROM INTF_MIT_BUSINESS_TYPE"
    					+" WHERE ID_INTF_MIT_BUSINESS_TYPE LIKE '" + TypeNo + "%'");
    			
    			Sqlca.executeSQL(" UPDATE CORE_BUSINESS_TYPE "
    					+" SET MITISVIEW = '0'"
    					+" WHERE TYPENO LIKE '" + TypeNo + "%'");
    		}
    	}
    	else//其他编号：需要同步则新增或更新同步记录，否则删除
    	{

    		if (MitIsView.equals("1"))
    		{
    			// COUNT decides between insert and update, so the interface table holds at most
    			// one row per code from this path.
    			int count = Integer.parseInt(Sqlca.getString("SELECT COUNT(1) FROM INTF_MIT_BUSINESS_TYPE"
    					+" WHERE ID_INTF_MIT_BUSINESS_TYPE = '" + TypeNo + "'"));
				// A new row takes SORTNO = TypeNo, an empty INPUTORG, and ISINUSE and ISINVIEW
				// fixed at '1'. The update branch instead copies IsInUse and IsInView from the
				// core row.
				if(count == 0)	
				Sqlca.executeSQL("INSERT INTO INTF_MIT_BUSINESS_TYPE" 
						+" (ID_INTF_MIT_BUSINESS_TYPE,SORTNO,TYPENAME,APPLYDETAILNO,Remark," +
						"INPUTUSER,INPUTORG,INPUTTIME,ISINUSE,CKLSTLIST,ISINVIEW" 
						+",CREATED_BY,CREATED_DATE,UPDATED_BY,UPDATED_DATE)" +
						" " 
						+" VALUES" 
						+" ('"+TypeNo+"','"+TypeNo+"','"+TypeName+"','"+ApplyDetailNo+"'," +
						"'"+Remark+"','"+UserID+"'," 
						+" '','"+Time+"','1','"+CklstList+"','1'," +
								"'system',sysdate," +
								"'system',sysdate)");
				else
					Sqlca.executeSQL("UPDATE INTF_MIT_BUSINESS_TYPE"
        					+" SET " + "SORTNO = '" + TypeNo + "'," 
									 + "TYPENAME = '" + TypeName + "'," 
									 + "APPLYDETAILNO = '" + ApplyDetailNo + "'," 
									 + "Remark = '" + Remark + "'," 
									 + " UPDATEUSER = '" + UserID + "'," 
									 + "UPDATETIME = '" + Time + "',"
    								 + "ISINUSE ='" + IsInUse + "'," 
    								 + "CKLSTLIST='"+ CklstList+"',"
    								 + "ISINVIEW = '" + IsInView + "'," 
    								+"UPDATED_BY='system',"
    								+"UPDATED_DATE =sysdate"
										+ " where "+"ID_INTF_MIT_BUSINESS_TYPE = '"+TypeNo+"'");
    		}
    		else
    		{
    			// Runs for any MitIsView other than "1", including an empty one.
    			Sqlca.executeSQL("DELETE FROM INTF_MIT_BUSINESS_TYPE WHERE ID_INTF_MIT_BUSINESS_TYPE = '"+TypeNo+"'");
    		}
    	}
    	
        return "";
    }

    /**
     * Has no null check; run replaces null inputs with "" before calling it.
     */
    private static String escapeSql(String s) {
        return s.replace("'", "''");
    }

}

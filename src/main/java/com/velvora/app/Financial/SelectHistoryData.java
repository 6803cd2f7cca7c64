/*
 * Records match results for one application (SerialNo) into History_List, using the ssObjectType
 * attribute to pick one mode: same certificate ID, phone-match rows from Rule_Result, fuzzy
 * employer name, credit rule results, or fuzzy collateral address. Each mode reads candidate rows,
 * binds one batched insert per row stamped with the current user's ID and org and one shared
 * timestamp, then executes the batch and closes both statements. run returns "OK" when the chosen
 * mode read any row, "false" for a phone match without a customer ID, and "true" otherwise.
 * UpdateRuleResult fills the phone-type and name columns of one phone-match Rule_Result row,
 * calling SelectRelativeName once for each side. Values placed inside quoted SQL literals go
 * through escapeSql, which doubles single quotes.
 */
package com.velvora.app.Financial;

import com.velvora.are.ARE;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import java.sql.PreparedStatement;

/**
 * No fields are declared, so an instance carries no state between calls; every method works only
 * through its arguments and the Transaction passed in.
 */
public class SelectHistoryData extends Bizlet {

	/**
	 * The mode checks below are separate ifs, but the values they test cannot overlap, so at most
	 * one branch runs per call and sReturn, flag and rs belong to that branch alone.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获取页面参数		
		String sSerialNo = (String)this.getAttribute("SerialNo");
		String sCustomerID = (String)this.getAttribute("CustomerID");
		// For the two fuzzy modes this attribute holds both the mode and the search term, split by
		// position further down.
		String sObjectType = (String)this.getAttribute("ssObjectType");
		String sUserID=(String)this.getAttribute("UserID");
		// Turning nulls into empty strings keeps the equals and startsWith checks from throwing;
		// an empty ssObjectType matches no branch, so run returns "true".
		if(sSerialNo == null)sSerialNo = "";
		if(sCustomerID == null)sCustomerID = "";
		if(sObjectType == null)sObjectType = "";
		if(sUserID == null)sUserID = "";
		
		//定义变量
		String sReturn="true";
		String sSql="";
		ASResultSet rs=null;
		String sObjectNo = "";
		String sMatchId = "";
		String sRiskCue = "";
		String sSystemResult = "";
		String sSign = "";
		String sHostList="HostList";
		String sComMatch="ComMatch";
		String sXinYong="XinYong";
		String sGuarantyMatch="GuarantyMatch";
		// Every row inserted by any branch carries CheckResult "0".
		String sCheckResult="0";
		// flag turns true as soon as a source row is read, before its batch runs.
		boolean flag=false;
		String retur1="";
		// Taken once, so every row written in one call shares the same InputDate.
		String sDate=StringFunction.getTodayNow();
		ASUser sUser = ASUser.getUser(sUserID,Sqlca);
		//同证件号匹配
		if(sObjectType.equals("hostlist"))
		{
			// The certificate ID found here feeds the next query, which collects applications of
			// every customer holding that ID, including this customer's own.
			sSql = "select CERTID from ind_info where customerid='"+escapeSql(sCustomerID)+"'";
			retur1=DataConvert.toString(Sqlca.getString(sSql));
			//获取同证件号客户的业务申请流水号，排除已写入历史记录的申请
			sSql = "select ba.serialno as SerialNo from business_apply ba where ba.customerid in (select ii.customerid from ind_info ii where ii.certid='"+
					escapeSql(retur1)+"') and ba.SerialNo not in (select hl.ObjectNo from history_list hl where  hl.MatchId='"+sHostList+
					"' and hl.SerialNo ='"+escapeSql(sSerialNo)+"' and hl.ObjectNo =ba.SerialNo and ObjectType = '"+escapeSql(sObjectType)+"')";			
			// The NOT IN subquery skips applications already stored under MatchId HostList for
			// this SerialNo and ObjectType, so repeating the call adds only matches not yet
			// recorded.
			rs = Sqlca.getASResultSet(sSql);
			PreparedStatement insertPs=null;
			// Prepared once and reused: each row sets all eight parameters and calls addBatch, so
			// nothing reaches History_List until executeBatch.
			insertPs=Sqlca.getConnection().prepareStatement("insert into History_List(SerialNo,ObjectNo,ObjectType,MatchId,CheckResult,InputUserID,InputOrgID,InputDate) values (?,?,?,?,?,?,?,?)");
			while(rs.next()){
				sObjectNo = DataConvert.toString(rs.getString("SerialNo"));
				// Guards the value bound as ObjectNo against null.
				if(sObjectNo == null) sObjectNo = "";
				flag=true;
				insertPs.setString(1,sSerialNo);
				insertPs.setString(2,sObjectNo);
				insertPs.setString(3,sObjectType);
				insertPs.setString(4,sHostList);
				insertPs.setString(5,sCheckResult);
				insertPs.setString(6,sUser.getUserID());
				insertPs.setString(7,sUser.getOrgID());
				insertPs.setString(8, sDate);
				insertPs.addBatch();
			}
			// Closes the statement behind rs before the batch runs, so the query's cursor is not
			// held while the inserts execute.
			rs.getStatement().close();
			// A batch failure is logged and rethrown, so run does not return "OK" when nothing
			// was inserted.
			try{
				insertPs.executeBatch();
			}catch(Exception e){
				ARE.getLog(e.getLocalizedMessage());
				e.printStackTrace();
				throw e;
			}finally{
				if(insertPs != null){
					insertPs.close();
				}				
			}
		}
		//电话匹配
		if(sObjectType.equals("telmatch"))//电话匹配
		{
			// Phone matching writes the customer ID into every row; with none it inserts nothing,
			// flag stays false and run returns "false".
			if (!("".equals(sCustomerID))) {
				String sRelativeserialNo = "";
				// Reads only unconsumed phone-match results for this application: RuleID '1' rows
				// still flagged Isinuse '1'.
				sSql = " select RelativeserialNo,MatchId,RiskCue,SystemResult,Sign,MyTelType,MyRelativeID,MatchTelType,MatchrelativeID "
					 + " from RULE_RESULT where SerialNo = '"+ escapeSql(sSerialNo) +"' and RuleID = '1' and Isinuse = '1'";
				rs = Sqlca.getASResultSet(sSql);
				PreparedStatement insertPs=null;
				// These history rows copy MatchId, RiskCue, SystemResult and Sign from the rule
				// row, are written with IsInuse '1', and use the matched application's
				// RelativeserialNo as ObjectNo.
				insertPs=Sqlca.getConnection().prepareStatement("insert into History_List(SerialNo,ObjectNo,ObjectType,CustomerID,MatchId,CheckResult,RiskCue,SystemResult,Sign,InputUserID,InputOrgID,InputDate,IsInuse) values (?,?,?,?,?,?,?,?,?,?,?,?,?)");
				while(rs.next()){
					sRelativeserialNo = DataConvert.toString(rs.getString("RelativeserialNo"));//关联流水号
					sMatchId = DataConvert.toString(rs.getString("MatchId"));//匹配号
					sSign = DataConvert.toString(rs.getString("Sign"));//标志号
					flag=true;
					sObjectNo = sRelativeserialNo;
					sRiskCue = DataConvert.toString(rs.getString("RiskCue"));//风险提示
					sSystemResult = DataConvert.toString(rs.getString("SystemResult"));//结果
					insertPs.setString(1,sSerialNo);
					insertPs.setString(2,sObjectNo);
					insertPs.setString(3,sObjectType);
					insertPs.setString(4,sCustomerID);
					insertPs.setString(5,sMatchId);
					insertPs.setString(6,sCheckResult);
					insertPs.setString(7,sRiskCue);
					insertPs.setString(8,sSystemResult);
					insertPs.setString(9,sSign);
					insertPs.setString(10,sUser.getUserID());
					insertPs.setString(11,sUser.getOrgID());
					insertPs.setString(12, sDate);
					insertPs.setString(13, "1");
					insertPs.addBatch();
				}
				rs.getStatement().close();
				// The rows are marked Isinuse = '2' only after the batch executes. A failed batch is
				// logged and rethrown, so those rows stay unmarked and are read again.
				try{
					insertPs.executeBatch();
					// The update uses the same SerialNo, RuleID and Isinuse filter as the select,
					// so a later call finds no rows for this application until new Isinuse '1'
					// results appear.
					sSql="Update Rule_Result Set Isinuse = '2' Where SerialNo = '"+escapeSql(sSerialNo)+"' And RuleID = '1' And Isinuse = '1'"; 
					Sqlca.executeSQL(sSql);
				}catch(Exception e){
					ARE.getLog(e.getLocalizedMessage());
					e.printStackTrace();
					throw e;
				}finally{
					if(insertPs != null){
						insertPs.close();
					}				
				}
			}
			else {
				sReturn = "false";
			}
		}
		//公司一样匹配
		if(sObjectType.startsWith("commatch")){
			// "commatch" is 8 characters, so substring(0, 8) is the stored ObjectType and
			// substring(9) skips one separator. For example, "commatch_ABC" gives ObjectType
			// "commatch" and search term "ABC". A value of exactly "commatch" throws at
			// substring(9), and that happens before this delete runs.
			String sComWord = sObjectType.substring(9);
			// Instead of skipping existing rows like the certificate-ID branch, this deletes every
			// earlier ComMatch row for the application, so each call replaces the list with the
			// results of the current term.
			sSql = "delete  history_list where SerialNo='"+escapeSql(sSerialNo)+"' and ObjectType='"+escapeSql(sObjectType.substring(0, 8))+"' and MatchID='"+sComMatch+"'";
			Sqlca.executeSQL(sSql);
			PreparedStatement insertPs=null;
			insertPs=Sqlca.getConnection().prepareStatement("insert into History_List(SerialNo,ObjectNo,ObjectType,MatchId,CheckResult,CustomerID,InputUserID,InputOrgID,InputDate) values (?,?,?,?,?,?,?,?,?)");
			//按工作单位模糊匹配，得到业务申请的流水号
			sSql = "select distinct(ba.serialno) from business_apply ba where ba.customerid in (select cw.customerid from customer_work cw where cw.WorkCorp like '%"+escapeSql(sComWord)+"%')";
			rs = Sqlca.getASResultSet(sSql);
			while(rs.next()){
				// DISTINCT in the query means each matched application is inserted at most once
				// per call.
				sObjectNo = DataConvert.toString(rs.getString(1));
				flag=true;
				insertPs.setString(1,sSerialNo);
				insertPs.setString(2,sObjectNo);
				insertPs.setString(3,sObjectType.substring(0, 8));
				insertPs.setString(4,sComMatch);
				insertPs.setString(5,sCheckResult);
				// CustomerID records the requesting customer, not the customer who owns the
				// matched application.
				insertPs.setString(6,sCustomerID);
				insertPs.setString(7,sUser.getUserID());
				insertPs.setString(8,sUser.getOrgID());
				insertPs.setString(9, sDate);
				insertPs.addBatch();
			}
			rs.getStatement().close();
			try{
				insertPs.executeBatch();
			}catch(Exception e){
				ARE.getLog(e.getLocalizedMessage());
				e.printStackTrace();
				throw e;
			}finally{
				if(insertPs != null){
					insertPs.close();
				}				
			}
		}
		//信用查询
		if(sObjectType.equals("xinyong"))
		{
			// No Isinuse filter or later update applies here, so every call inserts one row per
			// RuleID '2' result of this application.
			sSql = "Select RiskCue,SystemResult,Sign From Rule_Result Where SerialNo = '"+escapeSql(sSerialNo)+"' and RuleID = '2'";
			rs = Sqlca.getASResultSet(sSql);
			PreparedStatement insertPs=null;
			insertPs=Sqlca.getConnection().prepareStatement("insert into History_List(SerialNo,ObjectNo,ObjectType,CustomerID,MatchId,CheckResult,RiskCue,SystemResult,Sign,InputUserID,InputOrgID,InputDate) values (?,?,?,?,?,?,?,?,?,?,?,?)");
			while(rs.next()){
				flag=true;
				// Credit results have no related application, so each row gets a fresh ObjectNo
				// from DBKeyHelp, one key request per row read.
				sObjectNo = DBKeyHelp.getSerialNo("History_List","ObjectNo","",Sqlca);
				sRiskCue= DataConvert.toString(rs.getString("RiskCue"));
				sSystemResult = DataConvert.toString(rs.getString("SystemResult"));
				sSign = DataConvert.toString(rs.getString("Sign"));
				insertPs.setString(1,sSerialNo);
				insertPs.setString(2,sObjectNo);
				insertPs.setString(3,sObjectType);
				insertPs.setString(4,sCustomerID);
				insertPs.setString(5,sXinYong);
				insertPs.setString(6,sCheckResult);
				insertPs.setString(7,sRiskCue);
				insertPs.setString(8,sSystemResult);
				insertPs.setString(9,sSign);
				insertPs.setString(10,sUser.getUserID());
				insertPs.setString(11,sUser.getOrgID());
				insertPs.setString(12, sDate);
				insertPs.addBatch();
			}
			rs.getStatement().close();
			// Unlike the other branches, a batch failure here is logged but not rethrown, so run
			// continues and still returns "OK" if any rule row was read.
			try{
				insertPs.executeBatch();
			}catch(Exception e){
				ARE.getLog(e.getLocalizedMessage());
				e.printStackTrace();
			}finally{
				if(insertPs != null){
					insertPs.close();
				}				
			}
		}
		//抵押物一样匹配
		if(sObjectType.startsWith("GuarantyMatch")){
			// "GuarantyMatch" is 13 characters, so substring(0, 13) is the stored ObjectType and
			// substring(14) is the address term after one separator. This branch also needs at
			// least 14 characters, and substring(14) is evaluated before the delete runs.
			String sGuarantyWord = sObjectType.substring(14);
			// Same replace-the-list behaviour as the employer branch, keyed on MatchID
			// GuarantyMatch and the 13-character ObjectType.
			sSql = "delete  history_list where SerialNo='"+escapeSql(sSerialNo)+"' and ObjectType='"+escapeSql(sObjectType.substring(0, 13))+"' and MatchID='"+sGuarantyMatch+"'";
			Sqlca.executeSQL(sSql);
			PreparedStatement insertPs=null;
			insertPs=Sqlca.getConnection().prepareStatement("insert into History_List(SerialNo,ObjectNo,ObjectType,MatchId,CheckResult,CustomerID,InputUserID,InputOrgID,InputDate) values (?,?,?,?,?,?,?,?,?)");
			//按抵押物地址模糊匹配，得到业务申请的流水号
			sSql = "select distinct(ba.serialno) from business_apply ba where ba.serialno in (select gi.objectno from guaranty_info gi where gi.GuarantyAddr like '%"+escapeSql(sGuarantyWord)+"%')";
			rs = Sqlca.getASResultSet(sSql);
			while(rs.next()){
				sObjectNo = DataConvert.toString(rs.getString(1));
				flag=true;
				insertPs.setString(1,sSerialNo);
				insertPs.setString(2,sObjectNo);
				insertPs.setString(3,sObjectType.substring(0, 13));
				insertPs.setString(4,sGuarantyMatch);
				insertPs.setString(5,sCheckResult);
				insertPs.setString(6,sCustomerID);
				insertPs.setString(7,sUser.getUserID());
				insertPs.setString(8,sUser.getOrgID());
				insertPs.setString(9, sDate);
				insertPs.addBatch();
			}
			rs.getStatement().close();
			try{
				insertPs.executeBatch();
			}catch(Exception e){
				ARE.getLog(e.getLocalizedMessage());
				e.printStackTrace();
				throw e;
			}finally{
				if(insertPs != null){
					insertPs.close();
				}				
			}
		}
		// "OK" reflects rows read, not rows written; in the credit branch it can be returned after
		// a failed batch.
		if(flag)sReturn="OK";
		return sReturn;
	}
	/**
	 * Maps sRela to fixed Customer_Relative relation codes: "1" gives '0301', "2" gives
	 * '0302','0303','0304', "3" gives '0','1','2','3'. Any other value, including "", reads the
	 * applicant's own FullName from Ind_Info instead. Both queries reach the customer through
	 * Business_Apply by serial number.
	 */
	public String SelectRelativeName(String sSerialNo,String sRela,Transaction Sqlca)throws Exception{
		String sSql="";
		String sRelation="";
		if("1".equals(sRela)){
			sRelation="'0301'";
		}
		if("2".equals(sRela)){
			sRelation="'0302','0303','0304'";
		}
		if("3".equals(sRela)){
			sRelation="'0','1','2','3'";
		}
		// sRelation is built only from the literals above, so it is spliced into IN(...) without
		// escaping.
		if(!"".equals(sRelation)){
			sSql="Select FullName From Customer_Relative CR Where Exists(Select 1 From Business_Apply BA Where BA.SerialNo = '"+escapeSql(sSerialNo)+"' And BA.CustomerID = CR.CustomerID) and CR.Relation In("+sRelation+")";
			return DataConvert.toString(Sqlca.getString(sSql));
		}
		else{
			sSql="Select FullName From Ind_Info II Where Exists(Select 1 From Business_Apply BA Where BA.SerialNo = '"+escapeSql(sSerialNo)+"' And BA.CustomerID = II.CustomerID)";
			return DataConvert.toString(Sqlca.getString(sSql));
		}
	}
	/**
	 * Fills MyTelType, MyRelativeID, MatchTelType and MatchrelativeID for the Rule_Result row
	 * identified by SerialNo, RelativeSerialNo, MatchID and Sign. The "My" side describes
	 * sSerialNo and the "Match" side sRelativeserialNo; each MatchId fixes both phone types and
	 * which relation group names each side. Example: M0140 stores 配偶手机 with the spouse name
	 * (relation 0301) of sSerialNo's customer, and 直亲手机 with a 0302–0304 relative name from the
	 * related application.
	 */
	public void UpdateRuleResult(String sCustomerName,String sMatchId,String sSerialNo,String sRelativeserialNo,String sSign,Transaction Sqlca)throws Exception{
		String sSql="";
		String MyTelType="";
		String MyRelativeID="";
		String MatchTelType="";
		String MatchrelativeID="";
		// For M0010 through M0120 the own side is the applicant, so the passed sCustomerName is
		// used without a query.
		if("M0010".equals(sMatchId)){
			MyTelType="本人手机";
			MyRelativeID=sCustomerName;
			MatchTelType="本人手机";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"",Sqlca);
		}
		else if("M0020".equals(sMatchId)){
			MyTelType="本人手机";
			MyRelativeID=sCustomerName;
			MatchTelType="配偶手机";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"1",Sqlca);
		}
		else if("M0030".equals(sMatchId)){
			MyTelType="本人手机";
			MyRelativeID=sCustomerName;
			MatchTelType="直亲手机";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"2",Sqlca);
		}
		else if("M0040".equals(sMatchId)){
			MyTelType="本人手机";
			MyRelativeID=sCustomerName;
			MatchTelType="其他联系人手机";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"3",Sqlca);
		}
		
		else if("M0050".equals(sMatchId)){
			MyTelType="住宅电话";
			MyRelativeID=sCustomerName;
			MatchTelType="住宅电话";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"",Sqlca);
		}
		else if("M0060".equals(sMatchId)){
			MyTelType="住宅电话";
			MyRelativeID=sCustomerName;
			MatchTelType="单位电话";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"",Sqlca);
		}
		else if("M0070".equals(sMatchId)){
			MyTelType="住宅电话";
			MyRelativeID=sCustomerName;
			MatchTelType="直亲固话";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"2",Sqlca);
		}
		else if("M0080".equals(sMatchId)){
			MyTelType="住宅电话";
			MyRelativeID=sCustomerName;
			MatchTelType="其他联系人固话";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"3",Sqlca);
		}
		
		else if("M0090".equals(sMatchId)){
			MyTelType="单位电话";
			MyRelativeID=sCustomerName;
			MatchTelType="住宅电话";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"",Sqlca);
		}
		else if("M0100".equals(sMatchId)){
			MyTelType="单位电话";
			MyRelativeID=sCustomerName;
			MatchTelType="单位电话";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"",Sqlca);
		}
		else if("M0110".equals(sMatchId)){
			MyTelType="单位电话";
			MyRelativeID=sCustomerName;
			MatchTelType="直亲固话";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"2",Sqlca);
		}
		else if("M0120".equals(sMatchId)){
			MyTelType="单位电话";
			MyRelativeID=sCustomerName;
			MatchTelType="其他联系人固话";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"3",Sqlca);
		}
		
		else if("M0130".equals(sMatchId)){
			// From M0130 on, the own side is a relative, so its name is looked up from this
			// application's Customer_Relative rows.
			MyTelType="配偶手机";
			MyRelativeID=SelectRelativeName(sSerialNo,"1",Sqlca);
			MatchTelType="本人手机";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"",Sqlca);
		}
		else if("M0140".equals(sMatchId)){
			MyTelType="配偶手机";
			MyRelativeID=SelectRelativeName(sSerialNo,"1",Sqlca);
			MatchTelType="直亲手机";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"2",Sqlca);
		}
		else if("M0150".equals(sMatchId)){
			MyTelType="配偶手机";
			MyRelativeID=SelectRelativeName(sSerialNo,"1",Sqlca);
			MatchTelType="其他联系人手机";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"3",Sqlca);
		}
		
		else if("M0160".equals(sMatchId)){
			MyTelType="配偶固话";
			MyRelativeID=SelectRelativeName(sSerialNo,"1",Sqlca);
			MatchTelType="住宅电话";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"",Sqlca);
		}
		else if("M0170".equals(sMatchId)){
			MyTelType="配偶固话";
			MyRelativeID=SelectRelativeName(sSerialNo,"1",Sqlca);
			MatchTelType="住宅电话";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"",Sqlca);
		}
		else if("M0180".equals(sMatchId)){
			MyTelType="配偶固话";
			MyRelativeID=SelectRelativeName(sSerialNo,"1",Sqlca);
			MatchTelType="其他联系人固话";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"3",Sqlca);
		}
		
		else if("M0190".equals(sMatchId)){
			MyTelType="直亲手机";
			MyRelativeID=SelectRelativeName(sSerialNo,"2",Sqlca);
			MatchTelType="本人手机";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"",Sqlca);
		}
		else if("M0200".equals(sMatchId)){
			MyTelType="直亲手机";
			MyRelativeID=SelectRelativeName(sSerialNo,"2",Sqlca);
			MatchTelType="配偶手机";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"1",Sqlca);
		}
		else if("M0210".equals(sMatchId)){
			MyTelType="直亲手机";
			MyRelativeID=SelectRelativeName(sSerialNo,"2",Sqlca);
			MatchTelType="直亲手机";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"2",Sqlca);
		}
		else if("M0220".equals(sMatchId)){
			MyTelType="直亲手机";
			MyRelativeID=SelectRelativeName(sSerialNo,"2",Sqlca);
			MatchTelType="其他联系人手机";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"3",Sqlca);
		}
		
		else if("M0230".equals(sMatchId)){
			MyTelType="直亲固话";
			MyRelativeID=SelectRelativeName(sSerialNo,"2",Sqlca);
			MatchTelType="住宅电话";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"",Sqlca);
		}
		else if("M0240".equals(sMatchId)){
			MyTelType="直亲固话";
			MyRelativeID=SelectRelativeName(sSerialNo,"2",Sqlca);
			MatchTelType="配偶固话";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"1",Sqlca);
		}
		else if("M0250".equals(sMatchId)){
			MyTelType="直亲固话";
			MyRelativeID=SelectRelativeName(sSerialNo,"2",Sqlca);
			MatchTelType="直亲固话";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"2",Sqlca);
		}
		else if("M0260".equals(sMatchId)){
			MyTelType="直亲固话";
			MyRelativeID=SelectRelativeName(sSerialNo,"2",Sqlca);
			MatchTelType="其他联系人固话";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"3",Sqlca);
		}
		
		else if("M0270".equals(sMatchId)){
			MyTelType="其他联系人手机";
			MyRelativeID=SelectRelativeName(sSerialNo,"3",Sqlca);
			MatchTelType="本人手机";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"",Sqlca);
		}
		else if("M0280".equals(sMatchId)){
			MyTelType="其他联系人手机";
			MyRelativeID=SelectRelativeName(sSerialNo,"3",Sqlca);
			MatchTelType="配偶手机";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"1",Sqlca);
		}
		else if("M0290".equals(sMatchId)){
			MyTelType="其他联系人手机";
			MyRelativeID=SelectRelativeName(sSerialNo,"3",Sqlca);
			MatchTelType="直亲手机";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"2",Sqlca);
		}
		else if("M0300".equals(sMatchId)){
			MyTelType="其他联系人手机";
			MyRelativeID=SelectRelativeName(sSerialNo,"3",Sqlca);
			MatchTelType="其他联系人手机";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"3",Sqlca);
		}
		
		else if("M0310".equals(sMatchId)){
			// A MatchId not listed above leaves all four values as empty strings, and the update
			// below still runs, writing those blanks into the row.
			MyTelType="其他联系人固话";
			MyRelativeID=SelectRelativeName(sSerialNo,"3",Sqlca);
			MatchTelType="住宅电话";
			MatchrelativeID=SelectRelativeName(sRelativeserialNo,"",Sqlca);
		}
		
		// The two phone types come from the literals above and are concatenated as is; names and
		// key values pass through escapeSql.
		sSql = "Update Rule_Result Set "+" MyTelType = '"+MyTelType+"',MyRelativeID = '"+escapeSql(MyRelativeID)
		+"',MatchTelType = '"+MatchTelType+"',MatchrelativeID ='"+escapeSql(MatchrelativeID)+"' Where SerialNo = '"+escapeSql(sSerialNo)
		+"' And RelativeSerialNo = '"+escapeSql(sRelativeserialNo) +"' And MatchID = '"+escapeSql(sMatchId)+"' And Sign = '"+escapeSql(sSign) +"'";
		Sqlca.executeSQL(sSql);
	}
	//转义SQL字符串常量中的单引号
	private static String escapeSql(String sValue){
		// Doubling each single quote lets the value sit inside a quoted SQL literal, so it's
		// becomes it''s; null is returned unchanged, and concatenating it writes the text null.
		return sValue == null ? null : sValue.replace("'", "''");
	}
}

/*
 * Records a manual ledger note and posts its entries. A new Ledger_Note serial is drawn and the
 * note row is inserted. CreateLedger then turns the input map into ledger detail entries, using
 * the account subjects looked up for a fixed PutOutNo. Each entry is inserted into Ledger_Detail
 * and its amounts are added to Ledger_General. Every statement runs through one Statement on the
 * caller's connection, and no commit is made here.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.CreateLedger;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 *用于制单文件的制作。
 */
public class TransLedgerNote extends TransProvider {

	/**
	 * 根据输入条件，进行制单入账操作。
	 * @param TransNo
	 * @param Currency
	 * @param Money
	 * @param NoteType
	 * @param AccDate
	 * @param UserID
	 * @param OrgID
	 * @param con
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	public void LedgerNoteAcc(String TransNo, String Currency,
			double Money, String NoteType, String AccDate, String UserID,
			String OrgID, Connection con) throws Exception {
		  String putoutNo="";
		  //生成流水号
		   String SerialNo=DBFunction.getSerialNo("Ledger_Note", "SerialNo", new Transaction(con));
		  Statement st=con.createStatement();
		  //制单列表
		  ArrayList<LedgerDetail> list=new ArrayList<LedgerDetail>();
		  LedgerDetail ld=new LedgerDetail();
		  String serialNo=TransNo+SerialNo;
		  //输入HashMap，作用是免去相关属性设置。
		  HashMap<String, AttributeField> hashMap=new HashMap<String, AttributeField>();
		  hashMap =SetInputPara(hashMap, "TransNo",TransNo);
		  hashMap =SetInputPara(hashMap, "SerialNo",serialNo);
          hashMap =SetInputPara(hashMap, "NoteType",NoteType);
		  hashMap =SetInputPara(hashMap, "AccDate",AccDate);
		  // The account subjects used to build the entries are looked up for this fixed PutOutNo.
		  hashMap =SetInputPara(hashMap, "PutOutNo","9999999999999999");
		  hashMap =SetInputPara(hashMap, "OrgID",OrgID);
		  hashMap =SetInputPara(hashMap, "Currency",Currency);
		  hashMap =SetInputPara(hashMap, "Money",Money);
		  // Text values are escaped with escapeSql, while Money is concatenated as Java double
		  // text.
		  st.execute("Insert Into Ledger_Note(SerailNo,OccurDate,Currency,NoteType,OccurMoney,UserID,OrgID) VALUES('"+StringEscapeUtils.escapeSql(SerialNo)+"','"+StringEscapeUtils.escapeSql(AccDate)+"','"+StringEscapeUtils.escapeSql(Currency)+"','"+StringEscapeUtils.escapeSql(NoteType)+"',"+Money+",'"+StringEscapeUtils.escapeSql(UserID)+"','"+StringEscapeUtils.escapeSql(OrgID)+"')");
		  //序列化制单数据
		  list=CreateLedger.getLedgerList(hashMap, LoanBalance.getAccountSubjectHashMap(getStringInputPara(hashMap, "PutOutNo"), con));
		  //制单数据入库
		for(int i=0;i<list.size();i++)
		{
			ld=list.get(i);
			// Each detail row is stored with HandStatus '1'.
			st.execute("Insert Into Ledger_Detail(SerailNo,PutOutNo,BillNo,TransID,SortID,OccurTime," +
					   " OccurDate,Currency,SubjectNo,CreditAmt,DebitAmt,HandStatus,OrgID) "+
					   " VALUES('"+StringEscapeUtils.escapeSql(ld.getSerialNo())+"','"+StringEscapeUtils.escapeSql(ld.getPutOutNo())
					   +"','"+StringEscapeUtils.escapeSql(ld.getBillNo())+"','"+StringEscapeUtils.escapeSql(ld.getTransID())
					   +"','"+StringEscapeUtils.escapeSql(ld.getSortID())+"','"+StringEscapeUtils.escapeSql(ld.getOccurTime())+"','"+StringEscapeUtils.escapeSql(ld.getOccurDate())
					   +"','"+StringEscapeUtils.escapeSql(ld.getCurrency())+"','"+StringEscapeUtils.escapeSql(ld.getSubjectNo())+"',"+ld.getCreditAmt()
					   +","+ld.getDebitAmt()+",'1','"+StringEscapeUtils.escapeSql(ld.getOrgID())+"')");
          //更新或生成总账
			if(st.executeUpdate("UPDATE Ledger_General SET CreditBalance=CreditBalance+"+ld.getCreditAmt()
				+",DebitBalance=DebitBalance+"+ld.getDebitAmt()+" WHERE PutOutNo = '"+StringEscapeUtils.escapeSql(ld.getPutOutNo())
				+"' And SubjectNo='"+StringEscapeUtils.escapeSql(ld.getSubjectNo())+"' And OrgID='"+StringEscapeUtils.escapeSql(ld.getOrgID())
				+"' And Currency='"+StringEscapeUtils.escapeSql(ld.getCurrency())+"'")==0)
			{
			//如果流水总表中没有记录，就生成一条
				st.execute("Insert Into ledger_General(PutOutNo,SubjectNo,Currency,CreditBalance,DebitBalance,OrgID) "+
					" VALUES('"+StringEscapeUtils.escapeSql(ld.getPutOutNo())+"','"+StringEscapeUtils.escapeSql(ld.getSubjectNo())
					+"','"+StringEscapeUtils.escapeSql(ld.getCurrency())+"',"+ld.getCreditAmt()+","+ld.getDebitAmt()
					+",'"+StringEscapeUtils.escapeSql(ld.getOrgID())+"')"); 
			}
        }
		 st.close();
	}

}

/*
 * Sends an SMS notice about an early loan repayment, identified by the change serial number
 * attribute. It reads the repayment record, customer and account manager phones and customer type
 * in one joined query. It then takes the interest either from the bill booked on the business date
 * or by calculating it on the loan's normal balance, and gets the account management fee from
 * GetFarePayInte. From these it picks a template, works out the credited amount and principal, and
 * sends the message through ESBInstance.signalMessage. Exceptions are printed and swallowed, so
 * run returns "1" whether or not a message went out.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class SendPhoneMessageAhead extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String sPutOutNo = (String) this.getAttribute("sPutOutNo");
		String sChangeDate = (String) this.getAttribute("sChangeDate");
		String sChangeSerialNo = (String) this.getAttribute("sChangeSerialNo");
		String sBusinessDate = (String) this.getAttribute("sBusinessDate");
		try{
			String sCostomerName = "";		//客户姓名
			String sManagerPhone = "";		//客户经理电话（短信接收人的信息）
			String sMobileTelephone = "";	//客户手机号（短信接收人的信息）
			double dAheadCorp = 0;			//提前还款本金
			String sBillKind = "";			//收费类型
			String sCorpType = "";			//本金类型
			double dPounDage = 0;			//手续费
			double dCalcInte = 0;			//计算利息
			double dFarePayInte = 0;		//帐户管理费
			double dCapitalInte = 0;		//提前还款本金
			String sCustomerType ="";		//客户类型
			//根据提前还款流水号获取客户信息和提前还款信息
			PreparedStatement ps = Sqlca.conn.prepareStatement("select lca.changedate as ChangeDate,"+
					                              "       lca.aheadcorp as AheadCorp, "+
								                  "       lca.billkind as BillKind, "+
								                  "       lca.corptype as CorpType, "+
								                  "       lca.poundage as PounDage, "+
								                  "       lca.calcpayinte as CalcPayinte,"+
								                  "       lca.farepayinte as FarePayinte, "+
								                  "       getsellerphone(bc.OperateUserID) as ManagerPhone,"+
								                  "       getcustomerphone(lb.customerid) as MobileTelephone,"+
								                  "       lb.CustomerName as CostomerName,"+
								                  "       bc.customertype as CustomerType "+
								                  " from loan_change_ahead lca,loan_balance lb,business_contract bc"+
					                              " where lca.putoutno = lb.putoutno and lb.contractserialno = bc.serialno and lca.changeserialno = ?");
			ps.setString(1, sChangeSerialNo);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				// The date from the change record replaces the sChangeDate attribute, so every
				// later step uses the stored date.
				sChangeDate = DataConvert.toString(rs.getString("ChangeDate"));
				sCostomerName = DataConvert.toString(rs.getString("CostomerName"));
				sManagerPhone = DataConvert.toString(rs.getString("ManagerPhone"));
				sMobileTelephone = DataConvert.toString(rs.getString("MobileTelephone"));
				dAheadCorp = Double.valueOf(rs.getDouble("AheadCorp"));
				sBillKind = DataConvert.toString(rs.getString("BillKind"));
				sCorpType = DataConvert.toString(rs.getString("CorpType"));
				dPounDage = Double.valueOf(rs.getDouble("PounDage"));
				sCustomerType = DataConvert.toString(rs.getString("CustomerType"));
				String sPhone = sMobileTelephone;		//手机号
				String sFarePayIntnot = "";
				//还款日当天取已入账利息，否则按当前余额计算利息
				if(sBusinessDate.equals(sChangeDate)){
					dCalcInte = DataConvert.toDouble(queryString(Sqlca, "select actualinte from back_bill where putoutno=? and billtype='21' and accdate=?", sPutOutNo, sBusinessDate));
				}else{
					LoanBalance loanBalance = new LoanBalance();
					loanBalance.SetLoanBalance(sPutOutNo, Sqlca.conn);
					// Rate changes must be loaded after SetLoanBalance and before getInterest,
					// since the calculation reads both.
					loanBalance.initLoanRateAlter(Sqlca.conn);
					dCalcInte = NumberTools.round(CalInterest.getInterest(loanBalance, sCorpType, loanBalance.getNormalBalance(), sChangeDate),2);
				}
				
				//获取帐户管理费
				GetFarePayInte getfarepayinte =  new GetFarePayInte();
				getfarepayinte.setAttribute("PutOutNo",sPutOutNo);
				getfarepayinte.setAttribute("ChangeDate", sChangeDate);
				String farePayInte = (String) getfarepayinte.run(Sqlca);
				dFarePayInte = DataConvert.toDouble(farePayInte);
				System.out.println("提前还款利息:"+dCalcInte+"     帐户管理费："+dFarePayInte);
				//短信模板（按收费类型及是否有账户管理费选择）
				String sTemplateid = "";
				// Four templates: bill kind "10" versus any other, each split by whether a nonzero
				// management fee exists.
				if("10".equals(sBillKind)){
					if(dFarePayInte != 0){
						sTemplateid = "YH_DK120529010";
					}else{
						sTemplateid = "YH_DK120529009";
					}
				}else{
					if(dFarePayInte != 0){
						sTemplateid = "YH_DK120529002";
					}else{
						sTemplateid = "YH_DK120529001";
					}
				}
				//用户信息
				String sName = sCostomerName;
				//客户类型为05时用客户经理电话接收短信
				if("05".equals(sCustomerType)){
					sPhone = sManagerPhone;		
				}
				//入账金额
				double dDebit = 0;		//提前还款入账金额
				double dPrincipal = 0;	//提前还款本金
				double dDefaultFee = 0;	//违约金
				//变更金额
				if("0".equals(sCorpType)){
					//本金
					dPrincipal = dAheadCorp;
					//入账金额
					dDebit = NumberTools.round(dAheadCorp + dPounDage + dCalcInte + dFarePayInte,2);
				}else{
					//本金
					dPrincipal = NumberTools.round(dAheadCorp - dCalcInte,2);
					//入账金额
					dDebit = NumberTools.round(dAheadCorp + dPounDage + dFarePayInte,2);
				}
				//费用
				dDefaultFee = dPounDage;
				String sMonth = "";
				String sDay = "";
				// Month and day come from positions 5–6 and 8–9 of a ten-character date such as
				// yyyy-MM-dd; any other length leaves both empty and the date text is just the two
				// unit characters.
				if(sChangeDate.length() == 10){
					sMonth = sChangeDate.substring(5,7);
					sDay = sChangeDate.substring(8);
				}
				ESBInstance esbinstance = new ESBInstance();
				HashMap parameters = new HashMap();
					parameters.put("name", sName);//客户姓名
					parameters.put("date", sMonth+"月"+sDay+"日");//还款日期
					parameters.put("debit", String.valueOf(dDebit));//入账金额
					parameters.put("principal", String.valueOf(dPrincipal));//本金
					parameters.put("interest", String.valueOf(dCalcInte));//利息
					parameters.put("fee", String.valueOf(dFarePayInte));//管理费
					parameters.put("default", String.valueOf(dDefaultFee));//违约金
					CompositeData pack = esbinstance.signalMessage("1",
							"amdin",
							sPhone,// 目的地址(手机号)
							"",
							"",
							sTemplateid,// 短信模版名称
							parameters);// 短信内容(见短信模版)
				// The response is written to the client log file only when file logging is
				// configured as the string "true".
				if("true".equals(OCIConfig.isFileLog()) ){
				ESBTransaction.writeFile("response:"+sPhone+":"+pack, OCIConfig.getClientLogName());
				}
			}
			rs.close();
			ps.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return "1";
	}

	/**
	 * Binds each parameter as a string in order and returns the first column of the first row, or
	 * null when there is no row. Both result set and statement are closed in finally blocks, even
	 * on error.
	 */
	private static String queryString(Transaction Sqlca, String sql, String... params) throws SQLException {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

}

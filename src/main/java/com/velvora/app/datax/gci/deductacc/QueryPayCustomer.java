/*
 * Counts unpaid repayment installments due on the given pay date. It then walks them in pages of
 * 50, turning each row into a reminder text from the partner's template and batching it into
 * CustomerPay_Message. The count query and the page query use the same filters, so the page count
 * worked out from the first sets how many times the second runs. Each page gets its own insert
 * statement, is executed and committed on its own, and is followed by a two-second pause. Any
 * exception rolls back only the page in progress and is rethrown, so pages already committed stay
 * written.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 按还款日分页查询待还款客户，按合作方短信模板生成还款提醒短信并写入CustomerPay_Message
 */
public class QueryPayCustomer {

	/**
	 * payDate must be shaped like yyyy/MM/dd, because the month and day for the text are cut from
	 * fixed positions. period must be non-null, since it is compared with equals to choose the
	 * Flag value. planSendDate is stored as given.
	 */
	public void BatchQuery(String planSendDate, String payDate,String period, Connection conn) throws Exception {
		PreparedStatement ps = null, psTemp = null;
		ResultSet PsTemp = null;
		String sql = "",Sendmessages = "";
		int intExecuCount = 0;

		new ASValuePool();
		String PayFlag = "";
		try {
			// Maps each partner bankcodeno to its message template; it is loaded once and reused
			// for every row of every page.
			ASValuePool vMessage=OrgInfoConfig.getAsList();
			
			String sInsert = " Insert Into CustomerPay_Message(SerialNo,Sendmessages," +
					"CustomerName,SendTime,MobiletelePhone,PlanSendDate,SendFlag,Flag,PayDate) " +
					" VALUES(?,?,?,?,?,?,?,?,?)";

			int recordCount = 0, pageSize = 50, countSize = 0;
			
			sql="select count(*) as CountSize  from loanback_status ls,loan_balance lb,ind_info ii where lb.putoutno=ls.putoutno and lb.customerid=ii.customerid and ls.payoffflag='0' and "
		       +"  lb.putoutno  not in (select putoutno from loan_balance where topbusinesstype='020'  and  bankcodeno='RL20151210000001')  and ls.paydate=? and lb.loanstatus in('0','1') and lb.commonflag is null";
			System.out.println("sQueryCountSql:" + sql);
			
			psTemp = conn.prepareStatement(sql);
			psTemp.setString(1, payDate);
			PsTemp = psTemp.executeQuery();
			while (PsTemp.next()) {
				recordCount = PsTemp.getInt("CountSize");
			}
			PsTemp.close();
			psTemp.close();

			// 按每页pageSize笔计算分页数，不足一页按一页算
			countSize = recordCount / pageSize;
			double pagePayAmount = Double
					.parseDouble(String.valueOf(recordCount))
					/ Double.parseDouble(String.valueOf(pageSize));
			// Adds a page for any remainder: 120 rows gives 120/50 = 2 and 2.4 - 2 = 0.4 > 0, so 3
			// pages. 100 rows stays at 2 pages, and 0 rows gives no pages, so nothing is inserted
			// or committed.
			if (pagePayAmount
					- Double.parseDouble(String.valueOf(recordCount / pageSize)) > 0d) {
				countSize = recordCount / pageSize + 1;
			}
			System.out.println("总笔数:" + recordCount + ",分页数:" + countSize);
			
			for(int i=1;i<=countSize;i++){
				ps = conn.prepareStatement(sInsert);
			
			// Rows are numbered by putoutno then sterm so that pages don't overlap. Page i takes
			// rowNo from (i-1)*50+1 to i*50, so page 3 covers rows 101 to 150.
			sql = " select rowNo,CustomerID,CustomerName,PartnerName,DeductAccNo,NextpayDate,MobileTelephone,payoverduecorp," +
					"PayInte,PayAmount1,PayDate,bankcodeno from  (select row_number() over (order by ls.putoutno, ls.sterm) as rowNo,lb.CustomerID as CustomerID" +
					",lb.CustomerName as CustomerName,lb.PartnerName as PartnerName,lb.DeductAccNo as DeductAccNo, " +
					"lb.NextpayDate as NextpayDate,ii.MobileTelephone as MobileTelephone,ls.payoverduecorp as payoverduecorp," +
					"ls.payinte as PayInte, ls.payamount1 as PayAmount1,ls.paydate as PayDate,lb.bankcodeno " +
					"from loanback_status ls, loan_balance lb, ind_info ii where lb.putoutno = ls.putoutno and lb.customerid = ii.customerid and ls.payoffflag = '0' " +
					"and  lb.putoutno  not in  (select  putoutno from  loan_balance    where  topbusinesstype='020'  and  bankcodeno='RL20151210000001') and ls.paydate = ? and lb.loanstatus in('0','1') and lb.commonflag is null) datafrom " +
					" where rowno >("+i+"-1)*"+pageSize+
					" and rowno <= "+i+"*"+pageSize;		
			System.out.println("sql:"+sql);	
			psTemp = conn.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);	
			psTemp.setString(1, payDate);
			PsTemp = psTemp.executeQuery();
			while (PsTemp.next()) {

				double PayOverdueCorp = DataConvert.toDouble(PsTemp
						.getString("PayOverdueCorp"));
				double Payinte = DataConvert.toDouble(PsTemp
						.getString("Payinte"));
				double PayAmount1 = DataConvert.toDouble(PsTemp
						.getString("PayAmount1"));
				String CustomerName = DataConvert.toString(PsTemp.getString("CustomerName"));//客户名称
				// CardID carries PartnerName, BankName carries MobileTelephone and DSum carries
				// DeductAccNo; the steps below use them under these names.
				String CardID = DataConvert.toString(PsTemp.getString("PartnerName"));//合作方名称
				String BankName = DataConvert.toString(PsTemp.getString("MobileTelephone"));//手机号码
				String DSum = DataConvert.toString(PsTemp.getString("DeductAccNo"));//扣款账号
				String PayDate = DataConvert.toString(PsTemp.getString("PayDate"));

				double DSumAmount = NumberTools.round(
						(PayOverdueCorp + Payinte + PayAmount1), 2);//汇总金额
				// Month and day come from the payDate argument, not from the row's PayDate. A
				// month part of "03" parses to 3, so the text shows no leading zero.
				String sMonth = payDate.substring(5, 7);
				String sDate = payDate.substring(8);
				
				int nMonth=Integer.parseInt(sMonth);
				int nDate =Integer.parseInt(sDate);
				
				DataConvert.toString(PsTemp.getString("CustomerID"));

				// 按合作方银行代码取还款短信模板
				String template = vMessage.getString(PsTemp.getString("bankcodeno"));
				// A partner with no template aborts the whole run: the exception reaches the
				// catch, which rolls back the current page and rethrows.
				if (template == null || "".equals(template)) {
					throw new Exception("合作方"+CardID+"没有配置还款短信模板");
				}
				Sendmessages = template;
				
				// Placeholders are replaced literally. The last-four step further down uses the whole
				// DeductAccNo when it is shorter than four characters.
				Sendmessages = Sendmessages.replace("#CUSTOMERNAME#", CustomerName);
				Sendmessages = Sendmessages.replace("#BANKNAME#", CardID);
				// Amounts are appended in double's default string form, so 150.5 shows as "150.5",
				// not "150.50". #CORPINTE# is overdue principal plus interest rounded to 2 places,
				// while #PAYAMOUT# is PayAmount1 unrounded.
				Sendmessages = Sendmessages.replace("#DSUM#", ""+DSumAmount);
				Sendmessages= Sendmessages.replace("#CORPINTE#", ""+NumberTools.round((PayOverdueCorp + Payinte), 2));
				Sendmessages = Sendmessages.replace("#PAYAMOUT#", ""+PayAmount1);
				Sendmessages = Sendmessages.replace("#MONTH#", ""+nMonth);
				Sendmessages=Sendmessages.replace("#DAY#",""+nDate);
				//扣款账号的后四位
				Sendmessages = Sendmessages.replace("#DEDUCTACCNO#", DSum.substring(Math.max(0, DSum.length()-4),DSum.length()) );
				
				//标识说明
				PayFlag="";
				// Only "1", "3" and "5" set a flag; any other period leaves Flag empty.
				if(period.equals("1"))
					PayFlag="T-1";
				if(period.equals("3"))
					PayFlag="T-3";
				if(period.equals("5"))
					PayFlag="T-5";
				
				// Each message takes its own serial number from the SEQ_CLEAN sequence on the same
				// connection.
				String serialNo = StringTools.getSequence(conn,"SEQ_CLEAN");
				
				ps.setString(1, serialNo);
				ps.setString(2, Sendmessages);
				ps.setString(3, CustomerName);
				ps.setString(4, "");
				ps.setString(5, BankName);
				// PlanSendDate is the same argument for every row, while PayDate in column 9 comes
				// from the row itself.
				ps.setString(6, planSendDate);
				ps.setString(7, "0");
				ps.setString(8, PayFlag);
				ps.setString(9, PayDate);
                ps.addBatch();	
				intExecuCount++;
			}

			System.out.println("已经执行" + intExecuCount + "笔");
			// The page's batch is sent and committed before the next page is read, so a failure on
			// a later page does not undo this one.
			ps.executeBatch();
			conn.commit();
			
			// 关闭结果集
			PsTemp.close();
			PsTemp = null;
			psTemp.close();
			psTemp = null;
			ps.close();
			ps = null;
			// Pauses two seconds after each page, so 3 pages add about 6 seconds to the run.
			Thread.sleep(2000);
			}

								
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}
}

/*
 * Imports one partner's repayment schedule for a single loan from the first sheet of an Excel file
 * and rewrites that loan's schedule and dates in one transaction. run gets the file path from the
 * batch record and reads the header cells. It then walks the data rows, checking the customer name
 * and inserting one LoanBack_Status row per term. Next it prorates the first and last terms'
 * payamount1 by day count, copies term dates onto the loan and putout records (partly through
 * updateBeginDate), and advances the loan to term 2 when term 1 is already due. The finally block
 * commits or rolls back everything together.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;

public class BatchAheadImport22 extends Bizlet {

	/**
	 * Returns "Success@", the putout number, "@" and the E3 total text; on failure run throws the
	 * wrapped message instead of returning.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String  sSerialNo = (String) this.getAttribute("SerialNo");
		String  sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);
		if (sSerialNo == null) sSerialNo = "";
		String sFullPath = "";
		String  sPutType = "";
		String  sPutCurrency = "";
		String  sRPurposeType = "";
		String  sTPayType = "";
		String  sPutoutNo = "";
		String  sBeginDate = "";
		String  sPayDate = "";
		String  sCustomerName = "";
		double dPayAmount =0.0;
		double dPayOverdueCorpTotal = 0.0;
		// An unknown batch leaves sFullPath empty, so opening the file fails and the import rolls
		// back.
		ASResultSet rs = Sqlca.getASResultSet("select FullPath from BUSINESS_PL_BATCH where BatchNo='"+escapeLiteral(sSerialNo)+"'");
		if(rs.next())
			sFullPath=rs.getString("FullPath");
		rs.close();
		if (sFullPath == null) sFullPath = "";
		//把该批次在数据库中的状态字段的值置为2（表示已经正在使用）
		Sqlca.executeSQL("update business_pl_batch set flag ='2' where BatchNo='"+escapeLiteral(sSerialNo)+"'");

		boolean isSuccess = false; //成功标记
		boolean flag = false; // 已导入还款计划标记
		InputStream is = null;
		Workbook rwb = null;
		Sheet sheet = null;
		String strPayOverdueCorpTotal = "";
		String pageName = "";
		//获取导入日期的格式 yyyy/MM/dd
		try {
			// formatter1 parses the sheet's day-first dates and formatter rewrites them
			// year-first, the layout stored in LoanBack_Status and later compared as text.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
			SimpleDateFormat formatter1 = new SimpleDateFormat("dd/MM/yyyy");
			WorkbookSettings workbookSettings = new WorkbookSettings();
			workbookSettings.setEncoding("utf-8");//设置编码
			File file = new File(sFullPath);
			//workbook的创建，需要绝对路径
			is = new FileInputStream(file);
			rwb = Workbook.getWorkbook(is,workbookSettings);
			sheet = rwb.getSheet(0);
			// The header cells are fixed: contract number in X2, cumulative amount text in E3 with
			// thousands commas removed, and customer name in C3.
			String sContractNo = getRelativeString(sheet,"X",2);//获取导入的合同编号
			strPayOverdueCorpTotal = getRelativeString(sheet,"E", 3).replace(",", "");//获取还款累计列应还款总额
			sCustomerName = getRelativeString(sheet,"C",3).trim();//获取导入的客户姓名
			// Data starts at row 3, the same row as the header cells, and runs through row
			// getRows() because cell names are one-based. A G cell that does not parse as
			// dd/MM/yyyy aborts the whole import.
			for(int i=3;i<=sheet.getRows();i++){
	        	String aheadNum = "0";
				String Term = getRelativeString(sheet,"B",i);
	        	String payDate = getRelativeString(sheet,"G",i);
	        	//将导入的还款日转换成YYYY/MM/DD的格式
	        	payDate = formatter.format(formatter1.parse(payDate));
	        	if(i==3)
	        		sPayDate=payDate.substring(8);
	        	double dPayOverdueCorp = DataConvert.toDouble(getRelativeString(sheet, "L", i).replaceAll(",", ""));
	        	double dPayInte = DataConvert.toDouble(getRelativeString(sheet, "O", i).replaceAll(",", ""));
	        	
	        	//获取导入的剩余未还款本金总额
	        	dPayOverdueCorpTotal += dPayOverdueCorp;
	        	//查询合同对应的借据流水号
	        	sPutoutNo = DataConvert.toString(Sqlca.getString("select serialno from business_putout where uplserialno='"+escapeLiteral(sContractNo)+"'"));
	        	// The lookup and name check repeat on every row with the same contract number, and
	        	// a mismatch throws and rolls back everything.
	        	String  sCustomerName1=DataConvert.toString(Sqlca.getString("select lb.customername from loan_balance lb where lb.putoutno='"+sPutoutNo+"'"));
	        	if(!sCustomerName1.equals(sCustomerName))
	        		throw new Exception("客户姓名不一致！");
	        	// 日期格式验证
	        	if(!DateTools.checkImportDate(payDate))
	        		throw new Exception("导入还款计划应还日期格式有误！");
	        	
	        	//获取借据金额
	        	ASResultSet rsBalance = Sqlca.getASResultSet(" select payamount1,orgid,currency from loan_balance where putoutno = '"+sPutoutNo+"' and loanstatus in('0','1') ");
	        	// A row is inserted only while the loan is in status 0 or 1; otherwise it is
	        	// skipped and flag may stay false.
	        	if(rsBalance.next())
	        	{
	        		// After each insert, the loan's payamount1 is written to every term of this
	        		// putout as the default per-term amount, which the first and last terms then
	        		// overwrite below.
	        		dPayAmount = rsBalance.getDouble("payamount1");
	        		String sOrgId = rsBalance.getString("orgid");
	        		String sCurrency = rsBalance.getString("currency");
	        		//向LoanBack_Status表插入数据
					Sqlca.executeSQL("Insert Into LoanBack_Status(PutOutNo,STerm,aheadnum,paydate,payoverduecorp,payinte,orgid,currency,payoffflag,graceperiod)  Values('"+escapeLiteral(sPutoutNo)+"','"+escapeLiteral(Term)+"','"+aheadNum+"','"+payDate+"',"+dPayOverdueCorp+","+dPayInte+",'"+escapeLiteral(sOrgId)+"','"+escapeLiteral(sCurrency)+"','0','5') ");
	        		//预置各期的应还利息
					Sqlca.executeSQL(" update loanback_status set payamount1='"+dPayAmount+"' where putoutno='"+sPutoutNo+"' ");
					flag = true;
	        	}
	        	rsBalance.getStatement().close();
			}
        	
			// 计算第一期利息
			if(flag){
				ASResultSet rs1 = Sqlca.getASResultSet("select bp.putoutdate as PutOutDate from business_putout bp where  bp.serialno='"+sPutoutNo+"' ");
	        	if(rs1.next())
	        	{
	        		// 第一期的应还息
		            double dFirstInte = NumberTools.round((dPayAmount * DateTools.getDays(rs1.getString("PutOutDate"), DataConvert.toString(Sqlca.getString("select paydate from loanback_status where sterm='1' and putoutno='"+sPutoutNo+"'")))/30),2);
		        	Sqlca.executeSQL(" update loanback_status set payamount1='"+dFirstInte+"' where sterm='1' and putoutno='"+sPutoutNo+"' ");
	        	}
	        	rs1.close();
	        	// 计算最后一期利息
	        	String sPreTermDate = DataConvert.toString(Sqlca.getString("select paydate from LoanBack_Status ls where ls.sterm=(select l.sterm-1 from (select * from LoanBack_Status order by paydate desc) l where rownum =1 and l.putoutno=ls.putoutno) and ls.putoutno='"+sPutoutNo+"'"));
	        	// The last term is this putout's row with the latest pay date. The previous term
	        	// is the row whose sterm is one less, and the last amount is prorated over the
	        	// days between them.
	        	String sLastTermDate = DataConvert.toString(Sqlca.getString("select paydate from (select * from LoanBack_Status order by paydate desc) where rownum =1 and putoutno='"+sPutoutNo+"' "));
	        	double dFinalInte = NumberTools.round((dPayAmount * DateTools.getDays(sPreTermDate, sLastTermDate)/30),2);
	        	// The match is by pay date, so every row of this putout sharing the last date is
	        	// updated.
	        	Sqlca.executeSQL(" update loanback_status set payamount1='"+dFinalInte+"' where paydate='"+sLastTermDate+"' and putoutno='"+sPutoutNo+"' ");
			}
		
        	//修改借据表下次应还款日 
			Sqlca.executeSQL(" update loan_balance lb set lb.nextpaydate=(select ll.paydate from loanback_status ll where ll.putoutno=lb.putoutno and ll.sterm=1 and ll.payoffflag='0') where lb.putoutno='"+sPutoutNo+"' ");
			//修改借据表到期日
			Sqlca.executeSQL(" update loan_balance lb set lb.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=lb.putoutno and ll.payoffflag='0') where lb.putoutno='"+sPutoutNo+"' ");
			//修改出账表到期日
			Sqlca.executeSQL(" update business_putout bp set bp.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=bp.serialno and ll.payoffflag='0') where bp.serialno='"+sPutoutNo+"' ");
            // 修改出账表和借据表支取日期
			updateBeginDate(Sqlca, sPayDate, sPutoutNo);
			//判断第一期应还款日是否已到营业日期
			String sST1Date = Sqlca.getString("select  paydate  from  loanback_status  where  putoutno='"+sPutoutNo+"'  and  sterm=2");//第二期应还日
			// sST1Date holds term 2's date and sST2Date holds term 1's.
			String sST2Date = Sqlca.getString("select  paydate  from  loanback_status  where  putoutno='"+sPutoutNo+"'  and  sterm=1");//第一期应还日
			// The dates are compared as strings. When the business date is on or after term 1's
			// date, the loan moves to term 2: term 2's date becomes the next pay date and term 1's
			// the last interest date. Term 1's unpaid principal (payoverduecorp minus
			// actualoverduecorp) also moves from normal to overdue balance.
			if(sBusinessDate.compareTo(sST2Date)>=0)
			{
				  Sqlca.executeSQL(" update loan_balance lb set lb.nextpaydate='"+sST1Date+"',lb.LastInteDate='"+sST2Date+"',lb.SCTerm=2,lb.STerm=2,lb.overduebalance= (select sum(ls.payoverduecorp-ls.actualoverduecorp)  from  loanback_status ls where   ls.putoutno='"+sPutoutNo+"'  and  ls.sterm=1),lb.normalbalance=lb.normalbalance-(select sum(ls.payoverduecorp-ls.actualoverduecorp)  from  loanback_status ls where   ls.putoutno='"+sPutoutNo+"'  and  ls.sterm=1) where lb.putoutno='"+sPutoutNo+"' ");
			}	
			isSuccess = true;
		}catch (Exception e) {
			// The catch rolls back at once, and the finally block rolls back again because
			// isSuccess is still false.
			Sqlca.conn.rollback();
			e.printStackTrace();
			throw new Exception("导入合作方A还款计划失败："+e.getMessage());
		}finally {
			if(rwb != null)
				rwb.close();
			if(is != null)
				is.close();
			if(isSuccess) {
				Sqlca.conn.commit();
				pageName = "Success@"+sPutoutNo;
			} else {
				Sqlca.conn.rollback();
				pageName = "false@"+sPutoutNo;
			}
		}
		//将导入的还贷款计划总金额回传到页面
		pageName += "@"+strPayOverdueCorpTotal;
		return pageName;
	}
	
	
	private String getRelativeString(Sheet sheet, String scolNumber, int iRowId) {
		// Cells are addressed by A1-style name; column "X" with row 2 gives "X2". The contents are
		// trimmed.
		return sheet.getCell(scolNumber + iRowId).getContents().trim();
	}
	
	private static String escapeLiteral(String value) {
		// Doubles each single quote so the value can sit inside a SQL string literal; for example
		// a'b becomes a''b. A null value is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 字符串截取—截去一个字节
	 * @param str
	 * @return
	 */
	public String cutOneByte(String str) {
		// Drops the first byte of the string's default-charset encoding and rebuilds the string,
		// so "abc" becomes "bc". A null or empty string comes back unchanged.
		if (str != null && !str.equals("")) {
			byte[] byteArray = str.getBytes();
			byte[] subByte = new byte[byteArray.length - 1];
			for (int i = 1; i < byteArray.length; i++) {
				subByte[i - 1] = byteArray[i];
			}
			str = new String(subByte);
		}
		return str;
	}
	
	/**
	 * method name：updateBeginDate<p/>
	 * description：修改出账表和借据表中的支取日期（第一期还款计划应还日）
	 * @param Sqlca 数据库事务对象
	 * @param sBeginDate 支取日
	 * @param sPutoutNo  借据号
	 * @throws Exception
	 */
	public void updateBeginDate(Transaction Sqlca,String sBeginDate,String sPutoutNo) throws Exception{
		// run passes the first term's two-digit day of month, so begindate in both tables receives
		// that value.
		Sqlca.executeSQL("update business_putout set begindate = '"+sBeginDate+"' where serialno = '"+sPutoutNo+"'");
		Sqlca.executeSQL("update loan_balance set begindate = '"+sBeginDate+"' where putoutno = '"+sPutoutNo+"'");
	}
}

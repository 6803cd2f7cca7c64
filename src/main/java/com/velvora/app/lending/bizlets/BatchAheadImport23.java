/*
 * Imports a second partner's repayment schedule for one loan from an Excel sheet and rewrites that
 * loan's term rows and dates in one transaction. run gets the file path from the batch record and
 * reads the customer name, contract number and total from the header. It then reads term rows from
 * row 9 until a terminating row. The first data row resolves the putout number and loan figures
 * that every later insert reuses. Afterwards the first and last terms' payamount1 are prorated by
 * day count, and maturity, next-pay and begin dates are copied onto the loan and putout records.
 * The finally block commits or rolls back everything together.
 */
package com.velvora.app.lending.bizlets;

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
import java.util.Date;

import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;

public class BatchAheadImport23 extends Bizlet {

	/**
	 * Returns "Success@", the putout number, "@" and the D4 total text; on failure run throws the
	 * wrapped message instead of returning.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String  sSerialNo = (String) this.getAttribute("SerialNo");
		if (sSerialNo == null) sSerialNo = "";
		String sFullPath = "";
		String  sPutType = "";
		String  sOrgId = "";
		String  sCurrency = "";
		String  sTPayType = "";
		String  sPutoutNo = "";
		String  sBeginDate = "";
		String  sPayDate = "";
		String  sCustomerName = "";
		double dPayInteTotal = 0.0;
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
		Cell cell = null;
		String strPayOverdueCorpTotal = "";
		String pageName = "";
		//获取导入日期的格式 yyyy/MM/dd
		try {
			
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
			WorkbookSettings workbookSettings = new WorkbookSettings();
			workbookSettings.setEncoding("utf-8");//设置编码
			File file = new File(sFullPath);
			//workbook的创建，需要绝对路径
			is = new FileInputStream(file);
			rwb = Workbook.getWorkbook(is,workbookSettings);
			sheet = rwb.getSheet(0);
			//解析该模板中的客户姓名、合同编号及累计列应还款总额的值
			sCustomerName = getRelativeString(sheet,"F",5);//获取导入的客户姓名
			String  strPayContractNo = getRelativeString(sheet,"G",5);//获取导入的合同编号
			strPayOverdueCorpTotal = getRelativeString(sheet,"D",4).replace(",", "");//获取还款累计列应还款总额
			// Reading ends at a row whose B cell contains "累计" or an inner space, because the
			// contents are already trimmed.
			for(int i =9;i<=sheet.getRows();i++){
				String  sP= getRelativeString(sheet,"B",i);
				if(sP.contains("累计")||sP.contains(" "))//遇到累计行或B列含空格时，说明还款计划已读完
					break;//结束循环 
				String aheadNum = "0";
				String Term = getRelativeString(sheet,"B",i);
				// The pay date must be a real Excel date cell, not text. It is read as a Date and
				// formatted straight to yyyy/MM/dd, so no day-first parsing is needed.
				cell = sheet.getCell("C"+i);//获取还款日
				CellType cellType = cell.getType();
				DateCell dateCell = null;
				Date date = null;
				if(cellType == CellType.DATE) {
					dateCell = (DateCell)cell;
					//取单元格中的日期
					date = dateCell.getDate();
				}else
	        		throw new Exception("导入日期有误！");
				//将Date格式转化成指定yyyy/MM/dd格式的String类型
				String payDate = formatter.format(date);
				// Only the first data row resolves the putout number, checks the customer name and
				// loads the loan figures. It throws when no loan in status 0 or 1 exists, and
				// later rows reuse sPutoutNo, dPayAmount, sOrgId and sCurrency.
				if(i==9)
				{
					// substring(8) keeps the two day digits of yyyy/MM/dd, and updateBeginDate
					// receives them.
					sPayDate=payDate.substring(8);
					//查询合同对应的借据流水号
		        	sPutoutNo = DataConvert.toString(Sqlca.getString("select serialno from business_putout where uplserialno='"+escapeLiteral(strPayContractNo)+"'"));
		        	String  sCustomerName1=DataConvert.toString(Sqlca.getString("select lb.customername from loan_balance lb where lb.putoutno='"+sPutoutNo+"'"));
		        	if(!sCustomerName1.equals(sCustomerName))
		        		throw new Exception("客户姓名不一致！");
					//获取借据金额
		        	ASResultSet rsBalance = Sqlca.getASResultSet(" select payamount1,orgid,currency from LOAN_BALANCE where putoutno = '"+sPutoutNo+"' and loanstatus in('0','1') ");
		        	if(!rsBalance.next())
		        		throw new Exception("找不到对应的借据信息！");
	        		dPayAmount = rsBalance.getDouble("payamount1");
	        		sOrgId = rsBalance.getString("orgid");
	        		sCurrency = rsBalance.getString("currency");
	        		rsBalance.getStatement().close();
				}
	        	double dPayOverdueCorp = DataConvert.toDouble(getRelativeString(sheet, "E", i).replaceAll(",", ""));
	        	double dPayInte = DataConvert.toDouble(getRelativeString(sheet, "F", i).replaceAll(",", ""));
				// payamount1 is set here with each insert rather than by a separate update, and
				// every numeric value goes in as a quoted literal.
				Sqlca.executeSQL("Insert Into LoanBack_Status(PutOutNo,STerm,aheadnum,paydate,payoverduecorp,payinte,payamount1,orgid,currency,payoffflag,graceperiod)  Values('"+escapeLiteral(sPutoutNo)+"','"+escapeLiteral(Term)+"','"+aheadNum+"','"+payDate+"','"+dPayOverdueCorp+"','"+dPayInte+"','"+dPayAmount+"','"+escapeLiteral(sOrgId)+"','"+escapeLiteral(sCurrency)+"','0','5') ");	
	        	flag = true;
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
	        	String sLastTermDate = DataConvert.toString(Sqlca.getString("select ls.paydate from (select putoutno,paydate from LoanBack_Status order by paydate desc) ls where rownum =1 and ls.putoutno='"+sPutoutNo+"' "));
	        	double dFinalInte = NumberTools.round((dPayAmount * DateTools.getDays(sPreTermDate, sLastTermDate)/30),2);
	        	// The match is by pay date, so every row of this putout sharing the last date is
	        	// updated.
	        	Sqlca.executeSQL(" update loanback_status set payamount1='"+dFinalInte+"' where paydate='"+sLastTermDate+"' and putoutno='"+sPutoutNo+"' ");
			}
        	//修改借据表下次应还款日、到期日及出账表到期日
			Sqlca.executeSQL(" update loan_balance lb set lb.nextpaydate=(select ll.paydate from loanback_status ll where ll.putoutno=lb.putoutno and ll.sterm=1 and ll.payoffflag='0') where lb.putoutno='"+sPutoutNo+"' ");
			Sqlca.executeSQL(" update loan_balance lb set lb.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=lb.putoutno and ll.payoffflag='0') where lb.putoutno='"+sPutoutNo+"' ");
			Sqlca.executeSQL(" update business_putout bp set bp.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=bp.serialno and ll.payoffflag='0') where bp.serialno='"+sPutoutNo+"' ");
			// Unlike BatchAheadImport22, the loan is not advanced to term 2 when term 1 is already
			// due.
			updateBeginDate(Sqlca, sPayDate, sPutoutNo);
			isSuccess = true;
			
		}catch (Exception e) {
			// The catch rolls back immediately, and the finally block rolls back again since
			// isSuccess is false.
			Sqlca.conn.rollback();
			e.printStackTrace();
			throw new Exception("导入合作方B还款计划失败："+e.getMessage());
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
		// Cells are addressed by A1-style name, such as "F" and 5 giving "F5"; the contents are
		// trimmed.
		return sheet.getCell(scolNumber + iRowId).getContents().trim();
	}
	
	private static String escapeLiteral(String value) {
		// Doubles each single quote for use inside a SQL literal; for example a'b becomes a''b,
		// and null stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 字符串截取—截去一个字节
	 * @param str
	 * @return
	 */
	public String cutOneByte(String str) {
		// Drops the first byte of the default-charset encoding, so "abc" becomes "bc". A null or
		// empty string is returned unchanged.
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
		// run passes the first term's day of month, which both begindate columns receive.
		Sqlca.executeSQL("update business_putout set begindate = '"+sBeginDate+"' where serialno = '"+sPutoutNo+"'");
		Sqlca.executeSQL("update loan_balance set begindate = '"+sBeginDate+"' where putoutno = '"+sPutoutNo+"'");
	}
}

/*
 * Imports one loan's repayment schedule from the spreadsheet whose path BUSINESS_PL_BATCH holds
 * for the batch. The loan is resolved from the serial number in G5, and its name in loan_balance
 * must equal cell F5. Each row from row 9 until "累计" is inserted into LoanBack_Status, keeping
 * principal and interest as text from the sheet. The first and last terms' payamount1 are then
 * prorated by days over 30 for any putout found, and loan and putout dates are refreshed. The
 * Transaction commits only if every step succeeds.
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

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;

public class BatchAheadImport16 extends Bizlet {

	@Override
	public Object run(Transaction sqlca) throws Exception {
		// 将空值转化为空字符串
		String batchNo = (String) this.getAttribute("SerialNo");
		if(batchNo == null)
			batchNo = "";
		// Quotes are doubled because the batch number is embedded in SQL literals.
		batchNo = batchNo.replace("'", "''");
		String sql = "";
		// 获取组件参数
		String filePath = ""; // 文件绝对路径
		String relativePath = ""; // 文件相对路径
		String fileName = ""; // 文件名
		String putOutNo = ""; // 出账流水号
		String beginDate = ""; // 宽限起始日期
		String graceLate = ""; // 宽限到期日
		String templetNo = ""; // 模板编号
		String payDate = ""; // 应还日期
		String aheadNum = ""; // 提前还款标识
		String aheadDate = ""; // 提前还款日期
		double payAmount = 0; // 应收金额
		// 获取导入文件路径
		ASResultSet rs2 = sqlca.getASResultSet("select FullPath from BUSINESS_PL_BATCH where BatchNo='" + batchNo + "'");
		if (rs2.next()) {
			filePath = rs2.getString("FullPath");
		}
		rs2.close();
		if (filePath == null)
			filePath = "";
		// Flags the batch '2' before the file is read.
		sql = "update business_pl_batch set flag ='2' where BatchNo='" + batchNo + "'";
		sqlca.executeSQL(sql);
		boolean flag = false;
		boolean writeflag = false;// 是否有写入数据
		String sReturn = null;
		String currency = "";
		String repayAmount;
		InputStream is = null;
		Workbook wb = null;
		try {
			// 获取表格文件
			WorkbookSettings ws = new WorkbookSettings();
			ws.setEncoding("utf-8"); // 设置读取编码
			File f = new File(filePath);
			is = new FileInputStream(f);
			wb = Workbook.getWorkbook(is, ws);
			Sheet rs = wb.getSheet(0);

			// 导入当期还款数据
			// 获取借据流水号
			String loanSerialNo = getRelativeString(rs,"G",5).replace("'", "''"); 
			// 获取客户姓名
			String checkCustomerName = getRelativeString(rs,"F",5); 
			// 获取还款总金额
		    repayAmount = getRelativeString(rs,"D",4); 
		    repayAmount = repayAmount.replace(",", ""); // 去除数据中的逗号
			// Row numbers are 1-based in cell names like "B9", so the loop includes the row equal
			// to getRows().
			for (int row = 9; row <= rs.getRows(); row++) {
				// 获取期次
				String termNo = getRelativeString(rs,"B",row);
				if (termNo.equals("累计"))
					break;
				termNo = termNo.replace("'", "''");
				// 获取应还日期
				payDate = getRelativeString(rs,"C",row);
				// 获取起始日期
				if (row == 9) {
					// The first term row supplies beginDate from index 8 of its pay date. A pay
					// date shorter than 8 characters throws and rolls everything back.
					beginDate = payDate.substring(8);
				}
				// 获取应还金额
				String payOverdueCorp = getRelativeString(rs,"E",row).replaceAll(",", "").replace("'", "''");
				// 获取应还利息
				String payInte = getRelativeString(rs,"F",row).replaceAll(",", "").replace("'", "''");
				// 出账流水号
				putOutNo = DataConvert.toString(sqlca.getString("select serialno from business_putout where uplserialno='"+loanSerialNo+"'"));
				// 根据出账流水检查客户姓名
				String customerName = DataConvert.toString(sqlca.getString("select lb.customername from loan_balance lb where lb.putoutno='"+putOutNo+"'"));
				// A mismatch aborts the whole import through the catch below.
				if(!customerName.equals(checkCustomerName)) 
					throw new Exception("客户姓名不一致！") ;
				if (!DateTools.checkImportDate(payDate)) {
					throw new Exception("导入还款计划应还日期格式有误！");
				} else {
					// Loans outside status '0' or '1' give no row, so the term is silently skipped
					// and writeflag stays false.
					ASResultSet rs8 = sqlca.getASResultSet(" select payamount1,orgid,currency from LOAN_BALANCE where putoutno = '" + putOutNo + "' and loanstatus in('0','1') ");
					if (rs8.next()) {
						payAmount = rs8.getDouble("payamount1");
						String orgid = rs8.getString("orgid");
						currency = rs8.getString("currency");
						sql = "Insert Into LoanBack_Status(PutOutNo,STerm,aheadnum,"+
						"paydate,payoverduecorp,payinte,orgid,currency,payoffflag,graceperiod) "+
						" Values('" + putOutNo + "','" + termNo + "','0','" + payDate.replace("'", "''") + "'," +
						"'"+ payOverdueCorp + "','" + payInte + "','" + orgid + "','" + currency + "','0','5') ";
						sqlca.executeSQL(sql);
						// Stamps the loan's regular amount on all of its schedule rows; terms 1
						// and last are overwritten afterwards.
						sql = " update loanback_status set payamount1='"+payAmount+"' where putoutno='"+putOutNo+"' ";
						sqlca.executeSQL(sql);
						writeflag = true;
					}
					rs8.getStatement().close();
				}
			}
			// 修改第一期还款金额
			if(writeflag){
				// There is no lineid condition, so term 1 of any putout with this serial number is
				// prorated.
				ASResultSet rs7 = sqlca.getASResultSet("select bp.putoutdate as PutOutDate from business_putout bp"
						+ " where  bp.serialno='"+putOutNo+"' ");  //不区分线上线下
				if (rs7.next()) {
					double firstDays=DateTools.getDays(rs7.getString("PutOutDate"),DataConvert.toString(sqlca.getString("select paydate from loanback_status where sterm='1' and putoutno='"+putOutNo+"'")));
					// For example, payAmount 2400 and 15 days from putout to first pay date give
					// 2400*15/30 = 1200.00.
					double firstPayAmount=payAmount*firstDays/30;
					firstPayAmount=NumberTools.round(firstPayAmount,2);
					String sql8 = " update loanback_status set payamount1='"+firstPayAmount+"' where sterm='1' and putoutno='"+putOutNo+"' ";
					sqlca.executeSQL(sql8);
				}
				rs7.close();
				//修改最后一期还款金额
				String beforeDate = DataConvert.toString(sqlca.getString("select paydate from LoanBack_Status ls where ls.sterm=(select l.sterm-1 from (select * from LoanBack_Status order by paydate desc) l where rownum =1 and l.putoutno=ls.putoutno) and ls.putoutno='"+putOutNo+"'"));
				String lateDate = DataConvert.toString(sqlca.getString("select ls.paydate from (select putoutno,paydate from LoanBack_Status order by paydate desc) ls where rownum =1 and ls.putoutno='"+putOutNo+"' "));
				// For example, 28 days and payAmount 2400 give 2400*28/30 = 2240.00.
				double returnDays=DateTools.getDays(beforeDate,lateDate);
				double returnPayAmount=payAmount*returnDays/30;
				returnPayAmount=NumberTools.round(returnPayAmount,2);
				// The final term is matched by its pay date.
				String sql9 = " update loanback_status set payamount1='"+returnPayAmount+"' where paydate='"+lateDate.replace("'", "''")+"' and putoutno='"+putOutNo+"' ";
				sqlca.executeSQL(sql9);  
			}
			// 修改下次还款日
			sql = " update loan_balance lb set lb.nextpaydate=(select ll.paydate from loanback_status ll where ll.putoutno=lb.putoutno and ll.sterm=1 and ll.payoffflag='0') where lb.putoutno='" + putOutNo + "' ";
			sqlca.executeSQL(sql);
			// 修改贷款到期日
			sql = " update loan_balance lb set lb.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=lb.putoutno and ll.payoffflag='0') where lb.putoutno='" + putOutNo + "' ";
			sqlca.executeSQL(sql);
			// 修改出账到期日
			sql = " update business_putout bp set bp.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=bp.serialno and ll.payoffflag='0') where bp.serialno='" + putOutNo + "' ";
			sqlca.executeSQL(sql);
			// 修改宽限起始日期
			updateBeginDate(sqlca, beginDate, putOutNo);
			flag = true;
		} catch (Exception e) {
			// A second rollback follows in finally, and the rethrown exception propagates instead
			// of a return value.
			sqlca.conn.rollback();
			e.printStackTrace();
			throw new Exception("导入乙机构还款计划失败：" + e.getMessage());
		} finally { // 关闭流和文档
			if (wb != null) {
				wb.close();
			}
			if (is != null) {
				is.close();
			}
			// 根据flag判断事物是否提交
			if (flag) {
				sqlca.conn.commit();
				sReturn = "Success@" + putOutNo;
			} else {
				sqlca.conn.rollback();
				sReturn = "false@" + putOutNo;
			}
		}
		// The result joins the status, putOutNo and the D4 total with '@'.
		return sReturn +"@"+repayAmount;
	}

	/**
	 * Reads a cell by A1-style name, for example "F5", trimmed.
	 */
	private String getRelativeString(Sheet rs, String column, int row) {
		return rs.getCell(column+row).getContents().trim();
	}
	
	// 去除字符串的第一个字节
	public String cutOneByte(String str) {
		if(str==null||str.equals(""))
			return str;
		byte[] b = str.getBytes();
		byte[] b2 = new byte[b.length - 1];
		for(int i = 1; i < b.length; i++) {
			b2[i - 1] = b[i];
		}
		str = new String(b2);
		return str;
	}

	public void updateBeginDate(Transaction sqlca, String beginDate, String putOutNo) throws Exception {
		// Writes the derived begin date to both business_putout and loan_balance with quotes
		// doubled.
		String beginDateValue = beginDate == null ? null : beginDate.replace("'", "''");
		sqlca.executeSQL("update business_putout set begindate = '" + beginDateValue + "' where serialno = '" + putOutNo + "'");
		sqlca.executeSQL("update loan_balance set begindate = '" + beginDateValue + "' where putoutno = '" + putOutNo + "'");
	}
}

/*
 * Reads the Excel workbook registered for a batch and writes its schedule rows into
 * LoanBack_Status for one loan, then aligns loan_balance and business_putout with that schedule.
 * run takes header cells from row 2 and walks rows from row 5 until column A reads 合计, checking
 * customer name and date format on each row. It then prorates the first and last periods by day
 * count, sets next pay date, maturity and begin date, and moves unpaid first-period principal to
 * overdue once that date has arrived. All writes share one Transaction, which is committed only
 * after every step has run and is rolled back otherwise.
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

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;

/*
* BatchAheadImport13 : 从批次登记的Excel文件导入还款计划，
* 写入LoanBack_Status并同步更新loan_balance、business_putout
*/
public class BatchAheadImport13 extends Bizlet {
	/**
	 * On success returns "Success@", the putout number, "@" and the D2 figure; a failure reaches
	 * the caller as the exception rethrown in catch, not as the "false@" string.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sBatchNo = (String)this.getAttribute("SerialNo");	//批次号
		String sPayType= "";		//还款方式
		String sCurrency = "";	//币种
		String sBillNo = "";		//借据号
		String sUplSerialNo = "";	//贷款编号
		String sDetailSerialNo = "";	//明细流水号
		String sCustomerName = "";  //客户的姓名
		String sScareRate = "";		//D2单元格的值，附在返回信息末尾
		String sPutOutNo = "";        //根据贷款编号生成的putoutNo
		String sTerm = "";			//期数
		String sPayDate="";			//应还日期
		String sBeginDate="";		//开始日期端	
		double dPayPrincipal = 0.0;	//本金
		double dPayInterest = 0.0;	//利息
		double payAmount = 0.0;		//loan_balance中的payamount1
		String sBusinessDate=SystemConfig.getBusinessDate(Sqlca.conn);
		if(sBatchNo == null) sBatchNo = "";
		sBatchNo = sBatchNo.replace("'", "''");
		//取得批次对应的导入文件路径
		ASResultSet rs = Sqlca.getASResultSet("select FullPath from BUSINESS_PL_BATCH where BatchNo='" + sBatchNo + "'");
		String sFullPath=""; //文件路径
		// Only the first matching batch row counts; with no row or a null path the path stays
		// empty, so opening the file fails inside the try and the import rolls back.
		if(rs.next()){
			sFullPath=rs.getString("FullPath");
		}
		rs.close();
		if(sFullPath == null) sFullPath="";
		//更新开始导入标记
		Sqlca.executeSQL("update business_pl_batch set flag ='2' where BatchNo='" + sBatchNo + "'");
		boolean isSuccess=false; //是否导入成功
		boolean isPay=false;     //是否产生还款计划
		Workbook  rwb = null;
		InputStream is=null;
		String messageHead = "";
		try{
			WorkbookSettings settings = new WorkbookSettings();
			settings.setEncoding("utf-8");
			//文件路径已存入BUSINESS_PL_BATCH业务批量导入轨迹表
			File f = new File(sFullPath);
			is = new FileInputStream(f);
			rwb = Workbook.getWorkbook(is, settings);
			jxl.Sheet rs1=rwb.getSheet(0);
			// The loan number is quote-escaped because it is spliced into SQL below; the D2 figure
			// only loses its commas and is echoed in the result.
			sUplSerialNo = getRelativeString(rs1, "H", 2).trim().replace("'", "''");	//贷款编号
			sCustomerName = getRelativeString(rs1, "G", 2).trim();	//客户名称
			sScareRate = getRelativeString(rs1, "D", 2).replace(",","");
			int startRow = 5;//行号     
			String sEndScareSign = "";
			//循环还款计划，创建实际的收息计划
         	for(int i=startRow;i<=rs1.getRows();i++){
         		sEndScareSign = getRelativeString(rs1, "A", i);
         		if(sEndScareSign.equals("合计")) break ;
         			
	         	sTerm = getRelativeString(rs1, "B", i).replace("'", "''");	//理论收息期数
	         	sPayDate = getRelativeString(rs1, "D", i);//本期应还日期
	         	if(i == startRow){//第一行
	     			// Keeps the characters from index 8 on, e.g. a yyyy/MM/dd value gives its
	     			// two-digit day; a value shorter than eight characters throws here, before the
	     			// format check.
	     			sBeginDate = sPayDate.substring(8);//取得本期实际还款日
	         	}
	         		
	         	dPayPrincipal = DataConvert.toDouble(getRelativeString(rs1, "H", i).replaceAll(",",""));//本期还款本金
	         	dPayInterest = DataConvert.toDouble(getRelativeString(rs1, "K", i).replaceAll(",",""));	//本期还款利息
	         	
	         	//获取借据号
	     		sPutOutNo = DataConvert.toString(Sqlca.getString("select serialno from business_putout where uplserialno='"+sUplSerialNo+"'"));
				// A mismatch on any row aborts the whole import, and the catch rolls back the rows
				// already inserted.
				if(!DataConvert.toString(Sqlca.getString("select lb.customername from loan_balance lb where lb.putoutno='"+sPutOutNo+"'")).equals(sCustomerName)){
	     			//若不一致则停止并跳出
	     			throw new Exception("客户姓名不一致！");
	     		}
	     		// 校验导入日期
	     		if (!DateTools.checkImportDate(sPayDate)){
					throw new Exception("导入还款计划应还日期格式有误！");
				}
	     		
	     		//获取放款金额
				ASResultSet rs_putout = Sqlca.getASResultSet(" select payamount1,orgid,currency from loan_balance where putoutno = '"+sPutOutNo+"' and loanstatus in('0','1') ");
				// A loan whose loanstatus is not 0 or 1 gets no row, and the sheet row is skipped
				// without error.
				if (rs_putout.next()) {
					payAmount = rs_putout.getDouble("payamount1");
					String sOrgID = rs_putout.getString("orgid");
					String sCurrency1 = rs_putout.getString("currency");
					//插入还款计划表
					Sqlca.executeSQL("Insert Into LoanBack_Status"+
							"(PutOutNo,STerm,aheadnum,paydate,payoverduecorp,payinte,orgid,currency,payoffflag,graceperiod) "+
							" Values('"+sPutOutNo+"','"+sTerm+"','0','"+quoteLiteral(sPayDate)+"',"+dPayPrincipal+","+dPayInterest+",'"+sOrgID+"','"+sCurrency1+"','0','5') "
						);
					// Overwrites payamount1 on every schedule row of the loan, earlier iterations
					// included; the first and last periods are recalculated after the loop.
					Sqlca.executeSQL(" update loanback_status set payamount1='"+payAmount+"' where putoutno='"+sPutOutNo+"' ");
					isPay = true;
				}
				rs_putout.getStatement().close();
            }
			//已生成还款计划时，按天数重算首期和末期的payamount1
			if(isPay){
				//处理首期应付费用
				rs = Sqlca.getASResultSet("select bp.putoutdate as PutOutDate from business_putout bp where bp.lineid='RL20160509000001' and bp.serialno='"+sPutOutNo+"' ");
				if(rs.next()){
					// payAmount times the days from putout date to the period-1 pay date, over 30,
					// rounded to two places: 300 × 45 / 30 = 450.00; only a putout with this
					// lineid gets it.
					double payAmount2 = NumberTools.round((payAmount)*DateTools.getDays(rs.getString("PutOutDate"),DataConvert.toString(Sqlca.getString("select paydate from loanback_status where sterm='1' and putoutno='"+sPutOutNo+"'")))/30.0, 2);
					Sqlca.executeSQL(" update loanback_status set payamount1='"+payAmount2+"' where sterm='1' and putoutno='"+sPutOutNo+"' " );
				}
				rs.close();
				// Takes the term of the loan's latest-dated row minus one and returns that
				// period's pay date, e.g. a latest term of 12 gives period 11's date.
				String sQDate = DataConvert.toString(Sqlca.getString("select paydate from LoanBack_Status ls where ls.sterm=(select l.sterm-1 from (select * from LoanBack_Status order by paydate desc) l where rownum =1 and l.putoutno=ls.putoutno) and ls.putoutno='"+sPutOutNo+"'"));
				String sCurrententerpriseinteterm = DataConvert.toString(Sqlca.getString("select paydate from (select * from LoanBack_Status order by paydate desc) where rownum =1 and putoutno='"+sPutOutNo+"' "));
				// Same proration over the final period, e.g. 300 × 31 / 30 = 310.00, written to
				// the row matching the latest pay date.
				double payAmount1 = NumberTools.round((payAmount)*DateTools.getDays(sQDate, sCurrententerpriseinteterm)/30.0, 2);
				Sqlca.executeSQL(" update loanback_status set payamount1='"+payAmount1+"' where paydate='"+sCurrententerpriseinteterm+"' and putoutno='"+sPutOutNo+"' ");
			}
			
			//更新loan_balance的到期日及下次还款日
			Sqlca.executeSQL(" update loan_balance lb set lb.nextpaydate=(select ll.paydate from loanback_status ll where ll.putoutno=lb.putoutno and ll.sterm=1 and ll.payoffflag='0') where lb.putoutno='"+sPutOutNo+"' " );
			Sqlca.executeSQL(" update loan_balance lb set lb.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=lb.putoutno and ll.payoffflag='0') where lb.putoutno='"+sPutOutNo+"' " );
			//更新放款表的到期日
			Sqlca.executeSQL(" update business_putout bp set bp.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=bp.serialno and ll.payoffflag='0') where bp.serialno='"+sPutOutNo+"' " );
			
			//更新起息日
			updateBeginDate(Sqlca,sBeginDate,sPutOutNo);
			//取第二期的还款日期
			String sQDate4NomalLoan = Sqlca.getString("select  paydate  from  loanback_status  where  putoutno='"+sPutOutNo+"'  and  sterm=2");
			//取第一期的还款日期
			String sQDate4UndueLoan = Sqlca.getString("select  paydate  from  loanback_status  where  putoutno='"+sPutOutNo+"'  and  sterm=1");
			//若第一期还款日已到或已过，则更新下次还款日、上次结息日及期次，
			//并将第一期未还本金转入逾期余额、从正常余额中扣除
			if(sBusinessDate.compareTo(sQDate4UndueLoan) >=0 ){
				Sqlca.executeSQL(" update loan_balance lb set lb.nextpaydate='"+sQDate4NomalLoan+"',lb.LastInteDate='"+sQDate4UndueLoan+"',lb.SCTerm=2,lb.STerm=2," +
						"lb.overduebalance= (select sum(ls.payoverduecorp-ls.actualoverduecorp)  from  loanback_status ls where   ls.putoutno='"+sPutOutNo+"'  and  ls.sterm=1)," +
						"lb.normalbalance=lb.normalbalance-(select sum(ls.payoverduecorp-ls.actualoverduecorp)  from  loanback_status ls where   ls.putoutno='"+sPutOutNo+"'  and  ls.sterm=1) where lb.putoutno='"+sPutOutNo+"' ");
			} 
																							
			isSuccess=true;
		}catch(Exception e){
			// Rollback runs here and again in finally, since isSuccess is still false.
			Sqlca.conn.rollback(); //事务回滚
			e.printStackTrace();
			throw new Exception("导入示范机构甲还款计划失败："+e.getMessage());
		}finally{
			if(rwb!=null) rwb.close();
			if(is!=null) is.close();
			if(isSuccess){
				Sqlca.conn.commit(); //提交事务
				messageHead = "Success@"+sPutOutNo;
			}else{
				Sqlca.conn.rollback(); //事务回滚
				messageHead = "false@"+sPutOutNo;
			}
		}
		return messageHead+"@"+sScareRate;
	}
	
	//取指定列、行单元格的内容（去除首尾空格）
	//参数依次为：工作表、列字母、行号
	private String getRelativeString(jxl.Sheet rs, String cell, int offset){
		// Joins letter and row into an A1 reference, e.g. "A" + 5 = "A5", and returns the
		// displayed text trimmed.
		Cell tempCell = rs.getCell(cell+offset);
		return tempCell.getContents().trim();
	}
	
	/**
	 * 去除字节数组的第一个字节
	 * @param str
	 * @return
	 */
	public String cutOneByte(String str) {
		// Null and empty input come back unchanged; otherwise one byte of the default-charset
		// encoding is dropped, e.g. "abc" gives "bc".
		if(str == null || str.equals(""))
			return str;
		byte[] one_string_byte = str.getBytes();
		int len = one_string_byte.length - 1;
		byte[] two_string_byte = new byte[len];
		for (int i = 1; i < one_string_byte.length; i++) {
			two_string_byte[i - 1] = one_string_byte[i];
		}
		str = new String(two_string_byte);
		return str;
	}
	
	/**
	 * 更新起息日
	 */
	public void updateBeginDate(Transaction Sqlca, String sBeginDate, String sPutOutNo) throws Exception {
		Sqlca.executeSQL("update business_putout set begindate = '"+quoteLiteral(sBeginDate)+"' where serialno = '"+quoteLiteral(sPutOutNo)+"'");
		Sqlca.executeSQL("update loan_balance set begindate = '"+quoteLiteral(sBeginDate)+"' where putoutno = '"+quoteLiteral(sPutOutNo)+"'");
	}
	
	//SQL字符串字面量中的单引号转义
	private static String quoteLiteral(String value) {
		// Null passes through; otherwise each single quote is doubled, e.g. a'b becomes a''b.
		return value == null ? null : value.replace("'", "''");
	}
}

/*
 * Imports a spreadsheet of debit-channel change requests for one batch. The batch's stored file
 * path is read, and the first sheet must pass a row limit and an exact header check. Each data row
 * is then bound into a batched insert into third_channels_alter and checked against
 * business_putout, loan_balance, CODE_LIBRARY and the deduct tables. Every error adds to
 * maxErrors, but only the first ten get a message, and repeated putout numbers are found
 * afterwards from errorList. The queued inserts run, and the transaction commits, only when no
 * error was counted, so one bad row blocks the whole batch.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;

public class DeductBatchImport extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		// With auto-commit off, the batch status update and the inserted rows take effect
		// together, at the single commit reached only after an import with no errors.
		Sqlca.conn.setAutoCommit(false);
		
		String batchNo = DataConvert.toString((String)this.getAttribute("BatchNo"));
		String sPath = "";
		
		StringBuffer sReturn = new StringBuffer();
		
		Workbook wkb = null;
		Sheet sheet = null;
		int maxErrors = 0;
		ASResultSet rs = null;
		
		// If no batch row matches, sPath stays empty, opening the file fails inside the try below,
		// and the caller gets the format error message.
		rs = Sqlca.getASResultSet("select FullPath from BUSINESS_PL_BATCH where BatchNo='"+escapeSql(batchNo)+"'");
		if(rs.next()){
			sPath = rs.getString("FullPath");
		}
		rs.close();
		List<String> errorList = new ArrayList<String>();
		
		//更新批次状态
		Sqlca.executeSQL("update business_pl_batch set flag ='2' where BatchNo='"+escapeSql(batchNo)+"'");
		File file = null;
		InputStream is = null;
		
		WorkbookSettings ws = new WorkbookSettings();
		ws.setEncoding("ISO-8859-1");
		
		//数据临时变量
		String serialno ="";
		String putoutno="";		
		String businessdate="";
		String customername="";
		String certId="";
		String bankaccount="";
		String bankaccountname="";
		String authorizeddebitchannels="";
		String oldchannel="";
		String orgname="";
		String sellcorpname="";
		String partnername="";
		String sellername="";
		String productname="";
		SimpleDateFormat fromatter = new SimpleDateFormat("yyyy/MM/dd");
		Date nowTime = new Date();
		// One statement serves every row: each row's 17 parameters are set and queued with
		// addBatch, and nothing is written until executeBatch.
		PreparedStatement stmt1 = Sqlca.conn.prepareStatement("insert into third_channels_alter(putoutno,businessdate,inputdate,customername,certid,bankaccount,bankaccountname,authorizeddebitchannels,oldchannel,orgname,sellcorpname,partnername,sellername,productname,flag,serialno,batchno)" +
				" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		
		
		try {
			file = new File(sPath);
			is = new FileInputStream(file);
			wkb = Workbook.getWorkbook(is,ws);
			sheet = wkb.getSheet(0);
			System.out.println(sheet.getRows());
			// The row count includes the header, so 101 rows (the header plus 100 data rows) is
			// the largest sheet accepted.
			if(sheet.getRows() > 101){
				sReturn.append("数据超过100条,无法导入!");
				return sReturn.toString();
			}else{
				if(!equalContent(sheet)){
					sReturn.append("模板有误，无法导入!");
					return sReturn.toString();
				}else{
					// 逐行校验,剥离导入数据
					for (int i = 2; i <= sheet.getRows(); i++) {
						
						String sSerialNo = DBFunction.getSerialNo("third_channels_alter", "serialNo", "BS",null);//生成流水号
						//数据从第二行开始
						serialno = removeSpace(getRelativeString(sheet, "A",i));
						
						getRelativeString(sheet, "B",i).trim();		
						putoutno = removeSpace(getRelativeString(sheet, "B",i));
						stmt1.setString(1,putoutno);
						
						// Each row is recorded as putoutno:serialno before any validation, so rows
						// that fail validation still take part in the duplicate scan after the
						// loop.
						errorList.add(putoutno+":"+serialno);
						businessdate=removeSpace(getRelativeString(sheet, "C",i));
						stmt1.setString(2,businessdate);
						
						stmt1.setString(3,fromatter.format(nowTime));//申请日期
						
						customername=removeSpace(getRelativeString(sheet, "D",i));
						stmt1.setString(4,customername);
						
						certId = removeSpace(getRelativeString(sheet, "E",i));
						stmt1.setString(5,certId);
						
						bankaccount = removeSpace(getRelativeString(sheet, "F",i));
						stmt1.setString(6,bankaccount);
						
						bankaccountname = removeSpace(getRelativeString(sheet, "G",i));
						stmt1.setString(7,bankaccountname);
						
						// Parameters 8 and 9 store channel codes rather than the names typed in
						// the sheet; getChannel gives an empty string when a name has no in-use
						// match.
						oldchannel   = removeSpace(getRelativeString(sheet, "H",i));	
						stmt1.setString(9,getChannel(oldchannel,Sqlca));
						
						//新扣款渠道
						authorizeddebitchannels = removeSpace(getRelativeString(sheet, "I",i));
						stmt1.setString(8,getChannel(authorizeddebitchannels,Sqlca));
						
						orgname = removeSpace(getRelativeString(sheet, "J",i));
						stmt1.setString(10,orgname);
						
						sellcorpname = removeSpace(getRelativeString(sheet, "K",i));
						stmt1.setString(11,sellcorpname);
						
						partnername = removeSpace(getRelativeString(sheet, "L",i));
						stmt1.setString(12,partnername);
						
						sellername = removeSpace(getRelativeString(sheet, "M",i));
						stmt1.setString(13,sellername);
						
						productname = removeSpace(getRelativeString(sheet, "N",i));
						stmt1.setString(14,productname);
						
						stmt1.setString(15,"0");//标志
						stmt1.setString(16,sSerialNo);//流水号
						stmt1.setString(17, batchNo);
						// The row is queued before it is validated, and a queued row is written
						// only if executeBatch runs. Once more than ten errors are counted, the
						// loop stops at the next row's check.
						stmt1.addBatch();
						//错误统计
						if(maxErrors > 10)break;
						
						// The putout must exist with third-party deduction set to 1, loan status 0
						// or 1, and a null commonflag. checkContent uses the same conditions, so
						// it finds the row for any putout that passes here.
						if(Sqlca.getASResultSet("select bp.serialno from business_putout bp,loan_balance lb where bp.serialno=lb.putoutno and bp.isthirddeduct='1' and lb.loanstatus in ('0','1') and lb.commonflag is null and bp.serialno='"+escapeSql(putoutno)+"'").next()){
							;
						}else{
							// Each failing row adds one error and skips its remaining checks
							// through continue; the message is appended only while the count is
							// ten or less.
							if(++maxErrors <=10){
								sReturn.append("序号"+serialno+"有误,客户数据有误,请修改!|");
							}
							continue;
						}
						   
						//校验数据合法性				
						if(!"".equals(authorizeddebitchannels)&&authorizeddebitchannels != null){
							//判断新扣款渠道和老扣款渠道是否重复
							if(oldchannel.equals(authorizeddebitchannels)){
								// The equality test compares the channel names as typed in columns
								// H and I, before either is turned into a code.
								if(++maxErrors <=10){
									sReturn.append("序号"+serialno+"有误,新扣款渠道和当前扣款渠道相同,无法提交/导入!|");
								}
								continue;
							}
							
							// Without this check, an unknown name would be stored as an empty code
							// by getChannel.
							if(!checkChannel(authorizeddebitchannels,Sqlca)){
								if(++maxErrors <=10){
									sReturn.append("序号"+serialno+"有误,新扣款渠道不存在!|");
								}
								continue;
							}
							
							// Every column except the new channel must equal the stored putout
							// data, so the sheet can change only the channel.
							if(!checkContent(putoutno,businessdate,customername,certId,bankaccount,bankaccountname,oldchannel,orgname,sellcorpname,partnername,sellername,productname,Sqlca)){
								if(++maxErrors <=10){
									sReturn.append("序号"+serialno+"有误,不能修改[新扣款渠道]以外的字段!|");
								}
								continue;
							}
							
							if(!checkDate(putoutno,Sqlca)){
								if(++maxErrors <=10){
									sReturn.append("序号"+serialno+"有误,客户数据已扣款未回盘不能进行修改!|");
								}
								continue;
							}
						}else{
							//新扣款渠道为空
							if(++maxErrors <=10){
								sReturn.append("序号"+serialno+"有误,新扣款渠道为空,请修改!|");
							}
							continue;
						}
					}
					
					
					// This is a pairwise scan for repeated putout numbers. For example, entries
					// P1:3 and P1:7 add one message naming rows 3 and 7. The inner break means
					// each entry reports only its first later duplicate. Entries whose split does
					// not give exactly two parts, such as "P1:" with an empty row number, are
					// passed over.
					for(int t=0;t<errorList.size();t++){
						for(int v=t+1;v<errorList.size();v++){
							if(errorList.get(t).split(":").length==2&&errorList.get(v).split(":").length==2){
							 if(errorList.get(t).split(":")[0].equals(errorList.get(v).split(":")[0])){
								 if(++maxErrors <=10){
										sReturn.append("序号"+errorList.get(t).split(":")[1]+"、"+errorList.get(v).split(":")[1]+"有误,出现重复数据,请修改!|");
									}
									break;
								}
							}
						}
						if(maxErrors > 10)break;
					}
					
					// More than ten errors ends the messages with an ellipsis. One to ten errors
					// returns only the messages, with nothing executed or committed. Zero errors
					// runs the queued inserts and commits them together with the batch flag
					// update.
					if(maxErrors > 10){
						sReturn.append(".....");
					}else{
						if(maxErrors == 0){
							stmt1.executeBatch();
							sReturn.append("success");
							Sqlca.conn.commit();							
						}
					}
				}					
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Every exception in the try lands here, whether it comes from reading the workbook or
			// from a query, and gets the same message about the Excel 2003 format.
			sReturn.append("导入的excel文件不符合2003版本,请重新导入!");
		}
		
		return sReturn.toString();
	}
	//判断日期是否可以更改
	public boolean checkDate(String putoutno,Transaction Sqlca) throws Exception{
		// The union returns two count rows, one from third_deduct (deductflag 2 to 5) and one from
		// third_deduct_detail (deductflag 3 or 4); a positive count in either gives false. A
		// failing query is printed and leaves the result true.
		boolean flag= true;
		String sql = "";
		ASResultSet rs = null;
		sql = "select count(*) as count1 from third_deduct where deductflag in('2','3','4','5') and putoutno='"+escapeSql(putoutno)+"' union all "+
			"select count(*) as count1 from third_deduct_detail where deductflag in('3','4') and putoutno='"+escapeSql(putoutno)+"'";
		try{
		rs = Sqlca.getASResultSet(sql);
		while(rs.next()){
			if(DataConvert.toInt(rs.getString("count1"))>0){
				flag = false;
				break;
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(rs!=null)rs.close();
		}
		
		
		return flag;
	}
	public String getChannel(String des,Transaction Sqlca) throws Exception{
		// Matches the name exactly in SQL against in-use AuthorizedDebitChannels entries; no
		// match, or a failing query, returns an empty string.
		ASResultSet rs = null;
		String result = "";
		String sql = "select ItemNo from CODE_LIBRARY where CodeNo='AuthorizedDebitChannels' and  isinuse='1' and ItemName='"+escapeSql(des)+"' ";
		try{
			rs = Sqlca.getASResultSet(sql);
			if(rs.next()){
				result = rs.getString("ItemNo");
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(rs!=null)rs.close();
		}
		
		return result;
	}
	//检查扣款渠道是否存在
	public boolean checkChannel(String des,Transaction Sqlca) throws Exception{
		// Unlike getChannel, this trims each stored ItemName before comparing it with des, and
		// stops at the first match.
		boolean flag = false;
		ASResultSet rs = null;
		String sql = "select ItemNo,ItemName from CODE_LIBRARY where CodeNo='AuthorizedDebitChannels' and  isinuse='1' ";
		try{
			rs = Sqlca.getASResultSet(sql);
			while(rs.next()){
				if(rs.getString("ItemName").trim().equals(des)){
					flag = true;
					break;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(rs!=null)rs.close();
		}
		return flag;
	}
	//检查内容是否一致
	public boolean checkContent(String putoutno,String businessdate,String customername,String certId,String bankaccount,String bankaccountname,String oldchannel,String orgname,String sellcorpname,String partnername,String sellername,String productname,Transaction Sqlca) throws Exception{
		// Null columns are normalized to empty strings, so a blank sheet cell matches a null
		// database value. If no row is found, or the query fails, the result stays true.
		String sPutoutNo = "";
		String sPutoutDate = "";
		String sCustomerName = "";
		String sCertId = "";
		String sDeductAccNo = "";
		String sBankName = "";
		String sChannel = "";
		String sOrgName = "";
		String sSellCorpName = "";
		String sPartnerName = "";
		String sSellerName = "";
		String sItemName = "";
		boolean flag = true;
		ASResultSet rs = null;
		String sql = "select bp.serialno,bp.putoutdate,bp.customername,getcertid(bp.customerid) as Certid,bp.deductaccno,getbankname1(bp.accountrepaybankid) as bankname,getauthorizeddebitchannels(bp.authorizeddebitchannels) as authorizeddebitchannels,getorgname(bp.operateorgid) as orgname,getSellCorpName(bp.saleteamid) as sellCorpName,bp.partnername,getSellerName(bp.operateuserid) as sellerName,getitemname('TopBusinessType',bp.topbusinesstype) as itemname from business_putout bp,loan_balance lb where bp.serialno=lb.putoutno " +
				"and bp.isthirddeduct='1' and lb.loanstatus in ('0','1') and lb.commonflag is null and bp.serialno='"+escapeSql(putoutno)+"'";
		try{
			rs = Sqlca.getASResultSet(sql);
			if(rs.next()){
				sPutoutNo = rs.getString("serialno");
				if(sPutoutNo==null){
					sPutoutNo = "";
				}
				sPutoutDate = rs.getString("putoutdate");
				if(sPutoutDate==null){
					sPutoutDate = "";
				}
				sCustomerName = rs.getString("customerName");
				if(sCustomerName==null){
					sCustomerName = "";
				}
				sCertId = rs.getString("Certid");
				if(sCertId==null){
					sCertId = "";
				}
				sDeductAccNo = rs.getString("deductaccno");
				if(sDeductAccNo==null){
					sDeductAccNo = "";
				}
				sBankName = rs.getString("bankname");
				if(sBankName==null){
					sBankName = "";
				}
				sChannel = rs.getString("authorizeddebitchannels");
				if(sChannel==null){
					sChannel = "";
				}
				sOrgName = rs.getString("orgname");
				if(sOrgName==null){
					sOrgName = "";
				}
				sSellCorpName = rs.getString("sellCorpName");
				if(sSellCorpName==null){
					sSellCorpName = "";
				}
				sPartnerName = rs.getString("partnername");
				if(sPartnerName==null){
					sPartnerName = "";
				}
				sSellerName = rs.getString("sellerName");
				if(sSellerName==null){
					sSellerName = "";
				}
				sItemName = rs.getString("itemname");
				if(sItemName==null){
					sItemName = "";
				}
				// All twelve values must match exactly, case included. The sheet values have been
				// trimmed by removeSpace, but the database values are not trimmed.
				if(!((sPutoutNo.equals(putoutno))&&(sPutoutDate.equals(businessdate)) && 
						(sCustomerName.equals(customername)) && (sCertId.equals(certId)) &&
						(sDeductAccNo.equals(bankaccount)) && (sBankName.equals(bankaccountname)) &&
						(sChannel.equals(oldchannel)) && (sOrgName.equals(orgname)) &&
						(sSellCorpName.equals(sellcorpname)) && (sPartnerName.equals(partnername)) &&
						(sSellerName.equals(sellername)) && (sItemName.equals(productname))
						)){
					flag = false;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(rs!=null)rs.close();
		}
		return flag;
	}
	//判断列是否一致
	public boolean equalContent(Sheet sheet){
		// Reads row 0, where jxl counts columns and rows from zero, and compares it column by
		// column with the fourteen labels in A-to-N order; the first mismatch returns false.
		boolean flag=true;
		int clength = sheet.getColumns();
		int a = 0;
		Cell content = null;
		
		List<String> headList= new ArrayList<String>();
		headList.add(a++,"序号");
		headList.add(a++,"出账编号");
		headList.add(a++,"发放日期");
		headList.add(a++,"姓名");
		headList.add(a++,"身份证号码");
		headList.add(a++,"扣款行卡号");
		headList.add(a++,"扣款银行");
		headList.add(a++,"当前扣款渠道");
		headList.add(a++,"新扣款渠道");
		headList.add(a++,"入账机构");
		headList.add(a++,"营销单位");
		headList.add(a++,"合作方名称");
		headList.add(a++,"客户经理");
		headList.add(a++,"一级产品");
		
		//校验模板头
		for(int i=0;i<clength;i++){
			content = sheet.getCell(i,0);
			if(!headList.get(i).equals(content.getContents())){
				flag = false;
				break;
			}
		}
		return flag;
	}
	
	public String removeSpace(String str){
		// Works on bytes in the default charset: each byte 63 ('?' in ASCII) becomes 32 (a space),
		// and the rebuilt string is trimmed. So "?ab?c?" becomes "ab c".
		byte[] bte = str.getBytes();
		for (int i = 0; i < bte.length; i++) {    
			if(bte[i] == 63 ){
				bte[i]=32;
			}
		}    
		str = new String(bte);
		return str.trim();
	}
	
	private String getRelativeString(Sheet sheet, String column, int relativeRow) {
		// Uses an A1-style reference such as B2, so relativeRow is 1-based, unlike the zero-based
		// getCell(column,row) in equalContent.
		Cell cell = sheet.getCell(column + relativeRow);
		return cell.getContents().trim();
	}
	
	//转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubling each single quote lets the value sit inside a quoted SQL literal (a'b becomes
		// a''b); null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}

/*
 * Builds a loan payout export in the directory held by sFilePath, which must already exist.
 * CreateXls writes an .xls sheet of pending payouts, OpenCardFile writes a pipe-delimited card
 * text file from a similar query, and CredteZip packs a path string into a zip. run calls them in
 * that order, joins the two file paths with '@' before zipping, and returns the zip path, or an
 * empty string when zipping fails. File names come from System.currentTimeMillis(), so each run
 * produces new files. getFirstRepayDate separately turns a send date into a first repayment date.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.zip.FileToZip;
import com.velvora.are.ARE;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import jxl.CellView;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * 生成xls文件，并存放在/wls/filesave/document/credit_xls/下（此文件夹必须存在）
 * 生成代发文件，并存放在/wls/filesave/document/credit_xls/下（此文件夹必须存在）
 */
public class CreateExportExcel extends Bizlet{
  //文件生成路径
  public static String sFilePath = "/wls/filesave/document/credit_xls/";
  /**
   * The order matters only for the zip step, which needs both file paths; any exception from
   * CreateXls stops the run before the card file is written.
   */
  public Object run(Transaction Sqlca) throws Exception {
    String sFile = CreateXls(Sqlca);
    String sCardFile= OpenCardFile(Sqlca);
    // The '@' separator lets both paths reach CredteZip as one string.
    String sFiles = sFile+"@"+sCardFile;
    String sZipFile = CredteZip(sFiles);
    return sZipFile;
  }
  
  /**
   * Writes row 0 from column metadata and rows 1 onward from the payout query, then returns the
   * full .xls path.
   */
  public static String CreateXls(Transaction Sqlca) throws Exception 
  {
      //创建文件   
      String sDate = String.valueOf(System.currentTimeMillis());
      String sExcelFileName = sDate+".xls";
      File file = new File(sFilePath+sExcelFileName);
      FileOutputStream out = new FileOutputStream(file);
      ASResultSet rs = null;
      //创建一个workbook 对应一个工作簿文件
      WritableWorkbook wbook = Workbook.createWorkbook(out);
      //创建一个sheet 也可创建多个
      WritableSheet sheet = wbook.createSheet("示例待放款清单", 0);
      //设置单元格格式
      WritableCellFormat wc = new WritableCellFormat(NumberFormats.TEXT);
      //设置列的宽度
      CellView cell = new CellView(); 
      cell.setFormat(wc); //设置格式  
      cell.setSize(2650);     //设置宽  
      // Columns 0 to 70 (71 in all) get text format and width 2650 before any cell is added.
      for(int k = 0;k<71;k++)
    	  sheet.setColumnView(k, cell); 
      int iRow = 0;
      //拼装标题
      String sSql1 = " select ColName,Colheader from dataobject_library where dono = 'PutOutList2' and colvisible = '1' "+
                     " and colname <>'MultiFlag' "+
                     " and    colindex     not  in ('0006','0007','0008') "+
                     " order by Colindex";
      // Header texts come from the visible PutOutList2 rows in Colindex order and fill row 0 left
      // to right; a null Colheader would throw on trim().
      rs = Sqlca.getASResultSet(sSql1);
      int iCol = 0;
      while (rs.next()) 
      {
          Label label = new Label(iCol, iRow, rs.getString("Colheader").trim());//首先对应列,然后对应行，最后对应内容
          sheet.addCell(label);//addCell表示增加一个单元格
          iCol ++;
      }
      // Closed here because rs is reassigned to the data query below.
      rs.close();
      
      //拼装数据
      String sSql2 = " select BP.SENDTIME  as SendTtime,IO.CertID,BP.CustomerName,IO.Sex,IO.BirthDay,'01','04',IO.Marriage,GETTRANSCODE('EduExperience',IO.EduExperience,'ItemDescribe'), "+
                     " GETTRANSCODE('EduExperience',IO.EduExperience,'ItemAttribute'),IO.NativeAdd,IO.FamilyProvinces,GETTRANSCODE('FamilyStatus',IO.FamilyStatus,'ItemDescribe'), "+
                     " chr(42)||getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.familyadd,IO.FamilyZIP,decode(IO.FamilyTel,'',IO.MobileTelephone,IO.FamilyTel),"+
                     " GETRELATIONADD('ADD',IO.FirstEmail,IO.CustomerID),GETRELATIONADD('YB',IO.FirstEmail,IO.CustomerID),IO.MobileTelephone, "+
                     " '40','2',IO.WorkCorp,getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd,IO.WorkZip,IO.WorkTel,GETTRANSCODE('WorkNature',IO.WorkNature,'ItemDescribe'), "+
                     " GETTRANSCODE('UnitKind',IO.UnitKind,'ItemDescribe'),GETTRANSCODE('Occupation',IO.Occupation,'ItemDescribe'),GETTRANSCODE('PosionLevel',IO.PosionLevel,'ItemDescribe'), "+
                     " decode(IO.POSITION,'','9',IO.POSITION),IO.SpouseId,IO.SpouseName,'0301',BA.SerialNo,BP.BusinessSum,'4.75','7.5',GETTRANSCODE('Purpose',BA.Purpose,'ItemDescribe'), "+
                     " BP.LoanTerm,(case when bp.sendtime is null then to_char(sysdate,'yyyy/MM/dd') else substr(bp.sendtime,0,10) end),'2',GETTRANSCODE('PersonalType',IO.PersonalType,'ItemDescribe'), "+
                     " '2','1',GETTRANSCODE('UnitKind',IO.UnitKind,'ItemAttribute'), "+
                     " (case when BP.LINEID='RL20150105000002' and BP.Businesstype='1010160' then 0 else  (select feeproportior from acct_fee_info where objecttype = 'SWPutOutApply' "+
                     " and objectNo = BP.serialno and feepaymenttype = '01') end), "+
                     " (case  when BA.Purpose='80' then  'DSJRJY'  else  'DSJRXF'   end),'2','3','1', "+
                     " concat('1MN',case when bp.sendtime is not null and to_number(substr(bp.sendtime,9,2))>=25 then 25 when bp.sendtime is not null and to_number(substr(bp.sendtime,9,2))<25 then to_number(substr(bp.sendtime,9,2)) when to_number(to_char(sysdate,'dd'))>=25 then 25 else to_number(to_char(sysdate,'dd')) end), "+
                     " '8',BA.GatheringCardID,'0001','1','31307010000120109121430','0001','示例商贸有限公司','2',BA.GatheringCardID,'0001','0',decode(ba.PaymentMode,'0','02','1','01','02'), "+
                     " '示例商贸有限公司','31307010000120109121430','0001','313146000027','廊坊银行','3','1','咨询费' "+
                     " from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID "+
                     " and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno and BP.PutoutStatus='0'  and BP.DcStatus  is null " +
                     " and BP.lineid='RL20150105000002' order by BP.Serialno ";
      // The data columns must stay aligned with the header query, since sheet column i receives
      // select index i+2.
      rs = Sqlca.getASResultSet(sSql2);
      iRow = 1;
      while(rs.next())
      {
    	  //获取sendtime值
    	  String sSendTTime = DataConvert.toString(rs.getString("SendTtime"));
    	  // Index 1, SendTtime, is never placed in the sheet; indexes 2 to 71 fill columns 0 to
    	  // 69, so the select list needs at least 71 columns.
    	  for(int i = 0;i<70;i++){
    		  Label label = new Label(i, iRow, rs.getString(i+2));//首先对应列,然后对应行，最后对应内容
             sheet.addCell(label);//addCell表示增加一个单元格
    	  }
    	  iRow++;
      }
      rs.close();
      // write() must come before close(), and the FileOutputStream is closed last because the
      // workbook writes into it.
      wbook.write();
      wbook.close();
      out.close();
      return sFilePath+sExcelFileName;
  }
  
  //还款日期处理
	public static String getFirstRepayDate(String sSendTime,String sCurDate) throws ParseException {

		// Expects sSendTime as yyyy/MM/dd with a two-digit day after the last '/'. A day below 25
		// moves one month ahead on the same day (10 March gives 10 April), while day 25 or later
		// moves one month ahead and pins the day to 25 (27 March gives 25 April). A null or empty
		// send time returns sCurDate unchanged.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd");
		Date date = null;
		Date firstPayDate = null;
		String sFirstPayDate = "";
		if(sSendTime == null){
			sSendTime = "";
		};//首期起息日
		if(!"".equals(sSendTime)){
			// Days 1 to 24 exist in every month, so adding one month in this branch never has to
			// clamp the day.
			if(Integer.parseInt(sSendTime.substring(sSendTime.lastIndexOf("/")+1, sSendTime.lastIndexOf("/")+3)) < 25){
				  date = sdf1.parse(sSendTime);// 起息日期
				  Calendar c= new GregorianCalendar();
	              c.setTime(date);
	              c.add(Calendar.MONTH, 1);
	              firstPayDate = c.getTime();// 首次应还日期
	              sFirstPayDate = sdf1.format(firstPayDate);
			}else{
				  date = sdf1.parse(sSendTime);// 起息日期
				  Calendar c = new GregorianCalendar();
	              c.setTime(date);
	              // Calendar clamps a day past the target month's end (31 January gives the last
	              // day of February), but only the year and month are kept below.
	              c.add(Calendar.MONTH, 1);
	              firstPayDate = c.getTime();	              
	              String sFirstRepayDate = sdf1.format(firstPayDate);
	              String sFirstPayDateMonth = sFirstRepayDate.substring(0, sFirstRepayDate.lastIndexOf("/"));
	              //第二个月的还款日
	              sFirstPayDate = sFirstPayDateMonth+"/25";
			}
			
		}else{
			// sCurDate is returned as given, without parsing or reformatting.
			sFirstPayDate = sCurDate;
		}
		return sFirstPayDate;		
	}
  
  
  
  //创建卡文件
  public static String OpenCardFile(Transaction Sqlca) throws Exception
  {
	  
	  // The query maps Sex '1' to '02', '2' to '03' and anything else to '01', and joins the apply
	  // record by bar code rather than through the contract as CreateXls does.
	  String sSql = " select ii.CertID,ii.FullName,CASE ii.Sex WHEN '1' THEN '02' WHEN '2' THEN '03' else '01' END as Sex,ii.MobiletelePhone,ii.FamilyAdd,ba.SerialNo from business_putout bp,Ind_info ii,business_apply ba "+
					"  where bp.customerid = ii.customerid and  BP.PutoutStatus='0'  and BP.DcStatus  is null "+
					" and BP.lineid='RL20150105000002' and ba.bar_code_no = bp.bar_code_no "+
					" order by bp.Serialno";
	  ASResultSet rs = null;
	  int iRow2 = 1;
	  String currentDate = String.valueOf(System.currentTimeMillis());
	  String sFileName = currentDate+".txt";
	  File file = new File(sFilePath+sFileName);
	  // A failure to create the file is only printed; the stream opened below creates a missing
	  // file itself.
	  try {
		  if(!file.exists()){
			  file.createNewFile();
		  }
		
	} catch (IOException e) {
		e.printStackTrace();
	}
	  FileOutputStream out2 = null;
	  OutputStreamWriter os = null;
	  BufferedWriter bw = null;
	  try {
		// Opened in append mode and encoded as UTF-8.
		out2 = new FileOutputStream(sFilePath+sFileName,true);
		os = new OutputStreamWriter(out2, "UTF-8");
		bw = new BufferedWriter(os);
		String sStr1 = "证件种类|证件号码|中文名称|性别| 电话号码 |  地址  | 金额 | 备注信息 |是否开通短信"+"";
		bw.write(sStr1.trim());
		// Writing '\r' before newLine() gives CRLF line endings where the platform line separator
		// is '\n'.
		bw.write("\r");
		bw.newLine();
		   ASResultSet rs2 = Sqlca.getASResultSet(sSql);//卡文件查询
		     while(rs2.next()){
		       String sCertId = DataConvert.toString(rs2.getString("CertID"));//卡文件证件号码
		       String sFullName = DataConvert.toString(rs2.getString("FullName"));//卡文件客户名称
		       String sSex = DataConvert.toString(rs2.getString("Sex"));//卡文件性别
		       String sMobiletelephone = DataConvert.toString(rs2.getString("MobiletelePhone"));//卡文件手机号码
		       String sFmailyAdd = DataConvert.toString(rs2.getString("FamilyAdd"));
		       String sSerialNo = DataConvert.toString(rs2.getString("SerialNo"));
		       //拼装卡文件字符串
		       String sStr = "10|"+sCertId+"|"+sFullName+"|"+sSex+"|"+sMobiletelephone+"|*"+sFmailyAdd+"|0|"+sSerialNo+"|0|";
		       
		       bw.write(sStr.trim());
		       //最后一行之后不换行
		       if(iRow2 < rs2.getRowCount())
		       {
		    	bw.write("\r");
		       	bw.newLine();
		       }
		       iRow2 ++;
		   }
		    rs2.close();
		    bw.flush();
		    bw.close();
		    os.close();
		    out2.close();
	} catch (Exception e) {
		e.printStackTrace();
	}
	  
    return sFilePath+sFileName;
  }
  
  /**
   * Passes the path string unchanged to FileToZip.fileToZip with a millisecond-stamped zip name.
   * It returns the zip path when fileToZip reports true and an empty string otherwise, logging at
   * warn level in both cases.
   */
  public static String CredteZip(String sFiles){
	  String sZipFileName = "";
	  String sDate = String.valueOf(System.currentTimeMillis());
	  FileToZip ZipFile = new FileToZip();
	  boolean b = FileToZip.fileToZip(sFiles, sFilePath, sDate);
	  if(b)
	  {  
		  ARE.getLog().warn(sFiles+"======"+ZipFile);
		  sZipFileName = sFilePath+"/"+sDate+".zip";
        
      }else{
	      ARE.getLog().warn("生成失败");
	  }
	  return sZipFileName;
  }
  
}

/*
 * Exports pending loan put-outs to spreadsheet and text files. Each CreateXls method turns an
 * @-separated list of put-out serial numbers into a quoted SQL IN list with getSerialNo, turns its
 * date argument into a yyyy年MM月dd日 file-name prefix, writes a header row from dataobject_library
 * or a fixed array, then one sheet row per Business_PutOut record in status '0' on its own line
 * id, and returns the output path. getCountAndBusinessSum counts and totals such a selection,
 * OpenCardFileLF writes a pipe-delimited text file that CreateXlsLF chains after its workbook, and
 * ZipFiles packs files into a zip. The class has no fields, so calls share no state.
 */
package com.velvora.account.util;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import jxl.CellView;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.NumberFormat;
import com.velvora.are.util.StringFunction;
import com.velvora.ars.zip.ZipEntry;
import com.velvora.ars.zip.ZipOutputStream;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 放款流程中所用方法（统计待放款、生成待放款清单）
 *
 */
public class CalculationTools {
	
		//统计待放款笔数及金额，返回"笔数@金额"
		public String getCountAndBusinessSum(Transaction Sqlca, String Serialno, String LineID) throws Exception{
			// Both values are overwritten inside the loop; a COUNT/SUM query without GROUP BY
			// returns exactly one row, so the loop body runs once.
			String sCount = "";
			String sBusinessSum = "";
			// Serialno becomes a quoted IN list with inner quotes doubled, for example "P1@P2"
			// turns into 'P1','P2', and is spliced directly into the SQL below.
			Serialno=this.getSerialNo(Serialno);
			//转义单引号，防止拼接SQL时被注入
			String sLineID = LineID == null ? null : LineID.replace("'", "''");
			// Only put-outs in status '0' on the given line are measured. When nothing matches,
			// COUNT gives 0 while SUM gives SQL NULL. A null LineID stays null and is concatenated
			// as the word null, so the filter then compares lineid with that text.
			String sSql = "select count(*)  as  Count,sum(BP.BusinessSum) as BusinessSum from Business_PutOut BP where "+
					" BP.PutoutStatus='0' and BP.lineid='"+sLineID+"' "+
					"  and BP.SERIALNO  IN  ("+Serialno+")";
			// The result set is read by column alias, so the aliases Count and BusinessSum in the
			// select must stay as they are.
			ASResultSet rs = Sqlca.getASResultSet(sSql);
			while (rs.next()) {
				sCount = DataConvert.toString(rs.getString("Count"));
				sBusinessSum = DataConvert.toString(rs.getString("BusinessSum"));
			}
			// The two values are joined with @, so three put-outs totalling 150000 come back as
			// "3@150000".
			return sCount+"@"+sBusinessSum;
		}
		
		//生成待放款清单(廊坊银行)
		public String CreateXlsLF(Transaction Sqlca, String Serialno, String strpath,String PutoutTime) throws Exception{
			// a later receives the path of the text file written by OpenCardFileLF, which is
			// appended to the return value.
			String sSql = "",a="";
			// From here Serialno holds the quoted IN list; that same form is what OpenCardFileLF
			// checks with checkQuotedList, so this conversion has to happen before the text file
			// is written.
			Serialno=this.getSerialNo(Serialno);
			SimpleDateFormat sdf =new SimpleDateFormat("yyyy年MM月dd日");
			// Date.parse reads a string such as yyyy/MM/dd into epoch milliseconds and
			// SimpleDateFormat renders them as yyyy年MM月dd日; an unparseable string throws
			// IllegalArgumentException. PutoutTime is overwritten because the reformatted value is
			// reused as the text file prefix.
			PutoutTime=sdf.format(Long.valueOf(Date.parse(PutoutTime)));
			String filename=PutoutTime+"廊坊银行待放款.xls";
			// The name depends only on the date, so exporting twice for the same date replaces the
			// earlier file in strpath.
			File f = new File(strpath+"/"+filename);
			FileOutputStream os = new FileOutputStream(f);
			// jxl builds the workbook in memory; nothing is written to os until book.write() is
			// called.
			WritableWorkbook book = Workbook.createWorkbook(os);
			WritableSheet wsheet = book.createSheet("示例企业待放款清单", 0);
			
			ASResultSet rs=null;
			
			//wsheet 设置单元格为文本格式（避免长数字按科学计数方式显示）
			WritableCellFormat c1=new WritableCellFormat(NumberFormats.TEXT); 
			// One shared CellView holds both the text format and the width, so every column set
			// from it gets identical settings.
			jxl.CellView   cv   =   new   jxl.CellView(); 
			cv.setFormat(c1); 
			// All columns get the same width of 2650; changing it here changes every column the
			// loop below touches.
			cv.setSize(2650);
			// v runs from 0 to 70 inclusive, 71 columns, one more than the 70 data columns the
			// data loop fills.
			for(int v=0;v<=70;v++){
				wsheet.setColumnView(v,   cv); 
			}
		
			//设置头行
			sSql = "select ColName,Colheader from dataobject_library where dono = 'PutOutList2' and colvisible = '1' "+
					" and colname <>'MultiFlag' "+
					" and    colindex  not  in ('0006','0007','0008') order by Colindex";
			// m is the next header column; it starts at 0 because this sheet has no sequence
			// column, so header m sits over result column m+1.
			int m = 0;
			// Headers come from the PutOutList2 data-object configuration in Colindex order,
			// leaving out hidden columns, MultiFlag and three listed indexes; their order must
			// match the select list below or labels and values drift apart.
			rs = Sqlca.getASResultSet(sSql);
			while (rs.next()) {
				// trim() throws NullPointerException if a configured Colheader is null, which
				// stops the export before any data is written.
				wsheet.addCell(new Label(m, 0, rs.getString("Colheader").trim()));
				m++;
			}
			// The header result set is closed before rs is reassigned to the data query.
			rs.close();
			// The select mixes customer fields with literal values placed at fixed positions, and
			// the loop below reads result columns 1 to 70 by position, so at least 70 columns must
			// be produced and their order is the sheet's column order.
			sSql ="select IO.CertID,BP.CustomerName,IO.Sex,IO.BirthDay,'01','04',IO.Marriage,GETTRANSCODE('EduExperience',IO.EduExperience,'ItemDescribe'),GETTRANSCODE('EduExperience',IO.EduExperience,'ItemAttribute'),IO.NativeAdd,IO.FamilyProvinces,GETTRANSCODE('FamilyStatus',IO.FamilyStatus,'ItemDescribe'),chr(42)||getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.familyadd,IO.FamilyZIP,decode(IO.FamilyTel,'',IO.MobileTelephone,IO.FamilyTel),GETRELATIONADD('ADD',IO.FirstEmail,IO.CustomerID),GETRELATIONADD('YB',IO.FirstEmail,IO.CustomerID),IO.MobileTelephone,'40','2',IO.WorkCorp,getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd,IO.WorkZip,IO.WorkTel,GETTRANSCODE('WorkNature',IO.WorkNature,'ItemDescribe'),GETTRANSCODE('UnitKind',IO.UnitKind,'ItemDescribe'),GETTRANSCODE('Occupation',IO.Occupation,'ItemDescribe'),GETTRANSCODE('PosionLevel',IO.PosionLevel,'ItemDescribe'),decode(IO.POSITION,'','9',IO.POSITION),IO.SpouseId,IO.SpouseName,'0301',BA.SerialNo,BP.BusinessSum,'4.75','7.5',GETTRANSCODE('Purpose',BA.Purpose,'ItemDescribe'),BP.LoanTerm,to_char(sysdate,'yyyy/MM/dd'),'2',GETTRANSCODE('PersonalType',IO.PersonalType,'ItemDescribe'),'2','1',GETTRANSCODE('UnitKind',IO.UnitKind,'ItemAttribute'),"+
					"(case when BP.LINEID='RL20150105000002' and BP.Businesstype='1010160' then 0 else  (select feeproportior from acct_fee_info where objecttype = 'SWPutOutApply' and objectNo = BP.serialno and feepaymenttype = '01') end),"+
					 "(case  when BA.Purpose='80' then  'DSJRJY'  else  'DSJRXF'   end),'2','3','1',concat('1MN',case when to_number(to_char(sysdate,'dd'))>=25 then 25 else to_number(to_char(sysdate,'dd')) end),'8',BA.GatheringCardID,'0001','1','31307010000120109121430','0001','示例企业','2',BA.GatheringCardID,'0001','0',decode(ba.PaymentMode,'0','02','1','01','02'),'示例企业','31307010000120109121430','0001',"+
					 "'313146000027','廊坊银行','3','1','咨询费' from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID and "+
					"BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno"+
					" and BP.PutoutStatus='0' and BP.lineid='RL20150105000002' "+
					"  and BP.SERIALNO  IN  ("+Serialno+") "+
					"  order by BP.Serialno ";
			// a is cleared here and only receives its real value once the text file has been
			// written.
			a="";
			// Two computed columns deserve note: the fee column is 0 for line RL20150105000002
			// with business type 1010160 and otherwise comes from acct_fee_info for payment type
			// 01, where more than one matching row makes the scalar subquery fail; another column
			// puts today's day of month, capped at 25, after 1MN, so the 10th gives 1MN10 and the
			// 28th gives 1MN25.
			rs = Sqlca.getASResultSet(sSql);
			// Row 0 holds the headers, so data starts at row 1 and m advances once per put-out, in
			// serial-number order.
			m = 1;
			 while (rs.next()) {
			      for(int k = 0; k<70; k++){
			    	  // Sheet column k takes JDBC column k+1 because result columns are numbered
			    	  // from 1.
			    	  wsheet.addCell(new Label(k, m, rs.getString(k+1)));
			      }
			      m=m+1;
			    }
			rs.close();
			
		//写入数据并关闭文件
		book.write();
		// The workbook is closed before os because jxl finishes the file through that stream;
		// closing os first would cut the file short.
		book.close(); 
        os.close();
		
		// The text file is written only after the spreadsheet is finished, from the same quoted
		// list and with the formatted date as its name prefix; errors inside its write block are
		// printed rather than thrown, so a path comes back even when that file is incomplete.
		a=OpenCardFileLF(Sqlca,Serialno,strpath,PutoutTime);
	
		// Both paths are joined with @, for example dir/X.xls@dir/X.txt, so the caller gets the
		// workbook and the text file in one string.
		return strpath+"/"+filename+"@"+a;// 文档名称;
		}
		
		//生成待放款清单(北京银行)
		public String CreateXlsBJ(Transaction Sqlca, String Serialno, String strpath,String PutoutTime) throws Exception{
			String sSql = "";
			String a="";
			// The @-separated input is replaced by its quoted IN-list form before it is spliced
			// into the data query.
			Serialno=this.getSerialNo(Serialno);
			SimpleDateFormat sdf =new SimpleDateFormat("yyyy年MM月dd日");
			// The date goes through Date.parse and is reformatted to yyyy年MM月dd日 only for the file
			// name; it does not filter the query.
			PutoutTime=sdf.format(Long.valueOf(Date.parse(PutoutTime)));
			String filename=PutoutTime+"北京银行待放款.xls";
			// Reusing the same date overwrites the earlier workbook, since the name holds nothing
			// but the date and a fixed suffix.
			File f = new File(strpath+"/"+filename);
			FileOutputStream os = new FileOutputStream(f);
			// Nothing reaches the file until write() below; until then cells stay in memory.
			WritableWorkbook book = Workbook.createWorkbook(os);
			WritableSheet wsheet = book.createSheet("示例企业待放款清单", 0);
			
			ASResultSet rs=null;
			
		
			//设置头行
			sSql = "select ColName,Colheader from dataobject_library where dono = 'PutOutList4' and colvisible = '1' "+
					" and colname <>'MultiFlag' "+
					" and    colindex  not  in ('0003','0007','0008','0670') order by Colindex";
			// m is the next free header column, starting at 0 because this layout has no sequence
			// column.
			int m = 0;
			// Headers come from PutOutList4, visible columns only, excluding MultiFlag and four
			// listed indexes, in Colindex order; that order must match the select list column for
			// column.
			rs = Sqlca.getASResultSet(sSql);
			 while (rs.next()) {
				      // A null Colheader makes trim() throw NullPointerException.
				      wsheet.addCell(new Label(m, 0,rs.getString("Colheader").trim()));
				      m=m+1;
				    }
			rs.close();
			// The select yields 55 columns. Each contact column re-selects the ind_relative row
			// with the smallest serialno of its type, '01' or '02', for the application, so the
			// four fields of one contact all come from the same row and are null when no such row
			// exists.
			sSql ="select getItemName('ApproveStatus',BP.APPROVE_STATUS) as ApproveStatusName,(SELECT  begintime   FROM FLOW_TASK WHERE OBJECTTYPE = 'CBCreditApply' and phaseno = '1000'  and   ObjectNo=BA.SerialNO) as Approvedate, BP.SerialNo as SerialNo,IO.CertID as CertID,getItemName('CertType',IO.CertType) as CertType,BP.CustomerName as CustomerName,getItemName('Sex',IO.sex) as Sex,"+
					"IO.BirthDay as BirthDay,getItemName('Marriage',IO.Marriage) as Marriage,getItemName('EduExperience',IO.EduExperience) as EduExperience,getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd,"+
					"getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus,IO.FamilyZIP as FamilyZIP,IO.Housearea||'-'||FamilyTel as FamilyTel,IO.MobileTelephone as MobileTelephone,"+
					"IO.EmailAdd as EmailAdd,IO.WorkCorp as WorkCorp,getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd,"+
					"IO.WorkZip as WorkZip,IO.Corparea||'-'||WorkTel as WorkTel,getItemName('WorkNature',IO.WorkNature) as WorkNature,"+
					"getItemName('UnitKind',IO.UnitKind) as UnitKind,getItemName('Occupation',IO.Occupation) as Occupation,IO.HeadShip as HeadShip,"+
					"getItemName('FirstEmail',IO.FirstEmail) as FirstEmail,IO.MonthIncome as MonthIncome,IO.WECHATACCOUNTNO as WECHATACCOUNTNO,"+
					"IO.QQACCOUNTNO as QQACCOUNTNO,(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where "+
					"type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName,"+
					"(select getItemName('RelationShip',relationship) from ind_relative "+
					"where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip,"+
					"(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) "+
					"as FamilyTelephone,(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) "+
					"as FamilyMobileTelephone,(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) "+
					"as NoFamilyName,(select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) "+
					"from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip,(select telarea||'-'||telephone "+
					"from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) "+
					"as NoFamilyTelephone,(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' "+
					"and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone,BA.OPERATEUSERID as OPERATEUSERID,getItemName('PaymentMode',BP.PaymentMode) as PaymentMode,"+
					"BA.AccountRepayBank as AccountRepayBank,BP.GatheringName as GatheringName,BP.GatheringCardID as GatheringCardID,BP.AccountInBank as AccountInBank,BA.SerialNo as BASerialNo,getBusinessName(BP.businessType) as BusinessType,BA.InputDate as InputDate,"+
					"getItemName('Purpose',BC.PurPose) as PurPose,BP.BusinessSum as BusinessSumBA,BP.LoanTerm as LoanTerm,"+
					"getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType,"+
					"getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod,"+
					"BP.Deductaccno as Deductaccno,getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag,"+
					"getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType,"+
					"BP.CountBase as KDJEJSJS,(case when BP.businesstype='1010090' then '30' when BP.businesstype='1010100' then '45' "+
					"when BP.businesstype='1010110' then '45' when  BP.businesstype='1010080' then '20' when BP.businesstype='1010010' and "+
					"IO.employeetype = '010' then '7' when BP.businesstype='1010010' and IO.employeetype = '020' then '15' when BP.businesstype='1010010' "+
					"and IO.employeetype = '060' then '5' else '' end ) as EDBS "+
					"    from Business_PutOut BP,IND_INFO IO,Business_Contract BC,"+
					"Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID "+
					"and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno"+
					" and BP.PutoutStatus='0' and BP.lineid='RL20150629000003' "+
					"  and BP.SERIALNO  IN  ("+Serialno+") "+
					"  order by BP.OperateOrgID  DESC,BP.Serialno DESC";

			// The last selected column, EDBS, is chosen from business type alone or, for type
			// 1010010, also from employee type; any other combination gives an empty string, which
			// Oracle stores as NULL. Rows are sorted by operating organisation then serial number,
			// both descending.
			rs = Sqlca.getASResultSet(sSql);
			// Data starts at row 1 below the header row.
			m = 1;
			 while (rs.next()) {
			      // Exactly 55 result columns are copied; sheet column k takes JDBC column k+1.
			      for(int k = 0; k<55; k++){
			    	  wsheet.addCell(new Label(k, m, rs.getString(k+1)));
			      }
			      m=m+1;
			    }
			rs.close();
			
		//写入数据并关闭文件
		book.write();
		// The workbook must be closed before os so the file is complete.
		book.close(); 
        os.close();
		
			// Unlike CreateXlsLF, no companion text file is produced, so only the workbook path is
			// returned.
			return strpath+"/"+filename;// 文档名称;
		}
		
	//生成待放款清单(汉口银行)
		public String CreateXlsHK(Transaction Sqlca, String Serialno, String strpath,String PutoutTime) throws Exception{
			String sSql = "";
			String a="";
			// The serial list is converted once and used only in the data query's IN clause.
			Serialno=this.getSerialNo(Serialno);
			SimpleDateFormat sdf =new SimpleDateFormat("yyyy年MM月dd日");
			// The date is reformatted for the file name only; an input Date.parse cannot read
			// throws IllegalArgumentException before any file is created.
			PutoutTime=sdf.format(Long.valueOf(Date.parse(PutoutTime)));
			String filename=PutoutTime+"汉口银行待放款.xls";
			// An existing file with the same date-based name is replaced.
			File f = new File(strpath+"/"+filename);
			FileOutputStream os = new FileOutputStream(f);
			WritableWorkbook book = Workbook.createWorkbook(os);
			WritableSheet wsheet = book.createSheet("示例企业待放款清单", 0);
			
			ASResultSet rs=null;
			
		
			//设置头行
			sSql = "select ColName,Colheader from dataobject_library where dono = 'PutOutListHK' and colvisible = '1' "+
					" and colname <>'MultiFlag' "+
					" and    colindex  not  in ('0005','0007','0008','0635') order by Colindex";
			// Header columns begin at 0 with no sequence column, matching the data loop, which
			// also starts at column 0.
			int m = 0;
			// The PutOutListHK configuration supplies the titles, filtered and ordered like the
			// other configured layouts; any change to it must be mirrored in the select list.
			rs = Sqlca.getASResultSet(sSql);
			 while (rs.next()) {
				      wsheet.addCell(new Label(m, 0,rs.getString("Colheader").trim()));
				      m=m+1;
				    }
			rs.close();
			// This select is the 54-column variant: it opens with the approval time from FLOW_TASK
			// and, like CreateXlsBJ, takes each contact from the lowest-serialno ind_relative row
			// of type 01 or 02. Rows come in ascending serial-number order.
			sSql ="select (SELECT     begintime   FROM FLOW_TASK WHERE OBJECTTYPE = 'CBCreditApply' and phaseno = '1000'  and   ObjectNo=BA.SerialNO) as Approvedate, BP.SerialNo as SerialNo,IO.CertID as CertID,getItemName('CertType',IO.CertType) as CertType,BP.CustomerName as CustomerName,getItemName('Sex',IO.sex) as Sex,"+
					"IO.BirthDay as BirthDay,getItemName('Marriage',IO.Marriage) as Marriage,getItemName('EduExperience',IO.EduExperience) as EduExperience,getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd,"+
					"getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus,IO.FamilyZIP as FamilyZIP,IO.Housearea||'-'||FamilyTel as FamilyTel,IO.MobileTelephone as MobileTelephone,"+
					"IO.EmailAdd as EmailAdd,IO.WorkCorp as WorkCorp,getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd,"+
					"IO.WorkZip as WorkZip,IO.Corparea||'-'||WorkTel as WorkTel,getItemName('WorkNature',IO.WorkNature) as WorkNature,"+
					"getItemName('UnitKind',IO.UnitKind) as UnitKind,getItemName('Occupation',IO.Occupation) as Occupation,IO.HeadShip as HeadShip,"+
					"getItemName('FirstEmail',IO.FirstEmail) as FirstEmail,IO.MonthIncome as MonthIncome,IO.WECHATACCOUNTNO as WECHATACCOUNTNO,"+
					"IO.QQACCOUNTNO as QQACCOUNTNO,(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where "+
					"type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName,"+
					"(select getItemName('RelationShip',relationship) from ind_relative "+
					"where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip,"+
					"(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) "+
					"as FamilyTelephone,(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) "+
					"as FamilyMobileTelephone,(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) "+
					"as NoFamilyName,(select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) "+
					"from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip,(select telarea||'-'||telephone "+
					"from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) "+
					"as NoFamilyTelephone, (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' "+
					"and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone,BA.OPERATEUSERID as OPERATEUSERID,getItemName('PaymentMode',BP.PaymentMode) as PaymentMode,"+
					"BA.AccountRepayBank as AccountRepayBank,BP.GatheringName as GatheringName,BP.GatheringCardID as GatheringCardID,BP.AccountInBank as AccountInBank,BA.SerialNo as BASerialNo,getBusinessName(BP.businessType) as BusinessType,BA.InputDate as InputDate,"+
					"getItemName('Purpose',BC.PurPose) as PurPose,BP.BusinessSum as BusinessSumBA,BP.LoanTerm as LoanTerm,"+
					"getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType,"+
					"getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod,"+
					"BP.Deductaccno as Deductaccno,getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag,"+
					"getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType,"+
					"BP.CountBase as KDJEJSJS,(case when BP.businesstype='1010090' then '30' when BP.businesstype='1010100' then '45' "+
					"when BP.businesstype='1010110' then '45' when  BP.businesstype='1010080' then '20' when BP.businesstype='1010010' and "+
					"IO.employeetype = '010' then '7' when BP.businesstype='1010010' and IO.employeetype = '020' then '15' when BP.businesstype='1010010' "+
					"and IO.employeetype = '060' then '5' else '' end ) as EDBS "+
					"from Business_PutOut BP,IND_INFO IO,Business_Contract BC,"+
					"Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID "+
					"and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno"+
					" and BP.PutoutStatus='0' and BP.lineid='RL20151021000002' "+
					"   and BP.SERIALNO  IN  ("+Serialno+") "+
					"  order by BP.Serialno ";
			// Rows are written in the order the query returns them.
			rs = Sqlca.getASResultSet(sSql);
			m = 1;
			 while (rs.next()) {
			      // 54 columns are copied, sheet column k from JDBC column k+1.
			      for(int k = 0; k<54; k++){
			    	  wsheet.addCell(new Label(k, m, rs.getString(k+1)));
			      }
			      m=m+1;
			    }
			rs.close();
			
		//写入数据并关闭文件
		book.write();
		// Closing the workbook before os completes the file.
		book.close(); 
        os.close();

			// Only the workbook path is returned.
			return strpath+"/"+filename;// 文档名称;
		}


	
	
	/**
	 * @方法名: CreateXlsJJ
	 * @方法描述:拼接请款单，按路径分机构生成
	 */
	public String CreateXlsJJ(Transaction Sqlca,String SerialNo,String Path,String statisticsDate) throws Exception{
		// Path may list several directories separated by @; each receives its own workbook holding
		// only the put-outs of the organisation whose number ends that directory's path.
		String[] arrPath = Path.split("@");
		// The quoted IN list is built once and shared by every directory's query.
		String serialNos = getSerialNo(SerialNo);
		String brno = "";
		String brno1 = "";

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		// lcc_Time is epoch milliseconds from Date.parse; format accepts the boxed Long because
		// DateFormat.format(Object) takes any Number as a time.
		long lcc_Time = Date.parse(statisticsDate);
		statisticsDate = sdf.format(lcc_Time);
		// Every directory gets a file with this same name; only the directory differs.
		String excelName = statisticsDate+"合作行A待放款.xls";
		// One pass per directory, each opening, filling, writing and closing its own workbook.
		for(int i=0;i<arrPath.length;i++){
			String brnoStr = arrPath[i];
			int l = brnoStr.length();
			//路径末6位为机构号
			brno = brnoStr.substring(l-6);
			// The workbook goes straight into the directory whose organisation number was just
			// taken.
			File d = new File(arrPath[i]+"/"+excelName);
			FileOutputStream fp=new FileOutputStream(d);
			WritableWorkbook wwb=Workbook.createWorkbook(fp);
			WritableSheet ws = wwb.createSheet("示例机构待放款清单", 0);
			
			// The header query is rerun for every directory; the titles are the same each time.
			String sSql = "select ColName,Colheader from dataobject_library where dono = 'PutOutList6' "
						+"and colvisible = '1'  and colname <>'MultiFlag' "
						+"and colindex  not  in ('0001','0007','0008','0545') "
						+"order by Colindex";
			// rs is reassigned below for the data query once this result set is closed.
			ASResultSet rs = Sqlca.getASResultSet(sSql);
			int k=0;
			while(rs.next()){
				String header = rs.getString("Colheader");
				header = header.trim();
				// Headers start at column 0 with no sequence column; a null Colheader throws at
				// trim().
				ws.addCell(new Label(k,0,header));
				k++;
			}
			rs.close();
			
			// The select produces 55 columns, including a single-space placeholder for
			// GatheringBankNo and the organisation name, and adds an operateorgid filter so each
			// workbook gets only its own organisation's rows; a directory whose number matches no
			// put-out still gets a file with just the header row.
			sSql = "select "+
				" (SELECT  "+
			    " begintime  "+
				" FROM FLOW_TASK "+
				" WHERE OBJECTTYPE = 'CBCreditApply' and phaseno = '1000'  and   ObjectNo=BA.SerialNO) as Approvedate, "+ 
				" IO.CertID as CertID, "+
				" getItemName('CertType',IO.CertType) as CertType, "+
				" BP.CustomerName as CustomerName, "+
				" getItemName('Sex',IO.sex) as Sex, "+
				" IO.Birthday as Birthday, "+
				" getItemName('Marriage',IO.Marriage) as Marriage, "+
				" getItemName('EduExperience',IO.EduExperience) as EduExperience, "+
				" getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd, "+
				" getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus, "+
				" IO.FamilyZIP as FamilyZIP, "+
				" IO.FamilyTel as FamilyTel, "+
				" IO.MobileTelephone as MobileTelephone, "+
				" IO.EmailAdd as EmailAdd, "+
				" IO.WorkCorp as WorkCorp, "+
				" getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd, "+
				" IO.WorkZip as WorkZip, "+
				" IO.CorpArea as CorpArea, "+
				" IO.WorkTel as WorkTel, "+
				" IO.CorpExtension as CorpExtension, "+
				" GETTRANSCODE('WorkNature',IO.WorkNature,'ItemDescribe') as WorkNature, "+
				" getItemName('UnitKind',IO.UnitKind) as UnitKind, "+
				" IO.HeadShip as HeadShip, "+
				" getItemName('PosionLevel',IO.PosionLevel) as PosionLevel, "+
				" getItemName('FirstEmail',IO.FirstEmail) as FirstEmail, "+
				" IO.MonthIncome as MonthIncome, "+
				" IO.WechatAccountNo as WechatAccountNo, "+
				" IO.QQAccountNo as QQAccountNo, "+
				" (select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName, "+
				" (select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip, "+
				" (select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone, "+
				" (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone, "+
				" (select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName, "+
				" (select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip, "+
				" (select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone, "+
				" (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone, "+
				
				" BA.OperateUserID as OperateUserID, "+
				" getItemName('PaymentMode',BP.PaymentMode) as PaymentMode, "+
				" BP.Deductaccno as Deductaccno, "+
				" BA.AccountRepayBank as AccountRepayBank, "+
				" BP.GatheringName as GatheringName, " +
				" BP.GatheringCardID as GatheringCardID, "+
				" BP.AccountInBank as AccountInBank, "+
				" ' ' as GatheringBankNo, "+
				" BA.SerialNo as BASerialNo, "+
				" getBusinessName(BP.businessType) as BusinessType, "+
				" BA.InputDate as InputDate, "+
				" getItemName('Purpose',BC.PurPose) as PurPose, "+
				" getOrgName(BP.OperateOrgID) as OperateOrgName, "+
				" BP.BusinessSum as BusinessSumBA, "+
				" BP.LoanTerm as LoanTerm, "+
				" getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType, "+
				" getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod, "+
				" getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag, "+
				" getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType "+
				" from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA "+
				" where BP.CUSTOMERID=IO.CUSTOMERID "+
				" and BC.SerialNo=BP.ContractSerialNo "+
				" and BC.Relativeserialno=BA.Serialno "+
				" and BP.PutoutStatus='0' and BP.lineid='RL20151110000001' "+
				"  and BP.SERIALNO  IN  ("+serialNos+")"+
				" and BP.operateorgid='"+brno+"' "+
				" order by BP.OperateOrgID  DESC,BP.SerialNo DESC ";
			// Rows come sorted by organisation then serial number, both descending.
			rs = Sqlca.getASResultSet(sSql);
			// row starts at 1 below the headers and is local to this directory's workbook.
			int row=1;
				while(rs.next()){
					// Exactly 55 columns are copied; sheet column j takes JDBC column j+1.
					for(int j=0;j<55;j++){
						ws.addCell(new Label(j,row,rs.getString(j+1)));
					}
					row++;
				}
			  rs.close();
			  // Each workbook is written and closed before its stream, inside the loop, so a
			  // failure in a later directory leaves earlier files complete.
			  wwb.write();
			  wwb.close();
			  fp.close();
		}
		
		 // The file name is appended to Path as passed in; with a single directory that is the
		 // full path of the file written.
		 return Path+"/"+excelName;
	}
	/**
	 * @方法名: CreateXlsJZZL
	 * @方法描述: 拼接请款单
	 * @return String
	 */
	public String CreateXlsJZZL(Transaction Sqlca,String SerialNo,String Path,String statisticsDate) throws Exception{
		// The quoted list goes into the IN clause; this export has no per-organisation split.
		String serialNos = getSerialNo(SerialNo);
		String brno = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		// Same date handling as the other exports: Date.parse to milliseconds, then the
		// yyyy年MM月dd日 prefix.
		long lcc_Time = Date.parse(statisticsDate);
		statisticsDate = sdf.format(lcc_Time);
		String excelName = statisticsDate+"合作行B待放款.xls";

		// One workbook in Path; a rerun for the same date overwrites it.
		File d = new File(Path+"/"+excelName);
		FileOutputStream fp=new FileOutputStream(d);
		WritableWorkbook wwb=Workbook.createWorkbook(fp);
		WritableSheet ws = wwb.createSheet("示例机构待放款清单", 0);
		// Titles come from PutOutList7 and must follow the select's column order.
		String sSql = "select ColName,Colheader from dataobject_library where dono = 'PutOutList7' "
					+"and colvisible = '1'  and colname <>'MultiFlag' "
					+" and    colindex  not  in ('0005','0007','0008','0735') "
					+"order by Colindex";
		// Headers start at column 0; the data loop also starts at column 0, so they align one to
		// one.
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		int k=0;
		while(rs.next()){
			// A null Colheader makes trim() throw NullPointerException.
			String header = rs.getString("Colheader");
			header = header.trim();
			ws.addCell(new Label(k,0,header));
			k++;
		}
		rs.close();
		// The select yields 65 columns. ChildFlag becomes 有 for 1, 无 for 0 and empty otherwise.
		// The last ten columns are two payment instructions: a fixed payee with BusinessSum times
		// 0.03, then the borrower's own account with BusinessSum times 0.97, so 10000 gives 300
		// and 9700, which add back to the full sum.
		sSql = " select  "+
			" (SELECT "+ 
			" begintime "+
			" FROM FLOW_TASK "+
			" WHERE OBJECTTYPE = 'CBCreditApply' and phaseno = '1000'  and   ObjectNo=BA.SerialNO) as Approvedate, "+
			" BP.SerialNo as SerialNo, "+
			" IO.CertID as CertID, "+
			" getItemName('CertType',IO.CertType) as CertType, "+
			" BP.CustomerName as CustomerName, "+
			" getItemName('Sex',IO.sex) as Sex, "+
			" IO.BirthDay as BirthDay, "+
			" getItemName('Marriage',IO.Marriage) as Marriage, "+
			" (CASE  "+
			" WHEN  IO.ChildFlag='1' THEN '有' "+
			 " WHEN  IO.ChildFlag='0' THEN   '无' else  '' "+
			 " end) as ChildFlag, "+ 
			 " getItemName('EduExperience',IO.EduExperience) as EduExperience, "+
			 
			 " getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd, "+
			 " getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus, "+
			 " IO.FamilyZIP as FamilyZIP, "+
			 " IO.Housearea||'-'||FamilyTel as FamilyTel, "+
			 " IO.MobileTelephone as MobileTelephone, "+
			 " IO.EmailAdd as EmailAdd, "+
			 " IO.WorkCorp as WorkCorp, "+
			 " getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd, "+
			 " IO.WorkZip as WorkZip, "+
			 " IO.Corparea||'-'||WorkTel as WorkTel, "+
			 
			 " getItemName('WorkNature',IO.WorkNature) as WorkNature, "+
			 " getItemName('UnitKind',IO.UnitKind) as UnitKind, "+
			 " getItemName('Occupation',IO.Occupation) as Occupation, "+
			 
			 " IO.HeadShip as HeadShip, "+
			 " getItemName('FirstEmail',IO.FirstEmail) as FirstEmail, "+
			 " IO.MonthIncome as MonthIncome, "+
			 " IO.WECHATACCOUNTNO as WECHATACCOUNTNO, "+
			 " IO.QQACCOUNTNO AS QQACCOUNTNO, "+
			 " (select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName, "+
			 " (select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip, "+
			 " (select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone, "+
			 " (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone, "+
			 " (select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName, "+
			 " (select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip, "+
			 " (select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone, "+
			 " (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone, "+
			 " BA.OPERATEUSERID as OPERATEUSERID, "+
			 " getItemName('PaymentMode',BP.PaymentMode) as PaymentMode, "+
			 " BA.AccountRepayBank as AccountRepayBank, "+
			 " BP.GatheringName as GatheringName, "+
			 " BP.GatheringCardID as GatheringCardID, "+
			 " BP.AccountInBank as AccountInBank, "+
			 " BA.SerialNo as BASerialNo, "+
			 " getBusinessName(BP.businessType) as BusinessType, "+
			 " BA.InputDate as InputDate, "+
			 " getItemName('Purpose',BC.PurPose) as PurPose, "+
			 " BP.BusinessSum as BusinessSumBA, "+
			 " BP.LoanTerm as LoanTerm, "+
			 " getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType,  "+
			" getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod, "+ 
			" BP.Deductaccno as Deductaccno, "+
			
			" getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag, "+
			" getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType, "+
			" BP.CountBase as KDJEJSJS, "+
			" (case  "+
			" when BP.businesstype='1010090' then '30' "+
			" when BP.businesstype='1010100' then '45' "+
			" when BP.businesstype='1010110' then '45' "+
			" when  BP.businesstype='1010080' then '20' "+
			" when BP.businesstype='1010010' and IO.employeetype = '010' then '7' "+
			" when BP.businesstype='1010010' and IO.employeetype = '020' then '15' "+
			" when BP.businesstype='1010010' and IO.employeetype = '060' then '5' "+
			" else '' end ) as EDBS, "+
			"'示例收款机构' as SKName  , "+
			"'5003720400018' as SKZH, "+
			"'示例开户行' as ZHKHH, "+
			"'咨询费' as YT1, "+
			"(BP.BusinessSum*0.03) as ZFBusinessSumBA, "+
			"BP.GatheringName as SKName2, "+
			"BP.GatheringCardID as SKZH2, "+
			"BA.AccountRepayBank as AccountRepayBank2, "+
			"getItemName('Purpose',BC.PurPose) as PurPose2, "+
			"(BP.BusinessSum*0.97) as ZFBusinessSumBA2 "+
			
			
			" from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA "+
			" where BP.CUSTOMERID=IO.CUSTOMERID "+
			" and BC.SerialNo=BP.ContractSerialNo "+
			" and BC.Relativeserialno=BA.Serialno "+
			" and BP.PutoutStatus='0' and BP.lineid='RL20151127000001' "+
			"   and BP.SERIALNO  IN  ("+serialNos+") "+
			"  order by BP.Serialno DESC";
		// Rows are in descending serial-number order.
		rs = Sqlca.getASResultSet(sSql);
		// i is the sheet row, starting at 1 below the titles.
		int i=1;
			while(rs.next()){
				// 65 columns are copied, sheet column j from JDBC column j+1.
				for(int j=0;j<65;j++){
					ws.addCell(new Label(j,i,rs.getString(j+1)));
				}
				i++;
			}
		  rs.close();
		  wwb.write();
		  // Closing the workbook before fp completes the file.
		  wwb.close();
		  fp.close();
		// Returns the single workbook path.
		return Path+"/"+excelName;
	}
	
	/**
	 * @方法名: CreateXlsAX
	 * @方法描述: 拼接请款单
	 * @return String
	 */
	public String CreateXlsAX(Transaction Sqlca,String SerialNo,String Path,String statisticsDate) throws Exception{
		// Serial numbers become the quoted IN list used below.
		String serialNos = getSerialNo(SerialNo);
		String brno = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		// Date.parse turns the input into milliseconds for the file-name prefix; an unreadable
		// string throws IllegalArgumentException.
		long lcc_Time = Date.parse(statisticsDate);
		statisticsDate = sdf.format(lcc_Time);
		String excelName = statisticsDate+"合作机构C待放款.xls";

		// One file in Path, replaced on a rerun for the same date.
		File d = new File(Path+"/"+excelName);
		FileOutputStream fp=new FileOutputStream(d);
		WritableWorkbook wwb=Workbook.createWorkbook(fp);
		WritableSheet ws = wwb.createSheet("示例机构待放款清单", 0);
		// Titles come from PutOutList8, leaving out MultiFlag and four listed indexes; they must
		// line up with the select order.
		String sSql = "select ColName,Colheader from dataobject_library where dono = 'PutOutList8' "
					+"and colvisible = '1'  and colname <>'MultiFlag' "
					+" and    colindex  not  in ('0001','0007','0008','0585') "
					+"order by Colindex";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		int k=0;
		while(rs.next()){
			// trim() needs a non-null Colheader.
			String header = rs.getString("Colheader");
			header = header.trim();
			ws.addCell(new Label(k,0,header));
			k++;
		}
		rs.close();
		// This select takes the approval time straight from Business_PutOut.approveendtime instead
		// of FLOW_TASK, adds the approval business type and TopBusinessType names, and ends with
		// the bar code number, 56 columns in all. Rows are ordered by that approval time,
		// ascending.
		sSql = " select  "+
			"  BP.approveendtime as Approvedate, "+
			" BP.SerialNo as SerialNo, "+
			" IO.CertID as CertID, "+
			" getItemName('CertType',IO.CertType) as CertType, "+
			" getBusinessName(BP.ApprovalBusinessType) as ApprovalBusinessType, "+
			" getItemName('TopBusinessType',TopBusinessType) as TopBusinessType, "+
			" BP.CustomerName as CustomerName, "+
			" getItemName('Sex',IO.sex) as Sex, "+
			" IO.BirthDay as BirthDay, "+
			" getItemName('Marriage',IO.Marriage) as Marriage , "+
			" getItemName('EduExperience',IO.EduExperience) as EduExperience, "+
			 " getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd, "+
			 " getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus, "+
			 " IO.FamilyZIP as FamilyZIP, "+
			 " IO.Housearea||'-'||FamilyTel as FamilyTel, "+
			 " IO.MobileTelephone as MobileTelephone, "+
			 " IO.EmailAdd as EmailAdd, "+
			 " IO.WorkCorp as WorkCorp, "+
			 " getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd, "+
			 " IO.WorkZip as WorkZip, "+
			 " IO.Corparea||'-'||WorkTel as WorkTel, "+
			 " getItemName('WorkNature',IO.WorkNature) as WorkNature, "+
			 " getItemName('UnitKind',IO.UnitKind) as UnitKind, "+
			 " getItemName('Occupation',IO.Occupation) as Occupation, "+
			 " IO.HeadShip as HeadShip, "+
			 " getItemName('FirstEmail',IO.FirstEmail) as FirstEmail, "+
			 " IO.MonthIncome as MonthIncome, "+
			 " IO.WECHATACCOUNTNO as WECHATACCOUNTNO, "+
			 " IO.QQACCOUNTNO AS QQACCOUNTNO, "+
			 " (select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName, "+
			 " (select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip, "+
			 " (select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone, "+
			 " (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone, "+
			 " (select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName, "+
			 " (select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip, "+
			 " (select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone, "+
			 " (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone, "+
			 " BA.OPERATEUSERID as OPERATEUSERID, "+
			 " getItemName('PaymentMode',BP.PaymentMode) as PaymentMode, "+
			 " BA.AccountRepayBank as AccountRepayBank, "+
			 " BP.GatheringName as GatheringName, "+
			 " BP.GatheringCardID as GatheringCardID, "+
			 " BP.AccountInBank as AccountInBank, "+
			 " BA.SerialNo as BASerialNo, "+
			 " getBusinessName(BP.businessType) as BusinessType, "+
			 " BA.InputDate as InputDate, "+
			 " getItemName('Purpose',BC.PurPose) as PurPose, "+
			 " BP.BusinessSum as BusinessSumBA, "+
			 " BP.LoanTerm as LoanTerm, "+
			 " getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType,  "+
			" getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod, "+ 
			" BP.Deductaccno as Deductaccno, "+
			
			" getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag, "+
			" getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType, "+
			" BP.CountBase as KDJEJSJS, "+
			" (case  "+
			" when BP.businesstype='1010090' then '30' "+
			" when BP.businesstype='1010100' then '45' "+
			" when BP.businesstype='1010110' then '45' "+
			" when  BP.businesstype='1010080' then '20' "+
			" when BP.businesstype='1010010' and IO.employeetype = '010' then '7' "+
			" when BP.businesstype='1010010' and IO.employeetype = '020' then '15' "+
			" when BP.businesstype='1010010' and IO.employeetype = '060' then '5' "+
			" else '' end ) as EDBS, "+
			"BP.BAR_CODE_NO as BarCodeNo "	+
			
			" from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA "+
			" where BP.CUSTOMERID=IO.CUSTOMERID "+
			" and BC.SerialNo=BP.ContractSerialNo "+
			" and BC.Relativeserialno=BA.Serialno "+
			" and BP.PutoutStatus='0' and BP.lineid='RL20151210000001' "+
			"   and BP.SERIALNO  IN  ("+serialNos+") "+
			"  order by BP.approveendtime";
		// The data query runs only after the header result set is closed.
		rs = Sqlca.getASResultSet(sSql);
		int i=1;
			while(rs.next()){
				// 56 columns are copied; sheet column j gets JDBC column j+1.
				for(int j=0;j<56;j++){
					ws.addCell(new Label(j,i,rs.getString(j+1)));
				}
				i++;
			}
		  rs.close();
		  wwb.write();
		  wwb.close();
		  // The stream is closed last, after the workbook has been written and closed.
		  fp.close();
		return Path+"/"+excelName;
	}



	// 生成待放款的当日excel
	public String CreateXlsDZ(Transaction sqlca, String sSerialNo,
			String filePath, String businessDate) throws Exception {
		// sReturn ends up holding the workbook path.
		String sReturn = "";
		// The quoted IN list is appended to the query builder further down.
		sSerialNo = getSerialNo(sSerialNo);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		// Date.parse gives milliseconds; format boxes them and renders yyyy年MM月dd日 for the file
		// name.
		long lcc_time = Date.parse(businessDate);
		businessDate = sdf.format(lcc_time);
		// Exporting twice for one date replaces the file.
		String sFile1 = businessDate + "示例甲行待放款.xls";
		File filexlx = new File(filePath + "/" + sFile1);
		FileOutputStream os = new FileOutputStream(filexlx);
		WritableWorkbook workbook = Workbook.createWorkbook(os);

		WritableSheet sheet = workbook.createSheet("示例机构待放款清单", 0);
		// This layout uses a fixed array of 48 titles instead of configured ones; its length also
		// drives the data loop, so it must equal the number of columns in the select below, in the
		// same order.
		String[] biaotou = new String[] { "客户姓名", "证件类型", "证件号码", "性别",
				"出生日期", "最高学历", "最高学位", "是否本行员工", "户籍地址", "经济性质", "婚姻状况", "居住地址",
				"居住地址邮编", "所在国家（地区）", "省份、直辖市、自治区", "联系电话", "居住状况",
				"手机号码", "通讯地址", "通讯地址邮编", "职业", "职务", "职称", "家庭月收入（元）",
				"个人年收入（元）", "是否农户", "单位所属行业", "单位名称", "单位地址", "配偶姓名", "配偶证件号码",
				"配偶手机号", "产品分类一", "发生类型", "业务币种", "申请金额", "支付方式", "用途", "行业投向",
				"主要担保方式", "期限(月)", "执行月利率(‰)", "还款方式", "第一责任人(用户ID)", "约定还款来源",
				"当前风险分类结果", "是否大数据业务", "结算账号" };
		// Title i goes to column i of row 0; there is no sequence column.
		for (int i = 0; i < biaotou.length; i++) {
			Label labelC = new Label(i, 0, biaotou[i]);
			sheet.addCell(labelC);
		}

		// 放款清单
		ASResultSet rs = sqlca
				.getASResultSet(new StringBuilder("select ")
						.append("	BP.CustomerName as CustomerName, ")
						.append("	 decode(IO.CertType, 'Ind12', 'Ind03', IO.CertType) CertType, ")
						.append("	 IO.CertID, ")
						.append("	 IO.sex, ")
						.append("	 IO.BirthDay BirthDay, ")
						.append("	 case when ba.businesstype='1010140' then  ")
						.append("	   decode(IO.EducationEx,'01','20','02','10','03','10','10')	 ")
						.append("	 else decode(IO.EduExperience,'11','10','40','60','50','99',IO.EduExperience) ")
						.append("	 end EduExperience, ")
						.append("	 case when ba.businesstype='1010140' then ")
						.append("	 decode(IO.EduDegree, '01', '4', '02', '3', '03', '2', '0') ")
						.append("	   else ")
						.append("	  decode(IO.EDUDEGREE, '01', '4', '02', '3', '03', '2', '0') ")
						.append("	  end  EduDegree, ")
						.append("	 '2' Staff, ")
						.append("	 IO.REGISTADDRESS RegistAddress, ")
						.append("	 decode(IO.PERSONALTYPE,'030','06','040','06','010','08','020','08','050', '18',IO.PERSONALTYPE) Personaltype, ")
						.append("	 IO.Marriage Marriage, ")
						.append("	 getItemAllAreaCodeName('AreaCode', IO.Familyprovinces) || IO.FamilyAdd as FamilyAdd, ")
						.append("	 IO.FamilyZIP FamilyZIP, ")
						.append("	 'CHN' Country, ")
						// 按工作所在地区转为市区码
						.append("	 case when INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'北京')>0 then '110100' ")
						.append("      	  WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'天津')>0 then '120100' ")
						.append("       	  WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'湖北')>0 then '4201001000' ")
						.append("          	  WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'湖南')>0 then '4301001000' ")
						.append("          	  WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'重庆')>0 then '500100' ")
						.append("         	  WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'四川')>0 then '5101001000' ")
						.append("         	  WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'贵州')>0 then '5201001000' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'陕西')>0 then '6101001000' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'广州')>0 then '4401001000' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'深圳')>0 then '4403001000' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'珠海')>0 then '4404001000' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'佛山')>0 then '4406001000' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'江门')>0 then '4407001000' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'惠州')>0 then '4413001000' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'南京')>0 then '3201001000' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'苏州')>0 then '3205001000' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'杭州')>0 then '3301001000' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'宁波')>0 then '330200' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'温州')>0 then '330300' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'嘉兴')>0 then '330400' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'湖州')>0 then '3305001000' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'绍兴')>0 then '330600' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'金华')>0 then '3307001000' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'衢州')>0 then '330800' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'黄浦')>0 then '310101' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'卢湾')>0 then '310103' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'徐汇')>0 then '310104' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'长宁')>0 then '310105' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'静安')>0 then '310106' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'普陀')>0 then '310107' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'闸北')>0 then '310108' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'虹口')>0 then '310109' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'杨浦')>0 then '310110' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'闵行')>0 then '310112' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'宝山')>0 then '310113' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'嘉定')>0 then '310114' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'浦东')>0 then '310115' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'金山')>0 then '310116' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'松江')>0 then '310117' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'青浦')>0 then '310118' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'南汇')>0 then '310119' ")
						.append("         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'奉贤')>0 then '310120' ")
						.append("    else '' ")
						.append("     end ")
						.append("  Familyprovinces, ")
						// 区号-电话
						.append("	 IO.Corparea || '-' || WorkTel as WorkTel, ")
						.append("	 decode(IO.FamilyStatus,'2','7','3','2','4','5','5','3','6','9','7','9','9','7',IO.FamilyStatus) FamilyStatus, ")
						.append("	 IO.MobileTelephone MobileTelephone, ")
						.append("	 getItemAllAreaCodeName('AreaCode', IO.Familyprovinces) || IO.FamilyAdd as FamilyAdd, ")
						.append("	 IO.FamilyZIP FamilyZIP, ")
						.append("	 decode(IO.Occupation,")
						.append("		  'A','0','B','0','C','0','D','0','E',")
						.append("		  '0','F','1','G','1','H','Y','I','Y',")
						.append("		  'J','Y','K','Y','L','Y','M','Z','N',")
						.append("		  'X','O','Z','P','5','Q','Z','R','Y',")
						.append("		  'Z') Occupation, ")
						.append("	 decode(IO.PosionLevel, '10', '1', '20', '2', '30', '2', '40', '3', '9') PosionLevel, ")
						.append("	 '0' Position, ")
						.append("	 IO.MonthIncome MonthIncome, ")
						.append("	 (IO.MonthIncome * 12) AnnualIncome, ")
						.append("	 '2' AreFarmers, ")
						// 单位行业转码
						.append("	 decode(IO.UNITKIND,")
						.append("		 'HY01','P8294','HY02','N7810','HY03','L7211',")
						.append("		 'HY04','I6599','HY05','H6299','HY06','E4700',")
						.append("		 'HY07','G5419','HY08','','HY09','I6530','HY10',")
						.append("		 'O7990','HY11','Q8390','HY12','R8790','HY13',")
						.append("		 'S9419','HY14','F5119','HY15','F5169','HY16',")
						.append("		 'F5163','HY17','','HY18','F5139','HY19','J6790',")
						.append("		 'HY20','T9600','HY21','') Unitkind, ")
						.append("	 IO.WorkCorp WorkCorp, getItemAllAreaCodeName('AreaCode', IO.Workprovinces) || IO.WorkAdd as WorkAdd, ")
						.append("	 IO.SpouseName, ")
						.append("	 IO.SpouseId, ")
						.append("  ")
						.append("	 decode(IO.SpouseId,'',  ")
						.append("	 '',(select name_relative   ")
						.append("	   from ind_relative  ")
						.append("	  where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno))) FamilyMobileTelephone,  ")
						.append("  ")
						.append("	 '040' ProductCategories, ")
						.append("	 '010' OccurrenceType, ")
						.append("	 '01' CurrencyBusiness, ")
						.append("	 BP.BusinessSum  BusinessSumBA, ")
						.append("	 decode(BP.PaymentMode, '0', '02', '1', '01') PaymentMode,  ")
						// 经营 统一 改为 经营（网贷通）
						.append("	 decode(getItemName('Purpose', BC.PurPose),'经营','经营（网贷通）',getItemName('Purpose', BC.PurPose)) PurPose, ")
						.append("	 decode(IO.UNITKIND, ")
						.append("		 'HY01','P8294','HY02','N7810','HY03','L7211', ")
						.append("		 'HY04','I6599','HY05','H6299','HY06','E4700', ")
						.append("		 'HY07','G5419','HY08','','HY09','I6530','HY10', ")
						.append("		 'O7990','HY11','Q8390','HY12','R8790','HY13', ")
						.append("		 'S9419','HY14','F5119','HY15','F5169','HY16', ")
						.append("		 'F5163','HY17','','HY18','F5139','HY19','J6790', ")
						.append("		 'HY20','T9600','HY21','') IndustryToinvest, ")
						.append("	 '005' VOUCHTYPE, ")
						.append("	 BP.LoanTerm LoanTerm, ")
						.append("	 '7.08334' monthlyRate, ")
						.append("	 '13' Repayment, ")
						.append("	 '' FirstPerson, ")
						.append("	 '3' RepayableSources, ")
						.append("	 '01' CurrentRiskResult, ")
						.append("	 '1' IsDaShu, ")
						.append("	 BP.GatheringCardID GatheringCardID ")
						.append(" from Business_PutOut   BP, ")
						.append("      IND_INFO          IO, ")
						.append("      Business_Contract BC, ")
						.append("      Business_Apply    BA where BP.CUSTOMERID = IO.CUSTOMERID  ")
						.append(" and BC.SerialNo = BP.ContractSerialNo ")
						.append(" and BC.Relativeserialno = BA.Serialno ")
						.append(" and BP.PutoutStatus = '0' ")
						.append(" and BP.lineid = 'RL20160413000004'")
						.append(" and BP.SERIALNO  IN  (")
						.append(sSerialNo).append(") ")
						.append(" order by BP.SerialNo").toString());
		// The query above returns 48 columns matching biaotou. Many are recoded with Oracle
		// decode, where an odd trailing argument is the default: Occupation F gives 1 and an
		// unlisted code gives Z, PosionLevel 10 gives 1 and unlisted gives 9, while FamilyStatus
		// and PersonalType fall back to their own value. PaymentMode has no default, so a code
		// other than 0 or 1 gives NULL.
		int exportExcelCount = 1;
		// One column decodes SpouseId: a null SpouseId, which Oracle treats as equal to '', gives
		// an empty value, otherwise the name of the lowest-serialno type 01 relative. Each put-out
		// fills one sheet row from row 1.
		while (rs.next()) {
			// Among the values read here, the work-area column is the first CASE branch whose
			// place name INSTR finds in the area-code name, empty when none matches, and
			// AnnualIncome is MonthIncome times 12, so 8000 gives 96000.
			for (int i = 0; i < biaotou.length; i++) {
				// Index 41 is the 42nd title, the executed monthly rate, filled by the literal
				// '7.08334' in the select; it is the only cell written as a number.
				if (i == 41) {
					// The pattern #.##### shows up to five decimals and drops trailing zeros, so
					// 7.08334 appears in full and 7.5 shows as 7.5.
					NumberFormat nf = new NumberFormat("#.#####");// 设置数字格式：保留5位小数
					WritableCellFormat wfTD = new WritableCellFormat(nf);
					// Double.valueOf throws if this column is null or not numeric, which would
					// stop the export midway.
					Double monthlyRateD = Double.valueOf(rs.getString(i + 1));
					// A jxl Number cell keeps the value numeric in the spreadsheet rather than
					// text.
					jxl.write.Number n1 = new jxl.write.Number(i,
							exportExcelCount, monthlyRateD, wfTD);
					sheet.addCell(n1);
				} else {
					// All other columns are written as text labels, amounts and dates included.
					Label labelC = new Label(i, exportExcelCount,
							rs.getString(i + 1));
					sheet.addCell(labelC);
				}
			}
			// exportExcelCount is the sheet row; it advances only after all 48 cells of the row
			// are added.
			exportExcelCount++;
		}
		rs.close();
		workbook.write();
		// The workbook closes before os so the file is complete.
		workbook.close();
		os.close();
		// The returned path is the directory plus the date-based name.
		String filename = filePath + "/" + sFile1;
		sReturn = filename;

		return sReturn;
	}

	// Excel生成表格
	public String CreateXlsGZ(Transaction sqlca, String sSerialNo,
			String filePath, String businessDate) throws Exception {
		// sReturn ends as the workbook path.
		String sReturn = "";
		// The @-separated serials become a quoted IN list.
		sSerialNo = getSerialNo(sSerialNo);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		// Date.parse yields the milliseconds that sdf turns into the file-name date; bad input
		// throws IllegalArgumentException.
		long lcc_time = Date.parse(businessDate);
		businessDate = sdf.format(lcc_time);
		// The file name depends only on the date, so a rerun replaces it.
		String sFile1 = businessDate + "示例乙行待放款.xls";
		File filexlx = new File(filePath + "/" + sFile1);
		FileOutputStream os = new FileOutputStream(filexlx);
		WritableWorkbook workbook = Workbook.createWorkbook(os);

		// 创建一张表
		WritableSheet sheet = workbook.createSheet("示例机构待放款清单", 0);
		// 填充表头信息

		ASResultSet rs = sqlca
				.getASResultSet(new StringBuilder("select ")
						.append("ColName,Colheader from dataobject_library where dono = 'PutOutList9' ")
						.append("and colvisible = '1'  and colname <>'MultiFlag'  and    colindex  not  in ('0001','0007','0008','0545') order by Colindex")
						.toString());
		// i counts header columns from 0; titles come from PutOutList9 in Colindex order.
		int i = 0;
		while (rs.next()) {
			// A null Colheader makes trim() throw.
			Label labelC = new Label(i, 0, rs.getString("Colheader").trim());
			sheet.addCell(labelC);
			i++;
		}
		rs.close();

		// 填充内容
		rs = sqlca
				.getASResultSet(new StringBuilder(" select ")
						.append(" (SELECT     begintime   FROM FLOW_TASK WHERE OBJECTTYPE = 'CBCreditApply' and phaseno = '1000'  and   ObjectNo=BA.SerialNO) as Approvedate, ")
						.append(" IO.CertID as CertID, ")
						.append(" getItemName('CertType',IO.CertType) as CertType, ")
						.append(" BP.CustomerName as CustomerName, ")
						.append(" getItemName('Sex',IO.sex) as Sex, ")
						.append(" IO.Birthday as Birthday, ")
						.append(" getItemName('Marriage',IO.Marriage) as Marriage, ")
						.append(" IO.SpouseName as SpouseName, ")
						.append(" IO.SpouseId as SpouseId, ")
						.append(" getItemName('EduExperience',IO.EduExperience) as EduExperience, ")
						.append(" getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd, ")
						.append(" getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus, ")
						.append(" IO.FamilyZIP as FamilyZIP, ")
						.append(" IO.FamilyTel as FamilyTel, ")
						.append(" IO.MobileTelephone as MobileTelephone, ")
						.append(" IO.EmailAdd as EmailAdd, ")
						.append(" IO.WorkCorp as WorkCorp, ")
						.append(" getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd, ")
						.append(" IO.WorkZip as WorkZip, ")
						.append(" IO.CorpArea as CorpArea, ")
						.append(" IO.WorkTel as WorkTel, ")
						.append(" IO.CorpExtension as CorpExtension, ")
						.append(" getItemName('WorkNature',IO.WorkNature) as WorkNature, ")
						.append(" getItemName('UnitKind',IO.UnitKind) as UnitKind, ")
						.append(" getItemName('Occupation',IO.Occupation) as Occupation, ")
						.append(" getItemName('PosionLevel',IO.PosionLevel) as PosionLevel, ")
						.append(" getItemName('FirstEmail',IO.FirstEmail) as FirstEmail, ")
						.append(" IO.MonthIncome as MonthIncome, ")
						.append(" IO.WechatAccountNo as WechatAccountNo, ")
						.append(" IO.QQAccountNo as QQAccountNo, ")
						// 取第一联系人
						.append(" (select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName, ")
						.append(" (select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip, ")
						.append(" (select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone, ")
						.append(" (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone,")
						.append("(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName,")
						.append("(select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip,")
						.append("(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone,")
						.append(" (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone,")
						.append("BA.OperateUserID as OperateUserID,")
						.append("getItemName('PaymentMode',BP.PaymentMode) as PaymentMode,")
						.append("BP.Deductaccno as Deductaccno,")
						.append("BA.AccountRepayBank as AccountRepayBank,")
						.append("BP.GatheringName as GatheringName,")
						.append("BP.GatheringCardID as GatheringCardID,")
						.append("BP.AccountInBank as AccountInBank,")
						.append("BP.AccountRepayBankID as AccountRepayBankID,")
						.append("BA.SerialNo as BASerialNo,")
						.append("getBusinessName(BP.businessType) as BusinessType,")
						.append("BA.InputDate as InputDate,")
						.append("getItemName('Purpose',BC.PurPose) as PurPose,")
						.append("getOrgName(BP.OperateOrgID) as OperateOrgID,")
						.append("BP.BusinessSum as BusinessSumBA,")
						.append("BP.LoanTerm as LoanTerm,")
						.append("getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType,")
						.append("getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod,")
						.append("getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag,")
						.append("getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType")
						.append(" from Business_PutOut BP,IND_INFO IO,Business_Contract ")
						.append("BC,Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID ")
						.append(" and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno and BP.PutoutStatus='0'  ")
						.append(" and BP.lineid='RL20151214000001'   and BP.SERIALNO  IN  (")
						.append(sSerialNo).append(") ")
						.append("  order by BP.Serialno ").toString());
		// The select returns 57 columns, including spouse name and ID, area code, phone and
		// extension as separate fields, the repayment bank ID and the organisation name; data
		// starts at row 1.
		int exportExcelCount = 1;
		while (rs.next()) {
			// Exactly 57 columns go to the sheet, column j from JDBC column j+1, so headers and
			// select must share the same order.
			for (int j = 0; j < 57; j++) {
				Label labelC = new Label(j, exportExcelCount,
						rs.getString(j + 1));
				sheet.addCell(labelC);
			}
			exportExcelCount++;
		}
		rs.close();

		workbook.write();
		// Closing the workbook before os finishes the file.
		workbook.close();
		os.close();
		// The returned value is the directory joined to the file name with /.
		String filename = filePath + "/" + sFile1;
		sReturn = filename;

		return sReturn;
	}


  /**把湖北银行的待放款信息生成文件*/
	public String CreateXlsHB(Transaction Sqlca, String SerialNo,
			String DirectoryDir,String BusinessDate) throws Exception {
		// Filename starts empty and is built from the date below.
		String Filename = "";

		// The serial list is turned into its quoted IN form and spliced into the query.
		SerialNo = getSerialNo(SerialNo);
		// Date.parse gives milliseconds, which are wrapped in a Date and formatted as yyyy年MM月dd日.
		Filename = new SimpleDateFormat("yyyy年MM月dd日").format(new java.util.Date(Date.parse(BusinessDate)));
		Filename = Filename +"湖北银行待放款.xls";
		
		// 实例化一个文件对象
        File thefile =new File(DirectoryDir+"/"+Filename);
        // 文件输出流
        FileOutputStream os = new FileOutputStream(thefile);
        // 创建工作薄
        WritableWorkbook workbook=Workbook.createWorkbook(os);
        // 创建新的一页
        WritableSheet sheet = workbook.createSheet("大数金融待放款清单", 0);
		
        //声明条目标题，并将标题写入sheet表
        String[] HLabel={"序号","出账编号","证件号码","证件类型","客户名称","性别","出生日期","婚姻状况","教育程度","最高学历","最高学位","居住详细地址","居住状况","居住地址邮编","住宅电话","手机号码","电子邮箱","单位名称","单位详细地址","单位邮编","单位固话","单位性质","借款人行业名称","职业名称","职务名称","邮寄首选","月收入","微信账号","QQ账号","亲属联系人姓名","亲属联系人关系","亲属联系人座机","亲属联系人手机","其他联系人姓名","其他联系人关系","其他联系人座机","其他联系人手机","客户经理号","支付方式","还款账户开户行","收款账户户名","收款卡号","收款行名称","申请编号","业务品种","申请日期","贷款用途","申请金额","贷款期限","还款方式","贷款利率（固定）","还款周期","还款账户卡号","有无本地房产","客户类型"};
        
        // 55 fixed titles: a sequence column plus 54 data columns, which must match the 54 select
        // columns in order.
        for(int hindex=0;hindex<HLabel.length;hindex++)
        {
        	sheet.addCell(new Label( hindex, 0, HLabel[hindex]));
        }
		
		// The select returns 54 columns in title order. Education appears three times, translated
		// through the EduExperience, EducationExperience and EduDegree code tables, and the loan
		// rate column is the literal '8%'. Rows come in ascending serial-number order.
		ASResultSet pListRS = Sqlca.getASResultSet(
				new StringBuilder("select ")	
				.append("BP.SerialNo,")//出账编号
				.append("IO.CertID,")//证件号码
				.append("getItemName('CertType', IO.CertType),")//证件类型
				.append("BP.CustomerName,")//客户名称
				.append("getItemName('Sex', IO.sex),")//性别
				.append("IO.BirthDay,")//出生日期
				.append("getItemName('Marriage', IO.Marriage),")//婚姻状况
				.append("getItemName('EduExperience', IO.EduExperience),")//教育程度
				.append("getItemName('EducationExperience', IO.EDUEXPERIENCE),")//最高学历
				.append("getItemName('EduDegree', IO.EDUDEGREE),")//最高学位
				.append("getItemAllAreaCodeName('AreaCode', IO.Familyprovinces) ||IO.FamilyAdd as FamilyAdd,")//居住详细地址
				.append("getItemName('FamilyStatus', IO.FamilyStatus),")//居住状况
				.append("IO.FamilyZIP,")//居住地址邮编
				.append("IO.Housearea || '-' || FamilyTel,")//住宅电话
				.append("IO.MobileTelephone,")//手机号码
				.append("IO.EmailAdd,")//电子邮箱
				.append("IO.WorkCorp,")//单位名称
				.append("getItemAllAreaCodeName('AreaCode', IO.Workprovinces) || IO.WorkAdd,")//单位详细地址
				.append("IO.WorkZip,")//单位邮编
				.append("IO.Corparea || '-' || WorkTel,")//单位固话
				.append("getItemName('WorkNature', IO.WorkNature),")//单位性质
				.append("getItemName('UnitKind', IO.UnitKind),")//借款人行业名称
				.append("getItemName('Occupation', IO.Occupation),")//职业名称
				.append("IO.HeadShip,")//职务名称
				.append("getItemName('FirstEmail', IO.FirstEmail),")//邮寄首选
				.append("IO.MonthIncome,")//月收入
				.append("IO.WECHATACCOUNTNO,")//微信账号
				.append("IO.QQACCOUNTNO,")//QQ账号
				.append("(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName,")//亲属联系人姓名 
				.append("(select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip,")//亲属联系人关系 	
				.append("(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone,")//亲属联系人座机
				.append("(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone,")//亲属联系人手机
				.append("(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName,")//其他联系人姓名 
				.append("(select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip,")//其他联系人关系 	
				.append("(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone,")//其他联系人座机
				.append("(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone,")//其他联系人手机
				.append("BA.OPERATEUSERID,")//客户经理号
				.append("getItemName('PaymentMode', BP.PaymentMode),")//支付方式
				.append("BA.AccountRepayBank,")//还款账户开户行
				.append("BP.GatheringName,")//收款账户户名
				.append("BP.GatheringCardID,")//收款卡号
				.append("BP.AccountInBank,")//收款行名称
				.append("BA.SerialNo,")//申请编号
				.append("getBusinessName(BP.businessType),")//业务品种
				.append("BA.InputDate,")//申请日期
				.append("getItemName('Purpose',BC.PurPose),")//贷款用途
				.append("BP.BusinessSum,")//申请金额
				.append("BP.LoanTerm,")//贷款期限
				.append("getItemName('MainReturnMethod',BA.MainReturnType),")//还款方式
				.append("'8%',")//贷款利率（固定）
				.append("getItemName('PayCyc', BA.ReturnPeriod),")//还款周期
				.append("BP.Deductaccno,")//还款账户卡号
				.append("getItemName('HaveNot', IO.LocalHouseFlag),")//有无本地房产
				.append("getItemName('NewCustomerType', IO.EmployeeType)")//客户类型	
				.append(" from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA ")
				.append("where BP.CUSTOMERID=IO.CUSTOMERID and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno ")
				.append("and BP.PutoutStatus='0' and BP.lineid='RL20161207000001'")
				.append(" and BP.SERIALNO IN (")
				.append(SerialNo + ")")
				.append(" order by BP.SerialNo ASC").toString());

		// 综合循环下查询的数据 文件中显示的字段注意循环条目
		int iRows = 0;
		// iRows numbers records for the sequence column and icount is the sheet row; both start at
		// 0 and rise together, so record n lands on row n showing sequence n.
		int icount = 0;
		while (pListRS.next()) {
			iRows = iRows + 1;
			icount = icount+1;
			int j = 0;
			// This loop runs exactly once and writes the sequence number into column 0.
			for (int i = 0; i < 1; i++) { // 给文件的第一列赋值
				sheet.addCell(new Label(0, icount,
						String.valueOf(iRows)));
			}
			// Data shifts one column right: sheet column j+1 takes JDBC column j+1, for j from 0
			// to 53.
			for (j = 0; j < 54; j++) { // 给文件的第二列到最后一列赋值
				sheet.addCell(new Label(j+1, icount, pListRS.getString(j+1)));
			}
		}

		//关闭结果集
		pListRS.close();
        //写入工作薄
        workbook.write();
        //关闭工作薄
        workbook.close();
        // The stream is closed only after the workbook has been written and closed.
        os.close();
		//返回输出文件路径
		return DirectoryDir+"/"+Filename;
	}
	
  /**导出正勤金融待放款信息*/
	public String CreateXlsZQJR(Transaction Sqlca, String SerialNo,
			String DirectoryDir,String BusinessDate) throws Exception {
		String Filename = "";
        
		// Serial numbers become a quoted IN list.
		SerialNo = getSerialNo(SerialNo);
		// The date is reformatted for the file name; it does not filter the data.
		Filename = new SimpleDateFormat("yyyy年MM月dd日").format(new java.util.Date(Date.parse(BusinessDate)));
		Filename = Filename +"正勤金融待放款.xls";
		
		// 实例化一个文件对象
        File thefile =new File(DirectoryDir+"/"+Filename);
        // 文件输出流
        FileOutputStream os = new FileOutputStream(thefile);
        // 创建工作薄
        WritableWorkbook workbook=Workbook.createWorkbook(os);
        // 创建新的一页
        WritableSheet sheet = workbook.createSheet("大数金融待放款清单", 0);
		
        //声明条目标题，并将标题写入sheet表
        String[] HLabel={"序号","出账编号","证件号码","证件类型","客户名称","性别","出生日期","婚姻状况","教育程度","居住详细地址","居住状况","居住地址邮编","住宅电话","手机号码","电子邮箱","单位名称","单位详细地址","单位邮编","单位固话","单位性质","借款人行业名称","职业名称","职务名称","邮寄首选","月收入","微信账号","QQ账号","亲属联系人姓名","亲属联系人关系","亲属联系人座机","亲属联系人手机","其他联系人姓名","其他联系人关系","其他联系人座机","其他联系人手机","客户经理号","支付方式","还款账户开户行","收款账户户名","收款卡号","收款行名称","申请编号","业务品种","申请日期","贷款用途","申请金额","贷款期限","还款方式","还款周期","还款账户卡号","有无本地房产","客户类型"};
        
        // 52 fixed titles: sequence plus 51 data columns, which must follow the select order.
        for(int hindex=0;hindex<HLabel.length;hindex++)
        {
        	sheet.addCell(new Label( hindex, 0, HLabel[hindex]));
        }
		
		// The select returns 51 columns in title order, the fields of CreateXlsHB without the two
		// extra education translations and the rate literal; rows are sorted by serial number
		// ascending.
		ASResultSet pListRS = Sqlca.getASResultSet(
				new StringBuilder("select BP.SerialNo as SerialNo,")
				.append("IO.CertID as CertID,")
				.append("getItemName('CertType',IO.CertType) as CertType,")
				.append("BP.CustomerName as CustomerName,")
				.append("getItemName('Sex',IO.sex) as Sex,")
				.append("IO.BirthDay as BirthDay,")
				.append("getItemName('Marriage',IO.Marriage) as Marriage,")
				.append("getItemName('EduExperience',IO.EduExperience) as EduExperience,")
				.append("getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd,")
				.append("getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus,")
				.append("IO.FamilyZIP as FamilyZIP,")
				.append("IO.Housearea||'-'||FamilyTel as FamilyTel,")
				.append("IO.MobileTelephone as MobileTelephone,")
				.append("IO.EmailAdd as EmailAdd,")
				.append("IO.WorkCorp as WorkCorp,")
				.append("getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd,")
				.append("IO.WorkZip as WorkZip,")
				.append("IO.Corparea||'-'||WorkTel as WorkTel,")
				.append("getItemName('WorkNature',IO.WorkNature) as WorkNature,")
				.append("getItemName('UnitKind',IO.UnitKind) as UnitKind,")
				.append("getItemName('Occupation',IO.Occupation) as Occupation,")
				.append("IO.HeadShip as HeadShip,")
				.append("getItemName('FirstEmail',IO.FirstEmail) as FirstEmail,")
				.append("IO.MonthIncome as MonthIncome,")
				.append("IO.WECHATACCOUNTNO as WECHATACCOUNTNO,")
				.append("IO.QQACCOUNTNO as QQACCOUNTNO,")
				.append("(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName,")
				.append("(select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip,")
				.append("(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone,")
				.append("(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone,")
				.append("(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName,")
				.append("(select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip,")
				.append("(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone,")
				.append("(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone,")
				.append("BA.OPERATEUSERID as OPERATEUSERID,")
				.append("getItemName('PaymentMode',BP.PaymentMode) as PaymentMode,")
				.append("BA.AccountRepayBank as AccountRepayBank,")
				.append("BP.GatheringName as GatheringName,")
				.append("BP.GatheringCardID as GatheringCardID,")
				.append("BP.AccountInBank as AccountInBank,")
				.append("BA.SerialNo as BASerialNo,")
				.append("getBusinessName(BP.businessType) as BusinessType,")
				.append("BA.InputDate as InputDate,")
				.append("getItemName('Purpose',BC.PurPose) as PurPose,")
				.append("BP.BusinessSum as BusinessSumBA,")
				.append("BP.LoanTerm as LoanTerm,")
				.append("getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType,")
				.append("getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod,")
				.append("BP.Deductaccno as Deductaccno,")
				.append("getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag,")
				.append("getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType")
				.append(" from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA ")
				.append("where BP.CUSTOMERID=IO.CUSTOMERID and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno ")
				.append("and BP.PutoutStatus='0' and BP.lineid='RL20161104000001'  ")
				.append(" and BP.SERIALNO  IN  (") 
				.append(SerialNo+")")
				.append("   order by BP.SerialNo ASC").toString());

		// 综合循环下查询的数据 文件中显示的字段注意循环条目
		int iRows = 0;
		// icount is the sheet row; the header holds row 0, so data starts at row 1.
		int icount = 0;
		while (pListRS.next()) {
			iRows = iRows + 1;
			icount = icount+1;
			int j = 0;
			// Runs once per record and writes the 1-based sequence number into column 0.
			for (int i = 0; i < 1; i++) { // 给文件的第一列赋值
				sheet.addCell(new Label(0, icount,
						String.valueOf(iRows)));
			}
			// Sheet column j+1 takes JDBC column j+1 for 51 columns, leaving column 0 to the
			// sequence.
			for (j = 0; j < 51; j++) { // 给文件的第二列到最后一列赋值
				sheet.addCell(new Label(j+1, icount, pListRS.getString(j+1)));
			}
		}

		//关闭结果集
		pListRS.close();
        //写入工作薄
        workbook.write();
        //关闭工作薄
        workbook.close();
        // The stream is closed after the workbook.
        os.close();
		//返回输出文件路径
		return DirectoryDir+"/"+Filename;
	}


	
	/** 
	 * 
	 * @param Sqlca 数据库事务
	 * @param SerialNos 出账编号
	 * @param path 保存生成的Excel路径 例如： c:/test
	 * @param ApplyDate 申请日期
	 * @return 生成的Excel文件路径
	 */
	
	public String CreateXlsNC(Transaction Sqlca,String SerialNos,String path,String ApplyDate) throws Exception{
		String ls_return = "";
		// getSerialNo is static, so it is called through the class name; the result is the quoted
		// IN list.
		SerialNos = CalculationTools.getSerialNo(SerialNos);
		// format takes the boxed millisecond value from Date.parse directly, since
		// DateFormat.format(Object) accepts any Number.
		ApplyDate = new SimpleDateFormat("yyyy年MM月dd日").format(Date.parse(ApplyDate));
		// The name depends only on the date, so a rerun replaces the earlier file.
		String PdfPathName = ApplyDate+"甲方机构待放款.xls";
		File f = new File(path+"/"+PdfPathName);
		// fs is closed after the workbook at the end.
		FileOutputStream fs = new FileOutputStream(f);
		WritableWorkbook wb = Workbook.createWorkbook(fs);
		WritableSheet sheet = wb.createSheet("丙方企业待放款清单", 0);
		
		// title.length drives the data loop, so the select must return title.length minus one
		// columns in title order, the first title being the sequence.
		String[] title = {"序号","出账编号","证件号码","证件类型","客户名称","性别","出生日期",
		 	  "婚姻状况","配偶姓名","配偶身份证号","教育程度",
		 	  "居住详细地址","居住状况","居住地址邮编","住宅电话",
		 	  "手机号码","电子邮箱","单位名称","单位详细地址","单位邮编","单位固话",
		 	  "单位性质","借款人行业名称","职业名称","职务名称","邮寄首选","月收入","微信账号",
		 	  "QQ账号","亲属联系人姓名","亲属联系人关系","亲属联系人座机","亲属联系人手机",
		 	  "其他联系人姓名","其他联系人关系","其他联系人座机","其他联系人手机","客户经理号",
		 	  "支付方式","还款账户开户行","收款账户户名","收款卡号","收款行名称","委托支付1-收款人名称",
		 	  "委托支付1-收款账号","委托支付1-账户开户行","委托支付1-用途","委托支付1-金额","申请编号","业务品种","申请日期",
		 	  "贷款用途","申请金额","贷款期限","还款方式","还款周期","还款账户卡号","有无本地房产","客户类型"};
		// Titles fill row 0 from column 0.
		for(int i = 0;i<title.length;i++){
			sheet.addCell(new Label(i, 0,title[i]));
		}
		
		// The select adds a fixed payment instruction after the receiving-bank fields: literal
		// payee, account and bank, a purpose label, and BusinessSum times 0.03, so 10000 gives
		// 300. Rows are ordered by serial number ascending.
		String NoSQL = "select BP.SerialNo as SerialNo," +
	    " IO.CertID as CertID,getItemName('CertType',IO.CertType) as CertType,BP.CustomerName as CustomerName,getItemName('Sex',IO.sex) as Sex,IO.BirthDay as BirthDay," +
	    " getItemName('Marriage',IO.Marriage) as Marriage,IO.SpouseName as SpouseName,IO.SpouseId AS  SpouseId,getItemName('EduExperience',IO.EduExperience) as EduExperience," +
	    " getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd,getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus,IO.FamilyZIP as FamilyZIP," +
	    " IO.Housearea||'-'||FamilyTel as FamilyTel,IO.MobileTelephone as MobileTelephone,IO.EmailAdd as EmailAdd,IO.WorkCorp as WorkCorp," +
	    " getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd,IO.WorkZip as WorkZip,IO.Corparea||'-'||WorkTel as WorkTel," +
	    " getItemName('WorkNature',IO.WorkNature) as WorkNature,getItemName('UnitKind',IO.UnitKind) as UnitKind,getItemName('Occupation',IO.Occupation) as Occupation," +
	    " IO.HeadShip as HeadShip,getItemName('FirstEmail',IO.FirstEmail) as FirstEmail," +
	    " IO.MonthIncome as MonthIncome,IO.WECHATACCOUNTNO as  WECHATACCOUNTNO,IO.QQACCOUNTNO as QQACCOUNTNO," +
	    " (select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName, (select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip, (select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone," +
	    " (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone," +
	    " (select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName," +
	    " (select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip," +
	    " (select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone," +
	    " (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone," +
	    " BA.OPERATEUSERID as OPERATEUSERID,getItemName('PaymentMode',BP.PaymentMode) as PaymentMode,BA.AccountRepayBank as AccountRepayBank,BP.GatheringName as GatheringName," +
	    " BP.GatheringCardID as GatheringCardID,BP.AccountInBank as AccountInBank,"+ 
	    " '丙方企业' as PayName,'1000000000000000' as Payment,'甲方机构示例分部' as OpenBank,'咨询费' as ConsultingPose,"+ 
	    " (BP.BusinessSum * 0.03)  as ConsultingFee,"+
	    " BA.SerialNo as BASerialNo,getBusinessName(BP.businessType) as BusinessType,BA.InputDate as InputDate," +
	    " getItemName('Purpose',BC.PurPose) as PurPose,"+
	    " BP.BusinessSum as BusinessSumBA,"+
	    " BP.LoanTerm as LoanTerm,getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType,getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod,"+
	    " BP.Deductaccno as Deductaccno, "+
	    " getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag, "+
	    " getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType "+
	    " from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno and BP.PutoutStatus='0' and BP.lineid='RL20160418000001' "+
	    "  and BP.SERIALNO  IN  (" + SerialNos + ")  "+
	    " order by BP.Serialno  asc";
		
		ASResultSet rs = Sqlca.getASResultSet(NoSQL);
		// i is the zero-based record index, so each record lands on sheet row i+1 below the
		// titles.
		int i = 0;
		// No is the 1-based sequence shown in column 0.
		int No = 1;
		while(rs.next()){
			// The post-increment writes the current No and then advances it, so the first record
			// shows 1.
			sheet.addCell(new Label(0,i+1,No++ + ""));
			//遍历字段，加入excel
			for(int j = 1;j<title.length;j++){
				// Sheet column j takes JDBC column j, so result column 1, the serial number, lands
				// under the second title while column 0 keeps the sequence.
				sheet.addCell(new Label(j,i+1,rs.getString(j)));
			}
			i++;
		}
		rs.close();
		wb.write();
		// The workbook closes before fs.
		wb.close();
		fs.close();

		// Returns directory plus file name.
		return path+"/"+PdfPathName;
	}

		
	/**
		 * 
		 * @param Sqlca 数据库事务
		 * @param SerialNos 出账编号
		 * @param path 保存生成的Excel路径 例如： c:/test
		 * @param ApplyDate 申请日期
		 * @return 生成的Excel文件路径
		 */
	public String CreateXlsSZ(Transaction Sqlca,String SerialNos,String path,String ApplyDate) throws Exception{
		String ls_return = "";
		// Serial numbers become the quoted IN list used in the data query.
		SerialNos = CalculationTools.getSerialNo(SerialNos);
		// Date.parse to milliseconds, formatted as the file-name prefix.
		ApplyDate = new SimpleDateFormat("yyyy年MM月dd日").format(Date.parse(ApplyDate));
		String PdfPathName = ApplyDate+"乙方机构待放款.xls";
		File f = new File(path+"/"+PdfPathName);
		FileOutputStream fs = new FileOutputStream(f);
		WritableWorkbook wb = Workbook.createWorkbook(fs);
		// The workbook holds only this one sheet.
		WritableSheet sheet = wb.createSheet("丙方企业待放款清单", 0);
		
		// 表头取自显示模板配置
		ASResultSet rs = Sqlca.getASResultSet("select ColName,Colheader from dataobject_library where dono = 'PutOutListSZ' and colvisible = '1'  and colname <>'MultiFlag'  and "+
		                 "   colindex  not  in ('0003','0007','0008','0670') order by Colindex");
		// i counts header columns from 0; titles come from PutOutListSZ in Colindex order, with no
		// sequence column.
		int i = 0;
		while(rs.next()){
			// trim() throws on a null Colheader.
			sheet.addCell(new Label(i,0,rs.getString("Colheader").trim()));
			i++;
		}
		rs.close();
		
		// The select lists the usual customer, contact and loan fields, then EDBS, the approval
		// status name and code, and the bar code number; rows are sorted by serial number.
		String NoSQL = 
				" select  "+
		        "BP.SerialNo as SerialNo,IO.CertID as CertID,getItemName('CertType',IO.CertType) as CertType,BP.CustomerName as CustomerName,getItemName('Sex',IO.sex) as Sex,"+
		        "IO.BirthDay as BirthDay,getItemName('Marriage',IO.Marriage) as Marriage,getItemName('EduExperience',IO.EduExperience) as EduExperience,"+
		        "getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd,getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus,"+
		        "IO.FamilyZIP as FamilyZIP,IO.Housearea||'-'||FamilyTel as FamilyTel,IO.MobileTelephone as MobileTelephone,IO.EmailAdd as EmailAdd,"+
		        "IO.WorkCorp as WorkCorp,getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd,"+
		        "IO.WorkZip as WorkZip,IO.Corparea||'-'||WorkTel as WorkTel,getItemName('WorkNature',IO.WorkNature) as WorkNature,"+
		        "getItemName('UnitKind',IO.UnitKind) as UnitKind,getItemName('Occupation',IO.Occupation) as Occupation,IO.HeadShip as HeadShip,"+
		        "getItemName('FirstEmail',IO.FirstEmail) as FirstEmail,IO.MonthIncome as MonthIncome,"+
		        "IO.WECHATACCOUNTNO as WECHATACCOUNTNO,IO.QQACCOUNTNO as QQACCOUNTNO,"+
		        "(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno))  as FamilyName,"+
		        "(select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno))  as FamilyRelationShip,"+
		        "(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone,"+
		        "(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone,"+
		        "(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName,"+
		        "(select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip,"+
		        "(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone,"+
		        "(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone,"+
		        "BA.OPERATEUSERID as OPERATEUSERID,getItemName('PaymentMode',BP.PaymentMode) as PaymentMode,BA.AccountRepayBank as AccountRepayBank,"+
		        "BP.GatheringName as GatheringName,BP.GatheringCardID as GatheringCardID,BP.AccountInBank as AccountInBank,"+
		        "BA.SerialNo as BASerialNo,getBusinessName(BP.businessType) as BusinessType,BA.InputDate as InputDate,"+
		        "getItemName('Purpose',BC.PurPose) as PurPose,"+
		        "BP.BusinessSum as BusinessSumBA,"+
		        "BP.LoanTerm as LoanTerm,getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType,"+
		        "getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod,"+
		        "BP.Deductaccno as Deductaccno,"+
		        "getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag,"+
		        "getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType,"+
		        "(case when BP.businesstype='1010090' then '30'"+
		        " when BP.businesstype='1010100' then '45'"+
		        " when BP.businesstype='1010110' then '45'"+
		        " when  BP.businesstype='1010080' then '20'"+
		        " when BP.businesstype='1010010' and IO.employeetype = '010' then '7'"+
		        " when BP.businesstype='1010010' and IO.employeetype = '020' then '15'"+
		        " when BP.businesstype='1010010' and IO.employeetype = '060' then '5'"+
		        " else '' end ) as EDBS,"+
		        "getItemName('ApproveStatus',BP.APPROVE_STATUS) as ApproveStatusName,"+
		        "BP.Approve_Status as ApproveStatus,"+
		        "BP.BAR_CODE_NO as BarCodeNo "+
		        "from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno and BP.PutoutStatus='0' and BP.lineid='RL20160427000001'  "+
		        " and BP.SERIALNO  IN  (" + SerialNos + ")   order by BP.Serialno " ;
		
		
		// i is reset so data starts right under the header row.
		rs = Sqlca.getASResultSet(NoSQL);
		i = 0;
		while(rs.next()){
			//遍历字段，加入excel
			for(int j = 0;j<51;j++){
				// Sheet column j takes JDBC column j+1 for j from 0 to 50, so the loop copies
				// result columns 1 to 51 and the headers must match them in order.
				String name = rs.getString(j+1);
				sheet.addCell(new Label(j,i+1,name));
			}
			i++;
		}
		rs.close();
		wb.write();
		wb.close();
		// The stream is closed after the workbook.
		fs.close();

		return path+"/"+PdfPathName;
	}



	/**
	 * 导出宁波通商银行待放款表格
	 * 
	 * @param tx 事务
	 * @param BatchNo 用于取出账流水号
	 * @param path 文件所在目录
	 * @param date 日期，用于文件名
	 * @return 生成文件的路径
	 * @throws Exception
	 */
	@SuppressWarnings({ "deprecation", "finally" })
	public String CreateXlsLBTS(Transaction tx, String BatchNo, String path, String date) throws Exception {
		String BusinessTypeNames = "";

		// BatchNo is treated as @-separated serial numbers and converted to the quoted IN list.
		String serialnos = getSerialNo(BatchNo);
		SimpleDateFormat dbNowDate5 = new SimpleDateFormat("yyyy年MM月dd日");
		// The formatted date becomes the file-name prefix; input Date.parse cannot read throws
		// IllegalArgumentException.
		String dd = dbNowDate5.format(Date.parse(date));
		String pathandname = dd + "宁波通商银行待放款.xls";
		// A rerun for the same date overwrites this file.
		File f = new File(path + "/" + pathandname);
		FileOutputStream out = new FileOutputStream(f);
		WritableWorkbook workbook = Workbook.createWorkbook(out);
		WritableSheet sheet = null;
		// The single sheet is created at index 0.
		sheet = workbook.createSheet("示例公司待放款清单", 0);
		// i is the next header column, starting at 0 with no sequence column.
		int i = 0;
		// Unlike most layouts this header query does not exclude MultiFlag by name; it only drops
		// hidden columns and six listed indexes.
		String sql = "select ColName,Colheader from dataobject_library " +
				"where dono = 'PutOutListTS' and colvisible = '1' " +
				" and  colindex not in ('0003','0007','0008','0015','0010','3200') " +
				" order by Colindex";
		ASResultSet rs = tx.getASResultSet(sql);
		while (rs.next()) {
			// trim() throws if a configured header is null.
			sheet.addCell(new Label(i, 0, rs.getString("Colheader").trim()));
			i++;
		}
		rs.close();
		// The education CASE maps 10 or 11, 20, 30, 40 and 50 to fixed labels and leaves other
		// codes NULL; IncomeType also has no ELSE, so employee types other than 010, 020 and 060
		// give NULL. OriginalPayment comes from analyst_info for four business types and is 0
		// otherwise, and more than one analyst_info row per application makes that scalar subquery
		// fail. Several columns are empty literals.
		String sql2 = "select BP.CustomerName as CustomerName," + //姓名
					  "getItemName('CertType',IO.CertType) as CertType," + //证件类型
					  "IO.CertID as CertID," + //证件号码
					  "IO.BirthDay as BirthDay," + //出生日期
					  "getItemName('Sex',IO.sex) as Sex," + //性别
					  "getItemName('Marriage',IO.Marriage) as Marriage," + //婚姻状况
					  "(case when IO.EduExperience='10'  or  IO.EduExperience='11' " +
					  " then '研究生' " +
					  "   when  IO.EduExperience='20' " +
					  " then  '大学本科' " +
					  "when  IO.EduExperience='30' " +
					  " then  '大学专科' " +
					  "  when  IO.EduExperience='40'  " +
					  "then  '高中' " +
					  " when  IO.EduExperience='50'" +
					  " then '初中' " +
					  "end) as EduExperience1,"+
					  "getItemName('EduExperience',IO.EduExperience) as EduExperience2," 
					  + "getItemAllAreaCodeName('AreaCode',IO.FamilyProvinces) as FamilyProvinces," +
					  "IO.FamilyAdd as FamilyAdd,"+
					  "IO.RegistAddress as RegistAddress,"+
					  "'城市' as IsCountryside,"+
					  "IO.FamilyZIP as FamilyZIP,"+
					  "getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus,"+
					  "GETRELATIONADD('ADD',IO.FirstEmail,IO.CustomerID) as Adder," +
					  "IO.MobileTelephone as MobileTelephone," +
					  "IO.WorkCorp as WorkCorp," +
					  "IO.Corparea||'-'||WorkTel as WorkTel,"
					  + "IO.WorkAdd as WorkAdd," +
					  "getItemName('UnitKind',IO.UnitKind) as UnitKind,"
					  + "getItemName('Occupation',IO.Occupation) as Occupation,"
					  + "IO.WorkBeginDate as WorkBeginDate,"
					  + "IO.IndustryAge as IndustryAge,"
					  + "IO.HeadShip as HeadShip,"
					  + "'' as Title," +//职位名称
					  "(select name_relative from ind_relative" +
					  " where serialno = " +
					  		"(select min(serialno) from ind_relative " +
					  		"where type_relative = '01' and objectno = BC.relativeserialno)" +
					  		") as FamilyName,"
					  + "'' as FamilyCertType," +
					  "'' as FamilyCertID," +
					  "'' as FamilyEducation," +
					  "(select getItemName('RelationShip',relationship) from ind_relative " +
					  "where serialno " +
					  "= (" +
					  		"select min(serialno) from ind_relative" +
					  		" where type_relative = '01' and objectno = BC.relativeserialno)" +
					  				") as FamilyRelationShip," +
					  "'' as FamilyWorkCorp," +
					  "'' as FamilyWorkAdd," +
					  "'' as FamilyWorkTel," +
					  "(select mobiletelephone from ind_relative " +
					  "where serialno = " +
					  		"(select min(serialno) from ind_relative " +
					  		"where type_relative = '01' and objectno = BC.relativeserialno)" +
					  				") as FamilyMobileTelephone,"
					  + "(case when IO.EmployeeType='010' or IO.EmployeeType='020' " +
					  		"then '工资薪金' " +
					  		" when IO.EmployeeType='060' then '其他' "  +
					  				"  end) as IncomeType," +
					  "getAnnualIncome(BA.BusinessType,BA.SerialNo) as AnnualIncome," +
					  "'富一贷3号' as BusinessType," +
					  "BP.BusinessSum as BusinessSumBA," +
					  "BP.LoanTerm as LoanTerm," +
					  "getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType," +
					  "getItemName('Purpose',BA.PurPose) as PurPose,"
					  + "BP.GatheringCardID as GatheringCardID," +
					  "BP.Deductaccno as Deductaccno," +
					  "getItemName('PaymentMode',BP.PaymentMode) as PaymentMode," +
					  "'' as LoanPayments," +
					  "'' as FamilyMonthlyPayments," +
					  "'' as LoanMonthlyPayments ," +
					  "getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType," +
					  "getBusinessName(BA.BusinessType) as BusinessTypeName," +
					  "(case when BA.BusinessType in ('1010080','1010110','1010090','1010100') " +
					  " then (select ani.OriginalPayment from analyst_info ani where ani.objectno=ba.serialno) " +
					  "else  0 " +
					  "end) as OriginalPayment " +
					  "from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID " +
					  "and BC.SerialNo=BP.ContractSerialNo " +
					  "and BC.Relativeserialno=BA.Serialno " +
					  "and BP.PutoutStatus='0' " 
					  + "and BP.lineid='RL20160509000001'   " +
					  "  and BP.SERIALNO  IN  ("+serialnos+")  " +
					  " order by BP.Serialno ";
					
		// The data query runs after the header result set is closed.
		ASResultSet rs2 = tx.getASResultSet(sql2);
		// step is the sheet row, starting at 1.
		int step = 1;
		while (rs2.next()) {
			// 50 columns are copied, sheet column n from JDBC column n+1, so headers and select
			// must agree in order.
			for (int n = 0; n < 50; n++) {
				String str = rs2.getString(n + 1);
				sheet.addCell(new Label(n, step, str));
			}
			step++;
		}
		// 关闭文件
		rs2.close();
		workbook.write();
		workbook.close();
		out.close();
		return path + "/" + pathandname;
	}

	/**
	 * 导出哈尔滨银行待放款表格
	 * 
	 * @param tx 事务
	 * @param BatchNo 用于取出账流水号
	 * @param path 文件所在目录
	 * @param date 日期，用于文件名
	 * @return 生成文件的路径
	 * @throws Exception
	 */
	@SuppressWarnings({ "deprecation", "finally" })
	public String CreateXlsHEB(Transaction tx, String BatchNo, String path, String date) throws Exception {

		// BatchNo becomes a quoted IN list of serial numbers.
		String serialnos = getSerialNo(BatchNo);
		SimpleDateFormat dbNowDate5 = new SimpleDateFormat("yyyy年MM月dd日");
		// Date.parse then format gives the yyyy年MM月dd日 prefix.
		String dd = dbNowDate5.format(Date.parse(date));
		String pathandname = dd + "哈尔滨银行待放款.xls";
		// The file sits directly under path; a rerun for the same date replaces it.
		File f = new File(path + "/" + pathandname);
		FileOutputStream out = new FileOutputStream(f);
		WritableWorkbook workbook = Workbook.createWorkbook(out);
		WritableSheet sheet = null;
		sheet = workbook.createSheet("示例公司待放款清单", 0);

		// 添加标头
		String[] title = { "序号", "出账编号", "证件号码", "证件类型", "客户名称", "性别", "出生日期", "婚姻状况", "教育程度", "居住详细地址", "居住状况",
				"居住地址邮编", "住宅电话", "手机号码", "电子邮箱", "单位名称", "单位详细地址", "单位邮编", "单位固话", "单位性质", "借款人行业名称",
				"职业名称", "职务名称", "邮寄首选", "月收入", "微信账号", "QQ账号", "配偶姓名", "配偶身份证号", "亲属联系人姓名", "亲属联系人关系",
				"亲属联系人座机", "亲属联系人手机", "其他联系人姓名", "其他联系人关系", "其他联系人座机", "其他联系人手机", "客户经理号", "支付方式",
				"委托支付1-收款人名称", "委托支付1-收款账号", "委托支付1-收款账户开户行", "委托支付1-用途", "委托支付1-支付金额", "委托支付2-收款人名称",
				"委托支付2-收款账号", "委托支付2-收款账户开户行", "委托支付2-用途", "委托支付2-支付金额", "申请编号", "业务品种", "申请日期", "贷款用途",
				"申请金额", "贷款期限", "还款方式", "还款周期", "还款账户开户行", "还款账户户名", "还款账户卡号", "有无本地房产", "客户类型" };

		// The fixed title array is written across row 0, starting with the sequence column.
		for (int j = 0; j < title.length; j++) {
			sheet.addCell(new Label(j, 0, title[j]));// 标题行
		}

		// Two payment instructions split the loan: payAmount1 is feeproportior times BusinessSum
		// over 100 and payAmount2 is BusinessSum times one minus feeproportior over 100, so a
		// proportion of 3 on 10000 gives 300 and 9700. With no acct_fee_info row for fee type 001
		// both are NULL; with more than one the scalar subquery fails. The loop below reads result
		// columns 1 to 61.
		String sql = "select BP.SerialNo as SerialNo," + "IO.CertID as CertID,"
				+ "getItemName('CertType', IO.CertType) as CertType," + "BP.CustomerName as CustomerName,"
				+ "getItemName('Sex', IO.sex) as Sex," + "IO.BirthDay as BirthDay,"
				+ "getItemName('Marriage', IO.Marriage) as Marriage,"
				+ "getItemName('EduExperience', IO.EduExperience) as EduExperience,"
				+ "getItemAllAreaCodeName('AreaCode', IO.Familyprovinces) ||"
				+ "IO.FamilyAdd as FamilyAdd," + "getItemName('FamilyStatus', IO.FamilyStatus) as FamilyStatus,"
				+ "IO.FamilyZIP as FamilyZIP," + "IO.Housearea ||" + " '-' ||" + " FamilyTel as FamilyTel,"
				+ "IO.MobileTelephone as MobileTelephone," + "IO.EmailAdd as EmailAdd," + "IO.WorkCorp as WorkCorp,"
				+ "getItemAllAreaCodeName('AreaCode', " + "IO.Workprovinces) ||" + " IO.WorkAdd as WorkAdd,"
				+ "IO.WorkZip as WorkZip," + "IO.Corparea ||" + " '-' ||" + " WorkTel as WorkTel,"
				+ "getItemName('WorkNature', IO.WorkNature) as WorkNature,"
				+ "getItemName('UnitKind', IO.UnitKind) as UnitKind,"
				+ "getItemName('Occupation', IO.Occupation) as Occupation," + "IO.HeadShip as HeadShip,"
				+ "getItemName('FirstEmail', IO.FirstEmail) as FirstEmail," + "IO.MonthIncome as MonthIncome,"
				+ "IO.WECHATACCOUNTNO as WECHATACCOUNTNO," + "IO.QQACCOUNTNO as QQACCOUNTNO,"
				+ "IO.SpouseName as SpouseName," + "IO.SpouseId as SpouseId,"
				+ "(select name_relative from ind_relative where serialno = "
				+ "(select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName, "
				+ "(select getItemName('RelationShip',relationship) from ind_relative where serialno = "
				+ "(select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip,"
				+ "(select telarea||'-'||telephone from ind_relative where serialno = "
				+ "(select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone,"
				+ "(select mobiletelephone from ind_relative where serialno = "
				+ "(select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone,"
				+ "(select name_relative from ind_relative where serialno = "
				+ "(select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName,"
				+ "(select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = "
				+ "(select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip,"
				+ "(select telarea||'-'||telephone from ind_relative where serialno = "
				+ "(select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone,"
				+ "(select mobiletelephone from ind_relative where serialno = "
				+ "(select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone,"
				+ "BA.OPERATEUSERID as OPERATEUSERID,"
				+ "getItemName('PaymentMode', BP.PaymentMode) as PaymentMode,"
				+ "'示例公司' as ReceiverName1,"
				+ "'0000000000000000' as ReceiverCardId1,"
				+ "'哈尔滨银行科技支行' as ReceiverAccount1,"
				+ "'咨询费' as Purpose1,"
				+ "(select feeproportior from acct_fee_info where OBJECTNO = BP.SerialNo "
				+ "AND ObjectType = 'SWPutOutApply' " + "AND FeeType='001') * BP.BusinessSum / 100 as payAmount1,"
				+ " BP.GatheringName as ReceiverName2," + "BP.GatheringCardID as ReceiverCardId2,"
				+ "BP.AccountInBank as ReceiverAccount2,"
				+ "getItemName('Purpose', BC.PurPose) as PurPose2," + "BP.BusinessSum *" + "(1-" + "(select"
				+ " feeproportior " + "from acct_fee_info where OBJECTNO = BP.SerialNo " + "AND ObjectType = 'SWPutOutApply' " + "AND FeeType='001')/100) as payAmount2,"
				+ "BA.SerialNo as BASerialNo,"
				+ "getBusinessName(BP.businessType) as BusinessType,"
				+ "BA.InputDate as InputDate,"
				+ "getItemName('Purpose', BC.PurPose) as PurPose,"
				+ "BP.BusinessSum as BusinessSumBA,"
				+ "BP.LoanTerm as LoanTerm,"
				+ "getItemName('MainReturnMethod', BA.MainReturnType) as MainReturnType,"
				+ "getItemName('PayCyc', BA.ReturnPeriod) as ReturnPeriod,"
				+ "BA.AccountRepayBank as AccountRepayBank,"
				+ "BP.GatheringName as GatheringName,"
				+ "BP.Deductaccno as Deductaccno,"
				+ "getItemName('HaveNot', IO.LocalHouseFlag) as LocalHouseFlag,"
				+ "getItemName('NewCustomerType', IO.EmployeeType) as EmployeeType"
				+ " from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA"
				+ " where BP.CUSTOMERID = IO.CUSTOMERID " + "and BC.SerialNo = BP.ContractSerialNo "
				+ "and BC.Relativeserialno = BA.Serialno " + "and BP.PutoutStatus = '0' " + "and BP.lineid = 'RL20160602000001' " + "  and BP.SERIALNO  IN  (" + serialnos + ") "
				+ " order by BP.SerialNo ASC";
		ASResultSet rs2 = tx.getASResultSet(sql);
		int step = 1;
		// sequence numbers the records from 1 in serial-number order.
		int sequence = 1;
		while (rs2.next()) {
			// Each row restarts at column 0, which holds the sequence.
			int sequencecolumn = 0;// 第一位是序号
			sheet.addCell(new Label(sequencecolumn, step, String.valueOf(sequence++)));

			sequencecolumn++;

			// Columns 1 to 61 follow; with the sequence that fills all 62 titles.
			while (sequencecolumn < 62) {
				// 第二位开始是数据
				String str = rs2.getString(sequencecolumn);
				// The result column index equals the sheet column, because JDBC numbering from 1
				// lines up with the sheet once column 0 is taken by the sequence.
				sheet.addCell(new Label(sequencecolumn, step, str));

				sequencecolumn++;
			}
			step++;
		}
		// 关闭文件
		rs2.close();
		workbook.write();
		workbook.close();
		out.close();
		return path + "/" + pathandname;
	}



	/*************************************************************************
	 * 生成待放款清单Excel文件,返回文件路径 @param Accountdate 当前营业日期
	 ***********************************************************************/
	public String CreateXlsXWNS(Transaction Sqlca, String LineIDs, String path, String Accountdate) throws Exception {
		// The stream, file and workbook are declared up front and assigned once the name is known.
		FileOutputStream os = null;
		File f = null;
		WritableWorkbook wbook = null;
		WritableSheet wsheet = null;
		String SQL = "";
		String curSerialNo = "";
		ASResultSet rs = null;
		// LineIDs is treated as @-separated put-out serial numbers and turned into the quoted IN
		// list.
		curSerialNo = getSerialNo(LineIDs);
		String filename = "";
		// Date.parse gives milliseconds that are formatted as the yyyy年MM月dd日 prefix; unreadable
		// input throws IllegalArgumentException.
		String dateformat = new SimpleDateFormat("yyyy年MM月dd日")
				.format(Date.parse(Accountdate));
		filename = dateformat +"示例甲行待放款.xls";
		f = new File(path + "/" + filename);
		os = new FileOutputStream(f);
		wbook = Workbook.createWorkbook(os);
		wsheet = wbook.createSheet("示例机构待放款清单", 0);
		// i is the sheet row and k the sheet column; both start at 0 for the header row.
		int i = 0;
		int k = 0;
		String sDisplayText="";
		// Titles come from PutOutListXWNS, excluding MultiFlag and four listed indexes, in
		// Colindex order.
		SQL = "select ColName,Colheader from dataobject_library where dono = 'PutOutListXWNS' and colvisible = '1'  and colname <> 'MultiFlag' "
			+ " and    colindex     not  in ('0031','0020','0030','0545') order by Colindex";
		rs = Sqlca.getASResultSet(SQL);
		k = 0;
		// The sequence title is written first, so configured titles start at column 1, over the
		// data they describe.
		wsheet.addCell(new Label(k, i, "序号"));
		k++;
		while (rs.next()) {
			sDisplayText = rs.getString("Colheader");
			// trim() throws NullPointerException if a configured header is null.
			wsheet.addCell(new Label(k, i, sDisplayText.trim()));
			k++;
		}
		rs.close();
		// 根据流水号组获取相应数据
		SQL = "select BP.SerialNo as SerialNo,IO.CertID as CertID,getItemName('CertType',IO.CertType) as CertType,BP.CustomerName as CustomerName,getItemName('Sex',IO.sex) as Sex,IO.BirthDay as BirthDay,"
			+ "getItemName('Marriage',IO.Marriage) as Marriage,getItemName('EduExperience',IO.EduExperience) as EduExperience,"
			+ "getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd,getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus,IO.FamilyZIP as FamilyZIP,"
			+ "IO.Housearea||'-'||FamilyTel as FamilyTel,IO.MobileTelephone as MobileTelephone,IO.EmailAdd as EmailAdd,IO.WorkCorp as WorkCorp,"
			+ "getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd,IO.WorkZip as WorkZip,"
			+ "IO.Corparea||'-'||WorkTel as WorkTel,getItemName('WorkNature',IO.WorkNature) as WorkNature,getItemName('UnitKind',IO.UnitKind) as UnitKind,"
			+ "getItemName('Occupation',IO.Occupation) as Occupation,IO.HeadShip as HeadShip,getItemName('FirstEmail',IO.FirstEmail) as FirstEmail,"
			+ "IO.MonthIncome as MonthIncome,IO.WECHATACCOUNTNO as WECHATACCOUNTNO,IO.QQACCOUNTNO as QQACCOUNTNO,"
			+ "(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName,"
			+ "(select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip,"
			+ "(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone,"
			+ "(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone,"
			+ "(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName,"
			+ "(select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip,"
			+ "(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone,"
			+ "(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone,"
			+ "BA.OPERATEUSERID as OPERATEUSERID,getItemName('PaymentMode',BP.PaymentMode) as PaymentMode,BA.AccountRepayBank as AccountRepayBank,BP.GatheringName as GatheringName,"
			+ "BP.GatheringCardID as GatheringCardID,BP.AccountInBank as AccountInBank,BA.SerialNo as BASerialNo,getBusinessName(BP.businessType) as BusinessType,"
			+ "BA.InputDate as InputDate,getItemName('Purpose',BC.PurPose) as PurPose,BP.BusinessSum as BusinessSumBA,"
			+ "BP.LoanTerm as LoanTerm,getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType,getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod,"
			+ "BP.Deductaccno as Deductaccno,getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag,"
			+ "getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType"
			+ " from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID "
			+ "and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno and BP.PutoutStatus='0' and BP.lineid='RL20160801000001' "
			+"  and BP.SERIALNO  IN  ("+ curSerialNo + ")  "
			;
		
		// The ordering is appended after the IN clause; rows come in ascending serial-number
		// order.
		SQL +=" order by BP.SerialNo ASC";
		
		rs = Sqlca.getASResultSet(SQL);
		// i moves from the header row to the first data row.
		i++;
		int num = 1;
		while (rs.next()) {
			k = 0;
			// Column 0 gets the running number, 1 for the first record.
			wsheet.addCell(new Label(k, i, String.valueOf(num)));
			num++;
			k++;
			// Sheet column k takes JDBC column k for k from 1 to 51, so the select's column order
			// must follow the configured titles.
			for(k=1;k<52;k++){
				wsheet.addCell(new Label(k, i,rs.getString(k)));
			}
			i++;
		}
		rs.close();
		wbook.write();
		wbook.close();
		os.close();
		return path + "/" + filename;
	}
	
	
	/**************************************************************************
	 * 生成待放款清单Excel文件,返回文件路径 @param Accountdate 当前营业日期
	 *************************************************************************/
	public String CreateXlsSZS(Transaction Sqlca, String LineIDs, String path, String Accountdate) throws Exception {
		FileOutputStream os = null;
		File f = null;
		WritableWorkbook wbook = null;
		WritableSheet wsheet = null;
		String SQL = "";
		String curSerialNo = "";
		ASResultSet rs = null;
		// LineIDs is split on @ and quoted into the IN list.
		curSerialNo = getSerialNo(LineIDs);
		String filename = "";
		// Same date handling as the other exports: Date.parse, then the yyyy年MM月dd日 prefix.
		String dateformat = new SimpleDateFormat("yyyy年MM月dd日")
				.format(Date.parse(Accountdate));
		filename = dateformat +  "示例乙行待放款.xls";
		f = new File(path + "/" + filename);
		os = new FileOutputStream(f);
		wbook = Workbook.createWorkbook(os);
		wsheet = wbook.createSheet("示例机构待放款清单", 0);
		// i is the sheet row and k the column.
		int i = 0;
		int k = 0;
		// 33 fixed titles: the sequence plus 32 data columns read from the select by position.
		String[] sHeaders ={"序号","姓名","证件号码","客户特征","性别","出生日期","最高学历","最高学位","民族","户籍地址","婚姻状况","居住地址","居住地址邮编",
				"住宅电话","居住状况","手机号码","通讯地址","通讯地址邮编","职业","职务","职称","单位所属行业","单位名称","我行开户账号",
				"业务品种","业务币种","合同金额","期限（月）","结算账号","用途","贷款投向","放款金额","申请编号"};
		for(k =0 ; k < sHeaders.length; k++){
			wsheet.addCell(new Label(k, i,sHeaders[k]));
		}
		// The select returns 32 positional columns plus a trailing WorkTel alias. Several columns
		// read ATTRIBUTE5 or ATTRIBUTE6 of code_library for the matching code, so a code with no
		// entry gives NULL. Both the contract amount and the loan amount show BusinessSum.
		SQL = " select BP.CustomerName as CustomerName,IO.CertID as CertID,"
			+ "(select ATTRIBUTE5 from     code_library  where   codeno='PersonalType'  and itemno=IO.PersonalType) AS PersonalTypeName,"
			+ "getItemName('Sex',IO.sex) as Sex,IO.BirthDay as BirthDay,"
			+ "(select ATTRIBUTE5 from     code_library  where   codeno='EduExperience'  and itemno=IO.EduExperience) as EduExperienceName,"
			+ "(select ATTRIBUTE6   from     code_library  where   codeno='EduExperience'  and itemno=IO.EduExperience)  AS EDUDEGREE," 
			+"getItemName('Nationality',IO.Nationality) as Nationality,"
			+ "getItemAllAreaCodeName('AreaCode',IO.AddressID)||IO.RegistAddress as RegistAddressName,getItemName('Marriage',IO.Marriage) as Marriage,"
			+ "(select ATTRIBUTE6 from  code_library  where  codeno= 'AreaCode'   and itemno=IO.FamilyProvinces) as FamilyAdd,"
			+ "IO.FamilyZIP as FamilyZIP,"
			+ "IO.Housearea||'-'||FamilyTel as FamilyTel,"
			+ "(select ATTRIBUTE5 from     code_library  where   codeno='FamilyStatus'  and itemno=IO.FamilyStatus) as FamilyStatus,"
			+ "IO.MobileTelephone as MobileTelephone,"
			+ "getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.familyadd as NativeAdd1,"
			+ "IO.FamilyZIP as FamilyZIP1,"
			+ "(select ATTRIBUTE5 from     code_library  where   codeno='Occupation'  and itemno=IO.Occupation) as Occupation,"
			+ " (select ATTRIBUTE5 from     code_library  where   codeno='PosionLevel'  and itemno=IO.PosionLevel)  as PosionLevel,"
			+ "(select ATTRIBUTE6 from     code_library  where   codeno='PosionLevel'  and itemno=IO.PosionLevel)  as  HeadShip,"
			+ "getItemName('UnitKind',IO.UnitKind) as UnitKind,"
			+ "IO.WorkCorp as WorkCorp,"
			+ "BA.GatheringCardID AS GatheringCardID,"
			+ "(select ATTRIBUTE5 from     code_library  where   codeno='Purpose'  and itemno=BA.Purpose) AS businessType,"
			+ " getItemName('Currency',BP.CURRENCY) AS CURRENCY,"
			+ "BP.BusinessSum AS BusinessSum,"
			+ "BP.LoanTerm AS  LoanTerm,"
			+ "BP.Deductaccno AS Deductaccno1,"
			+ "getItemName('Purpose',BA.PurPose) AS Purpose,"
		    +"(select ATTRIBUTE5 from     code_library  where   codeno='UnitKind'  and itemno=IO.UnitKind) AS UnitKindCode,"
			+ "BP.BusinessSum  AS BusinessSumFK,"
			+"BP.APPLYSERIALNO AS APPLYSERIALNO,"
			+ "(IO.CorpArea||'-'||IO.WorkTel) AS WorkTel"
			+ " from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID "
			+ "and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno and BP.PutoutStatus='0' and BP.lineid='RL20161029000001' "
			+"  and BP.SERIALNO  IN  ("+ curSerialNo + ")  "
			;

		// Rows come in ascending serial-number order.
		SQL += " order by BP.SerialNo ASC";
		rs = Sqlca.getASResultSet(SQL);
		// i moves to row 1 below the titles.
		i++;
		int num = 1;
		while (rs.next()) {
			k = 0;
			// Column 0 receives the running number.
			wsheet.addCell(new Label(k, i, String.valueOf(num)));
			num++;
			k++;
			// k runs from 1 to 32, so sheet column k takes JDBC column k, and the WorkTel column
			// at position 33 serves only as a fallback.
			for(k=1;k<33;k++){
				// 住宅电话为空时改用单位电话
				if(k==13 && DataConvert.toString(rs.getString(k)).equals("-")){
					// Oracle's || treats NULL as empty, so with no home area and no home phone
					// column 13 is exactly "-"; that case writes the work phone alias instead,
					// itself built as area-hyphen-phone.
					wsheet.addCell(new Label(k, i,DataConvert.toString(rs.getString("WorkTel"))));
				}else{
					wsheet.addCell(new Label(k, i,rs.getString(k)));
				}
			}
			i++;
		}
		rs.close();
		wbook.write();
		wbook.close();
		os.close();

		return path + "/" + filename;
	}
	
	/**
	 * 生成待放款清单Excel文件,返回文件路径
	 */
	public String CreateXlsHJS(Transaction Sqlca, String LineIDs, String path, String Accountdate) throws Exception {
		FileOutputStream os = null;
		File f = null;
		WritableWorkbook wbook = null;
		WritableSheet wsheet = null;
		String SQL = "";
		String curSerialNo = "";
		ASResultSet rs = null;
		curSerialNo = getSerialNo(LineIDs);
		String filename = "";
		String dateformat = new SimpleDateFormat("yyyy年MM月dd日")
				.format(Date.parse(Accountdate));
		filename = dateformat + "示例丙行待放款.xls";
		f = new File(path + "/" + filename);
		os = new FileOutputStream(f);
		wbook = Workbook.createWorkbook(os);
		wsheet = wbook.createSheet("示例机构待放款清单", 0);
		int i = 0;
		int k = 0;
		String sDisplayText="";
		// Titles come from PutOutListHJS, dropping hidden columns and five listed indexes; unlike
		// XWNS, MultiFlag is not excluded by name.
		SQL = "select ColName,Colheader from dataobject_library where dono = 'PutOutListHJS' and colvisible = '1' "
			+ " and    colindex     not  in ('0010','0020','0030','0040','0560') order by Colindex";
		rs = Sqlca.getASResultSet(SQL);
		k = 0;
		// The sequence title takes column 0, so configured titles start at column 1.
		wsheet.addCell(new Label(k, i, "序号"));
		k++;
		while (rs.next()) {
			sDisplayText = rs.getString("Colheader");
			// trim() throws on a null header.
			wsheet.addCell(new Label(k, i, sDisplayText.trim()));
			k++;
		}
		rs.close();
		// 根据流水号组获取相应数据
		SQL = "select BP.SerialNo as SerialNo,IO.CertID as CertID,getItemName('CertType',IO.CertType) as CertType,BP.CustomerName as CustomerName,getItemName('Sex',IO.sex) as Sex,IO.BirthDay as BirthDay,"
			+ "getItemName('Marriage',IO.Marriage) as Marriage,getItemName('EduExperience',IO.EduExperience) as EduExperience,"
			+ "getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd,getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus,IO.FamilyZIP as FamilyZIP,"
			+ "IO.Housearea||'-'||FamilyTel as FamilyTel,IO.MobileTelephone as MobileTelephone,IO.EmailAdd as EmailAdd,IO.WorkCorp as WorkCorp,"
			+ "getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd,IO.WorkZip as WorkZip,"
			+ "IO.Corparea||'-'||WorkTel as WorkTel,getItemName('WorkNature',IO.WorkNature) as WorkNature,getItemName('UnitKind',IO.UnitKind) as UnitKind,"
			+ "getItemName('Occupation',IO.Occupation) as Occupation,IO.HeadShip as HeadShip,getItemName('FirstEmail',IO.FirstEmail) as FirstEmail,"
			+ "IO.MonthIncome as MonthIncome,IO.WECHATACCOUNTNO as WECHATACCOUNTNO,IO.QQACCOUNTNO as QQACCOUNTNO,"
			+ "(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName,"
			+ "(select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip,"
			+ "(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone,"
			+ "(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone,"
			+ "(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName,"
			+ "(select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip,"
			+ "(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone,"
			+ "(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone,"
			+ "BA.OPERATEUSERID as OPERATEUSERID,getItemName('PaymentMode',BP.PaymentMode) as PaymentMode,BA.AccountRepayBank as AccountRepayBank,BP.GatheringName as GatheringName,"
			+ "BP.GatheringCardID as GatheringCardID,BP.AccountInBank as AccountInBank,BA.SerialNo as BASerialNo,getBusinessName(BP.businessType) as BusinessType,"
			+ "BA.InputDate as InputDate,getItemName('Purpose',BC.PurPose) as PurPose,BP.BusinessSum as BusinessSumBA,"
			+ "BP.LoanTerm as LoanTerm,getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType,getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod,"
			+ "BP.Deductaccno as Deductaccno,getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag,"
			+ "getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType"
			+ " from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID "
			+ "and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno"
			+" and BP.DcStatus  is null "
			+"and BP.PutoutStatus='0' and BP.lineid='RL20161012000001' "
			+"  and BP.SERIALNO  IN  ("+ curSerialNo + ")  "
			;
		
		// The data query adds a DcStatus-is-null filter on Business_PutOut to the usual ones and
		// sorts by serial number ascending.
		SQL +=" order by BP.SerialNo ASC";
		
		rs = Sqlca.getASResultSet(SQL);
		i++;
		int num = 1;
		while (rs.next()) {
			k = 0;
			// Column 0 receives the running number.
			wsheet.addCell(new Label(k, i, String.valueOf(num)));
			num++;
			k++;
			// Sheet column k takes JDBC column k for k from 1 to 51.
			for(k=1;k<52;k++){
				wsheet.addCell(new Label(k, i,rs.getString(k)));
			}
			i++;
		}
		rs.close();
		wbook.write();
		wbook.close();
		os.close();
		return path + "/" + filename;
	}



	public String CreateXlsDG(Transaction Sqlca,String PutOutSerialNos,String path,String DateName)throws Exception{
		String FullPath="";	
		// The quoted IN list built from the @-separated serials.
		String SerialNos=getSerialNo(PutOutSerialNos);
		
		SimpleDateFormat   bartDateFormat   =   new SimpleDateFormat("yyyy年MM月dd日");  
		// Date.parse then format yields the file-name date; toString() on the formatted String
		// returns the same text.
		DateName = bartDateFormat.format(Date.parse(DateName)).toString();
		String filename =DateName+"合作方甲待放款.xls";
		String FileName = path+"/"+filename;
		// The file is replaced when exported twice for the same date.
		File f=new File(FileName);  
		FileOutputStream fos=new FileOutputStream(f);
		WritableWorkbook wwb = Workbook.createWorkbook(fos);
		WritableSheet ws = wwb.createSheet("示例机构待放款清单", 0);

		// column headers come from the visible columns of the PutOutListDG data object
		String rowDataSql = "select ColName,Colheader from dataobject_library where dono = 'PutOutListDG' and colvisible = '1' and colindex not  in ('0005','0006','0007','0008','0009','0520') order by Colindex";
		int rowNum=0;
		ASResultSet rowData = Sqlca.getASResultSet(rowDataSql);
		// The sequence title occupies column 0.
		ws.addCell(new Label(0, 0, "序号"));
		// Configured titles start at column 1, over the data columns they describe.
		int columnNum = 1;
		while(rowData.next()){
			String head = rowData.getString("Colheader");
			head = head.trim();
			// The post-increment writes the title at the current column and then moves right.
			ws.addCell(new Label(columnNum++, 0, head));
		}
		rowData.close();
		
		// This select returns 52 columns and puts a registered-address column, area name plus
		// address, between education and family address; it adds the DcStatus-is-null filter and
		// sorts by operating organisation then serial number, both descending.
		String dataSql = " select BP.SerialNo as SerialNo,IO.CertID as CertID,getItemName('CertType',IO.CertType) as CertType,BP.CustomerName as CustomerName, getItemName('Sex',IO.sex) as Sex,IO.BirthDay as BirthDay,"
					   + "getItemName('Marriage',IO.Marriage) as Marriage,getItemName('EduExperience',IO.EduExperience) as EduExperience,getItemAllAreaCodeName('AreaCode',IO.AddressID)||IO.ADDRESS,"
					   + "getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd,getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus,IO.FamilyZIP as FamilyZIP,IO.Housearea||'-'||FamilyTel as FamilyTel,IO.MobileTelephone as MobileTelephone,IO.EmailAdd as EmailAdd, "
					   + "IO.WorkCorp as WorkCorp,getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd,IO.WorkZip as WorkZip,IO.Corparea||'-'||WorkTel as WorkTel, getItemName('WorkNature',IO.WorkNature) as WorkNature,getItemName('UnitKind',IO.UnitKind) as UnitKind,"
					   + "getItemName('Occupation',IO.Occupation) as Occupation,IO.HeadShip as HeadShip,getItemName('FirstEmail',IO.FirstEmail) as FirstEmail,IO.MonthIncome as MonthIncome,"
					   + "IO.WECHATACCOUNTNO as WECHATACCOUNTNO,IO.QQACCOUNTNO as QQACCOUNTNO,"
					   + "(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName, "
					   + "(select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip, "
					   + "(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone, "
					   + "(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone, "
					   + "(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName, "
					   + "(select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip, "
					   + "(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone, "
					   + "(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone,"
					   + "BA.OPERATEUSERID as OPERATEUSERID,getItemName('PaymentMode',BP.PaymentMode) as PaymentMode,BA.AccountRepayBank as AccountRepayBank,BP.GatheringName as GatheringName,BP.GatheringCardID as GatheringCardID,"
					   + "BP.AccountInBank as AccountInBank,BA.SerialNo as BASerialNo,getBusinessName(BP.businessType) as BusinessType,BA.InputDate as InputDate,getItemName('Purpose',BC.PurPose) as PurPose,BP.BusinessSum as BusinessSumBA,BP.LoanTerm as LoanTerm,"
					   + "getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType,getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod,BP.Deductaccno as Deductaccno,getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag,"
					   + "getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno  "
					   + "and BP.DcStatus is null and BP.PutoutStatus='0' and BP.lineid='RL20161206000001' and BP.SERIALNO  IN  ("+SerialNos+") order by BP.OperateOrgID  DESC,BP.SerialNo DESC";
		ASResultSet dataResultSet = Sqlca.getASResultSet(dataSql);
		// Data starts at row 1.
		rowNum = 1;
		// xh is the sequence shown in column 0, from 1.
		int xh=1;	
		while(dataResultSet.next()){
			int columnNumber=0;
			ws.addCell(new Label(columnNumber, rowNum, String.valueOf(xh++)));
			columnNumber++;
			// columnNumber is 1 here, so i runs from 1 to 52.
			for(int i = columnNumber; i < columnNumber+52; i++)
			{
				// Sheet column i takes JDBC column i, lining up with the titles that start at
				// column 1.
				ws.addCell(new Label(i, rowNum, dataResultSet.getString(i)));
			}
			rowNum++;
		}
		
		dataResultSet.close();
		wwb.write();
		wwb.close();
		fos.close();
		
		
		FullPath=path + "/" + filename;
		return FullPath;
	}
	
public String CreateXlsSNJR(Transaction Sqlca,String PutOutSerialNos,String path,String DateName)throws Exception{
		String FullPath="";	
		String SerialNos=getSerialNo(PutOutSerialNos);
		
		SimpleDateFormat   bartDateFormat   =   new SimpleDateFormat("yyyy年MM月dd日");  
		DateName = bartDateFormat.format(Date.parse(DateName)).toString();
		String filename =DateName+"合作方乙待放款.xls";
		String FileName = path+"/"+filename;
		File f=new File(FileName);  
		FileOutputStream fos=new FileOutputStream(f);
		WritableWorkbook wwb = Workbook.createWorkbook(fos);
		WritableSheet ws = wwb.createSheet("示例机构待放款清单", 0);
		
		// 52 fixed titles, the sequence plus 51 data columns in select order.
		String text[] = {"序号","出账编号","证件号码","证件类型","客户名称","性别","出生日期","婚姻状况","教育程度","居住详细地址","居住状况","居住地址邮编",
							"住宅电话","手机号码","电子邮箱","单位名称","单位详细地址","单位邮编","单位固话","单位性质","借款人行业名称",
							"职业名称","职务名称","邮寄首选","月收入","微信账号","QQ账号","亲属联系人姓名","亲属联系人关系","亲属联系人座机","亲属联系人手机",
							"其他联系人姓名","其他联系人关系","其他联系人座机","其他联系人手机","客户经理号","支付方式","还款账户开户行",
							"收款账户户名","收款卡号","收款行名称","申请编号","业务品种","申请日期","贷款用途","申请金额","贷款期限","还款方式","还款周期",
							"还款账户卡号","有无本地房产","客户类型"};
		for(int i=0;i<text.length;i++){
			ws.addCell(new Label(i, 0, text[i]));
		}
		
		// The receiving-bank column reads AccountRepayBankId from Business_PutOut rather than the
		// application's bank name, and the query keeps only rows whose DcStatus is null.
		String dataSql = "select BP.SerialNo as SerialNo,IO.CertID as CertID,getItemName('CertType', IO.CertType) as CertType,BP.CustomerName as CustomerName,"
					   + "getItemName('Sex', IO.sex) as Sex,IO.BirthDay as BirthDay,getItemName('Marriage', IO.Marriage) as Marriage,getItemName('EduExperience', IO.EduExperience) as EduExperience,"
					   + "getItemAllAreaCodeName('AreaCode', IO.Familyprovinces) ||IO.FamilyAdd as FamilyAdd,getItemName('FamilyStatus', IO.FamilyStatus) as FamilyStatus,IO.FamilyZIP as FamilyZIP,"
					   + "IO.Housearea || '-' || FamilyTel as FamilyTel,IO.MobileTelephone as MobileTelephone,IO.EmailAdd as EmailAdd,IO.WorkCorp as WorkCorp,"
					   + "getItemAllAreaCodeName('AreaCode', IO.Workprovinces) || IO.WorkAdd as WorkAdd,IO.WorkZip as WorkZip,IO.Corparea || '-' || WorkTel as WorkTel,"
					   + "getItemName('WorkNature', IO.WorkNature) as WorkNature,getItemName('UnitKind', IO.UnitKind) as UnitKind,getItemName('Occupation', IO.Occupation) as Occupation,"
					   + "IO.HeadShip as HeadShip,getItemName('FirstEmail', IO.FirstEmail) as FirstEmail,IO.MonthIncome as MonthIncome,IO.WECHATACCOUNTNO as WECHATACCOUNTNO,"
					   + "IO.QQACCOUNTNO as QQACCOUNTNO,(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName, "
					   + "(select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip,"
					   + "(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone,"
					   + "(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone,"
					   + "(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName,"
					   + "(select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip,"
					   + "(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone,"
					   + "(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone,"
					   + "BA.OPERATEUSERID as OPERATEUSERID,getItemName('PaymentMode', BP.PaymentMode) as PaymentMode,BP.AccountRepayBankId,BP.GatheringName,BP.GatheringCardId,BP.AccountinBank,BA.SerialNo as BASerialNo,"
					   + "getBusinessName(BP.businessType) as BusinessType,BA.InputDate as InputDate,getItemName('Purpose', BC.PurPose) as PurPose,"
					   + "BP.BusinessSum as BusinessSumBA,BP.LoanTerm as LoanTerm,getItemName('MainReturnMethod', BA.MainReturnType) as MainReturnType,getItemName('PayCyc', BA.ReturnPeriod) as ReturnPeriod,"
					   + "BP.Deductaccno as Deductaccno,getItemName('HaveNot', IO.LocalHouseFlag) as LocalHouseFlag,getItemName('NewCustomerType', IO.EmployeeType) as EmployeeType "
					   + "from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID "
					   + "and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno and BP.DcStatus "
					   + " is null and BP.PutoutStatus='0' and BP.lineid='RL20161202000001' "
					   + "and BP.SERIALNO  IN  ("+SerialNos+") ";
					  // Rows come in ascending serial-number order.
					  dataSql +=" order by BP.SerialNo ASC";
		ASResultSet dataResultSet = Sqlca.getASResultSet(dataSql);
		int rowNum=1;
		int xh=1;
		while(dataResultSet.next()){
			int columnNumber=0;
			ws.addCell(new Label(columnNumber, rowNum, String.valueOf(xh++)));
			columnNumber++;
			// columnNumber is 1, so i runs from 1 to 51 and sheet column i takes JDBC column i.
			for(int i = columnNumber; i < columnNumber+51; i++)
			{
				ws.addCell(new Label(i, rowNum, dataResultSet.getString(i)));
			}
			rowNum++;
		}
		
		dataResultSet.close();
		wwb.write();
		wwb.close();
		fos.close();
		FullPath=path + "/" + filename;
		return FullPath;
	}

public String CreateXlsCZ(Transaction Sqlca,String PutOutSerialNos,String path,String DateName)throws Exception{
	String FullPath="";	
	String SerialNos=getSerialNo(PutOutSerialNos);
	
	SimpleDateFormat   bartDateFormat   =   new SimpleDateFormat("yyyy年MM月dd日");  
	DateName = bartDateFormat.format(Date.parse(DateName)).toString();
	String filename =DateName+"合作方丙待放款.xls";
	String FileName = path+"/"+filename;
	File f=new File(FileName);  
	FileOutputStream fos=new FileOutputStream(f);
	WritableWorkbook wwb = Workbook.createWorkbook(fos);
	WritableSheet ws = wwb.createSheet("示例机构待放款清单", 0);
	
	// 37 fixed titles: the sequence plus 36 data columns.
	String text[] = {"序号","出账编号","客户名称","证件类型","证件号码","年收入","收款卡号","贷款用途","性别","出生日期",
			 		 "手机号码","有无本地房产","居住状况","居住详细地址","居住地邮编","子女是否在本地就学","是否农户",
			 		 "是否市场经营户","经营地址","经营品种","住宅/经营电话","婚姻状况","所在国家","单位名称","单位详细地址",
			  		 "教育程度","电子邮箱","客户经理号","业务品种","申请日期","合同到期日","申请金额","贷款期限","还款方式",
			         "还款周期","还款账户卡号","客户类型"};
	for(int i=0;i<text.length;i++){
		ws.addCell(new Label(i, 0, text[i]));
	}
	
	// Several values are recoded with defaults: purpose 80 gives 经营 and anything else 消费;
	// FAMILYSTATUS 1 or 2 gives 自置 and anything else, NULL included, 租赁; MARRIAGE 10 gives 未婚, 20
	// to 23 give 已婚 and anything else 离异; employee type 060 gives 是, otherwise 否. Two single-space
	// literals fill the 客户经理号 and 合同到期日 columns.
	String dataSql = 
			"select BP.SerialNo,BP.CustomerName,getItemName('CertType',IO.CertType),IO.CertID,IO.YEARINCOME,BP.GATHERINGCARDID, decode(BA.PurPose,'80','经营','消费'),getItemName('Sex',IO.sex),IO.BirthDay,IO.MobileTelephone,"
		   + "getItemName('HaveNot',IO.LOCALHOUSEFLAG),decode(IO.FAMILYSTATUS,'1','自置','2','自置','租赁'),getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd,IO.FamilyZIP,getItemName('YesNo',IO.CHILDRENWHETHERLOCALSCHOOL),"
		   + "getItemName('YesNo',IO.CREDITFARMER),decode(IO.EmployeeType,'060','是','否'),getItemAllAreaCodeName('AreaCode',IO.WORKPROVINCES)||IO.WORKADD,getItemName('UnitKind',IO.UNITKIND),IO.CORPAREA||'-'||IO.WORKTEL,decode(IO.MARRIAGE,'10','未婚','20','已婚','21','已婚','22','已婚','23','已婚','离异'),'中华人民共和国',"
		   + "IO.WORKCORP,getItemAllAreaCodeName('AreaCode',IO.WORKPROVINCES)||IO.WORKADD,decode(IO.EDUEXPERIENCE,'10','研究生','11','研究生','12','研究生','40','高中','50','高中','60','高中','70','初中','80','初中','90','初中',getItemName('EducationExperience',IO.EDUEXPERIENCE)),IO.EmailAdd,"
		   + "' ',getBusinessName(BP.businessType),BA.InputDate,' ',BP.BusinessSum,BP.LoanTerm,getItemName('MainReturnMethod',BA.MainReturnType),getItemName('PayCyc',BA.ReturnPeriod),"
		   + "BP.Deductaccno,getItemName('NewCustomerType',IO.EmployeeType)"
		   + " from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno "
		   + "and BP.PutoutStatus='0' and BP.lineid='RL20161214000001' "
		   + "and BP.SERIALNO IN ("+SerialNos+")";
	// Rows come in ascending serial-number order.
	dataSql += " order by BP.SerialNo ASC";
	ASResultSet dataResultSet = Sqlca.getASResultSet(dataSql);
	int rowNum=1;
	int xh=1;
	while(dataResultSet.next()){
		int columnNumber=0;
		ws.addCell(new Label(columnNumber, rowNum, String.valueOf(xh++)));
		columnNumber++;
		// columnNumber is 1, so i runs from 1 to 36 and sheet column i gets JDBC column i.
		for(int i = columnNumber; i < columnNumber+36; i++)
		{
			ws.addCell(new Label(i, rowNum, dataResultSet.getString(i)));
		}
		rowNum++;
	}
	
	dataResultSet.close();
	wwb.write();
	wwb.close();
	fos.close();
	
	FullPath=path + "/" + filename;
	return FullPath;
}



	/**
	 * 生成润通小贷待放款的Excel文件
	 * @param sTransaction
	 * @param sObjectNo
	 * @param sPath
	 * @param sInputDate
	 * @return
	 * @throws Exception
	 */
	public String CreateXlsRTXD(Transaction sTransaction,String sObjectNo,String sPath,String sInputDate) throws Exception{
		
		// returnStr ends as the workbook path.
		String returnStr = "";
//生成实体文件		
		String sSerialNo = getSerialNo(sObjectNo); //将@分隔的出帐流水号拼成in条件
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy年MM月dd日");  
		// The input must be a form Date.parse accepts, or this throws IllegalArgumentException.
		// The millisecond value it returns is then rendered in the yyyy年MM月dd日 form for the file
		// name.
		String sFileDate = simpleDate.format(Date.parse(sInputDate));
		String sFileName = sFileDate+"润通小贷待放款.xls";
        File f = new File(sPath+"/"+sFileName);
        // An existing file of the same name is overwritten, so the same date always yields one
        // sheet.
        FileOutputStream fo = new FileOutputStream(f); //指向f的文件输出流
        // Cells are held in memory until wb.write().
        jxl.write.WritableWorkbook wb = Workbook.createWorkbook(fo);
        jxl.write.WritableSheet ws = wb.createSheet("大数金融待放款清单", 0);
        
        // iTitleCount is the next header column; the sequence title takes column 0.
        int iTitleCount = 0;
        // Titles come from PutOutListRTXD minus seven listed indexes, in Colindex order; a null
        // Colheader makes trim() throw.
        ASResultSet asTitle = sTransaction.getASResultSet("select ColName,Colheader from dataobject_library "
        		+ "where dono = 'PutOutListRTXD' and colvisible = '1' and colindex not  in "
        		+ "('0003','0005','0006','0007','0008','0009','0520') order by Colindex"); //所列列号不导出

        // The sequence column takes column 0, so the exported titles start at column 1 and line up
        // with the data columns below.
        ws.addCell(new jxl.write.Label(iTitleCount++,0,"序号")); 
        while(asTitle.next()){
			ws.addCell(new jxl.write.Label(iTitleCount++,0,asTitle.getString("Colheader").trim()));
        }
        asTitle.close();        
        
        // The select returns 51 columns and keeps only put-outs whose DcStatus is null.
        ASResultSet asContent = sTransaction.getASResultSet(" select BP.SerialNo as SerialNo,"+
														        	"IO.CertID as CertID,"+
														        	"getItemName('CertType',IO.CertType) as CertType,"+
														        	"BP.CustomerName as CustomerName,"+
														 		   " getItemName('Sex',IO.sex) as Sex,"+
														        	"IO.BirthDay as BirthDay,"+
														        	"getItemName('Marriage',IO.Marriage) as Marriage,"+
														        	"getItemName('EduExperience',IO.EduExperience) as EduExperience,"+
														        	"getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd,"+
														        	"getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus,"+
														        	"IO.FamilyZIP as FamilyZIP,"+
														 		   "IO.Housearea||'-'||FamilyTel as FamilyTel,"+
														        	"IO.MobileTelephone as MobileTelephone,"+
														        	"IO.EmailAdd as EmailAdd,"+
														 		   " IO.WorkCorp as WorkCorp,"+
														        	"getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd,"+
														        	"IO.WorkZip as WorkZip,"+
														        	"IO.Corparea||'-'||WorkTel as WorkTel,"+
														        	" getItemName('WorkNature',IO.WorkNature) as WorkNature,"+
														 		   "getItemName('UnitKind',IO.UnitKind) as UnitKind,"+
														        	"getItemName('Occupation',IO.Occupation) as Occupation,"+
														        	"IO.HeadShip as HeadShip,"+
														        	"getItemName('FirstEmail',IO.FirstEmail) as FirstEmail,"+
														 		   "IO.MonthIncome as MonthIncome,"+
														        	"IO.WECHATACCOUNTNO as WECHATACCOUNTNO,"+
														        	"IO.QQACCOUNTNO as QQACCOUNTNO,"+
														 		   "(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName,"+
														 		   " (select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip,"+
														 		   " (select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone,"+
														 		   " (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone,"+
														 		   " (select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName,"+
														 		   " (select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip,"+
														 		   " (select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone,"+
														 		   " (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone,"+
														 		   "BA.OPERATEUSERID as OPERATEUSERID,"+
														 		   "getItemName('PaymentMode',BP.PaymentMode) as PaymentMode,"+
														 		   "BA.AccountRepayBank as AccountRepayBank,"+
														 		   "BP.GatheringName as GatheringName,"+
														 		   "BP.GatheringCardID as GatheringCardID,"+
														 		   "BP.AccountInBank as AccountInBank,"+
														 		   "BA.SerialNo as BASerialNo,"+
														 		   "getBusinessName(BP.businessType) as BusinessType,"+
														 		   "BA.InputDate as InputDate,"+
														 		   "getItemName('Purpose',BC.PurPose) as PurPose,"+
														 		   "BP.BusinessSum as BusinessSumBA,"+
														 		   "BP.LoanTerm as LoanTerm,"+
														 		   "getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType,"+
														 		   "getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod,"+
														 		   "BP.Deductaccno as Deductaccno,"+
														 		   "getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag,"+
														 		   "getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType "+
														 		   "from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA "+ 
														 		   "where BP.CUSTOMERID=IO.CUSTOMERID "+
														 		   "and BC.SerialNo=BP.ContractSerialNo "+
														 		   "and BC.Relativeserialno=BA.Serialno  "+
														 		   "and BP.DcStatus is null "+
														 		   "and BP.PutoutStatus='0' "+
														 		   "and BP.lineid='RL20170104000002' "+
														 		   "and BP.SERIALNO  IN  ("+sSerialNo+") "+
														 		   "order by BP.SerialNo ASC "); //按出帐流水号升序
        // i is the sheet row from 1 and l the sequence number from 1; both rise once per record.
        int i = 1,l=1;
        while(asContent.next()){
        	int k = 0;
            // Column 0 gets the sequence, written before the data columns.
            ws.addCell(new jxl.write.Label(k++,i,l++ + ""));
        	// Select columns 1 to 51 go to the same sheet column index. Headers must come in the
        	// same order as the select list, or labels and values drift apart.
        	for(int j=1;j<52;j++){
        		
    			ws.addCell(new jxl.write.Label(j,i,asContent.getString(j)));
        	}
        	i++;
        }
        asContent.close();
        // The workbook must be written and closed before the stream under it is closed, or the
        // file is left incomplete.
        wb.write();
        wb.close();
        fo.close();
        // The return value is the directory joined to the file name with /.
        returnStr = sPath+"/"+sFileName;
		return returnStr;
	}
	
	
	
	
	/**
	 * 生成廊坊银行待放款开卡信息的文本文件
     * 	@Param:  "sObjectNo"   需要导出的出帐流水号集合,已带引号并以英文','分割
     * 			 "sFilePath"   需要导出的文件路径
     * 			 "sInputDate"  文件名前缀
     * @return：String 返回值为文件地址
	 * @throws Exception 
     */
	public static String OpenCardFileLF(Transaction Sqlca,String sObjectNo,String sFilePath,String sInputDate) throws Exception {  
//		生成实体文件		
		String ssql = "select ii.CertID,ii.FullName," +
				"CASE ii.Sex WHEN '1' THEN '02' WHEN '2' THEN '03' else '01' END as Sex," +
				"ii.MobiletelePhone,ii.FamilyAdd,ba.SerialNo " +
				"from business_putout bp,Ind_info ii,business_apply ba " +
				" where bp.customerid = ii.customerid and " +
				" BP.PutoutStatus='0' and BP.lineid='RL20150105000002' " +
				"and ba.bar_code_no = bp.bar_code_no " +
				"  and BP.SERIALNO  IN  ("+checkQuotedList(sObjectNo)+") "+
				" order by bp.Serialno";
		// checkQuotedList has already run while ssql was built, outside the try block, so a
		// malformed list throws IllegalArgumentException to the caller instead of being printed.
		// The apply row is joined to the put-out by bar_code_no, not by serial number.
		BufferedWriter bfWriter = null;
		OutputStreamWriter writer = null;
		FileOutputStream stream = null;
		String fileName = "";
		// i counts records from 1 and decides whether a line break follows the current record.
		int i=1;
		// The prefix is used as given; CreateXlsLF passes its formatted yyyy年MM月dd日 date.
		fileName = sInputDate+"廊坊银行待放款开卡信息.txt";
		File f = new File(sFilePath+"/"+fileName);
		// Creating the file is separate from opening the stream; a failure here is printed, and if
		// the file still cannot be written the stream constructor throws FileNotFoundException,
		// which the catch below prints.
		if (!f.exists()) {  
            try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}  
        } 
		try {	        
	        // An existing file of the same name is overwritten, so rerunning with the same
	        // sInputDate yields one header and one set of records.
	        stream = new FileOutputStream(sFilePath+"/"+fileName);
	        // Text is encoded as UTF-8 regardless of the platform default.
	        writer = new OutputStreamWriter(stream, "UTF-8");
	        bfWriter = new BufferedWriter(writer);
	        // trim() strips only the ends, so the spaces inside the header titles are kept.
	        bfWriter.write("证件种类|证件号码|中文名称|性别| 电话号码 |  地址  | 金额 | 备注信息 |是否开通短信".trim());
			// Each line break is "\r" followed by the platform line separator, so on Unix it is
			// "\r\n".
			bfWriter.write("\r");
			bfWriter.newLine();
			// Rows come in put-out serial-number order, the same order as the spreadsheet.
			ASResultSet asPutout = Sqlca.getASResultSet(ssql);
			while(asPutout.next()){	
			// Each field passes through DataConvert.toString before being joined.
			String sCertID = DataConvert.toString(asPutout.getString("CertID"));
			String sFullName = DataConvert.toString(asPutout.getString("FullName"));
			String sSex = DataConvert.toString(asPutout.getString("Sex"));
			String sMobiletelePhone = DataConvert.toString(asPutout.getString("MobiletelePhone"));
			String sFamilyAdd = DataConvert.toString(asPutout.getString("FamilyAdd"));
			String sSerialNo = DataConvert.toString(asPutout.getString("SerialNo"));
			// Each record is the fixed code 10, then ID, name, sex code from the query (1 becomes
			// 02, 2 becomes 03, anything else 01), phone, address prefixed with *, 0, the
			// application serial number, 0 and a trailing pipe, with the whole line trimmed.
			bfWriter.write(("10|"+sCertID+"|"+sFullName+"|"+sSex+"|"+sMobiletelePhone+"|*"+sFamilyAdd+"|0|"+sSerialNo+"|0|").trim());
				
				// A break is written only between records, so the file ends without a trailing
				// line break.
				if(i<asPutout.getRowCount()){
					// This relies on getRowCount returning the number of rows fetched; the break
					// is "\r" plus the platform separator, as after the header.
					bfWriter.write("\r");
					 bfWriter.newLine();
				}
				i++;
			}
			asPutout.close();
			// Flushing before closing pushes the last buffered record into the file.
			bfWriter.flush();
			// Closing the BufferedWriter also closes the writer and stream under it, so the
			// following close calls act on already closed streams.
			bfWriter.close();
			writer.close();
			stream.close();
			
			} catch (Exception ex) {
				// Any error while writing is printed and swallowed, so the caller still receives
				// the path.
				ex.printStackTrace();
					  }	
			// The path is built from sFilePath and the name whether or not the write succeeded.
			return sFilePath+"/"+fileName;
	  }
	

	
	
	 
     /**
      * 计算首次还款日:当天小于25日取下月同日,否则取下月25日
      * return：String 格式为yyyy/MM/dd
     * @throws ParseException 
     */

	 public static String getFirstRepayDate() throws ParseException{
			// parse below expects StringFunction.getToday to return yyyy/MM/dd text; any other
			// form throws ParseException.
			SimpleDateFormat simpd = new SimpleDateFormat("yyyy/MM/dd");
			Calendar c = null;
			Date date = null;
			String sDate = "";
			String sToday = StringFunction.getToday();
			// The day is the text after the last "/", so for a yyyy/MM/dd value it is the
			// two-digit day, which Integer.parseInt reads without its leading zero.
			String sDay = sToday.substring(sToday.lastIndexOf("/")+1,sToday.length());
			// If today is before the 25th, the repay date is the same day next month. For example,
			// the 10th gives the 10th of next month. Because the day is under 25, adding a month
			// never has to shorten the day.
			if (Integer.parseInt(sDay)<25) {
				date = simpd.parse(sToday);
				c = new GregorianCalendar();
				c.setTime(date);
				// Calendar.add carries into the next year, so December rolls over to January.
				c.add(c.MONTH, 1);
				sDate = simpd.format(c.getTime());
			}else {
				// The month is advanced first and the day replaced afterwards, so the
				// December-to-January rollover still applies here.
				date = simpd.parse(sToday);
				c = new GregorianCalendar();
				c.setTime(date);
				c.add(c.MONTH, 1);
				sDate = simpd.format(c.getTime());
				// From the 25th on, the day is replaced by 25, for example the 28th gives the 25th
				// of next month. Any month-end clamping done by add (the 31st becoming the 30th)
				// is discarded here.
				sDate = sDate.substring(0,sDate.lastIndexOf("/"))+"/25";
			}
			// Returned as yyyy/MM/dd text.
			return sDate;
		}

    /**
     * 		校验已带引号并以英文','分割的流水号串,每项须为单引号包围且内部单引号已转义
     * @param sList
     * @return
     */
	private static String checkQuotedList(String sList){
		// Accepts one or more single-quoted items separated by commas, with any quote inside an
		// item doubled. An example is 'A1','B''2'. Null, an empty string or an unquoted item throw
		// IllegalArgumentException.
		if(sList == null || !sList.matches("\\s*'(?:[^']|'')*'\\s*(?:,\\s*'(?:[^']|'')*'\\s*)*")){
			throw new IllegalArgumentException("Invalid serial number list");
		}
		// The list is returned unchanged, so the caller splices exactly the text it passed.
		return sList;
	}

    /**
     * 		将@分隔的流水号拼成sql语句in条件使用的带引号串
     * @param sSerialNo
     * @return
     */
	public static String getSerialNo(String sSerialNo){
		// A null input throws NullPointerException. An empty string yields one empty item, "''".
		String[] sArray = sSerialNo.split("@");
        // mulserial grows one quoted item at a time.
        String mulserial="";
        // String.split drops trailing empty items, so "A@B@" gives 'A','B', while "A@@B" keeps a
        // middle '' item and a lone "@" gives an empty result.
        for(int i=0;i<sArray.length;i++){
            // Doubling quotes keeps a value inside its quoted literal. For example "A1@B'2"
            // becomes 'A1','B''2'.
            String sItem = sArray[i].replace("'", "''"); //转义单引号
            // The last item gets no trailing comma, so the list can go straight between IN
            // parentheses.
            if(i+1 == sArray.length){ //处理最后一个
                mulserial += "'"+sItem+"'";
            }else{
            mulserial += "'"+sItem+"',";
            }
        }
        return mulserial;
	}
	
    
    /** 
     * 压缩文件到压缩包 
     *  
     * @param zipFile 
     *            要压缩到的zip包文件 
     * @param zipBasePath 
     *            压缩包内的文件夹， “/”表示zip压缩文件内的根目录 
     * @param files 
     *            要压缩的文件或文件夹 
     * @throws IOException 
     */  
    public void ZipFiles(File zipFile, String zipBasePath, File[] files) throws IOException {  
        // FileOutputStream creates the zip file or truncates an existing one.
        ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(  
                zipFile));  
        // GBK encoding is set before any entry is written so that Chinese file names in the
        // archive are kept.
        zipOut.setEncoding("GBK");
        // Any failure inside the recursive call is only printed, so the archive is still closed
        // but may be missing entries.
        ZipFiles(zipOut, zipBasePath, files);  
        // The archive stream is closed once the recursive pass returns, even if that pass printed
        // an error.
        zipOut.close();  
        
        // The message goes to standard output after every call, including ones whose recursive
        // pass printed an error.
        System.out.println("*****************压缩完毕*******************");  
    }  
  
    /** 
     * 压缩文件到压缩包 
     *  
     * @param zipOut 
     *            要压缩到的zip包输出流 
     * @param zipBasePath 
     *            压缩包内文件夹名，“/”表示是zip包内的根目录 
     * @param files 
     *            要压缩的文件或文件夹 
     */  
    public void ZipFiles(ZipOutputStream zipOut, String zipBasePath,  
            File[] files) {  
        //压缩文件包目录相对路径  
        String basePath = zipBasePath.replaceAll("\\*", "/");  
        // The result is discarded, so basePath is used as given. Callers must end it with "/" or
        // the base and file names run together.
        basePath.endsWith("/"); //不自动补末尾的/
        // One 1024-byte buffer serves every file at this level; each recursive call allocates its
        // own.
        byte[] buffer = new byte[1024];    //定义数据块缓冲区    
        //打包文件      
        try {  
            // files must not be null; a null array, or a null listFiles result for a subfolder,
            // fails inside this try and is only printed.
            for(int i = 0; i < files.length; i++) {  
                // Anything that is not a directory becomes a file entry named basePath plus its
                // name.
                if(!files[i].isDirectory()) {    //文件      
                    FileInputStream fis = new FileInputStream(files[i]);  
                    // The entry name is printed to standard output for each file.
                    System.out.println(basePath + files[i].getName());  
                    zipOut.putNextEntry(new ZipEntry(basePath + files[i].getName()));  
                    //将数据块写到压缩文件中      
                    int size = 0;    
                    // The buffer is filled in 1024-byte blocks, and only the bytes actually read
                    // are written.
                    while((size = fis.read(buffer)) > 0){      
                        zipOut.write(buffer, 0, size);    
                    }    
                    // closeEntry ends this file's entry before the next putNextEntry.
                    zipOut.closeEntry();  
                    // The input file is closed only after its entry is finished.
                    fis.close();  
                } else {    //文件夹      
                    //压缩该文件夹      
                    File[] fileAry = files[i].listFiles();  
                    // Asterisks in the folder name become "/", the same replacement applied to the
                    // base path.
                    String sZipDirectory = files[i].getName().replaceAll("\\*", "/");  
                    // Ensures the folder part of the entry name ends in exactly one slash.
                    if(!sZipDirectory.endsWith("/")){  
                    	sZipDirectory = sZipDirectory + "/";  
                    }  
                    // The trailing "/" marks this entry as a directory, so even an empty folder
                    // appears in the archive.
                    zipOut.putNextEntry(new ZipEntry(basePath + sZipDirectory));  
                    // Recursing with the extended base path keeps nested files under their folder
                    // inside the archive.
                    ZipFiles(zipOut, basePath + sZipDirectory, fileAry);      
                }  
            }  
        } catch(Exception e){    
            // Any error stops the remaining files at this level and is printed rather than
            // rethrown, so the caller cannot tell that the archive is partial.
            e.printStackTrace();  
        }  
    }
}

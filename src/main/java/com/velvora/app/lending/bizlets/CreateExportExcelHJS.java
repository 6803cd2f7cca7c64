/*
 * Builds a spreadsheet of put-out records still awaiting release for one fixed line id, packs it
 * into a zip archive and returns the archive path. run calls CreateXls, which writes a
 * timestamp-named .xls under sFilePath and returns its full path, then passes that path to
 * CredteZip, which zips it into the same directory. Column headers are read from the
 * dataobject_library configuration, while cell values come from one joined query over put-out,
 * customer, contract and apply tables. The two steps share only the sFilePath directory, which
 * must already exist.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.zip.FileToZip;
import com.velvora.are.ARE;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.io.File;
import java.io.FileOutputStream;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class CreateExportExcelHJS extends Bizlet {
	/**
	 * Output directory for both the .xls and the .zip; it ends with a slash, so file names are
	 * appended directly.
	 */
	public static String sFilePath = "/wls/filesave/document/credit_xls/";
	/**
	 * Returns the zip path, or an empty string when zipping fails; exceptions from the spreadsheet
	 * step propagate to the caller.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		String xls = CreateXls( Sqlca);
		String zip = CredteZip(xls);
		return zip;
	}
	public static String CreateXls(Transaction Sqlca) throws Exception{
		// Names the file by the current millisecond, so a clock value of 1234567 gives
		// 1234567.xls; separate runs get separate files unless they start in the same millisecond.
		String fileName = String.valueOf(System.currentTimeMillis())+".xls";
    	File file = new File(sFilePath +fileName );  
    	FileOutputStream os = new FileOutputStream(file);  
		
		WritableWorkbook wwb = Workbook.createWorkbook(os);
	    
		// 产生一个对象
		WritableSheet sheet = wwb.createSheet("星河汇通待放款清单", 0);
		Label label = null;
		
		String sColheader = "";  //列头
		// Header text comes from the visible configured columns of PutOutListHJS, excluding
		// indexes 0010 to 0040, in Colindex order.
		String ssql = "select ColName,Colheader from dataobject_library where dono = 'PutOutListHJS' and colvisible = '1'  "
		              +" and    colindex     not  in ('0010','0020','0030','0040') order by Colindex";
		
		ASResultSet rs = Sqlca.getASResultSet(ssql);
		int m=0;	
		// Column 0 of row 0 is the serial-number header, so configured headers start at column 1
		// and line up with the data cells.
		label = new Label(m++, 0,"序号");
		sheet.addCell(label);		
		while(rs.next()){
			sColheader = rs.getString("Colheader");
			// trim is called directly, so every matching Colheader must be non-null.
			sColheader = sColheader.trim();
			label = new Label(m++, 0, sColheader);
			sheet.addCell(label);
		}
		rs.close();
		
		//**********************拼SQL
		String sSql = "select BP.SerialNo as SerialNo,IO.CertID as CertID,getItemName('CertType',IO.CertType) as CertType,BP.CustomerName as CustomerName,"
				+"getItemName('Sex',IO.sex) as Sex,IO.BirthDay as BirthDay,getItemName('Marriage',IO.Marriage) as Marriage,getItemName('EduExperience',IO.EduExperience) as EduExperience,"
				+"getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd,getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus,IO.FamilyZIP as FamilyZIP,IO.Housearea||'-'||FamilyTel as FamilyTel,"
				+"IO.MobileTelephone as MobileTelephone,IO.EmailAdd as EmailAdd,IO.WorkCorp as WorkCorp,getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd,"
				+"IO.WorkZip as WorkZip,IO.Corparea||'-'||WorkTel as WorkTel,getItemName('WorkNature',IO.WorkNature) as WorkNature,getItemName('UnitKind',IO.UnitKind) as UnitKind,"
				+"getItemName('Occupation',IO.Occupation) as Occupation,IO.HeadShip as HeadShip,getItemName('FirstEmail',IO.FirstEmail) as FirstEmail,IO.MonthIncome as MonthIncome,"
				+"IO.WECHATACCOUNTNO as WECHATACCOUNTNO,IO.QQACCOUNTNO as QQACCOUNTNO,"
				//一般联系人1
				+"(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName,"
				+"(select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip,"
				+"(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone,"
				+"(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone,"
				//一般联系人2
				+"(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName,"
				+"(select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip,"
				+"(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone,"
				+"(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone,"
				+"BA.OPERATEUSERID as OPERATEUSERID,"
				+"getItemName('PaymentMode',BP.PaymentMode) as PaymentMode,"
				+"BA.AccountRepayBank as AccountRepayBank,BP.GatheringName as GatheringName,BP.GatheringCardID as GatheringCardID,"
				+"BP.AccountInBank as AccountInBank,"
				+"BA.SerialNo as BASerialNo,"
				+"getBusinessName(BP.businessType) as BusinessType,"
				+"BA.InputDate as InputDate,"
				+"getItemName('Purpose',BC.PurPose) as PurPose,"
				+"BP.BusinessSum as BusinessSumBA,"
				+"BP.LoanTerm as LoanTerm,"
				+"getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType,"
				+"getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod,"
				+"BP.Deductaccno as Deductaccno,"
				+"getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag,"
				+"getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType"
				+" from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno"
				+" and BP.DcStatus  is null and BP.PutoutStatus='0' and BP.lineid='RL20161012000001'"
				+" order by BP.SerialNo ASC";
		// The query selects exactly 51 columns. Each contact subquery takes the ind_relative row
		// with the smallest serialno of type '01' or '02' for the contract's related apply serial,
		// so only the first contact of each type appears, and a missing one yields null. Rows are
		// limited to put-outs with status '0', a null DcStatus and the fixed line id, sorted by
		// put-out serial.
		ASResultSet rsData = Sqlca.getASResultSet(sSql);
		// i is the sheet row, since row 0 holds the headers, and k is the serial number; both
		// start at 1 and rise together, so the serial always equals the row index.
		int i=1;
		int k=1;		
		
		while (rsData.next()) {
			int j=0;
			label = new Label(j++, i, String.valueOf(k++));
			sheet.addCell(label);
			// Result column j lands in sheet column j; the bound 52 reads positions 1 through 51,
			// the full count of selected columns, whatever number of headers the configuration
			// produced.
			for(j=1;j<52;j++){
				label = new Label(j, i,  rsData.getString(j));
				sheet.addCell(label);
			}
			i++;
		}
		rsData.close();
		//把创建的内容写入到输出流中之后进行流的关闭操作
	    wwb.write();
	    wwb.close();    
	    os.close();
	    return sFilePath + fileName;
	}
	/*对文件进行压缩  -- 打包文件*/
	public static String CredteZip(String filePathName){
		// Stays empty when fileToZip reports failure, so callers tell failure apart by an empty
		// result.
		String zipPathName="";		
		String ywPath =sFilePath;
    	// The archive takes its own timestamp after the spreadsheet is written, so its base name
    	// is chosen separately from the .xls name.
    	String zipName=String.valueOf(System.currentTimeMillis()); 
    	FileToZip ftz = new FileToZip();
		// fileToZip gets the source file, the target directory and a base name without extension;
		// the .zip path is built here only when it returns true.
		if(FileToZip.fileToZip(filePathName, ywPath, zipName)){			
			ARE.getLog().warn(filePathName +"======"+ ftz);
			zipPathName = sFilePath + "/" + zipName + ".zip";
			
		}else{			
			ARE.getLog().warn("生成失败");
		}
		return zipPathName;
	}
}

/*
 * Builds a spreadsheet of loan put-out records that match fixed status and line filters, then
 * packs it into a zip archive in the same directory. run calls CreateXls, which writes a header
 * row plus one row per query result into a new .xls file, then hands that file's path to
 * CredteZip. CredteZip compresses it through FileToZip and returns the archive path, or an empty
 * string when zipping reports failure. run returns that string unchanged. Both steps share the
 * static directory sFilePath.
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

/* 下载Excel工具类 */
public class CreateExportExcelDG extends Bizlet {
	// 下载路径
	public static String sFilePath = "/wls/filesave/document/credit_xls/";

	/**
	 * The two steps must run in this order, since the zip step needs the finished .xls path.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		// 生成Excel
		String sFileName = CreateXls(Sqlca);
		// 打包	
		String sZipName = CredteZip(sFileName);
		return sZipName;
	}

	/**
	 * 生成Excel
	 * 
	 * @param Sqlca
	 * @return 路径
	 * @throws Exception
	 */
	public static String CreateXls(Transaction Sqlca) throws Exception {
		FileOutputStream fos = null;
		WritableWorkbook book = null;
		// The file name is the current epoch milliseconds followed by ".xls".
		String excelName = System.currentTimeMillis() + "" + ".xls";
		File file = new File(sFilePath);    
        // Missing parent directories are created too, so the output stream below can open the
        // file.
        if  (!file .exists()  && !file .isDirectory()) {    
            //输出路径不存在的话就创建路径
        	file .mkdirs();
        } 
        // The stream is opened first and the workbook writes into it.
        fos = new FileOutputStream(sFilePath + excelName); // 生成文件。
		book = Workbook.createWorkbook(fos);
		WritableSheet sheet = book.createSheet("示例机构待放款清单", 0);
		// There are 53 headers. Index 0 is the generated row number, and indexes 1 to 52 line up
		// in order with the 52 columns of the select below.
		String[] columnName = {"序号","出账编号","证件号码","证件类型","客户名称","性别","出生日期","婚姻状况","教育程度","户籍地址","居住详细地址","居住状况","居住地址邮编","住宅电话","手机号码","电子邮箱","单位名称","单位详细地址","单位邮编","单位固话","单位性质","借款人行业名称","职业名称","职务名称","邮寄首选","月收入","微信账号","QQ账号","亲属联系人姓名","亲属联系人关系","亲属联系人座机","亲属联系人手机","其他联系人姓名","其他联系人关系","其他联系人座机","其他联系人手机","客户经理号","支付方式","还款账户开户行","收款账户户名","收款卡号","收款行名称","申请编号","业务品种","申请日期","贷款用途","申请金额","贷款期限","还款方式","还款周期","还款账户卡号","有无本地房产","客户类型"}; // 大标题
		for (int i = 0; i < columnName.length; i++) {
			sheet.addCell(new Label(i, 0, columnName[i]));
		}
		// Each put-out row joins its customer info, contract and application. Each relative column
		// comes from the relative with the lowest serialno of type '01' or '02' for that
		// application. Rows are sorted by operating org, then serial number, both descending.
		ASResultSet ars = Sqlca.getASResultSet(" select BP.SerialNo as SerialNo,"
				+ "IO.CertID as CertID,getItemName('CertType',IO.CertType) as CertType,BP.CustomerName as CustomerName, "
				+ "getItemName('Sex',IO.sex) as Sex,IO.BirthDay as BirthDay,getItemName('Marriage',IO.Marriage) as Marriage,"
				+ "getItemName('EduExperience',IO.EduExperience) as EduExperience,getItemAllAreaCodeName('AreaCode',IO.AddressID)||IO.ADDRESS,"
				+ "getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd,getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus,"
				+ "IO.FamilyZIP as FamilyZIP,IO.Housearea||'-'||FamilyTel as FamilyTel,IO.MobileTelephone as MobileTelephone,IO.EmailAdd as EmailAdd, "
				+ "IO.WorkCorp as WorkCorp,getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd,IO.WorkZip as WorkZip,"
				+ "IO.Corparea||'-'||WorkTel as WorkTel, getItemName('WorkNature',IO.WorkNature) as WorkNature,getItemName('UnitKind',IO.UnitKind) as UnitKind,"
				+ "getItemName('Occupation',IO.Occupation) as Occupation,IO.HeadShip as HeadShip,getItemName('FirstEmail',IO.FirstEmail) as FirstEmail,"
				+ "IO.MonthIncome as MonthIncome,IO.WECHATACCOUNTNO as WECHATACCOUNTNO,IO.QQACCOUNTNO as QQACCOUNTNO,"
				+ "(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName, "
				+ "(select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip, "
				+ "(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone, "
				+ "(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone, "
				+ "(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName, "
				+ "(select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip, "
				+ "(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone, "
				+ "(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone,"
				+ "BA.OPERATEUSERID as OPERATEUSERID,getItemName('PaymentMode',BP.PaymentMode) as PaymentMode,BA.AccountRepayBank as AccountRepayBank,"
				+ "BP.GatheringName as GatheringName,BP.GatheringCardID as GatheringCardID,BP.AccountInBank as AccountInBank,BA.SerialNo as BASerialNo,getBusinessName(BP.businessType) as BusinessType,"
				+ "BA.InputDate as InputDate,getItemName('Purpose',BC.PurPose) as PurPose,BP.BusinessSum as BusinessSumBA,BP.LoanTerm as LoanTerm,"
				+ "getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType,getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod,"
				+ "BP.Deductaccno as Deductaccno,getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag,getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType "
				+ "from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA "
				+ "where BP.CUSTOMERID=IO.CUSTOMERID and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno  and BP.DcStatus is null "
				+ "and BP.PutoutStatus='0' and BP.lineid='RL20161206000001' "
				+ "  order by BP.OperateOrgID  DESC,BP.SerialNo DESC");
		// Sheet row index starts at 1 because row 0 holds the headers; sNum is the visible
		// sequence number.
		int rsNum = 1;
		int sNum = 1; // Excel自动生成序号
		while (ars.next()) {
			int i = 0;
			Label numLable = new Label(i, rsNum, sNum++ +""); // 序号
			sheet.addCell(numLable);
			for (i = 1; i < columnName.length; i++) {
				// Sheet column i takes result column i (JDBC columns are 1-based). For example,
				// i=1 puts SerialNo under 出账编号 and i=52 puts EmployeeType under 客户类型.
				Label label = new Label(i, rsNum, ars.getString(i));
				sheet.addCell(label); // 赋值
			}
			rsNum += 1;
		}
		ars.close();
		// The workbook must be written before close, and closed before its stream, so that the
		// data reaches the file.
		book.write(); // 写入工作簿
		book.close(); // 关闭工作簿
		fos.close(); // 关闭文件
		// This full path is what run passes to CredteZip.
		return sFilePath + excelName;
	}
	
	/**
	 * 打包
	 */
	public static String CredteZip(String sFileName) {
		String sZipName = "";
		// The archive name is a second millisecond timestamp, read separately from the .xls name,
		// so the two can differ.
		String zipName = System.currentTimeMillis()+"";
		FileToZip f2z = new FileToZip();
		// The archive is placed in the same directory as the spreadsheet, under the name zipName.
		if(FileToZip.fileToZip(sFileName, sFilePath, zipName)) {
			ARE.getLog().warn(sFileName + "======" + f2z);
			sZipName = sFilePath+"/"+zipName+".zip";//压缩包位置
		}else {
			ARE.getLog().warn("生成失败");
		}
		// The result is the empty string when fileToZip returned false, and run passes it back
		// unchanged.
		return sZipName;
	}
}

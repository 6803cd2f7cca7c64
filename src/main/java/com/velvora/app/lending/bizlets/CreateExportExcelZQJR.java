/*
 * Exports the pending draw-down records of one fixed lending line into a single-sheet Excel
 * workbook, then zips it. run calls CreateXls, which writes a header row and one numbered row per
 * query result into a timestamped .xls under sFilePath. run then hands that path to CredteZip,
 * which packs the file into a timestamped zip in the same directory. sFilePath is the only shared
 * state, and run returns the zip path, or an empty string when zipping fails.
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

/**
 * 生成大数金融待放款的借款信息清单
 */
public class CreateExportExcelZQJR extends Bizlet {
	
	/**
	 * Directory shared by the workbook and the zip; file names are appended straight after it, so
	 * it keeps its trailing slash.
	 */
	public static String sFilePath = "/wls/filesave/document/credit_xls/";	

	/**
	 * The workbook must exist before it can be zipped, so the steps run in this order; an
	 * exception from the export skips zipping and propagates.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		String sExcelFile = CreateXls(Sqlca);
		String sZipFile = CredteZip(sExcelFile);
		return sZipFile;
	}

	public static String CreateXls(Transaction Sqlca) throws Exception {
		// The file name is the current time in milliseconds plus .xls, so each export writes a new
		// file.
		String sFileName = String.valueOf(System.currentTimeMillis()) + ".xls";
		File file = new File(sFilePath + sFileName);
		FileOutputStream fileandstream = new FileOutputStream(file);
		WritableWorkbook workbook = Workbook.createWorkbook(fileandstream);
		WritableSheet sheet = workbook.createSheet("大数金融待放款清单", 0);// 创建工作表

		// Fifty-two titles: the first, a running row number, comes from the loop counter, and the
		// other fifty-one match, in order, the fifty-one columns the query selects.
		String[] ColumnName ={"序号","出账编号","证件号码","证件类型","客户名称","性别","出生日期","婚姻状况","教育程度",
				"居住详细地址","居住状况","居住地址邮编","住宅电话","手机号码","电子邮箱","单位名称","单位详细地址","单位邮编",
				"单位固话","单位性质","借款人行业名称","职业名称","职务名称","邮寄首选","月收入","微信账号","QQ账号",
				"亲属联系人姓名","亲属联系人关系","亲属联系人座机","亲属联系人手机","其他联系人姓名","其他联系人关系",
				"其他联系人座机","其他联系人手机","客户经理号","支付方式","还款账户开户行","收款账户户名","收款卡号",
				"收款行名称","申请编号","业务品种","申请日期","贷款用途","申请金额","贷款期限","还款方式","还款周期",
				"还款账户卡号","有无本地房产","客户类型"};
		
		for(int i=0;i<ColumnName.length;i++){						
		sheet.addCell(new Label(i,0,ColumnName[i]));// 建立表头
		}
		
		// Joins draw-down, customer, contract and application rows for draw-downs with status '0'
		// on one fixed line id, sorted by draw-down serial number. Database functions turn code
		// columns into display names. Each contact column takes the related person with the lowest
		// serial number, of type '01' for the first contact group or '02' for the second.
		ASResultSet rs = Sqlca
				.getASResultSet("select BP.SerialNo as SerialNo,IO.CertID as CertID,getItemName('CertType',IO.CertType) as CertType,BP.CustomerName as CustomerName,getItemName('Sex',IO.sex) as Sex,"+
				"IO.BirthDay as BirthDay,getItemName('Marriage',IO.Marriage) as Marriage,getItemName('EduExperience',IO.EduExperience) as EduExperience,"+
				"getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd,getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus,"+
				"IO.FamilyZIP as FamilyZIP,IO.Housearea||'-'||FamilyTel as FamilyTel,IO.MobileTelephone as MobileTelephone,"+
				"IO.EmailAdd as EmailAdd,IO.WorkCorp as WorkCorp,"+
				"getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd,IO.WorkZip as WorkZip,"+
				"IO.Corparea||'-'||WorkTel as WorkTel,getItemName('WorkNature',IO.WorkNature) as WorkNature,getItemName('UnitKind',IO.UnitKind) as UnitKind,"+
				"getItemName('Occupation',IO.Occupation) as Occupation,IO.HeadShip as HeadShip,getItemName('FirstEmail',IO.FirstEmail) as FirstEmail,"+
				"IO.MonthIncome as MonthIncome,IO.WECHATACCOUNTNO as WECHATACCOUNTNO,IO.QQACCOUNTNO as QQACCOUNTNO,"+
				"(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName,"+
				"(select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip,"+
				"(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone,"+
				"(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone,"+
				"(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName,"+
				"(select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip,"+
				"(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone,"+
				"(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone,"+
                "BA.OPERATEUSERID as OPERATEUSERID,getItemName('PaymentMode',BP.PaymentMode) as PaymentMode,BA.AccountRepayBank as AccountRepayBank,BP.GatheringName as GatheringName,BP.GatheringCardID as GatheringCardID,BP.AccountInBank as AccountInBank,"+
				"BA.SerialNo as BASerialNo,getBusinessName(BP.businessType) as BusinessType,BA.InputDate as InputDate,getItemName('Purpose',BC.PurPose) as PurPose,"+
				"BP.BusinessSum as BusinessSumBA,BP.LoanTerm as LoanTerm,getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType,getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod,BP.Deductaccno as Deductaccno,"+
				"getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag,getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType"+
                " from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID and BC.SerialNo=BP.ContractSerialNo"+
				" and BC.Relativeserialno=BA.Serialno and BP.PutoutStatus='0' and BP.lineid='RL20161104000001' order by BP.SerialNo ASC");
		
		int i = 0, j = 0, count = 1;
		while (rs.next()) {
			i = 1;
			j = 0;
			// Writes count into column 0, then increments it, so the rest of this record goes to
			// row count - 1; the first record lands in row 1 showing 1.
			sheet.addCell(new Label(j++, count, String.valueOf(count++)));
			// JDBC columns are 1-based and j equals i after the j++ above, so result column 1, the
			// draw-down serial number, sits under the second title.
			for (; i < ColumnName.length; i++,j++) {
				sheet.addCell(new Label(j, count - 1, rs.getString(i)));
			}
		}

		rs.close();
		// The workbook is written before it is closed, and the stream is closed last, so the file
		// is complete when its path is returned.
		workbook.write();
		workbook.close();
		fileandstream.close();
		return sFilePath + sFileName;
	}

	/**
	 * Returns the zip path, or an empty string when FileToZip reports failure, so callers must
	 * check for an empty result.
	 */
	public static String CredteZip(String sFileName) {
		String reszip = "";

		// The zip base name is a fresh timestamp taken after the workbook is written, so it need
		// not match the .xls name.
		String sZipName = String.valueOf(System.currentTimeMillis());
		FileToZip zip = new FileToZip();
		boolean bSuccess = FileToZip.fileToZip(sFileName, sFilePath, sZipName);
		if (bSuccess) {
			ARE.getLog().warn(sFileName + "======" + zip);
			reszip = sFilePath + "/" + sZipName + ".zip";
		} else {
			ARE.getLog().warn("生成失败");
		}
		return reszip;
	}

}

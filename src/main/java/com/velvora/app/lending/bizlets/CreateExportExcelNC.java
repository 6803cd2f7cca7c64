/*
 * Builds a spreadsheet of put-out records awaiting release for one fixed line id, zips it and
 * returns the archive path. run passes the .xls path from CreateXls to CredteZip, and both steps
 * write under sFilePath, which must already exist. Headers come from the fixed sFiedHeader array,
 * whose length also sets how many result columns are copied per row, so the array and the query
 * must stay aligned position by position. Each row also carries entrusted-payment columns filled
 * from literals, plus a fee computed from the business sum.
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

public class CreateExportExcelNC extends Bizlet
{
	/**
	 * Target directory for both files; it ends with a slash, so names are appended directly.
	 */
	public static String sFilePath = "/wls/filesave/document/credit_xls/";
	
	/**
	 * Returns the zip path, or an empty string when zipping fails; exceptions from building the
	 * spreadsheet propagate.
	 */
	public Object run(Transaction Sqlca) throws Exception
	{
		String xls = CreateXls( Sqlca);
		String zip = CredteZip(xls);
		return zip;
	}
	
	public static String CreateXls(Transaction Sqlca) throws Exception
	{
		// Names the file by the current millisecond, so a clock value of 1234567 gives
		// 1234567.xls; runs in the same millisecond would share a name.
		String fileName = String.valueOf(System.currentTimeMillis())+".xls";
    	File file = new File(sFilePath +fileName );  
    	FileOutputStream os = new FileOutputStream(file);  
		
		WritableWorkbook wwb = Workbook.createWorkbook(os);
	    
		// 产生一个对象
		WritableSheet sheet = wwb.createSheet("星河汇通待放款清单", 0);
		Label label = null;
		
		//**********************拼SQL
		//ind_info 借款人各项信息
		//BP 放款表
		//BC 合同表
		//BA 申请表
		String sFiedHeader[] = {"序号","出账编号","证件号码","证件类型","客户名称","性别","出生日期","婚姻状况","配偶姓名","配偶身份证号","教育程度","居住详细地址","居住状况","居住地址邮编","住宅电话",
								"手机号码","电子邮箱","单位名称","单位详细地址","单位邮编","单位固话","单位性质","借款人行业名称","职业名称","职务名称","邮寄首选","月收入","微信账号",
								"QQ账号","亲属联系人姓名","亲属联系人关系","亲属联系人座机","亲属联系人手机","其他联系人姓名","其他联系人关系","其他联系人座机","其他联系人手机","客户经理号","支付方式",
								"还款账户开户行","收款账户户名","收款卡号","收款行名称","委托支付1-收款人名称","委托支付1-收款账号","委托支付1-账户开户行","委托支付1-用途","委托支付1-金额","申请编号",
		                        "业务品种","申请日期","贷款用途","申请金额","贷款期限","还款方式","还款周期","还款账户卡号","有无本地房产","客户类型",
		                        };
		// The 59 headers fill row 0, columns 0 to 58; index 0 is the serial-number column, and
		// indexes 1 to 58 must match query columns 1 to 58 in order, because the data loop copies
		// by position.
		for(int a=0;a<sFiedHeader.length;a++){  
			label = new Label(a, 0, sFiedHeader[a]);
			sheet.addCell(label);
        }
		
		// Selects 58 columns in header order. Each contact subquery picks the ind_relative row
		// with the smallest serialno of type '01' or '02' for the contract's related apply, giving
		// null when none exists. The entrusted-payment columns are constants except ConsultingFee,
		// which is 3% of BP.BusinessSum, so a sum of 20000 gives 600. Filters keep put-outs with
		// status '0', a null DcStatus and the fixed line id.
		String sSql = "select BP.SerialNo as SerialNo,IO.CertID as CertID,getItemName('CertType',IO.CertType) as CertType,BP.CustomerName as CustomerName,"
				+"getItemName('Sex',IO.sex) as Sex,IO.BirthDay as BirthDay,getItemName('Marriage',IO.Marriage) as Marriage,IO.SpouseName as SpouseName,"
				+"IO.SpouseId AS SpouseId,getItemName('EduExperience',IO.EduExperience) as EduExperience,"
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
				//客户经理号
				+"BA.OPERATEUSERID as OPERATEUSERID,"
				//支付方式和账户开户行
				+"getItemName('PaymentMode',BP.PaymentMode) as PaymentMode,"
				+"BA.AccountRepayBank as AccountRepayBank,BP.GatheringName as GatheringName,BP.GatheringCardID as GatheringCardID,"
				+"BP.AccountInBank as AccountInBank,"
				//委托支付
				+"'星河汇通集团' as PayName,'0000000000000000' as Payment,'四川天府银行股份有限公司西河支行' as OpenBank,"
				+"'咨询费' as ConsultingPose,(BP.BusinessSum * 0.03) as ConsultingFee,"
				//申请合同相关信息		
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
				+" from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA "
				+"where BP.CUSTOMERID=IO.CUSTOMERID and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno "
				+"and BP.PutoutStatus='0' and BP.DcStatus  is null and BP.lineid='RL20160418000001' ";
			// Ordering by put-out serial makes the row order, and so the serial numbers in column
			// 0, follow BP.SerialNo ascending.
			sSql += "    order by BP.Serialno asc";
		
		ASResultSet rsData = Sqlca.getASResultSet(sSql);
		// i is the sheet row below the header row and k the serial number; both start at 1 and
		// rise together, so each serial equals its row index.
		int i=1;
		int k=1;		
		
		while (rsData.next()) {
			int j=0;
			label = new Label(j++, i, String.valueOf(k++));
			sheet.addCell(label);
			// The bound is the header length, 59, so result columns 1 to 58 are read; a header
			// added without a matching select column, or the reverse, shifts every cell after it
			// out of place.
			for(j=1;j<sFiedHeader.length;j++){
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
		// Stays empty when fileToZip reports failure, so an empty return signals failure to run's
		// caller.
		String zipPathName="";		
		String ywPath =sFilePath;
    	// The archive name is a fresh timestamp taken after the spreadsheet exists, chosen
    	// separately from the .xls name.
    	String zipName=String.valueOf(System.currentTimeMillis()); 
    	FileToZip ftz = new FileToZip();
		// fileToZip receives the source path, the target directory and a base name without
		// extension; the .zip path is formed only when it returns true.
		if(FileToZip.fileToZip(filePathName, ywPath, zipName)){			
			ARE.getLog().warn(filePathName +"======"+ ftz);
			// The returned path joins sFilePath, the base name and .zip, naming the directory
			// fileToZip was told to write into.
			zipPathName = sFilePath + "/" + zipName + ".zip";
			
		}else{			
			ARE.getLog().warn("生成失败");
		}
		return zipPathName;
	}
}

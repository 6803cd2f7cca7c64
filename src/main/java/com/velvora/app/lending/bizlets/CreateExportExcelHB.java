/*
 * Exports pending loan disbursements to a spreadsheet and returns the path of a zip that holds it.
 * run calls CreateXls first. CreateXls writes a header row, then one row per put-out record with
 * PutoutStatus '0' on a fixed lineid, into an .xls named by the current milliseconds under
 * sFilePath. The returned path is then passed to CredteZip, which packs the file into a zip in the
 * same directory. The caller gets the zip path, or an empty string when zipping reports failure.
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

public class CreateExportExcelHB extends Bizlet{
	/**
	 * Shared by CreateXls and CredteZip, so the xls and the zip end up in the same directory. File
	 * names are appended to it directly, so the value must end in a separator.
	 */
	public static String sFilePath = "/wls/filesave/document/credit_xls/";
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// The order is required: CreateXls has written and closed the workbook before CredteZip
		// reads the file at the returned path.
		return CredteZip(CreateXls(Sqlca));
	}

	/**
	 * 生成Excel
	 * @param sqlca 数据库事务
	 * @return 生成路径
	 * @throws Exception
	 */
	public static String CreateXls(Transaction sqlca) throws Exception {
		// The file name is the millisecond timestamp, for example 1700000000000.xls. Joined to
		// sFilePath, it is also what this method returns.
		String relativePath = String.valueOf(System.currentTimeMillis()) + ".xls";
		File xlsFile = new File(sFilePath + relativePath);
		FileOutputStream fos = new FileOutputStream(xlsFile);//excel输出到流中
		// The workbook buffers its cells and only pushes them into fos when wbook.write() runs
		// after the data loop.
		WritableWorkbook wbook = Workbook.createWorkbook(fos);
		WritableSheet sheet = wbook.createSheet("样例商户待放款清单", 0); //创建一个可写的sheet
		// There are 55 headers. Column 0 is the running number, and columns 1 to 54 pair with the
		// 54 selected columns in order. A header added or removed needs the same change in the SQL
		// and in the bound 55 of the row loop.
		String titles[] = {"序号","出账编号", "证件号码", "证件类型", "客户名称","性别", 
				"出生日期", "婚姻状况", "教育程度",
				"最高学历", "最高学位", "居住详细地址", "居住状况", "居住地址邮编", "住宅电话", "手机号码", 
				"电子邮箱", "单位名称", "单位详细地址", "单位邮编", "单位固话", "单位性质",
			    "借款人行业名称","职业名称","职务名称","邮寄首选","月收入","微信账号","QQ账号",
			   "亲属联系人姓名","亲属联系人关系","亲属联系人座机","亲属联系人手机",
			    "其他联系人姓名","其他联系人关系","其他联系人座机","其他联系人手机",
			    "客户经理号","支付方式","还款账户开户行","收款账户户名","收款卡号","收款行名称",
			    "申请编号","业务品种","申请日期","贷款用途","申请金额","贷款期限",
			    "还款方式","贷款利率（固定）","还款周期","还款账户卡号","有无本地房产",
			    "客户类型"
			    };
		Label label;
		// Row 0 holds the headers, so data rows start at index 1.
		for (int i = 0; i < titles.length; i++) {
			label = new Label(i, 0, titles[i]);
			sheet.addCell(label);
		}
		
		//根据业务sql生成excel内容
		ASResultSet rs = null;
		// Values are read by position, so the select list must keep header order. Each contact
		// field takes the ind_relative row with the smallest serialno for the contract's
		// relativeserialno: type '01' fills the kin columns and '02' the other-contact columns.
		// When no such row exists, those columns are null. The rate column is the literal '8%' for
		// every row.
		String SQL = "select BP.SerialNo,"
				+" IO.CertID,"
				+" getItemName('CertType', IO.CertType),"//证件类型
				+" BP.CustomerName,"//客户名称 借款人姓名
				+" getItemName('Sex', IO.sex),"//性别
				+" IO.BirthDay,"//出生日期
				+" getItemName('Marriage', IO.Marriage),"//婚姻
				+" getItemName('EduExperience', IO.EduExperience),"//教育程度
				+" getItemName('EducationExperience', IO.EDUEXPERIENCE),"//最高学历
				+" getItemName('EduDegree', IO.EDUDEGREE),"//  最高学位
				+" getItemAllAreaCodeName('AreaCode', IO.Familyprovinces) ||IO.FamilyAdd as FamilyAdd,"//家庭详细地址
				+" getItemName('FamilyStatus', IO.FamilyStatus),"//居住状况
				+" IO.FamilyZIP,"//居住地址邮编
				+" IO.Housearea || '-' || FamilyTel,"//住宅电话
				+" IO.MobileTelephone,"//手机号码
				+" IO.EmailAdd,"//个人邮箱
				+" IO.WorkCorp,"//单位名称
				+" getItemAllAreaCodeName('AreaCode', IO.Workprovinces) || IO.WorkAdd,"//单位详细地址
				+" IO.WorkZip,"//单位邮编
				+" IO.Corparea || '-' || WorkTel,"//单位固话
				+" getItemName('WorkNature', IO.WorkNature),"//单位性质
				+" getItemName('UnitKind', IO.UnitKind),"//借款人行业名称
				+" getItemName('Occupation', IO.Occupation),"//职业名称
				+" IO.HeadShip,"//职务名称
				+" getItemName('FirstEmail', IO.FirstEmail),"//邮寄首选
				+" IO.MonthIncome,"//月收入
				+" IO.WECHATACCOUNTNO,"//微信账号
				+" IO.QQACCOUNTNO,"//QQ账号
				//亲属联系人取ind_relative中type_relative = '01'、objectno = BC.relativeserialno且serialno最小的一条，其他联系人取type_relative = '02'的
				+"(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName,"//"亲属姓名"
				+"(select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip,"//"亲属关系"
				+"(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone,"//"亲属座机"
				+"(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone,"//"亲属手机"
				+"(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName,"//"其他姓名"
				+"(select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip,"//"其他关系"
				+"(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone,"//"其他座机"
				+"(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone,"//"其他手机"
				+" BA.OPERATEUSERID,"//客户经理号
				+" getItemName('PaymentMode', BP.PaymentMode),"//支付方式
				+" BA.AccountRepayBank,"//还款账户开户行
				+" BP.GatheringName,"//收款账户户名
				+" BP.GatheringCardID,"//收款卡号
				+" BP.AccountInBank,"//收款行名称
				+" BA.SerialNo,"//申请编号
				+" getBusinessName(BP.businessType),"//业务品种
				+" BA.InputDate,"//申请日期
				+" getItemName('Purpose',BC.PurPose),"//用途（即贷款用途）
				+" BP.BusinessSum,"//申请金额
				+" BP.LoanTerm,"//贷款期限
				+" getItemName('MainReturnMethod', BA.MainReturnType),"//还款方式
				+" '8%',"//贷款利率（固定）
			    +" getItemName('PayCyc', BA.ReturnPeriod),"//还款周期
			    +" BP.Deductaccno,"//还款账户卡号
			    +" getItemName('HaveNot', IO.LocalHouseFlag),"//有无本地房产
			    + "	getItemName('NewCustomerType', IO.EmployeeType) "//客户类型
				+" from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID "
				+" and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno"
				+" and BP.PutoutStatus='0' and BP.lineid='RL20161207000001' order by BP.SerialNo ASC";
		rs = sqlca.getASResultSet(SQL);
		String value;
		int rowIndex = 1;
		int sequence = 1;
		while(rs.next()) {
			int j = 0;
			// Column 0 gets a 1-based counter, independent of any database value.
			value = String.valueOf(sequence++);
			label = new Label(j++, rowIndex, value);
			sheet.addCell(label);
			// After j++, j and k both equal 1 and advance together, so result column k fills sheet
			// column k up to 54.
			for(int k=j;k<55;j++,k++) {
				value = rs.getString(j);
				label = new Label(k, rowIndex, value);
				sheet.addCell(label);
			}
			rowIndex++;
		}
		// Write must happen before wbook.close, and the underlying stream is closed last.
		// Otherwise the sheet contents never reach the file.
		rs.close();
		wbook.write(); //写入文件
		wbook.close();
		fos.close();//关闭流
		return sFilePath+relativePath;
	}

	/**
	 * 生成zip包
	 * @param xlsPath 生成物理路径
	 * @return zip包路径，生成失败时为空串
	 */
	public static String CredteZip(String xlsPath) {
		// Stays empty unless zipping succeeds, so on failure run hands back an empty string.
		String zipPath = "";
		// The zip uses its own timestamp, so its name can differ from the xls name.
		String zipName = String.valueOf(System.currentTimeMillis());
		FileToZip zip = new FileToZip();
		// The static helper receives the source path, the target directory and the base name, and
		// reports the outcome as a boolean.
		boolean ret = FileToZip.fileToZip(xlsPath, sFilePath, zipName);
		if(ret) {
			ARE.getLog().warn(xlsPath+"======"+zip);
			// The path is rebuilt here from the directory, zipName and ".zip" rather than taken
			// from the helper, so it must match how FileToZip names its output.
			zipPath = sFilePath+"/"+zipName+".zip";
		}else{
			ARE.getLog().warn("生成失败");
		}
		return zipPath;
	}
}

/*
 * Exports pending loan disbursements to a spreadsheet and zips it, splitting each loan into two
 * entrusted payments. run passes the xls path from CreateXls straight to CredteZip, and both use
 * the shared sFilePath directory. CreateXls selects put-out records with PutoutStatus '0',
 * DcStatus null and a fixed lineid. It writes a header row, then one row per record ordered by
 * put-out serial number. CredteZip returns the zip path, or an empty string when FileToZip reports
 * failure.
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

public class CreateExportExcelHEB extends Bizlet{
	/**
	 * Base directory for both the generated xls and its zip. Names are concatenated onto it, so
	 * the trailing separator is needed.
	 */
	public static String sFilePath = "/wls/filesave/document/credit_xls/";
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// CreateXls must have closed its workbook before the zip step reads the file, which this
		// nesting guarantees.
		return CredteZip(CreateXls(Sqlca));
	}

	/**
	 * 生成Excel
	 * @param sqlca 数据库事务
	 * @return 生成路径
	 * @throws Exception
	 */
	public static String CreateXls(Transaction sqlca) throws Exception {
		// The current milliseconds become the file name, for example 1700000000000.xls, which
		// keeps successive exports apart.
		String relativePath = String.valueOf(System.currentTimeMillis()) + ".xls";
		File xlsFile = new File(sFilePath + relativePath);
		FileOutputStream fos = new FileOutputStream(xlsFile);//excel输出到流中
		// The workbook keeps cells in memory and only writes them into fos when wbook.write() is
		// called.
		WritableWorkbook wbook = Workbook.createWorkbook(fos);
		WritableSheet sheet = wbook.createSheet("样例商户待放款清单", 0); //创建一个可写的sheet
		// There are 62 headers. Column 0 is the running number and columns 1 to 61 follow the 61
		// select columns one to one. Compared with the other export, this adds spouse fields and
		// two five-column entrusted-payment groups. Any header change must be matched in the SQL
		// order and in the loop bound 62.
		String titles[] = {"序号","出账编号", "证件号码", "证件类型", "客户名称","性别", 
				"出生日期", "婚姻状况", "教育程度",
			    "居住详细地址", "居住状况", "居住地址邮编", "住宅电话", "手机号码", 
				"电子邮箱", "单位名称", "单位详细地址", "单位邮编", "单位固话", "单位性质",
			    "借款人行业名称","职业名称","职务名称","邮寄首选","月收入","微信账号","QQ账号","配偶姓名","配偶身份证号",
			   "亲属联系人姓名","亲属联系人关系","亲属联系人座机","亲属联系人手机",
			    "其他联系人姓名","其他联系人关系","其他联系人座机","其他联系人手机",
			    "客户经理号","支付方式","委托支付1-收款人名称","委托支付1-收款账号","委托支付1-收款账户开户行","委托支付1-用途","委托支付1-支付金额","委托支付2-收款人名称","委托支付2-收款账号","委托支付2-收款账户开户行","委托支付2-用途","委托支付2-支付金额",
			    "申请编号","业务品种","申请日期","贷款用途","申请金额","贷款期限",
			    "还款方式","还款周期","还款账户开户行","还款账户户名","还款账户卡号","有无本地房产","客户类型"
			    };
		Label label;
		// Headers occupy row 0, leaving data to start at row 1.
		for (int i = 0; i < titles.length; i++) {
			label = new Label(i, 0, titles[i]);
			sheet.addCell(label);
		}
		//根据业务sql生成excel内容
		ASResultSet rs = null;
		// Aliases do not matter here because cells are filled by position. Kin and other-contact
		// columns come from the lowest-serialno ind_relative row of type '01' or '02' for the
		// contract's relativeserialno, and are null when there is none. The DcStatus null filter
		// excludes records already marked with any status there.
		String SQL = "select BP.SerialNo as SerialNo,"
				+" IO.CertID as CertID,"
				+" getItemName('CertType', IO.CertType) as CertType,"//证件类型
				+" BP.CustomerName as CustomerName,"//客户名称 借款人姓名
				+" getItemName('Sex', IO.sex) as Sex,"//性别
				+" IO.BirthDay as BirthDay,"//出生日期
				+" getItemName('Marriage', IO.Marriage) as Marriage,"//婚姻
				+" getItemName('EduExperience', IO.EduExperience) as EduExperience,"//教育程度
				+" getItemAllAreaCodeName('AreaCode', IO.Familyprovinces) ||IO.FamilyAdd as FamilyAdd,"//家屋详细地址
				+" getItemName('FamilyStatus', IO.FamilyStatus) as FamilyStatus,"// 居住状况
				+" IO.FamilyZIP as FamilyZIP,"//居住地址邮编
				+" IO.Housearea || '-' || FamilyTel as FamilyTel,"//住宅电话
				+" IO.MobileTelephone as MobileTelephone,"//手机号码
				+" IO.EmailAdd as EmailAdd,"//个人邮箱
				+" IO.WorkCorp as WorkCorp,"//单位名称
				+" getItemAllAreaCodeName('AreaCode', IO.Workprovinces) || IO.WorkAdd as WorkAdd,"//单位详细地址
				+" IO.WorkZip as WorkZip,"//单位邮编
				+" IO.Corparea || '-' || WorkTel as WorkTel,"//单位固话
				+" getItemName('WorkNature', IO.WorkNature) as WorkNature,"//单位性质
				+" getItemName('UnitKind', IO.UnitKind) as UnitKind,"//借款人行业名称
				+" getItemName('Occupation', IO.Occupation) as Occupation,"//职业名称
				+" IO.HeadShip as HeadShip,"//职务名称
				+" getItemName('FirstEmail', IO.FirstEmail) as FirstEmail,"//邮寄首选
				+" IO.MonthIncome as MonthIncome,"//月收入
				+" IO.WECHATACCOUNTNO as WECHATACCOUNTNO,"//微信账号
				+" IO.QQACCOUNTNO as QQACCOUNTNO,"//QQ账号
				+" IO.SpouseName as SpouseName,"//配偶姓名
				+" IO.SpouseId as SpouseId,"//配偶身份证号
				//亲属联系人取ind_relative中type_relative = '01'、objectno = BC.relativeserialno且serialno最小的一条，其他联系人取type_relative = '02'的
				+"(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName,"//"亲属姓名"
				+"(select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip,"//"亲属关系"
				+"(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone,"//"亲属座机"
				+"(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone,"//"亲属手机"
				+"(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName,"//"其他姓名"
				+"(select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip,"//"其他关系"
				+"(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone,"//"其他座机"
				+"(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone,"//"其他手机"
				+" BA.OPERATEUSERID as OPERATEUSERID,"//客户经理号
				+" getItemName('PaymentMode', BP.PaymentMode) as PaymentMode,"//支付方式
				+" '样例商户' as ReceiverName1,"//委托支付1-收款人名称
				+" '0000000000000000' as ReceiverCardId1,"//委托支付1-收款账号

				+" '样例开户机构' as ReceiverAccount1,"//委托支付1-收款账户开户行

				+" '咨询费' as Purpose1,"//委托支付1-用途

				+" (select feeproportior from acct_fee_info where OBJECTNO = BP.SerialNo AND ObjectType = 'SWPutOutApply'  AND FeeType='001') * BP.BusinessSum / 100 as payAmount1,"//委托支付1- 支付金额


				+" BP.GatheringName as ReceiverName2,"//委托支付2-收款人名称

				+" BP.GatheringCardID as ReceiverCardId2,"//委托支付2-收款账号

				+" BP.AccountInBank as ReceiverAccount2,"//委托支付2-收款账户开户行

				+" getItemName('Purpose', BC.PurPose) as PurPose2,"//委托支付2-用途


				+" BP.BusinessSum *(1-(select feeproportior from acct_fee_info where OBJECTNO = BP.SerialNo AND ObjectType = 'SWPutOutApply'  AND FeeType='001')/100) as payAmount2,"//委托支付2-支付金额
				
				+" BA.SerialNo as BASerialNo,"//申请编号
				+" getBusinessName(BP.businessType) as BusinessType,"//业务品种
				+" BA.InputDate as InputDate,"//申请日期
				+" getItemName('Purpose', BC.PurPose) as PurPose,"//用途（即贷款用途）
				+" BP.BusinessSum as BusinessSumBA,"//申请金额
				
				+" BP.LoanTerm as LoanTerm,"//贷款期限
				
				+" getItemName('MainReturnMethod', BA.MainReturnType) as MainReturnType,"//"还款方式"
				+" getItemName('PayCyc', BA.ReturnPeriod) as ReturnPeriod,"//还款周期
				+" BA.AccountRepayBank as AccountRepayBank,"//还款账户开户行
				+" BP.GatheringName as GatheringName,"//还款账户户名
				+" BP.Deductaccno as Deductaccno,"//还款账户卡号
			    +" getItemName('HaveNot', IO.LocalHouseFlag) as LocalHouseFlag,"//有无本地房产
			    +"	getItemName('NewCustomerType', IO.EmployeeType) as EmployeeType"//客户类型
				+" from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA where BP.CUSTOMERID = IO.CUSTOMERID"
				+" and BC.SerialNo = BP.ContractSerialNo and BC.Relativeserialno = BA.Serialno"
				+" and BP.PutoutStatus = '0' "
				+" and BP.DcStatus  is null "
				+" and BP.lineid = 'RL20160602000001' order by BP.SerialNo ASC";
		rs = sqlca.getASResultSet(SQL);
		String value;
		int rowIndex = 1;
		int sequence = 1;
		while(rs.next()) {
			int j = 0;
			// The sequence number counts output rows from 1 and goes into column 0.
			value = String.valueOf(sequence++);
			label = new Label(j++, rowIndex, value);
			sheet.addCell(label);
			// j is 1 after j++, and k starts there, so result column k maps to sheet column k for
			// k from 1 through 61.
			for(int k=j;k<62;j++,k++) {
				value = rs.getString(j);
				label = new Label(k, rowIndex, value);
				sheet.addCell(label);
			}
			rowIndex++;
		}
		// The order is required: the workbook is written, then closed, then its stream is closed.
		rs.close();
		wbook.write(); //写入文件
		wbook.close();
		fos.close();//关闭流
		// The full path of the finished xls is the input CredteZip expects.
		return sFilePath+relativePath;
	}

	/**
	 * 生成zip包
	 * @param xlsPath 生成物理路径
	 * @return zip包路径，生成失败时为空串
	 */
	public static String CredteZip(String xlsPath) {
		// Remains empty when the helper reports failure, which is the empty result run returns in
		// that case.
		String zipPath = "";
		// The zip base name comes from a second clock read, not from the xls name.
		String zipName = String.valueOf(System.currentTimeMillis());
		FileToZip zip = new FileToZip();
		// The helper is static and takes the source file, the destination directory and the zip
		// base name, returning whether packing succeeded.
		boolean ret = FileToZip.fileToZip(xlsPath, sFilePath, zipName);
		if(ret) {
			ARE.getLog().warn(xlsPath+"======"+zip);
			// The path is assembled locally as the directory, the zip name and ".zip", so it only
			// points at the real file if FileToZip names its output the same way.
			zipPath = sFilePath+"/"+zipName+".zip";
		}else{
			ARE.getLog().warn("生成失败");
		}
		return zipPath;
	}
}

package com.velvora.account.util;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class CalculationTools {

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

		String serialnos = getSerialNo(BatchNo);
		SimpleDateFormat dbNowDate5 = new SimpleDateFormat("yyyy年MM月dd日");
		String dd = dbNowDate5.format(Date.parse(date));
		String pathandname = dd + "宁波通商银行待放款.xls";
		File f = new File(path + "/" + pathandname);
		FileOutputStream out = new FileOutputStream(f);
		WritableWorkbook workbook = Workbook.createWorkbook(out);
		WritableSheet sheet = null;
		sheet = workbook.createSheet("示例公司待放款清单", 0);
		int i = 0;
		String sql = "select ColName,Colheader from dataobject_library " +
				"where dono = 'PutOutListTS' and colvisible = '1' " +
				" and  colindex not in ('0003','0007','0008','0015','0010','3200') " +
				" order by Colindex";
		ASResultSet rs = tx.getASResultSet(sql);
		while (rs.next()) {
			sheet.addCell(new Label(i, 0, rs.getString("Colheader").trim()));
			i++;
		}
		rs.close();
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
					
		ASResultSet rs2 = tx.getASResultSet(sql2);
		int step = 1;
		while (rs2.next()) {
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

		String serialnos = getSerialNo(BatchNo);
		SimpleDateFormat dbNowDate5 = new SimpleDateFormat("yyyy年MM月dd日");
		String dd = dbNowDate5.format(Date.parse(date));
		String pathandname = dd + "哈尔滨银行待放款.xls";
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

		for (int j = 0; j < title.length; j++) {
			sheet.addCell(new Label(j, 0, title[j]));// 标题行
		}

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
		int sequence = 1;
		while (rs2.next()) {
			int sequencecolumn = 0;// 第一位是序号
			sheet.addCell(new Label(sequencecolumn, step, String.valueOf(sequence++)));

			sequencecolumn++;

			while (sequencecolumn < 62) {
				// 第二位开始是数据
				String str = rs2.getString(sequencecolumn);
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

}

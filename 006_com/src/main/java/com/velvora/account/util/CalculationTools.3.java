package com.velvora.account.util;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class CalculationTools {

	// 生成待放款的当日excel
	public String CreateXlsDZ(Transaction sqlca, String sSerialNo,
			String filePath, String businessDate) throws Exception {
		String sReturn = "";
		sSerialNo = getSerialNo(sSerialNo);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		long lcc_time = Date.parse(businessDate);
		businessDate = sdf.format(lcc_time);
		String sFile1 = businessDate + "示例甲行待放款.xls";
		File filexlx = new File(filePath + "/" + sFile1);
		FileOutputStream os = new FileOutputStream(filexlx);
		WritableWorkbook workbook = Workbook.createWorkbook(os);

		WritableSheet sheet = workbook.createSheet("示例机构待放款清单", 0);
		String[] biaotou = new String[] { "客户姓名", "证件类型", "证件号码", "性别",
				"出生日期", "最高学历", "最高学位", "是否本行员工", "户籍地址", "经济性质", "婚姻状况", "居住地址",
				"居住地址邮编", "所在国家（地区）", "省份、直辖市、自治区", "联系电话", "居住状况",
				"手机号码", "通讯地址", "通讯地址邮编", "职业", "职务", "职称", "家庭月收入（元）",
				"个人年收入（元）", "是否农户", "单位所属行业", "单位名称", "单位地址", "配偶姓名", "配偶证件号码",
				"配偶手机号", "产品分类一", "发生类型", "业务币种", "申请金额", "支付方式", "用途", "行业投向",
				"主要担保方式", "期限(月)", "执行月利率(‰)", "还款方式", "第一责任人(用户ID)", "约定还款来源",
				"当前风险分类结果", "是否大数据业务", "结算账号" };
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
		int exportExcelCount = 1;
		while (rs.next()) {
			for (int i = 0; i < biaotou.length; i++) {
				if (i == 41) {
					NumberFormat nf = new NumberFormat("#.#####");// 设置数字格式：保留5位小数
					WritableCellFormat wfTD = new WritableCellFormat(nf);
					Double monthlyRateD = Double.valueOf(rs.getString(i + 1));
					jxl.write.Number n1 = new jxl.write.Number(i,
							exportExcelCount, monthlyRateD, wfTD);
					sheet.addCell(n1);
				} else {
					Label labelC = new Label(i, exportExcelCount,
							rs.getString(i + 1));
					sheet.addCell(labelC);
				}
			}
			exportExcelCount++;
		}
		rs.close();
		workbook.write();
		workbook.close();
		os.close();
		String filename = filePath + "/" + sFile1;
		sReturn = filename;

		return sReturn;
	}

	// Excel生成表格
	public String CreateXlsGZ(Transaction sqlca, String sSerialNo,
			String filePath, String businessDate) throws Exception {
		String sReturn = "";
		sSerialNo = getSerialNo(sSerialNo);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		long lcc_time = Date.parse(businessDate);
		businessDate = sdf.format(lcc_time);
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
		int i = 0;
		while (rs.next()) {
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
		int exportExcelCount = 1;
		while (rs.next()) {
			for (int j = 0; j < 57; j++) {
				Label labelC = new Label(j, exportExcelCount,
						rs.getString(j + 1));
				sheet.addCell(labelC);
			}
			exportExcelCount++;
		}
		rs.close();

		workbook.write();
		workbook.close();
		os.close();
		String filename = filePath + "/" + sFile1;
		sReturn = filename;

		return sReturn;
	}
}

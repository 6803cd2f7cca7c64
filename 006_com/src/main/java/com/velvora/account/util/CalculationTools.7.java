package com.velvora.account.util;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * 业务计算工具集
 * 
 */
public class CalculationTools {

	/*************************************************************************
	 * 生成待放款清单Excel文件,返回文件路径 @param Accountdate 当前营业日期
	 ***********************************************************************/
	public String CreateXlsXWNS(Transaction Sqlca, String LineIDs, String path, String Accountdate) throws Exception {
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
		filename = dateformat +"示例甲行待放款.xls";
		f = new File(path + "/" + filename);
		os = new FileOutputStream(f);
		wbook = Workbook.createWorkbook(os);
		wsheet = wbook.createSheet("示例机构待放款清单", 0);
		int i = 0;
		int k = 0;
		String sDisplayText="";
		SQL = "select ColName,Colheader from dataobject_library where dono = 'PutOutListXWNS' and colvisible = '1'  and colname <> 'MultiFlag' "
			+ " and    colindex     not  in ('0031','0020','0030','0545') order by Colindex";
		rs = Sqlca.getASResultSet(SQL);
		k = 0;
		wsheet.addCell(new Label(k, i, "序号"));
		k++;
		while (rs.next()) {
			sDisplayText = rs.getString("Colheader");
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
		
		SQL +=" order by BP.SerialNo ASC";
		
		rs = Sqlca.getASResultSet(SQL);
		i++;
		int num = 1;
		while (rs.next()) {
			k = 0;
			wsheet.addCell(new Label(k, i, String.valueOf(num)));
			num++;
			k++;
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
		curSerialNo = getSerialNo(LineIDs);
		String filename = "";
		String dateformat = new SimpleDateFormat("yyyy年MM月dd日")
				.format(Date.parse(Accountdate));
		filename = dateformat +  "示例乙行待放款.xls";
		f = new File(path + "/" + filename);
		os = new FileOutputStream(f);
		wbook = Workbook.createWorkbook(os);
		wsheet = wbook.createSheet("示例机构待放款清单", 0);
		int i = 0;
		int k = 0;
		String[] sHeaders ={"序号","姓名","证件号码","客户特征","性别","出生日期","最高学历","最高学位","民族","户籍地址","婚姻状况","居住地址","居住地址邮编",
				"住宅电话","居住状况","手机号码","通讯地址","通讯地址邮编","职业","职务","职称","单位所属行业","单位名称","我行开户账号",
				"业务品种","业务币种","合同金额","期限（月）","结算账号","用途","贷款投向","放款金额","申请编号"};
		for(k =0 ; k < sHeaders.length; k++){
			wsheet.addCell(new Label(k, i,sHeaders[k]));
		}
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

		SQL += " order by BP.SerialNo ASC";
		rs = Sqlca.getASResultSet(SQL);
		i++;
		int num = 1;
		while (rs.next()) {
			k = 0;
			wsheet.addCell(new Label(k, i, String.valueOf(num)));
			num++;
			k++;
			for(k=1;k<33;k++){
				// 住宅电话为空时改用单位电话
				if(k==13 && DataConvert.toString(rs.getString(k)).equals("-")){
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
		SQL = "select ColName,Colheader from dataobject_library where dono = 'PutOutListHJS' and colvisible = '1' "
			+ " and    colindex     not  in ('0010','0020','0030','0040','0560') order by Colindex";
		rs = Sqlca.getASResultSet(SQL);
		k = 0;
		wsheet.addCell(new Label(k, i, "序号"));
		k++;
		while (rs.next()) {
			sDisplayText = rs.getString("Colheader");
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
		
		SQL +=" order by BP.SerialNo ASC";
		
		rs = Sqlca.getASResultSet(SQL);
		i++;
		int num = 1;
		while (rs.next()) {
			k = 0;
			wsheet.addCell(new Label(k, i, String.valueOf(num)));
			num++;
			k++;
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

}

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

	public String CreateXlsDG(Transaction Sqlca,String PutOutSerialNos,String path,String DateName)throws Exception{
		String FullPath="";	
		String SerialNos=getSerialNo(PutOutSerialNos);
		
		SimpleDateFormat   bartDateFormat   =   new SimpleDateFormat("yyyy年MM月dd日");  
		DateName = bartDateFormat.format(Date.parse(DateName)).toString();
		String filename =DateName+"合作方甲待放款.xls";
		String FileName = path+"/"+filename;
		File f=new File(FileName);  
		FileOutputStream fos=new FileOutputStream(f);
		WritableWorkbook wwb = Workbook.createWorkbook(fos);
		WritableSheet ws = wwb.createSheet("示例机构待放款清单", 0);

		// column headers come from the visible columns of the PutOutListDG data object
		String rowDataSql = "select ColName,Colheader from dataobject_library where dono = 'PutOutListDG' and colvisible = '1' and colindex not  in ('0005','0006','0007','0008','0009','0520') order by Colindex";
		int rowNum=0;
		ASResultSet rowData = Sqlca.getASResultSet(rowDataSql);
		ws.addCell(new Label(0, 0, "序号"));
		int columnNum = 1;
		while(rowData.next()){
			String head = rowData.getString("Colheader");
			head = head.trim();
			ws.addCell(new Label(columnNum++, 0, head));
		}
		rowData.close();
		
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
		rowNum = 1;
		int xh=1;	
		while(dataResultSet.next()){
			int columnNumber=0;
			ws.addCell(new Label(columnNumber, rowNum, String.valueOf(xh++)));
			columnNumber++;
			for(int i = columnNumber; i < columnNumber+52; i++)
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
		
		String text[] = {"序号","出账编号","证件号码","证件类型","客户名称","性别","出生日期","婚姻状况","教育程度","居住详细地址","居住状况","居住地址邮编",
							"住宅电话","手机号码","电子邮箱","单位名称","单位详细地址","单位邮编","单位固话","单位性质","借款人行业名称",
							"职业名称","职务名称","邮寄首选","月收入","微信账号","QQ账号","亲属联系人姓名","亲属联系人关系","亲属联系人座机","亲属联系人手机",
							"其他联系人姓名","其他联系人关系","其他联系人座机","其他联系人手机","客户经理号","支付方式","还款账户开户行",
							"收款账户户名","收款卡号","收款行名称","申请编号","业务品种","申请日期","贷款用途","申请金额","贷款期限","还款方式","还款周期",
							"还款账户卡号","有无本地房产","客户类型"};
		for(int i=0;i<text.length;i++){
			ws.addCell(new Label(i, 0, text[i]));
		}
		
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
					  dataSql +=" order by BP.SerialNo ASC";
		ASResultSet dataResultSet = Sqlca.getASResultSet(dataSql);
		int rowNum=1;
		int xh=1;
		while(dataResultSet.next()){
			int columnNumber=0;
			ws.addCell(new Label(columnNumber, rowNum, String.valueOf(xh++)));
			columnNumber++;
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
	
	String text[] = {"序号","出账编号","客户名称","证件类型","证件号码","年收入","收款卡号","贷款用途","性别","出生日期",
			 		 "手机号码","有无本地房产","居住状况","居住详细地址","居住地邮编","子女是否在本地就学","是否农户",
			 		 "是否市场经营户","经营地址","经营品种","住宅/经营电话","婚姻状况","所在国家","单位名称","单位详细地址",
			  		 "教育程度","电子邮箱","客户经理号","业务品种","申请日期","合同到期日","申请金额","贷款期限","还款方式",
			         "还款周期","还款账户卡号","客户类型"};
	for(int i=0;i<text.length;i++){
		ws.addCell(new Label(i, 0, text[i]));
	}
	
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
	dataSql += " order by BP.SerialNo ASC";
	ASResultSet dataResultSet = Sqlca.getASResultSet(dataSql);
	int rowNum=1;
	int xh=1;
	while(dataResultSet.next()){
		int columnNumber=0;
		ws.addCell(new Label(columnNumber, rowNum, String.valueOf(xh++)));
		columnNumber++;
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
}

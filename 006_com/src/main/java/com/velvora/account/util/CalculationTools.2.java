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
	 * @方法名: CreateXlsJJ
	 * @方法描述:拼接请款单，按路径分机构生成
	 */
	public String CreateXlsJJ(Transaction Sqlca,String SerialNo,String Path,String statisticsDate) throws Exception{
		String[] arrPath = Path.split("@");
		String serialNos = getSerialNo(SerialNo);
		String brno = "";
		String brno1 = "";

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		long lcc_Time = Date.parse(statisticsDate);
		statisticsDate = sdf.format(lcc_Time);
		String excelName = statisticsDate+"合作行A待放款.xls";
		for(int i=0;i<arrPath.length;i++){
			String brnoStr = arrPath[i];
			int l = brnoStr.length();
			//路径末6位为机构号
			brno = brnoStr.substring(l-6);
			File d = new File(arrPath[i]+"/"+excelName);
			FileOutputStream fp=new FileOutputStream(d);
			WritableWorkbook wwb=Workbook.createWorkbook(fp);
			WritableSheet ws = wwb.createSheet("示例机构待放款清单", 0);
			
			String sSql = "select ColName,Colheader from dataobject_library where dono = 'PutOutList6' "
						+"and colvisible = '1'  and colname <>'MultiFlag' "
						+"and colindex  not  in ('0001','0007','0008','0545') "
						+"order by Colindex";
			ASResultSet rs = Sqlca.getASResultSet(sSql);
			int k=0;
			while(rs.next()){
				String header = rs.getString("Colheader");
				header = header.trim();
				ws.addCell(new Label(k,0,header));
				k++;
			}
			rs.close();
			
			sSql = "select "+
				" (SELECT  "+
			    " begintime  "+
				" FROM FLOW_TASK "+
				" WHERE OBJECTTYPE = 'CBCreditApply' and phaseno = '1000'  and   ObjectNo=BA.SerialNO) as Approvedate, "+ 
				" IO.CertID as CertID, "+
				" getItemName('CertType',IO.CertType) as CertType, "+
				" BP.CustomerName as CustomerName, "+
				" getItemName('Sex',IO.sex) as Sex, "+
				" IO.Birthday as Birthday, "+
				" getItemName('Marriage',IO.Marriage) as Marriage, "+
				" getItemName('EduExperience',IO.EduExperience) as EduExperience, "+
				" getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd, "+
				" getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus, "+
				" IO.FamilyZIP as FamilyZIP, "+
				" IO.FamilyTel as FamilyTel, "+
				" IO.MobileTelephone as MobileTelephone, "+
				" IO.EmailAdd as EmailAdd, "+
				" IO.WorkCorp as WorkCorp, "+
				" getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd, "+
				" IO.WorkZip as WorkZip, "+
				" IO.CorpArea as CorpArea, "+
				" IO.WorkTel as WorkTel, "+
				" IO.CorpExtension as CorpExtension, "+
				" GETTRANSCODE('WorkNature',IO.WorkNature,'ItemDescribe') as WorkNature, "+
				" getItemName('UnitKind',IO.UnitKind) as UnitKind, "+
				" IO.HeadShip as HeadShip, "+
				" getItemName('PosionLevel',IO.PosionLevel) as PosionLevel, "+
				" getItemName('FirstEmail',IO.FirstEmail) as FirstEmail, "+
				" IO.MonthIncome as MonthIncome, "+
				" IO.WechatAccountNo as WechatAccountNo, "+
				" IO.QQAccountNo as QQAccountNo, "+
				" (select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName, "+
				" (select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip, "+
				" (select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone, "+
				" (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone, "+
				" (select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName, "+
				" (select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip, "+
				" (select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone, "+
				" (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone, "+
				
				" BA.OperateUserID as OperateUserID, "+
				" getItemName('PaymentMode',BP.PaymentMode) as PaymentMode, "+
				" BP.Deductaccno as Deductaccno, "+
				" BA.AccountRepayBank as AccountRepayBank, "+
				" BP.GatheringName as GatheringName, " +
				" BP.GatheringCardID as GatheringCardID, "+
				" BP.AccountInBank as AccountInBank, "+
				" ' ' as GatheringBankNo, "+
				" BA.SerialNo as BASerialNo, "+
				" getBusinessName(BP.businessType) as BusinessType, "+
				" BA.InputDate as InputDate, "+
				" getItemName('Purpose',BC.PurPose) as PurPose, "+
				" getOrgName(BP.OperateOrgID) as OperateOrgName, "+
				" BP.BusinessSum as BusinessSumBA, "+
				" BP.LoanTerm as LoanTerm, "+
				" getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType, "+
				" getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod, "+
				" getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag, "+
				" getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType "+
				" from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA "+
				" where BP.CUSTOMERID=IO.CUSTOMERID "+
				" and BC.SerialNo=BP.ContractSerialNo "+
				" and BC.Relativeserialno=BA.Serialno "+
				" and BP.PutoutStatus='0' and BP.lineid='RL20151110000001' "+
				"  and BP.SERIALNO  IN  ("+serialNos+")"+
				" and BP.operateorgid='"+brno+"' "+
				" order by BP.OperateOrgID  DESC,BP.SerialNo DESC ";
			rs = Sqlca.getASResultSet(sSql);
			int row=1;
				while(rs.next()){
					for(int j=0;j<55;j++){
						ws.addCell(new Label(j,row,rs.getString(j+1)));
					}
					row++;
				}
			  rs.close();
			  wwb.write();
			  wwb.close();
			  fp.close();
		}
		
		 return Path+"/"+excelName;
	}
	/**
	 * @方法名: CreateXlsJZZL
	 * @方法描述: 拼接请款单
	 * @return String
	 */
	public String CreateXlsJZZL(Transaction Sqlca,String SerialNo,String Path,String statisticsDate) throws Exception{
		String serialNos = getSerialNo(SerialNo);
		String brno = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		long lcc_Time = Date.parse(statisticsDate);
		statisticsDate = sdf.format(lcc_Time);
		String excelName = statisticsDate+"合作行B待放款.xls";

		File d = new File(Path+"/"+excelName);
		FileOutputStream fp=new FileOutputStream(d);
		WritableWorkbook wwb=Workbook.createWorkbook(fp);
		WritableSheet ws = wwb.createSheet("示例机构待放款清单", 0);
		String sSql = "select ColName,Colheader from dataobject_library where dono = 'PutOutList7' "
					+"and colvisible = '1'  and colname <>'MultiFlag' "
					+" and    colindex  not  in ('0005','0007','0008','0735') "
					+"order by Colindex";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		int k=0;
		while(rs.next()){
			String header = rs.getString("Colheader");
			header = header.trim();
			ws.addCell(new Label(k,0,header));
			k++;
		}
		rs.close();
		sSql = " select  "+
			" (SELECT "+ 
			" begintime "+
			" FROM FLOW_TASK "+
			" WHERE OBJECTTYPE = 'CBCreditApply' and phaseno = '1000'  and   ObjectNo=BA.SerialNO) as Approvedate, "+
			" BP.SerialNo as SerialNo, "+
			" IO.CertID as CertID, "+
			" getItemName('CertType',IO.CertType) as CertType, "+
			" BP.CustomerName as CustomerName, "+
			" getItemName('Sex',IO.sex) as Sex, "+
			" IO.BirthDay as BirthDay, "+
			" getItemName('Marriage',IO.Marriage) as Marriage, "+
			" (CASE  "+
			" WHEN  IO.ChildFlag='1' THEN '有' "+
			 " WHEN  IO.ChildFlag='0' THEN   '无' else  '' "+
			 " end) as ChildFlag, "+ 
			 " getItemName('EduExperience',IO.EduExperience) as EduExperience, "+
			 
			 " getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd, "+
			 " getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus, "+
			 " IO.FamilyZIP as FamilyZIP, "+
			 " IO.Housearea||'-'||FamilyTel as FamilyTel, "+
			 " IO.MobileTelephone as MobileTelephone, "+
			 " IO.EmailAdd as EmailAdd, "+
			 " IO.WorkCorp as WorkCorp, "+
			 " getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd, "+
			 " IO.WorkZip as WorkZip, "+
			 " IO.Corparea||'-'||WorkTel as WorkTel, "+
			 
			 " getItemName('WorkNature',IO.WorkNature) as WorkNature, "+
			 " getItemName('UnitKind',IO.UnitKind) as UnitKind, "+
			 " getItemName('Occupation',IO.Occupation) as Occupation, "+
			 
			 " IO.HeadShip as HeadShip, "+
			 " getItemName('FirstEmail',IO.FirstEmail) as FirstEmail, "+
			 " IO.MonthIncome as MonthIncome, "+
			 " IO.WECHATACCOUNTNO as WECHATACCOUNTNO, "+
			 " IO.QQACCOUNTNO AS QQACCOUNTNO, "+
			 " (select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName, "+
			 " (select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip, "+
			 " (select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone, "+
			 " (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone, "+
			 " (select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName, "+
			 " (select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip, "+
			 " (select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone, "+
			 " (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone, "+
			 " BA.OPERATEUSERID as OPERATEUSERID, "+
			 " getItemName('PaymentMode',BP.PaymentMode) as PaymentMode, "+
			 " BA.AccountRepayBank as AccountRepayBank, "+
			 " BP.GatheringName as GatheringName, "+
			 " BP.GatheringCardID as GatheringCardID, "+
			 " BP.AccountInBank as AccountInBank, "+
			 " BA.SerialNo as BASerialNo, "+
			 " getBusinessName(BP.businessType) as BusinessType, "+
			 " BA.InputDate as InputDate, "+
			 " getItemName('Purpose',BC.PurPose) as PurPose, "+
			 " BP.BusinessSum as BusinessSumBA, "+
			 " BP.LoanTerm as LoanTerm, "+
			 " getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType,  "+
			" getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod, "+ 
			" BP.Deductaccno as Deductaccno, "+
			
			" getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag, "+
			" getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType, "+
			" BP.CountBase as KDJEJSJS, "+
			" (case  "+
			" when BP.businesstype='1010090' then '30' "+
			" when BP.businesstype='1010100' then '45' "+
			" when BP.businesstype='1010110' then '45' "+
			" when  BP.businesstype='1010080' then '20' "+
			" when BP.businesstype='1010010' and IO.employeetype = '010' then '7' "+
			" when BP.businesstype='1010010' and IO.employeetype = '020' then '15' "+
			" when BP.businesstype='1010010' and IO.employeetype = '060' then '5' "+
			" else '' end ) as EDBS, "+
			"'示例收款机构' as SKName  , "+
			"'5003720400018' as SKZH, "+
			"'示例开户行' as ZHKHH, "+
			"'咨询费' as YT1, "+
			"(BP.BusinessSum*0.03) as ZFBusinessSumBA, "+
			"BP.GatheringName as SKName2, "+
			"BP.GatheringCardID as SKZH2, "+
			"BA.AccountRepayBank as AccountRepayBank2, "+
			"getItemName('Purpose',BC.PurPose) as PurPose2, "+
			"(BP.BusinessSum*0.97) as ZFBusinessSumBA2 "+
			
			
			" from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA "+
			" where BP.CUSTOMERID=IO.CUSTOMERID "+
			" and BC.SerialNo=BP.ContractSerialNo "+
			" and BC.Relativeserialno=BA.Serialno "+
			" and BP.PutoutStatus='0' and BP.lineid='RL20151127000001' "+
			"   and BP.SERIALNO  IN  ("+serialNos+") "+
			"  order by BP.Serialno DESC";
		rs = Sqlca.getASResultSet(sSql);
		int i=1;
			while(rs.next()){
				for(int j=0;j<65;j++){
					ws.addCell(new Label(j,i,rs.getString(j+1)));
				}
				i++;
			}
		  rs.close();
		  wwb.write();
		  wwb.close();
		  fp.close();
		return Path+"/"+excelName;
	}
	
	/**
	 * @方法名: CreateXlsAX
	 * @方法描述: 拼接请款单
	 * @return String
	 */
	public String CreateXlsAX(Transaction Sqlca,String SerialNo,String Path,String statisticsDate) throws Exception{
		String serialNos = getSerialNo(SerialNo);
		String brno = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		long lcc_Time = Date.parse(statisticsDate);
		statisticsDate = sdf.format(lcc_Time);
		String excelName = statisticsDate+"合作机构C待放款.xls";

		File d = new File(Path+"/"+excelName);
		FileOutputStream fp=new FileOutputStream(d);
		WritableWorkbook wwb=Workbook.createWorkbook(fp);
		WritableSheet ws = wwb.createSheet("示例机构待放款清单", 0);
		String sSql = "select ColName,Colheader from dataobject_library where dono = 'PutOutList8' "
					+"and colvisible = '1'  and colname <>'MultiFlag' "
					+" and    colindex  not  in ('0001','0007','0008','0585') "
					+"order by Colindex";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		int k=0;
		while(rs.next()){
			String header = rs.getString("Colheader");
			header = header.trim();
			ws.addCell(new Label(k,0,header));
			k++;
		}
		rs.close();
		sSql = " select  "+
			"  BP.approveendtime as Approvedate, "+
			" BP.SerialNo as SerialNo, "+
			" IO.CertID as CertID, "+
			" getItemName('CertType',IO.CertType) as CertType, "+
			" getBusinessName(BP.ApprovalBusinessType) as ApprovalBusinessType, "+
			" getItemName('TopBusinessType',TopBusinessType) as TopBusinessType, "+
			" BP.CustomerName as CustomerName, "+
			" getItemName('Sex',IO.sex) as Sex, "+
			" IO.BirthDay as BirthDay, "+
			" getItemName('Marriage',IO.Marriage) as Marriage , "+
			" getItemName('EduExperience',IO.EduExperience) as EduExperience, "+
			 " getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd, "+
			 " getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus, "+
			 " IO.FamilyZIP as FamilyZIP, "+
			 " IO.Housearea||'-'||FamilyTel as FamilyTel, "+
			 " IO.MobileTelephone as MobileTelephone, "+
			 " IO.EmailAdd as EmailAdd, "+
			 " IO.WorkCorp as WorkCorp, "+
			 " getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd, "+
			 " IO.WorkZip as WorkZip, "+
			 " IO.Corparea||'-'||WorkTel as WorkTel, "+
			 " getItemName('WorkNature',IO.WorkNature) as WorkNature, "+
			 " getItemName('UnitKind',IO.UnitKind) as UnitKind, "+
			 " getItemName('Occupation',IO.Occupation) as Occupation, "+
			 " IO.HeadShip as HeadShip, "+
			 " getItemName('FirstEmail',IO.FirstEmail) as FirstEmail, "+
			 " IO.MonthIncome as MonthIncome, "+
			 " IO.WECHATACCOUNTNO as WECHATACCOUNTNO, "+
			 " IO.QQACCOUNTNO AS QQACCOUNTNO, "+
			 " (select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName, "+
			 " (select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip, "+
			 " (select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone, "+
			 " (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone, "+
			 " (select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName, "+
			 " (select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip, "+
			 " (select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone, "+
			 " (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone, "+
			 " BA.OPERATEUSERID as OPERATEUSERID, "+
			 " getItemName('PaymentMode',BP.PaymentMode) as PaymentMode, "+
			 " BA.AccountRepayBank as AccountRepayBank, "+
			 " BP.GatheringName as GatheringName, "+
			 " BP.GatheringCardID as GatheringCardID, "+
			 " BP.AccountInBank as AccountInBank, "+
			 " BA.SerialNo as BASerialNo, "+
			 " getBusinessName(BP.businessType) as BusinessType, "+
			 " BA.InputDate as InputDate, "+
			 " getItemName('Purpose',BC.PurPose) as PurPose, "+
			 " BP.BusinessSum as BusinessSumBA, "+
			 " BP.LoanTerm as LoanTerm, "+
			 " getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType,  "+
			" getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod, "+ 
			" BP.Deductaccno as Deductaccno, "+
			
			" getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag, "+
			" getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType, "+
			" BP.CountBase as KDJEJSJS, "+
			" (case  "+
			" when BP.businesstype='1010090' then '30' "+
			" when BP.businesstype='1010100' then '45' "+
			" when BP.businesstype='1010110' then '45' "+
			" when  BP.businesstype='1010080' then '20' "+
			" when BP.businesstype='1010010' and IO.employeetype = '010' then '7' "+
			" when BP.businesstype='1010010' and IO.employeetype = '020' then '15' "+
			" when BP.businesstype='1010010' and IO.employeetype = '060' then '5' "+
			" else '' end ) as EDBS, "+
			"BP.BAR_CODE_NO as BarCodeNo "	+
			
			" from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA "+
			" where BP.CUSTOMERID=IO.CUSTOMERID "+
			" and BC.SerialNo=BP.ContractSerialNo "+
			" and BC.Relativeserialno=BA.Serialno "+
			" and BP.PutoutStatus='0' and BP.lineid='RL20151210000001' "+
			"   and BP.SERIALNO  IN  ("+serialNos+") "+
			"  order by BP.approveendtime";
		rs = Sqlca.getASResultSet(sSql);
		int i=1;
			while(rs.next()){
				for(int j=0;j<56;j++){
					ws.addCell(new Label(j,i,rs.getString(j+1)));
				}
				i++;
			}
		  rs.close();
		  wwb.write();
		  wwb.close();
		  fp.close();
		return Path+"/"+excelName;
	}

}

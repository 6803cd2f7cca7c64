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

// Builds Excel workbooks of pending loan disbursement lists from query results,
// one method per bank format.
public class CalculationTools {
	
	/** 
	 * 
	 * @param Sqlca 数据库事务
	 * @param SerialNos 出账编号
	 * @param path 保存生成的Excel路径 例如： c:/test
	 * @param ApplyDate 申请日期
	 * @return 生成的Excel文件路径
	 */
	
	public String CreateXlsNC(Transaction Sqlca,String SerialNos,String path,String ApplyDate) throws Exception{
		String ls_return = "";
		SerialNos = CalculationTools.getSerialNo(SerialNos);
		ApplyDate = new SimpleDateFormat("yyyy年MM月dd日").format(Date.parse(ApplyDate));
		String PdfPathName = ApplyDate+"甲方机构待放款.xls";
		File f = new File(path+"/"+PdfPathName);
		FileOutputStream fs = new FileOutputStream(f);
		WritableWorkbook wb = Workbook.createWorkbook(fs);
		WritableSheet sheet = wb.createSheet("丙方企业待放款清单", 0);
		
		String[] title = {"序号","出账编号","证件号码","证件类型","客户名称","性别","出生日期",
		 	  "婚姻状况","配偶姓名","配偶身份证号","教育程度",
		 	  "居住详细地址","居住状况","居住地址邮编","住宅电话",
		 	  "手机号码","电子邮箱","单位名称","单位详细地址","单位邮编","单位固话",
		 	  "单位性质","借款人行业名称","职业名称","职务名称","邮寄首选","月收入","微信账号",
		 	  "QQ账号","亲属联系人姓名","亲属联系人关系","亲属联系人座机","亲属联系人手机",
		 	  "其他联系人姓名","其他联系人关系","其他联系人座机","其他联系人手机","客户经理号",
		 	  "支付方式","还款账户开户行","收款账户户名","收款卡号","收款行名称","委托支付1-收款人名称",
		 	  "委托支付1-收款账号","委托支付1-账户开户行","委托支付1-用途","委托支付1-金额","申请编号","业务品种","申请日期",
		 	  "贷款用途","申请金额","贷款期限","还款方式","还款周期","还款账户卡号","有无本地房产","客户类型"};
		for(int i = 0;i<title.length;i++){
			sheet.addCell(new Label(i, 0,title[i]));
		}
		
		String NoSQL = "select BP.SerialNo as SerialNo," +
	    " IO.CertID as CertID,getItemName('CertType',IO.CertType) as CertType,BP.CustomerName as CustomerName,getItemName('Sex',IO.sex) as Sex,IO.BirthDay as BirthDay," +
	    " getItemName('Marriage',IO.Marriage) as Marriage,IO.SpouseName as SpouseName,IO.SpouseId AS  SpouseId,getItemName('EduExperience',IO.EduExperience) as EduExperience," +
	    " getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd,getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus,IO.FamilyZIP as FamilyZIP," +
	    " IO.Housearea||'-'||FamilyTel as FamilyTel,IO.MobileTelephone as MobileTelephone,IO.EmailAdd as EmailAdd,IO.WorkCorp as WorkCorp," +
	    " getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd,IO.WorkZip as WorkZip,IO.Corparea||'-'||WorkTel as WorkTel," +
	    " getItemName('WorkNature',IO.WorkNature) as WorkNature,getItemName('UnitKind',IO.UnitKind) as UnitKind,getItemName('Occupation',IO.Occupation) as Occupation," +
	    " IO.HeadShip as HeadShip,getItemName('FirstEmail',IO.FirstEmail) as FirstEmail," +
	    " IO.MonthIncome as MonthIncome,IO.WECHATACCOUNTNO as  WECHATACCOUNTNO,IO.QQACCOUNTNO as QQACCOUNTNO," +
	    " (select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName, (select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip, (select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone," +
	    " (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone," +
	    " (select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName," +
	    " (select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip," +
	    " (select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone," +
	    " (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone," +
	    " BA.OPERATEUSERID as OPERATEUSERID,getItemName('PaymentMode',BP.PaymentMode) as PaymentMode,BA.AccountRepayBank as AccountRepayBank,BP.GatheringName as GatheringName," +
	    " BP.GatheringCardID as GatheringCardID,BP.AccountInBank as AccountInBank,"+ 
	    " '丙方企业' as PayName,'1000000000000000' as Payment,'甲方机构示例分部' as OpenBank,'咨询费' as ConsultingPose,"+ 
	    " (BP.BusinessSum * 0.03)  as ConsultingFee,"+
	    " BA.SerialNo as BASerialNo,getBusinessName(BP.businessType) as BusinessType,BA.InputDate as InputDate," +
	    " getItemName('Purpose',BC.PurPose) as PurPose,"+
	    " BP.BusinessSum as BusinessSumBA,"+
	    " BP.LoanTerm as LoanTerm,getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType,getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod,"+
	    " BP.Deductaccno as Deductaccno, "+
	    " getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag, "+
	    " getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType "+
	    " from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno and BP.PutoutStatus='0' and BP.lineid='RL20160418000001' "+
	    "  and BP.SERIALNO  IN  (" + SerialNos + ")  "+
	    " order by BP.Serialno  asc";
		
		ASResultSet rs = Sqlca.getASResultSet(NoSQL);
		int i = 0;
		int No = 1;
		while(rs.next()){
			sheet.addCell(new Label(0,i+1,No++ + ""));
			//遍历字段，加入excel
			for(int j = 1;j<title.length;j++){
				sheet.addCell(new Label(j,i+1,rs.getString(j)));
			}
			i++;
		}
		rs.close();
		wb.write();
		wb.close();
		fs.close();

		return path+"/"+PdfPathName;
	}

		
	/**
		 * 
		 * @param Sqlca 数据库事务
		 * @param SerialNos 出账编号
		 * @param path 保存生成的Excel路径 例如： c:/test
		 * @param ApplyDate 申请日期
		 * @return 生成的Excel文件路径
		 */
	public String CreateXlsSZ(Transaction Sqlca,String SerialNos,String path,String ApplyDate) throws Exception{
		String ls_return = "";
		SerialNos = CalculationTools.getSerialNo(SerialNos);
		ApplyDate = new SimpleDateFormat("yyyy年MM月dd日").format(Date.parse(ApplyDate));
		String PdfPathName = ApplyDate+"乙方机构待放款.xls";
		File f = new File(path+"/"+PdfPathName);
		FileOutputStream fs = new FileOutputStream(f);
		WritableWorkbook wb = Workbook.createWorkbook(fs);
		WritableSheet sheet = wb.createSheet("丙方企业待放款清单", 0);
		
		// 表头取自显示模板配置
		ASResultSet rs = Sqlca.getASResultSet("select ColName,Colheader from dataobject_library where dono = 'PutOutListSZ' and colvisible = '1'  and colname <>'MultiFlag'  and "+
		                 "   colindex  not  in ('0003','0007','0008','0670') order by Colindex");
		int i = 0;
		while(rs.next()){
			sheet.addCell(new Label(i,0,rs.getString("Colheader").trim()));
			i++;
		}
		rs.close();
		
		String NoSQL = 
				" select  "+
		        "BP.SerialNo as SerialNo,IO.CertID as CertID,getItemName('CertType',IO.CertType) as CertType,BP.CustomerName as CustomerName,getItemName('Sex',IO.sex) as Sex,"+
		        "IO.BirthDay as BirthDay,getItemName('Marriage',IO.Marriage) as Marriage,getItemName('EduExperience',IO.EduExperience) as EduExperience,"+
		        "getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd,getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus,"+
		        "IO.FamilyZIP as FamilyZIP,IO.Housearea||'-'||FamilyTel as FamilyTel,IO.MobileTelephone as MobileTelephone,IO.EmailAdd as EmailAdd,"+
		        "IO.WorkCorp as WorkCorp,getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd,"+
		        "IO.WorkZip as WorkZip,IO.Corparea||'-'||WorkTel as WorkTel,getItemName('WorkNature',IO.WorkNature) as WorkNature,"+
		        "getItemName('UnitKind',IO.UnitKind) as UnitKind,getItemName('Occupation',IO.Occupation) as Occupation,IO.HeadShip as HeadShip,"+
		        "getItemName('FirstEmail',IO.FirstEmail) as FirstEmail,IO.MonthIncome as MonthIncome,"+
		        "IO.WECHATACCOUNTNO as WECHATACCOUNTNO,IO.QQACCOUNTNO as QQACCOUNTNO,"+
		        "(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno))  as FamilyName,"+
		        "(select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno))  as FamilyRelationShip,"+
		        "(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone,"+
		        "(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone,"+
		        "(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName,"+
		        "(select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip,"+
		        "(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone,"+
		        "(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone,"+
		        "BA.OPERATEUSERID as OPERATEUSERID,getItemName('PaymentMode',BP.PaymentMode) as PaymentMode,BA.AccountRepayBank as AccountRepayBank,"+
		        "BP.GatheringName as GatheringName,BP.GatheringCardID as GatheringCardID,BP.AccountInBank as AccountInBank,"+
		        "BA.SerialNo as BASerialNo,getBusinessName(BP.businessType) as BusinessType,BA.InputDate as InputDate,"+
		        "getItemName('Purpose',BC.PurPose) as PurPose,"+
		        "BP.BusinessSum as BusinessSumBA,"+
		        "BP.LoanTerm as LoanTerm,getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType,"+
		        "getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod,"+
		        "BP.Deductaccno as Deductaccno,"+
		        "getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag,"+
		        "getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType,"+
		        "(case when BP.businesstype='1010090' then '30'"+
		        " when BP.businesstype='1010100' then '45'"+
		        " when BP.businesstype='1010110' then '45'"+
		        " when  BP.businesstype='1010080' then '20'"+
		        " when BP.businesstype='1010010' and IO.employeetype = '010' then '7'"+
		        " when BP.businesstype='1010010' and IO.employeetype = '020' then '15'"+
		        " when BP.businesstype='1010010' and IO.employeetype = '060' then '5'"+
		        " else '' end ) as EDBS,"+
		        "getItemName('ApproveStatus',BP.APPROVE_STATUS) as ApproveStatusName,"+
		        "BP.Approve_Status as ApproveStatus,"+
		        "BP.BAR_CODE_NO as BarCodeNo "+
		        "from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno and BP.PutoutStatus='0' and BP.lineid='RL20160427000001'  "+
		        " and BP.SERIALNO  IN  (" + SerialNos + ")   order by BP.Serialno " ;
		
		
		rs = Sqlca.getASResultSet(NoSQL);
		i = 0;
		while(rs.next()){
			//遍历字段，加入excel
			for(int j = 0;j<51;j++){
				String name = rs.getString(j+1);
				sheet.addCell(new Label(j,i+1,name));
			}
			i++;
		}
		rs.close();
		wb.write();
		wb.close();
		fs.close();

		return path+"/"+PdfPathName;
	}

}

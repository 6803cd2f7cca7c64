package com.velvora.account.util;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import jxl.CellView;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * 放款流程中所用方法（统计待放款、生成待放款清单）
 *
 */
public class CalculationTools {
	
		//统计待放款笔数及金额，返回"笔数@金额"
		public String getCountAndBusinessSum(Transaction Sqlca, String Serialno, String LineID) throws Exception{
			String sCount = "";
			String sBusinessSum = "";
			Serialno=this.getSerialNo(Serialno);
			//转义单引号，防止拼接SQL时被注入
			String sLineID = LineID == null ? null : LineID.replace("'", "''");
			String sSql = "select count(*)  as  Count,sum(BP.BusinessSum) as BusinessSum from Business_PutOut BP where "+
					" BP.PutoutStatus='0' and BP.lineid='"+sLineID+"' "+
					"  and BP.SERIALNO  IN  ("+Serialno+")";
			ASResultSet rs = Sqlca.getASResultSet(sSql);
			while (rs.next()) {
				sCount = DataConvert.toString(rs.getString("Count"));
				sBusinessSum = DataConvert.toString(rs.getString("BusinessSum"));
			}
			return sCount+"@"+sBusinessSum;
		}
		
		//生成待放款清单(廊坊银行)
		public String CreateXlsLF(Transaction Sqlca, String Serialno, String strpath,String PutoutTime) throws Exception{
			String sSql = "",a="";
			Serialno=this.getSerialNo(Serialno);
			SimpleDateFormat sdf =new SimpleDateFormat("yyyy年MM月dd日");
			PutoutTime=sdf.format(Long.valueOf(Date.parse(PutoutTime)));
			String filename=PutoutTime+"廊坊银行待放款.xls";
			File f = new File(strpath+"/"+filename);
			FileOutputStream os = new FileOutputStream(f);
			WritableWorkbook book = Workbook.createWorkbook(os);
			WritableSheet wsheet = book.createSheet("示例企业待放款清单", 0);
			
			ASResultSet rs=null;
			
			//wsheet 设置单元格为文本格式（避免长数字按科学计数方式显示）
			WritableCellFormat c1=new WritableCellFormat(NumberFormats.TEXT); 
			jxl.CellView   cv   =   new   jxl.CellView(); 
			cv.setFormat(c1); 
			cv.setSize(2650);
			for(int v=0;v<=70;v++){
				wsheet.setColumnView(v,   cv); 
			}
		
			//设置头行
			sSql = "select ColName,Colheader from dataobject_library where dono = 'PutOutList2' and colvisible = '1' "+
					" and colname <>'MultiFlag' "+
					" and    colindex  not  in ('0006','0007','0008') order by Colindex";
			int m = 0;
			rs = Sqlca.getASResultSet(sSql);
			while (rs.next()) {
				wsheet.addCell(new Label(m, 0, rs.getString("Colheader").trim()));
				m++;
			}
			rs.close();
			sSql ="select IO.CertID,BP.CustomerName,IO.Sex,IO.BirthDay,'01','04',IO.Marriage,GETTRANSCODE('EduExperience',IO.EduExperience,'ItemDescribe'),GETTRANSCODE('EduExperience',IO.EduExperience,'ItemAttribute'),IO.NativeAdd,IO.FamilyProvinces,GETTRANSCODE('FamilyStatus',IO.FamilyStatus,'ItemDescribe'),chr(42)||getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.familyadd,IO.FamilyZIP,decode(IO.FamilyTel,'',IO.MobileTelephone,IO.FamilyTel),GETRELATIONADD('ADD',IO.FirstEmail,IO.CustomerID),GETRELATIONADD('YB',IO.FirstEmail,IO.CustomerID),IO.MobileTelephone,'40','2',IO.WorkCorp,getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd,IO.WorkZip,IO.WorkTel,GETTRANSCODE('WorkNature',IO.WorkNature,'ItemDescribe'),GETTRANSCODE('UnitKind',IO.UnitKind,'ItemDescribe'),GETTRANSCODE('Occupation',IO.Occupation,'ItemDescribe'),GETTRANSCODE('PosionLevel',IO.PosionLevel,'ItemDescribe'),decode(IO.POSITION,'','9',IO.POSITION),IO.SpouseId,IO.SpouseName,'0301',BA.SerialNo,BP.BusinessSum,'4.75','7.5',GETTRANSCODE('Purpose',BA.Purpose,'ItemDescribe'),BP.LoanTerm,to_char(sysdate,'yyyy/MM/dd'),'2',GETTRANSCODE('PersonalType',IO.PersonalType,'ItemDescribe'),'2','1',GETTRANSCODE('UnitKind',IO.UnitKind,'ItemAttribute'),"+
					"(case when BP.LINEID='RL20150105000002' and BP.Businesstype='1010160' then 0 else  (select feeproportior from acct_fee_info where objecttype = 'SWPutOutApply' and objectNo = BP.serialno and feepaymenttype = '01') end),"+
					 "(case  when BA.Purpose='80' then  'DSJRJY'  else  'DSJRXF'   end),'2','3','1',concat('1MN',case when to_number(to_char(sysdate,'dd'))>=25 then 25 else to_number(to_char(sysdate,'dd')) end),'8',BA.GatheringCardID,'0001','1','31307010000120109121430','0001','示例企业','2',BA.GatheringCardID,'0001','0',decode(ba.PaymentMode,'0','02','1','01','02'),'示例企业','31307010000120109121430','0001',"+
					 "'313146000027','廊坊银行','3','1','咨询费' from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID and "+
					"BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno"+
					" and BP.PutoutStatus='0' and BP.lineid='RL20150105000002' "+
					"  and BP.SERIALNO  IN  ("+Serialno+") "+
					"  order by BP.Serialno ";
			a="";
			rs = Sqlca.getASResultSet(sSql);
			m = 1;
			 while (rs.next()) {
			      for(int k = 0; k<70; k++){
			    	  wsheet.addCell(new Label(k, m, rs.getString(k+1)));
			      }
			      m=m+1;
			    }
			rs.close();
			
		//写入数据并关闭文件
		book.write();
		book.close(); 
        os.close();
		
		a=OpenCardFileLF(Sqlca,Serialno,strpath,PutoutTime);
	
		return strpath+"/"+filename+"@"+a;// 文档名称;
		}
		
		//生成待放款清单(北京银行)
		public String CreateXlsBJ(Transaction Sqlca, String Serialno, String strpath,String PutoutTime) throws Exception{
			String sSql = "";
			String a="";
			Serialno=this.getSerialNo(Serialno);
			SimpleDateFormat sdf =new SimpleDateFormat("yyyy年MM月dd日");
			PutoutTime=sdf.format(Long.valueOf(Date.parse(PutoutTime)));
			String filename=PutoutTime+"北京银行待放款.xls";
			File f = new File(strpath+"/"+filename);
			FileOutputStream os = new FileOutputStream(f);
			WritableWorkbook book = Workbook.createWorkbook(os);
			WritableSheet wsheet = book.createSheet("示例企业待放款清单", 0);
			
			ASResultSet rs=null;
			
		
			//设置头行
			sSql = "select ColName,Colheader from dataobject_library where dono = 'PutOutList4' and colvisible = '1' "+
					" and colname <>'MultiFlag' "+
					" and    colindex  not  in ('0003','0007','0008','0670') order by Colindex";
			int m = 0;
			rs = Sqlca.getASResultSet(sSql);
			 while (rs.next()) {
				      wsheet.addCell(new Label(m, 0,rs.getString("Colheader").trim()));
				      m=m+1;
				    }
			rs.close();
			sSql ="select getItemName('ApproveStatus',BP.APPROVE_STATUS) as ApproveStatusName,(SELECT  begintime   FROM FLOW_TASK WHERE OBJECTTYPE = 'CBCreditApply' and phaseno = '1000'  and   ObjectNo=BA.SerialNO) as Approvedate, BP.SerialNo as SerialNo,IO.CertID as CertID,getItemName('CertType',IO.CertType) as CertType,BP.CustomerName as CustomerName,getItemName('Sex',IO.sex) as Sex,"+
					"IO.BirthDay as BirthDay,getItemName('Marriage',IO.Marriage) as Marriage,getItemName('EduExperience',IO.EduExperience) as EduExperience,getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd,"+
					"getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus,IO.FamilyZIP as FamilyZIP,IO.Housearea||'-'||FamilyTel as FamilyTel,IO.MobileTelephone as MobileTelephone,"+
					"IO.EmailAdd as EmailAdd,IO.WorkCorp as WorkCorp,getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd,"+
					"IO.WorkZip as WorkZip,IO.Corparea||'-'||WorkTel as WorkTel,getItemName('WorkNature',IO.WorkNature) as WorkNature,"+
					"getItemName('UnitKind',IO.UnitKind) as UnitKind,getItemName('Occupation',IO.Occupation) as Occupation,IO.HeadShip as HeadShip,"+
					"getItemName('FirstEmail',IO.FirstEmail) as FirstEmail,IO.MonthIncome as MonthIncome,IO.WECHATACCOUNTNO as WECHATACCOUNTNO,"+
					"IO.QQACCOUNTNO as QQACCOUNTNO,(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where "+
					"type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName,"+
					"(select getItemName('RelationShip',relationship) from ind_relative "+
					"where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip,"+
					"(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) "+
					"as FamilyTelephone,(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) "+
					"as FamilyMobileTelephone,(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) "+
					"as NoFamilyName,(select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) "+
					"from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip,(select telarea||'-'||telephone "+
					"from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) "+
					"as NoFamilyTelephone,(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' "+
					"and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone,BA.OPERATEUSERID as OPERATEUSERID,getItemName('PaymentMode',BP.PaymentMode) as PaymentMode,"+
					"BA.AccountRepayBank as AccountRepayBank,BP.GatheringName as GatheringName,BP.GatheringCardID as GatheringCardID,BP.AccountInBank as AccountInBank,BA.SerialNo as BASerialNo,getBusinessName(BP.businessType) as BusinessType,BA.InputDate as InputDate,"+
					"getItemName('Purpose',BC.PurPose) as PurPose,BP.BusinessSum as BusinessSumBA,BP.LoanTerm as LoanTerm,"+
					"getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType,"+
					"getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod,"+
					"BP.Deductaccno as Deductaccno,getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag,"+
					"getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType,"+
					"BP.CountBase as KDJEJSJS,(case when BP.businesstype='1010090' then '30' when BP.businesstype='1010100' then '45' "+
					"when BP.businesstype='1010110' then '45' when  BP.businesstype='1010080' then '20' when BP.businesstype='1010010' and "+
					"IO.employeetype = '010' then '7' when BP.businesstype='1010010' and IO.employeetype = '020' then '15' when BP.businesstype='1010010' "+
					"and IO.employeetype = '060' then '5' else '' end ) as EDBS "+
					"    from Business_PutOut BP,IND_INFO IO,Business_Contract BC,"+
					"Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID "+
					"and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno"+
					" and BP.PutoutStatus='0' and BP.lineid='RL20150629000003' "+
					"  and BP.SERIALNO  IN  ("+Serialno+") "+
					"  order by BP.OperateOrgID  DESC,BP.Serialno DESC";

			rs = Sqlca.getASResultSet(sSql);
			m = 1;
			 while (rs.next()) {
			      for(int k = 0; k<55; k++){
			    	  wsheet.addCell(new Label(k, m, rs.getString(k+1)));
			      }
			      m=m+1;
			    }
			rs.close();
			
		//写入数据并关闭文件
		book.write();
		book.close(); 
        os.close();
		
			return strpath+"/"+filename;// 文档名称;
		}
		
	//生成待放款清单(汉口银行)
		public String CreateXlsHK(Transaction Sqlca, String Serialno, String strpath,String PutoutTime) throws Exception{
			String sSql = "";
			String a="";
			Serialno=this.getSerialNo(Serialno);
			SimpleDateFormat sdf =new SimpleDateFormat("yyyy年MM月dd日");
			PutoutTime=sdf.format(Long.valueOf(Date.parse(PutoutTime)));
			String filename=PutoutTime+"汉口银行待放款.xls";
			File f = new File(strpath+"/"+filename);
			FileOutputStream os = new FileOutputStream(f);
			WritableWorkbook book = Workbook.createWorkbook(os);
			WritableSheet wsheet = book.createSheet("示例企业待放款清单", 0);
			
			ASResultSet rs=null;
			
		
			//设置头行
			sSql = "select ColName,Colheader from dataobject_library where dono = 'PutOutListHK' and colvisible = '1' "+
					" and colname <>'MultiFlag' "+
					" and    colindex  not  in ('0005','0007','0008','0635') order by Colindex";
			int m = 0;
			rs = Sqlca.getASResultSet(sSql);
			 while (rs.next()) {
				      wsheet.addCell(new Label(m, 0,rs.getString("Colheader").trim()));
				      m=m+1;
				    }
			rs.close();
			sSql ="select (SELECT     begintime   FROM FLOW_TASK WHERE OBJECTTYPE = 'CBCreditApply' and phaseno = '1000'  and   ObjectNo=BA.SerialNO) as Approvedate, BP.SerialNo as SerialNo,IO.CertID as CertID,getItemName('CertType',IO.CertType) as CertType,BP.CustomerName as CustomerName,getItemName('Sex',IO.sex) as Sex,"+
					"IO.BirthDay as BirthDay,getItemName('Marriage',IO.Marriage) as Marriage,getItemName('EduExperience',IO.EduExperience) as EduExperience,getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd,"+
					"getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus,IO.FamilyZIP as FamilyZIP,IO.Housearea||'-'||FamilyTel as FamilyTel,IO.MobileTelephone as MobileTelephone,"+
					"IO.EmailAdd as EmailAdd,IO.WorkCorp as WorkCorp,getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd,"+
					"IO.WorkZip as WorkZip,IO.Corparea||'-'||WorkTel as WorkTel,getItemName('WorkNature',IO.WorkNature) as WorkNature,"+
					"getItemName('UnitKind',IO.UnitKind) as UnitKind,getItemName('Occupation',IO.Occupation) as Occupation,IO.HeadShip as HeadShip,"+
					"getItemName('FirstEmail',IO.FirstEmail) as FirstEmail,IO.MonthIncome as MonthIncome,IO.WECHATACCOUNTNO as WECHATACCOUNTNO,"+
					"IO.QQACCOUNTNO as QQACCOUNTNO,(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where "+
					"type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName,"+
					"(select getItemName('RelationShip',relationship) from ind_relative "+
					"where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip,"+
					"(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) "+
					"as FamilyTelephone,(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) "+
					"as FamilyMobileTelephone,(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) "+
					"as NoFamilyName,(select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) "+
					"from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip,(select telarea||'-'||telephone "+
					"from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) "+
					"as NoFamilyTelephone, (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' "+
					"and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone,BA.OPERATEUSERID as OPERATEUSERID,getItemName('PaymentMode',BP.PaymentMode) as PaymentMode,"+
					"BA.AccountRepayBank as AccountRepayBank,BP.GatheringName as GatheringName,BP.GatheringCardID as GatheringCardID,BP.AccountInBank as AccountInBank,BA.SerialNo as BASerialNo,getBusinessName(BP.businessType) as BusinessType,BA.InputDate as InputDate,"+
					"getItemName('Purpose',BC.PurPose) as PurPose,BP.BusinessSum as BusinessSumBA,BP.LoanTerm as LoanTerm,"+
					"getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType,"+
					"getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod,"+
					"BP.Deductaccno as Deductaccno,getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag,"+
					"getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType,"+
					"BP.CountBase as KDJEJSJS,(case when BP.businesstype='1010090' then '30' when BP.businesstype='1010100' then '45' "+
					"when BP.businesstype='1010110' then '45' when  BP.businesstype='1010080' then '20' when BP.businesstype='1010010' and "+
					"IO.employeetype = '010' then '7' when BP.businesstype='1010010' and IO.employeetype = '020' then '15' when BP.businesstype='1010010' "+
					"and IO.employeetype = '060' then '5' else '' end ) as EDBS "+
					"from Business_PutOut BP,IND_INFO IO,Business_Contract BC,"+
					"Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID "+
					"and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno"+
					" and BP.PutoutStatus='0' and BP.lineid='RL20151021000002' "+
					"   and BP.SERIALNO  IN  ("+Serialno+") "+
					"  order by BP.Serialno ";
			rs = Sqlca.getASResultSet(sSql);
			m = 1;
			 while (rs.next()) {
			      for(int k = 0; k<54; k++){
			    	  wsheet.addCell(new Label(k, m, rs.getString(k+1)));
			      }
			      m=m+1;
			    }
			rs.close();
			
		//写入数据并关闭文件
		book.write();
		book.close(); 
        os.close();

			return strpath+"/"+filename;// 文档名称;
		}

		
}

/*
 * Exports put-outs that have PutoutStatus '0', no DcStatus and a third fixed lineid to a .xls
 * named by the current millisecond in sFilePath, and returns the path of a zip of it, through the
 * same run, CreateXls and CredteZip sequence. The headers are dataobject_library rows, filtered by
 * dono, visibility, a column name and some column indexes, and placed after a fixed
 * sequence-number column. Each result record becomes one sheet row holding its sequence number and
 * 51 query values, matched to the headers only by position.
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

public class CreateExportExcelXWNS extends Bizlet {
	//文件下载路径
	public static String sFilePath = "/wls/filesave/document/credit_xls/"; 
	
	public Object run(Transaction Sqlca) throws Exception {
		String filename = CreateXls(Sqlca);
		String zipfile = CredteZip(filename);
		return zipfile;
	}
	/*查询待放款数据并生成xls文件*/
	public static String CreateXls(Transaction Sqlca) throws Exception{
		 WritableWorkbook wwb = null;//工作簿
		 String filename = System.currentTimeMillis()+".xls";//生成的xls文件名
		 String filePath = sFilePath+filename;
		 File file = new File(filePath);//指定生成的文件名和存储路径
		 FileOutputStream xlsStream = new FileOutputStream(file);//打开生成文件的对应输出流
		 wwb = Workbook.createWorkbook(xlsStream);
		 WritableSheet ws = wwb.createSheet("示例机构待放款清单", 0);//创建一个可写的工作表 并在工作簿中间创建一个工作表,第一页工作表
		//添加表头
		 ASResultSet rs1 = Sqlca.getASResultSet("select ColName,Colheader from dataobject_library where dono = 'PutOutListXWNS' and colvisible = '1'  and colname <> 'MultiFlag'  "
				 +" and    colindex     not  in ('0031','0020','0030')"
				 +" order by Colindex");
				// Column 0 takes the fixed sequence header, so the configured headers start at
				// column 1, the same column where the data values start below.
				int col1 = 0;
				
				ws.addCell(new Label(col1, 0, "序号")); 
		       ++col1 ;
				while(rs1.next()){
					ws.addCell(new Label(col1, 0, rs1.getString("Colheader").trim())); //写入表头
		        col1 ++;
		   	}
				rs1.close();
		
				// The select list has exactly 51 columns, which the loop copies in order. Each
				// relative field repeats its own subselect on the ind_relative row with the
				// smallest serialno for the application: type_relative '01' feeds the Family*
				// columns and '02' the NoFamily* columns. All four fields of a group therefore
				// come from one row, and they are null when no such row exists. Joined values such
				// as FamilyTel become a bare '-' when both parts are empty.
				String sSql="select BP.SerialNo as SerialNo,"
								+" IO.CertID as CertID,"
								+" getItemName('CertType',IO.CertType) as CertType,"
								+" BP.CustomerName as CustomerName,"
								+" getItemName('Sex',IO.sex) as Sex,"
								+" IO.BirthDay as BirthDay,"
								+" getItemName('Marriage',IO.Marriage) as Marriage,"
								+" getItemName('EduExperience',IO.EduExperience) as EduExperience,"
								+" getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd,"
								+" getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus,"
								+" IO.FamilyZIP as FamilyZIP,"
								+" IO.Housearea||'-'||FamilyTel as FamilyTel,"
								+" IO.MobileTelephone as MobileTelephone,"
								+" IO.EmailAdd as EmailAdd,"
								+" IO.WorkCorp as WorkCorp,"
								+" getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd,"
								+" IO.WorkZip as WorkZip,"
								+" IO.Corparea||'-'||WorkTel as WorkTel,"
								+" getItemName('WorkNature',IO.WorkNature) as WorkNature,"
								+" getItemName('UnitKind',IO.UnitKind) as UnitKind,"
								+" getItemName('Occupation',IO.Occupation) as Occupation,"
								+" IO.HeadShip as HeadShip,"
								+" getItemName('FirstEmail',IO.FirstEmail) as FirstEmail,"
								+" IO.MonthIncome as MonthIncome,"
								+" IO.WECHATACCOUNTNO as WECHATACCOUNTNO,"
								+" IO.QQACCOUNTNO as QQACCOUNTNO,"
								+" (select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName,"							
								+" (select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip,"	
								+" (select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone,"
								+" (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone,"
								+" (select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName,"
								+" (select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip,"
								+" (select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone,"
								+" (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone,"
								+" BA.OPERATEUSERID as OPERATEUSERID,"
								+" getItemName('PaymentMode',BP.PaymentMode) as PaymentMode,"
								+" BA.AccountRepayBank as AccountRepayBank,"
								+" BP.GatheringName as GatheringName,"
								+" BP.GatheringCardID as GatheringCardID,"
								+" BP.AccountInBank as AccountInBank,"
								+" BA.SerialNo as BASerialNo,"
								+" getBusinessName(BP.businessType) as BusinessType,"
								+" BA.InputDate as InputDate," 
								+" getItemName('Purpose',BC.PurPose) as PurPose,"
								+" BP.BusinessSum as BusinessSumBA,"
								+" BP.LoanTerm as LoanTerm,"
								+" getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType,"
								+" getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod,"
								+" BP.Deductaccno as Deductaccno,"
								+" getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag,"
								+" getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType"
								+" from Business_PutOut BP,IND_INFO IO,"
								+"Business_Contract BC,"
								+"Business_Apply BA"
								+" where BP.CUSTOMERID=IO.CUSTOMERID"
								+" and BC.SerialNo=BP.ContractSerialNo"
								+" and BC.Relativeserialno=BA.Serialno"
								+" and BP.PutoutStatus='0'"
								+" and  BP.DcStatus  is null "
								+" and  BP.lineid='RL20160801000001'  "
								+" order by BP.SerialNo ASC";
					// col is the sheet row, because Label takes (column, row); it starts at 1
					// under the header, and row1 counts written records to supply the 1-based
					// sequence number.
					int col = 1;
					int row1=0;
					ASResultSet rs = Sqlca.getASResultSet(sSql);
					while(rs.next()){
					int row = 0;
					// For the first record row1=0 and col=1, so "1" goes into column 0 of sheet
					// row 1.
					ws.addCell(new Label(row, col, String.valueOf(row1+1)));
					row ++;
					// Result columns are read with the same index as the sheet column: i=1 writes
					// SerialNo to column 1 and i=51 writes EmployeeType to column 51, so adding a
					// select column means raising the bound 52 as well.
					for(int i = row;i<52;i++){
						ws.addCell(new Label(i, col, rs.getString(i))); }
				        col ++;row1++;
				        }
					rs.close();
					
				    
				    //写入数据
			        wwb.write();
				    //关闭文件
			        wwb.close();
				    // write() puts the sheet into xlsStream before close(), and the stream itself
				    // is closed last.
				    xlsStream.close();
			    
					return sFilePath+filename;

	}
	
	
	
	/**压缩*/
	public static String CredteZip(String filePath){
		//压缩包路径
		String zipFile = "";
		//压缩文件名称
		String zipname = String.valueOf(System.currentTimeMillis());

		FileToZip zipc = new FileToZip();
		// The zip name is a fresh millisecond value, separate from the .xls name; zipc appears
		// only in the success log text, and on failure an empty string is returned.
		if(FileToZip.fileToZip(filePath, sFilePath, zipname))
					{	
				
						ARE.getLog().warn(filePath+"======"+zipc);
						zipFile = sFilePath+"/"+zipname+".zip";
					}
					else
					{
						ARE.getLog().warn("生成失败");
					}		
		return zipFile;
		
	}
}

/*
 * Produces the same kind of pending put-out spreadsheet for another fixed lineid and zips it,
 * through the same run, CreateXls and CredteZip sequence and the same sFilePath directory. The
 * header row is not hard-coded: it is read at run time from dataobject_library, filtered by dono,
 * visibility and excluded column indexes, and sorted by Colindex. Data rows then copy 50 query
 * columns by position, with no sequence column, so the configured header order must match the
 * order of the select list.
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

public class CreateExportExcelTS extends Bizlet {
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
		 ASResultSet rs1 = Sqlca.getASResultSet("select ColName,Colheader from dataobject_library where dono = 'PutOutListTS' and colvisible = '1'  and  colindex not in ('0003','0007','0008','0015','0010') "
				 +" order by Colindex");
		// Trimmed headers fill row 0 from column 0 in Colindex order; they line up with the data
		// only by position.
		int col1 = 0;
		
		while(rs1.next()){
			ws.addCell(new Label(col1, 0, rs1.getString("Colheader").trim())); //写入表头
	        col1 ++;
	   	}
		rs1.close();
		
		// The inner join with analyst_info keeps only put-outs whose application has an
		// analyst_info row. Columns aliased to '' or to constants still take a sheet column each.
		// The CASE columns give null for codes they don't list. The Family* subselects read the
		// ind_relative row of type '01' with the smallest serialno for the contract's application,
		// so one relative supplies the name, relationship and mobile. OriginalPayment comes from
		// analyst_info for the four listed business types and is 0 for every other type.
		String sSql=" select BP.CustomerName as CustomerName,"
					+" getItemName('CertType',IO.CertType) as CertType,"
					+" IO.CertID as CertID,"
					+" IO.BirthDay as BirthDay,"
					+" getItemName('Sex',IO.sex) as Sex,"
					+" getItemName('Marriage',IO.Marriage) as Marriage,"
					+" (case when IO.EduExperience='10'  or  IO.EduExperience='11'  then '研究生'   "
					+" when  IO.EduExperience='20'  then  '大学本科' when  IO.EduExperience='30'  then  '大学专科'   "
					+" when  IO.EduExperience='40'  then  '高中'  when  IO.EduExperience='50'  then  '初中'  end) as EduExperience1,"
					+" getItemName('EduExperience',IO.EduExperience) as EduExperience2,"
					+" getItemAllAreaCodeName('AreaCode',IO.FamilyProvinces) as FamilyProvinces,"
					+" IO.FamilyAdd as FamilyAdd,"
					+" IO.RegistAddress as RegistAddress,"
					+" '城市' as IsCountryside,"
					+" IO.FamilyZIP as FamilyZIP,"
					+" getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus,"
					+" GETRELATIONADD('ADD',IO.FirstEmail,IO.CustomerID) as Adder,"
					+" IO.MobileTelephone as MobileTelephone,"
					+" IO.WorkCorp as WorkCorp,"
					+" IO.Corparea||'-'||WorkTel as WorkTel,"
					+" IO.WorkAdd as WorkAdd,"
					+" getItemName('UnitKind',IO.UnitKind) as UnitKind,"
					+" getItemName('Occupation',IO.Occupation) as Occupation,"
					+" IO.WorkBeginDate as WorkBeginDate,"
					+" IO.IndustryAge as IndustryAge,"
					+" IO.HeadShip as HeadShip,"
					+" '' as Title,"
					+" (select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName,"
					+" '' as FamilyCertType,"
					+" '' as FamilyCertID,"
					+" '' as FamilyEducation,"
					+" (select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip,"
					+" '' as FamilyWorkCorp,"
					+" '' as FamilyWorkAdd,"
					+" '' as FamilyWorkTel,"
					+" (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone,"
					+" (case when IO.EmployeeType='010' or IO.EmployeeType='020' then '工资薪金'  when IO.EmployeeType='060' then '其他'   end) as IncomeType,"
					+" getAnnualIncome(BA.BusinessType,BA.SerialNo) as AnnualIncome,"
					+" '富一贷3号' as BusinessType,"
					+" BP.BusinessSum as BusinessSumBA,"
					+" BP.LoanTerm as LoanTerm,"
					+" getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType,"
					+" getItemName('Purpose',BA.PurPose) as PurPose,"
					+" BP.GatheringCardID as GatheringCardID,"
					+" BP.Deductaccno as Deductaccno,"
					+" getItemName('PaymentMode',BP.PaymentMode) as PaymentMode,"
					+" '' as LoanPayments,"
					+" '' as FamilyMonthlyPayments,"
					+" '' as LoanMonthlyPayments ,"
					+" getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType,"
					+" getBusinessName(BA.BusinessType) as BusinessTypeName,"
					+" (case when BA.BusinessType in ('1010080','1010110','1010090','1010100')  then (select ani.OriginalPayment from analyst_info ani where ani.objectno=ba.serialno) else  0 end) as OriginalPayment "
					+" from Business_PutOut BP,IND_INFO IO,"
					+"Business_Contract BC,"
					+"Business_Apply BA,"
					+"analyst_info AI"
					+" where BP.CUSTOMERID=IO.CUSTOMERID"
					+" and BC.SerialNo=BP.ContractSerialNo"
					+" and BC.Relativeserialno=BA.Serialno"
					+" and AI.ObjectNo = BA.Serialno"
					+" and BP.PutoutStatus='0'"
					+" and BP.DcStatus  is null"
					+" and BP.lineid='RL20160509000001'  "
					+" order by BP.SerialNo ASC";
			// col is the sheet row, because Label takes the column first; it starts at 1 below the
			// header and each record moves it down by one.
			int col = 1;
			ASResultSet rs = Sqlca.getASResultSet(sSql);
			while(rs.next()){
				int row = 0;
				// Result columns are 1-based while sheet columns start at 0, hence i+1: i=0 writes
				// CustomerName to column 0, and i=49 writes OriginalPayment, the 50th and last
				// select column, to column 49.
				for(int i = row;i<50;i++){
					ws.addCell(new Label(i, col, rs.getString(i+1))); //按列写入查询结果
				}
			
		        col ++;
		        }
			rs.close();
			
		    
		    //写入数据
	        wwb.write();
		    //关闭文件
	        wwb.close();
		    // The workbook is written and then closed before its underlying stream is closed.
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
		// On a false result the empty zipFile is returned, and run passes it back unchanged.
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

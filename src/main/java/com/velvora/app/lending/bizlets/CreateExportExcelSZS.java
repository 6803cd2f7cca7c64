/*
 * Builds a spreadsheet of put-outs that have PutoutStatus '0', no DcStatus and one fixed lineid,
 * then packs it into a zip. run first calls CreateXls, which writes a hard-coded header row and
 * one data row per query result into a .xls named by the current millisecond under sFilePath. It
 * then hands that file's full path to CredteZip, which zips it into the same directory. run
 * returns the zip path, or an empty string when zipping reports failure.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.zip.FileToZip;
import com.velvora.are.ARE;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.io.File;
import java.io.FileOutputStream;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class CreateExportExcelSZS extends Bizlet {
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
		String tableHEAD[] = {"序号","姓名","证件号码","客户特征","性别","出生日期","最高学历","最高学位","民族","户籍地址","婚姻状况","居住地址","居住地址邮编","住宅电话","居住状况","手机号码","通讯地址","通讯地址邮编	","职业","职务","职称","单位所属行业","单位名称","我行开户账号","业务品种","业务币种","合同金额","期限（月）","结算账号","用途","贷款投向","放款金额","申请编号"};
		
		for(int t = 0;t<tableHEAD.length;t++){
			ws.addCell(new Label(t, 0, tableHEAD[t])); //写入表头
	   	}
		
		String sSql=" select BP.CustomerName as CustomerName,IO.CertID as CertID,(select ATTRIBUTE5 from     code_library  where   codeno='PersonalType'  and itemno=IO.PersonalType) AS PersonalTypeName,getItemName('Sex',IO.sex) as Sex,IO.BirthDay as BirthDay,(select ATTRIBUTE5 from     code_library  where   codeno='EduExperience'  and itemno=IO.EduExperience) as EduExperienceName,(select ATTRIBUTE6  from     code_library  where   codeno='EduExperience'  and itemno=IO.EduExperience)  AS EDUDEGREE,getItemName('Nationality',IO.Nationality) as Nationality,getItemAllAreaCodeName('AreaCode',IO.AddressID)||IO.RegistAddress as RegistAddressName,getItemName('Marriage',IO.Marriage) as Marriage,(select ATTRIBUTE6 from  code_library  where  codeno= 'AreaCode'   and itemno=IO.FamilyProvinces) as FamilyAdd,IO.FamilyZIP as FamilyZIP,IO.Housearea||'-'||FamilyTel as FamilyTel,(select ATTRIBUTE5 from     code_library  where   codeno='FamilyStatus'  and itemno=IO.FamilyStatus) as FamilyStatus,IO.MobileTelephone as MobileTelephone,getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.familyadd as NativeAdd1,IO.FamilyZIP as FamilyZIP1,(select ATTRIBUTE5 from     code_library  where   codeno='Occupation'  and itemno=IO.Occupation) as Occupation,(select ATTRIBUTE5 from     code_library  where   codeno='PosionLevel'  and itemno=IO.PosionLevel)  as PosionLevel,(select ATTRIBUTE6 from     code_library  where   codeno='PosionLevel'  and itemno=IO.PosionLevel)  as  HeadShip,getItemName('UnitKind',IO.UnitKind) as UnitKind,IO.WorkCorp as WorkCorp,BA.GatheringCardID AS GatheringCardID,(select ATTRIBUTE5 from     code_library  where   codeno='Purpose'  and itemno=BA.Purpose) AS businessType, getItemName('Currency',BP.CURRENCY) AS CURRENCY,BP.BusinessSum AS BusinessSum,BP.LoanTerm AS  LoanTerm,BP.Deductaccno AS Deductaccno1,getItemName('Purpose',BA.PurPose) AS Purpose,(select ATTRIBUTE5 from     code_library  where   codeno='UnitKind'  and itemno=IO.UnitKind) AS UnitKindCode,BP.BusinessSum  AS BusinessSumFK,BP.APPLYSERIALNO AS APPLYSERIALNO,(IO.CorpArea||'-'||IO.WorkTel) AS WorkTel"
				+" from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno and BP.PutoutStatus='0' and  BP.DcStatus  is null and  BP.lineid='RL20161029000001'  "
				+" order by BP.SerialNo ASC";
		// jxl's Label takes (column, row, text), so col is the sheet row, starting at 1 under the
		// header, and row is the sheet column; row1 counts records for the sequence number, e.g.
		// the third record lands in sheet row 3 with number 3.
		int col = 1;
		int row1=0;
		ASResultSet rs = Sqlca.getASResultSet(sSql);
			while(rs.next()){
			int row = 0;
			ws.addCell(new Label(row, col, String.valueOf(row1+1)));	//序号列
			row ++;
			// Result columns are 1-based, so select column i lands in sheet column i: column 1,
			// CustomerName, goes under 姓名 and column 32, APPLYSERIALNO, under 申请编号; column 33,
			// WorkTel, is never written in its own column and only serves as the fallback below.
			for(int i = row;i<33;i++){
				// Column 13 is Housearea||'-'||FamilyTel, which comes out as just '-' when both
				// parts are empty; the area-plus-number work phone is then written in its place.
				if(i==13&&rs.getString(i).equals("-"))//如果没有住宅电话,取工作电话
				{
					ws.addCell(new Label(i, col,DataConvert.toString(rs.getString("WorkTel"))));	
				}
				else
				{
					ws.addCell(new Label(i, col, rs.getString(i))); //按列写入查询结果
				}
			}

	        col ++;row1++;
	        }
			rs.close();
	        
	        //写入数据
	        wwb.write();
		    //关闭文件
	        wwb.close();
		    // write() must run before close() for the sheet contents to reach xlsStream, and the
		    // stream is closed last.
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
		// fileToZip is called statically, and zipc appears only in the log text; when it returns
		// false, zipFile stays empty and that empty string goes back to run.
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

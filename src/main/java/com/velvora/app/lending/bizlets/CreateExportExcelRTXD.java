/*
 * Exports the pending disbursement records of one fixed line id to a one-sheet Excel file, then
 * packs that file into a zip archive in the same folder. run chains the two static steps.
 * CreateXls writes a header row plus one row per query result and returns the xls path. CredteZip
 * zips that path and returns the zip path, or an empty string when zipping fails. Both steps read
 * the shared sFilePath, so the xls and the zip land in the same folder.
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

/**
 * 导出待放款清单Excel并打包为zip
 */
public class CreateExportExcelRTXD extends Bizlet{
	/**
	 * Public and not final. Reassigning it changes where both CreateXls and CredteZip work for
	 * every later export.
	 */
	public static String sFilePath = "/wls/filesave/document/credit_xls/";
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// CreateXls must run first because CredteZip needs the path it returns. An exception from
		// CreateXls leaves run before any zip is attempted.
		return CredteZip(CreateXls(Sqlca));
	}
	
	/**
	 * The file is named by the current time in milliseconds, e.g. 1500000000000.xls, and the
	 * method returns its full path.
	 */
	public static String CreateXls(Transaction Sqlca) throws Exception {
        FileOutputStream os1 = null;
        WritableWorkbook wwb = null;
		//生成的Excel文件名
		String sXlsName = String.valueOf(System.currentTimeMillis())+".xls";
		//创建存放目录
		File file = new File(sFilePath);
        // mkdirs also creates missing parent folders, so the stream below can open the file even
        // when the folder does not yet exist.
        if(!file.exists()){
        	file.mkdirs(); 
        }
        os1 = new FileOutputStream(sFilePath+sXlsName);  
        wwb = Workbook.createWorkbook(os1);
        WritableSheet wsWritable = wwb.createSheet("大数金融待放款清单", 0);
        Label lab = null;
        /***构造第一行标头****/
        String[] items = new String[]{"序号","出账编号","证件号码","证件类型","客户名称","性别","出生日期","婚姻状况","教育程度","居住详细地址","居住状况","居住地址邮编","住宅电话","手机号码","电子邮箱","单位名称","单位详细地址","单位邮编","单位固话","单位性质","借款人行业名称","职业名称","职务名称","邮寄首选","月收入","微信账号","QQ账号","亲属联系人姓名","亲属联系人关系","亲属联系人座机","亲属联系人手机","其他联系人姓名","其他联系人关系","其他联系人座机","其他联系人手机","客户经理号","支付方式","还款账户开户行","收款账户户名","收款卡号","收款行名称","申请编号","业务品种","申请日期","贷款用途","申请金额","贷款期限","还款方式","还款周期","还款账户卡号","有无本地房产","客户类型"};
     
        // Row 0 holds the 52 headers. items[i] goes to column i, the same column the data loop
        // fills from query column i.
        for(int i=0;i<items.length;i++){
	        lab = new Label(i,0,items[i]); 	      //列i  行0          
	        wsWritable.addCell(lab); 
        }
        // The data row counter starts at 1 because row 0 is the header. It is also the value
        // written in the sequence-number column.
        int j=1;
        // The 51 columns must keep the order of items[1] to items[51], because the loop reads them
        // only by position. Only put-outs with status '0', no DcStatus and the fixed line id are
        // listed, ordered by organisation and then serial number, both descending. Each relative
        // column takes the ind_relative row with the smallest serialno of type '01' or '02' for
        // the application, or null if there is none.
        ASResultSet rst = Sqlca.getASResultSet(" select " +
        		"BP.SerialNo as SerialNo," +
        		"IO.CertID as CertID," +
        		"getItemName('CertType',IO.CertType) as CertType," +
        		"BP.CustomerName as CustomerName, " +
        		"getItemName('Sex',IO.sex) as Sex," +
        		"IO.BirthDay as BirthDay," +
        		"getItemName('Marriage',IO.Marriage) as Marriage," +
        		"getItemName('EduExperience',IO.EduExperience) as EduExperience," +
        		"getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd," +
        		"getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus," +
        		"IO.FamilyZIP as FamilyZIP," +
        		"IO.Housearea||'-'||FamilyTel as FamilyTel," +
        		"IO.MobileTelephone as MobileTelephone," +
        		"IO.EmailAdd as EmailAdd, " +
        		"IO.WorkCorp as WorkCorp," +
        		"getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd," +
        		"IO.WorkZip as WorkZip," +
        		"IO.Corparea||'-'||WorkTel as WorkTel, " +
        		"getItemName('WorkNature',IO.WorkNature) as WorkNature," +
        		"getItemName('UnitKind',IO.UnitKind) as UnitKind," +
        		"getItemName('Occupation',IO.Occupation) as Occupation," +
        		"IO.HeadShip as HeadShip," +
        		"getItemName('FirstEmail',IO.FirstEmail) as FirstEmail," +
        		"IO.MonthIncome as MonthIncome," +
        		"IO.WECHATACCOUNTNO as WECHATACCOUNTNO," +
        		"IO.QQACCOUNTNO as QQACCOUNTNO," +
        		
        		
        		"(select name_relative from ind_relative where serialno = "+
        		"(select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName, " +
        		
        		"(select getItemName('RelationShip',relationship) from ind_relative where serialno = "+
        		"(select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip, " +
        		
        		"(select telarea||'-'||telephone from ind_relative where serialno = "+
        		"(select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone, " +
        		"(select mobiletelephone from ind_relative where serialno = "+
        		"(select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone, " +

        		"(select name_relative from ind_relative where serialno = "+
        		"(select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName, " +
        		
        		"(select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = "+
        		"(select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip, " +
        		
        		"(select telarea||'-'||telephone from ind_relative where serialno = "+
        		"(select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone,"+
        		"(select mobiletelephone from ind_relative where serialno = "+
        		"(select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone,"+
        		
        		"BA.OPERATEUSERID as OPERATEUSERID," +
        		"getItemName('PaymentMode',BP.PaymentMode) as PaymentMode," +
        		"BA.AccountRepayBank as AccountRepayBank," +
        		"BP.GatheringName as GatheringName," +
        		"BP.GatheringCardID as GatheringCardID," +
        		"BP.AccountInBank as AccountInBank," +
        		"BA.SerialNo as BASerialNo," +
        		"getBusinessName(BP.businessType) as BusinessType," +
        		"BA.InputDate as InputDate," +
        		"getItemName('Purpose',BC.PurPose) as PurPose," +
        		"BP.BusinessSum as BusinessSumBA," +
        		"BP.LoanTerm as LoanTerm," +
        		"getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType," +
        		"getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod," +
        		"BP.Deductaccno as Deductaccno," +
        		"getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag," +
        		"getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType  " +
        		"from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA where 1=1 and BP.CUSTOMERID=IO.CUSTOMERID and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno  and BP.DcStatus is null and BP.PutoutStatus='0' and BP.lineid='RL20170104000002'  " +
        		"  order by BP.OperateOrgID  DESC,BP.SerialNo DESC");
		// Each result becomes sheet row j. For the third result, column 0 holds "3" and columns 1
		// to 51 take query columns 1 to 51.
		while(rst.next()){
			int i = 0;
			lab = new Label(i,j,String.valueOf(j)); 	      
			wsWritable.addCell(lab);
			i++;
			// 52 equals items.length. This literal must change whenever headers or select columns
			// are added or removed.
			while(i<52){
				lab = new Label(i,j,rst.getString(i)); 	      
				wsWritable.addCell(lab);   
				i++;
			}
			j++;
		}
		rst.close();

		// write() must come before close(), or the cells never reach os1. The file stream is
		// closed last.
		wwb.write(); 
    	wwb.close();
    	os1.close();
        return sFilePath+sXlsName;
	}
	
	
	/**
	 * An empty return means FileToZip reported failure. Nothing is thrown in that case.
	 */
	public static String CredteZip(String sPath) {
		String sZip = "";
		String sUuid = String.valueOf(System.currentTimeMillis());
		FileToZip zip = new FileToZip();
		boolean rs = zip.fileToZip(sPath, sFilePath, sUuid);
		if(rs){
			ARE.getLog().warn(sPath+"======"+zip);
			// The path is built from the folder and name passed to fileToZip with a .zip suffix.
			// For example, sUuid 1500000000123 gives sFilePath + "/1500000000123.zip".
			sZip = sFilePath+"/"+sUuid+".zip";
		}else{
			// The failure is only logged, so run still returns normally with the empty string.
			ARE.getLog().warn("生成失败");
		}
		return sZip;
	}
}

/*
 * Builds one pending-payout spreadsheet and zips it. run calls CreateXls, which writes a fixed
 * 37-column title row and then one row per payout from the query, numbered from 1, and passes the
 * returned .xls path to CredteZip. Output goes under sFilePath, which must already exist, and
 * names come from System.currentTimeMillis(). The result is the zip path, or an empty string when
 * zipping fails.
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
 * 生成xls文件(待放款清单)，并存放在/wls/filesave/document/credit_xls/下（此文件夹必须存在）
 */
public class CreateExportExcelCZ extends Bizlet{
  //文件生成路径
  public static String sFilePath = "/wls/filesave/document/credit_xls/";
  public Object run(Transaction Sqlca) throws Exception {
    String sFile = CreateXls(Sqlca);
    String sZipFile = CredteZip(sFile);
    return sZipFile;
  }
  
  public static String CreateXls(Transaction Sqlca) throws Exception 
  {
      //创建文件   
      String sDate = String.valueOf(System.currentTimeMillis());
      String sExcelFileName = sDate+".xls";
      File file = new File(sFilePath+sExcelFileName);
      FileOutputStream out = new FileOutputStream(file);
      ASResultSet rs = null;
      //创建一个workbook 对应一个工作簿文件
      WritableWorkbook wbook = Workbook.createWorkbook(out);
      //创建一个sheet 也可创建多个
      WritableSheet sheet = wbook.createSheet("示例待放款清单", 0);
      int iRow = 0;
      //拼装标题
      String titles[] ={"序号","出账编号","客户名称","证件类型","证件号码","年收入","收款卡号","贷款用途","性别","出生日期","手机号码","有无本地房产","居住状况","居住详细地址","居住地邮编",
    		  		"子女是否在本地就学","是否农户","是否市场经营户","经营地址","经营品种","住宅/经营电话","婚姻状况","所在国家","单位名称","单位详细地址","教育程度","电子邮箱","客户经理号",
    		  		"业务品种","申请日期","合同到期日","申请金额","贷款期限","还款方式","还款周期","还款账户卡号","客户类型"};
      
      // Title k goes in column k of row 0. Column 0 holds the running number, and titles 1 to 36
      // match select columns 1 to 36 in order, for example title 1 with BP.SerialNo and title 36
      // with the customer type.
      for(int i=0;i<titles.length;i++){
    	  Label label = new Label(i, iRow, titles[i]);//首先对应列,然后对应行，最后对应内容
          sheet.addCell(label);//addCell表示增加一个单元格
      }
      
      
      //拼装数据
      String sSql2 = "select BP.SerialNo,BP.CustomerName,getItemName('CertType',IO.CertType),IO.CertID,IO.YEARINCOME,BP.GATHERINGCARDID, "+
    		  		" decode(BA.PurPose,'80','经营','消费'),getItemName('Sex',IO.sex),IO.BirthDay,IO.MobileTelephone, "+
    		  		" getItemName('HaveNot',IO.LOCALHOUSEFLAG),decode(IO.FAMILYSTATUS,'1','自置','2','自置','租赁'),getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd,IO.FamilyZIP, "+
    		  		" getItemName('YesNo',IO.CHILDRENWHETHERLOCALSCHOOL), getItemName('YesNo',IO.CREDITFARMER),decode(IO.EmployeeType,'060','是','否'),getItemAllAreaCodeName('AreaCode',IO.WORKPROVINCES)||IO.WORKADD, "+
    		  		" getItemName('UnitKind',IO.UNITKIND),IO.CORPAREA||'-'||IO.WORKTEL,decode(IO.MARRIAGE,'10','未婚','20','已婚','21','已婚','22','已婚','23','已婚','离异'),'中华人民共和国',"+
    		  		" IO.WORKCORP,getItemAllAreaCodeName('AreaCode',IO.WORKPROVINCES)||IO.WORKADD,decode(IO.EDUEXPERIENCE,'10','研究生','11','研究生','12','研究生','40','高中','50','高中','60','高中','70','初中','80','初中','90','初中',getItemName('EducationExperience',IO.EDUEXPERIENCE)),"+
    		  		" IO.EmailAdd,' ',getBusinessName(BP.businessType),BA.InputDate,' ',BP.BusinessSum,BP.LoanTerm,getItemName('MainReturnMethod',BA.MainReturnType),getItemName('PayCyc',BA.ReturnPeriod),"+
    		  		" BP.Deductaccno,getItemName('NewCustomerType',IO.EmployeeType)"+
                    " from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID "+
                    "and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno and BP.PutoutStatus='0' "+
                    "and BP.lineid='RL20161214000001' order by BP.SerialNo ASC";
      // Several values are mapped in SQL, for example FAMILYSTATUS '1' or '2' becomes 自置 and
      // anything else 租赁; the two ' ' columns put blanks under their titles.
      rs = Sqlca.getASResultSet(sSql2);
      iRow = 1;
      int i = 1;
      while(rs.next())
      {
    	  int k=0;
    	  // The post-increment writes the current number and then advances it, so the first data
    	  // row shows 1 and the next shows 2.
    	  Label label = new Label(k, iRow, i+++"");//首先对应列,然后对应行，最后对应内容
          sheet.addCell(label);
    	  k=1;
    	  // k runs from 1 to 36 and reads select index k into sheet column k, so the query must
    	  // return at least 36 columns.
    	  for(;k<37;k++){
    		  Label labels = new Label(k, iRow, rs.getString(k));//首先对应列,然后对应行，最后对应内容
             sheet.addCell(labels);//addCell表示增加一个单元格
    	  }
    	  iRow++;
      }
      rs.close();
      // The workbook is written and closed before the output stream it writes into is closed.
      wbook.write();
      wbook.close();
      out.close();
      return sFilePath+sExcelFileName;
  }
  
  
  /**
   * Hands the single .xls path to FileToZip.fileToZip under a millisecond-stamped name. It returns
   * the zip path on success and an empty string on failure, logging at warn level in both cases.
   */
  public static String CredteZip(String sFiles){
	  String sZipFileName = "";
	  String sDate = String.valueOf(System.currentTimeMillis());
	  FileToZip ZipFile = new FileToZip();
	  boolean b = FileToZip.fileToZip(sFiles, sFilePath, sDate);
	  if(b)
	  {  
		  ARE.getLog().warn(sFiles+"======"+ZipFile);
		  sZipFileName = sFilePath+"/"+sDate+".zip";
        
      }else{
	      ARE.getLog().warn("生成失败");
	  }
	  return sZipFileName;
  }
  
}

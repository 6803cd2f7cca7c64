package com.velvora.account.util;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.ars.zip.ZipEntry;
import com.velvora.ars.zip.ZipOutputStream;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import jxl.Workbook;

public class CalculationTools {

	/**
	 * 生成润通小贷待放款的Excel文件
	 * @param sTransaction
	 * @param sObjectNo
	 * @param sPath
	 * @param sInputDate
	 * @return
	 * @throws Exception
	 */
	public String CreateXlsRTXD(Transaction sTransaction,String sObjectNo,String sPath,String sInputDate) throws Exception{
		
		String returnStr = "";
//生成实体文件		
		String sSerialNo = getSerialNo(sObjectNo); //将@分隔的出帐流水号拼成in条件
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy年MM月dd日");  
		// The input must be a form Date.parse accepts, or this throws IllegalArgumentException.
		// The millisecond value it returns is then rendered in the yyyy年MM月dd日 form for the file
		// name.
		String sFileDate = simpleDate.format(Date.parse(sInputDate));
		String sFileName = sFileDate+"润通小贷待放款.xls";
        File f = new File(sPath+"/"+sFileName);
        // An existing file of the same name is overwritten, so the same date always yields one
        // sheet.
        FileOutputStream fo = new FileOutputStream(f); //指向f的文件输出流
        jxl.write.WritableWorkbook wb = Workbook.createWorkbook(fo);
        jxl.write.WritableSheet ws = wb.createSheet("大数金融待放款清单", 0);
        
        int iTitleCount = 0;
        ASResultSet asTitle = sTransaction.getASResultSet("select ColName,Colheader from dataobject_library "
        		+ "where dono = 'PutOutListRTXD' and colvisible = '1' and colindex not  in "
        		+ "('0003','0005','0006','0007','0008','0009','0520') order by Colindex"); //所列列号不导出

        // The sequence column takes column 0, so the exported titles start at column 1 and line up
        // with the data columns below.
        ws.addCell(new jxl.write.Label(iTitleCount++,0,"序号")); 
        while(asTitle.next()){
			ws.addCell(new jxl.write.Label(iTitleCount++,0,asTitle.getString("Colheader").trim()));
        }
        asTitle.close();        
        
        ASResultSet asContent = sTransaction.getASResultSet(" select BP.SerialNo as SerialNo,"+
														        	"IO.CertID as CertID,"+
														        	"getItemName('CertType',IO.CertType) as CertType,"+
														        	"BP.CustomerName as CustomerName,"+
														 		   " getItemName('Sex',IO.sex) as Sex,"+
														        	"IO.BirthDay as BirthDay,"+
														        	"getItemName('Marriage',IO.Marriage) as Marriage,"+
														        	"getItemName('EduExperience',IO.EduExperience) as EduExperience,"+
														        	"getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd,"+
														        	"getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus,"+
														        	"IO.FamilyZIP as FamilyZIP,"+
														 		   "IO.Housearea||'-'||FamilyTel as FamilyTel,"+
														        	"IO.MobileTelephone as MobileTelephone,"+
														        	"IO.EmailAdd as EmailAdd,"+
														 		   " IO.WorkCorp as WorkCorp,"+
														        	"getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd,"+
														        	"IO.WorkZip as WorkZip,"+
														        	"IO.Corparea||'-'||WorkTel as WorkTel,"+
														        	" getItemName('WorkNature',IO.WorkNature) as WorkNature,"+
														 		   "getItemName('UnitKind',IO.UnitKind) as UnitKind,"+
														        	"getItemName('Occupation',IO.Occupation) as Occupation,"+
														        	"IO.HeadShip as HeadShip,"+
														        	"getItemName('FirstEmail',IO.FirstEmail) as FirstEmail,"+
														 		   "IO.MonthIncome as MonthIncome,"+
														        	"IO.WECHATACCOUNTNO as WECHATACCOUNTNO,"+
														        	"IO.QQACCOUNTNO as QQACCOUNTNO,"+
														 		   "(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName,"+
														 		   " (select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip,"+
														 		   " (select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone,"+
														 		   " (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone,"+
														 		   " (select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName,"+
														 		   " (select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip,"+
														 		   " (select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone,"+
														 		   " (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone,"+
														 		   "BA.OPERATEUSERID as OPERATEUSERID,"+
														 		   "getItemName('PaymentMode',BP.PaymentMode) as PaymentMode,"+
														 		   "BA.AccountRepayBank as AccountRepayBank,"+
														 		   "BP.GatheringName as GatheringName,"+
														 		   "BP.GatheringCardID as GatheringCardID,"+
														 		   "BP.AccountInBank as AccountInBank,"+
														 		   "BA.SerialNo as BASerialNo,"+
														 		   "getBusinessName(BP.businessType) as BusinessType,"+
														 		   "BA.InputDate as InputDate,"+
														 		   "getItemName('Purpose',BC.PurPose) as PurPose,"+
														 		   "BP.BusinessSum as BusinessSumBA,"+
														 		   "BP.LoanTerm as LoanTerm,"+
														 		   "getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType,"+
														 		   "getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod,"+
														 		   "BP.Deductaccno as Deductaccno,"+
														 		   "getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag,"+
														 		   "getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType "+
														 		   "from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA "+ 
														 		   "where BP.CUSTOMERID=IO.CUSTOMERID "+
														 		   "and BC.SerialNo=BP.ContractSerialNo "+
														 		   "and BC.Relativeserialno=BA.Serialno  "+
														 		   "and BP.DcStatus is null "+
														 		   "and BP.PutoutStatus='0' "+
														 		   "and BP.lineid='RL20170104000002' "+
														 		   "and BP.SERIALNO  IN  ("+sSerialNo+") "+
														 		   "order by BP.SerialNo ASC "); //按出帐流水号升序
        int i = 1,l=1;
        while(asContent.next()){
        	int k = 0;
            ws.addCell(new jxl.write.Label(k++,i,l++ + ""));
        	// Select columns 1 to 51 go to the same sheet column index. Headers must come in the
        	// same order as the select list, or labels and values drift apart.
        	for(int j=1;j<52;j++){
        		
    			ws.addCell(new jxl.write.Label(j,i,asContent.getString(j)));
        	}
        	i++;
        }
        asContent.close();
        // The workbook must be written and closed before the stream under it is closed, or the
        // file is left incomplete.
        wb.write();
        wb.close();
        fo.close();
        returnStr = sPath+"/"+sFileName;
		return returnStr;
	}
	
	
	
	
	/**
	 * 生成廊坊银行待放款开卡信息的文本文件
     * 	@Param:  "sObjectNo"   需要导出的出帐流水号集合,已带引号并以英文','分割
     * 			 "sFilePath"   需要导出的文件路径
     * 			 "sInputDate"  文件名前缀
     * @return：String 返回值为文件地址
	 * @throws Exception 
     */
	public static String OpenCardFileLF(Transaction Sqlca,String sObjectNo,String sFilePath,String sInputDate) throws Exception {  
//		生成实体文件		
		String ssql = "select ii.CertID,ii.FullName," +
				"CASE ii.Sex WHEN '1' THEN '02' WHEN '2' THEN '03' else '01' END as Sex," +
				"ii.MobiletelePhone,ii.FamilyAdd,ba.SerialNo " +
				"from business_putout bp,Ind_info ii,business_apply ba " +
				" where bp.customerid = ii.customerid and " +
				" BP.PutoutStatus='0' and BP.lineid='RL20150105000002' " +
				"and ba.bar_code_no = bp.bar_code_no " +
				"  and BP.SERIALNO  IN  ("+checkQuotedList(sObjectNo)+") "+
				" order by bp.Serialno";
		BufferedWriter bfWriter = null;
		OutputStreamWriter writer = null;
		FileOutputStream stream = null;
		String fileName = "";
		int i=1;
		fileName = sInputDate+"廊坊银行待放款开卡信息.txt";
		File f = new File(sFilePath+"/"+fileName);
		if (!f.exists()) {  
            try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}  
        } 
		try {	        
	        // The file is opened in append mode. Rerunning with the same sInputDate adds a second
	        // header and a second set of records to the file.
	        stream = new FileOutputStream(sFilePath+"/"+fileName,true);
	        writer = new OutputStreamWriter(stream, "UTF-8");
	        bfWriter = new BufferedWriter(writer);
	        bfWriter.write("证件种类|证件号码|中文名称|性别| 电话号码 |  地址  | 金额 | 备注信息 |是否开通短信".trim());
			// Each line break is "\r" followed by the platform line separator, so on Unix it is
			// "\r\n".
			bfWriter.write("\r");
			bfWriter.newLine();
			ASResultSet asPutout = Sqlca.getASResultSet(ssql);
			while(asPutout.next()){	
			String sCertID = DataConvert.toString(asPutout.getString("CertID"));
			String sFullName = DataConvert.toString(asPutout.getString("FullName"));
			String sSex = DataConvert.toString(asPutout.getString("Sex"));
			String sMobiletelePhone = DataConvert.toString(asPutout.getString("MobiletelePhone"));
			String sFamilyAdd = DataConvert.toString(asPutout.getString("FamilyAdd"));
			String sSerialNo = DataConvert.toString(asPutout.getString("SerialNo"));
			bfWriter.write(("10|"+sCertID+"|"+sFullName+"|"+sSex+"|"+sMobiletelePhone+"|*"+sFamilyAdd+"|0|"+sSerialNo+"|0|").trim());
				
				// A break is written only between records, so the file ends without a trailing
				// line break.
				if(i<asPutout.getRowCount()){
					bfWriter.write("\r");
					 bfWriter.newLine();
				}
				i++;
			}
			asPutout.close();
			bfWriter.flush();
			bfWriter.close();
			writer.close();
			stream.close();
			
			} catch (Exception ex) {
				ex.printStackTrace();
					  }	
			return sFilePath+"/"+fileName;
	  }
	

	
	
	 
     /**
      * 计算首次还款日:当天小于25日取下月同日,否则取下月25日
      * return：String 格式为yyyy/MM/dd
     * @throws ParseException 
     */

	 public static String getFirstRepayDate() throws ParseException{
			SimpleDateFormat simpd = new SimpleDateFormat("yyyy/MM/dd");
			Calendar c = null;
			Date date = null;
			String sDate = "";
			String sToday = StringFunction.getToday();
			String sDay = sToday.substring(sToday.lastIndexOf("/")+1,sToday.length());
			// If today is before the 25th, the repay date is the same day next month. For example,
			// the 10th gives the 10th of next month. Because the day is under 25, adding a month
			// never has to shorten the day.
			if (Integer.parseInt(sDay)<25) {
				date = simpd.parse(sToday);
				c = new GregorianCalendar();
				c.setTime(date);
				// Calendar.add carries into the next year, so December rolls over to January.
				c.add(c.MONTH, 1);
				sDate = simpd.format(c.getTime());
			}else {
				date = simpd.parse(sToday);
				c = new GregorianCalendar();
				c.setTime(date);
				c.add(c.MONTH, 1);
				sDate = simpd.format(c.getTime());
				// From the 25th on, the day is replaced by 25, for example the 28th gives the 25th
				// of next month. Any month-end clamping done by add (the 31st becoming the 30th)
				// is discarded here.
				sDate = sDate.substring(0,sDate.lastIndexOf("/"))+"/25";
			}
			return sDate;
		}

    /**
     * 		校验已带引号并以英文','分割的流水号串,每项须为单引号包围且内部单引号已转义
     * @param sList
     * @return
     */
	private static String checkQuotedList(String sList){
		// Accepts one or more single-quoted items separated by commas, with any quote inside an
		// item doubled. An example is 'A1','B''2'. Null, an empty string or an unquoted item throw
		// IllegalArgumentException.
		if(sList == null || !sList.matches("\\s*'(?:[^']|'')*'\\s*(?:,\\s*'(?:[^']|'')*'\\s*)*")){
			throw new IllegalArgumentException("Invalid serial number list");
		}
		return sList;
	}

    /**
     * 		将@分隔的流水号拼成sql语句in条件使用的带引号串
     * @param sSerialNo
     * @return
     */
	public static String getSerialNo(String sSerialNo){
		// A null input throws NullPointerException. An empty string yields one empty item, "''".
		String[] sArray = sSerialNo.split("@");
        String mulserial="";
        for(int i=0;i<sArray.length;i++){
            // Doubling quotes keeps a value inside its quoted literal. For example "A1@B'2"
            // becomes 'A1','B''2'.
            String sItem = sArray[i].replace("'", "''"); //转义单引号
            if(i+1 == sArray.length){ //处理最后一个
                mulserial += "'"+sItem+"'";
            }else{
            mulserial += "'"+sItem+"',";
            }
        }
        return mulserial;
	}
	
    
    /** 
     * 压缩文件到压缩包 
     *  
     * @param zipFile 
     *            要压缩到的zip包文件 
     * @param zipBasePath 
     *            压缩包内的文件夹， “/”表示zip压缩文件内的根目录 
     * @param files 
     *            要压缩的文件或文件夹 
     * @throws IOException 
     */  
    public void ZipFiles(File zipFile, String zipBasePath, File[] files) throws IOException {  
        ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(  
                zipFile));  
        // GBK encoding is set before any entry is written so that Chinese file names in the
        // archive are kept.
        zipOut.setEncoding("GBK");
        // Any failure inside the recursive call is only printed, so the archive is still closed
        // but may be missing entries.
        ZipFiles(zipOut, zipBasePath, files);  
        zipOut.close();  
        
        System.out.println("*****************压缩完毕*******************");  
    }  
  
    /** 
     * 压缩文件到压缩包 
     *  
     * @param zipOut 
     *            要压缩到的zip包输出流 
     * @param zipBasePath 
     *            压缩包内文件夹名，“/”表示是zip包内的根目录 
     * @param files 
     *            要压缩的文件或文件夹 
     */  
    public void ZipFiles(ZipOutputStream zipOut, String zipBasePath,  
            File[] files) {  
        //压缩文件包目录相对路径  
        String basePath = zipBasePath.replaceAll("\\*", "/");  
        // The result is discarded, so basePath is used as given. Callers must end it with "/" or
        // the base and file names run together.
        basePath.endsWith("/"); //不自动补末尾的/
        byte[] buffer = new byte[1024];    //定义数据块缓冲区    
        //打包文件      
        try {  
            for(int i = 0; i < files.length; i++) {  
                if(!files[i].isDirectory()) {    //文件      
                    FileInputStream fis = new FileInputStream(files[i]);  
                    System.out.println(basePath + files[i].getName());  
                    zipOut.putNextEntry(new ZipEntry(basePath + files[i].getName()));  
                    //将数据块写到压缩文件中      
                    int size = 0;    
                    // The buffer is filled in 1024-byte blocks, and only the bytes actually read
                    // are written.
                    while((size = fis.read(buffer)) > 0){      
                        zipOut.write(buffer, 0, size);    
                    }    
                    zipOut.closeEntry();  
                    fis.close();  
                } else {    //文件夹      
                    //压缩该文件夹      
                    File[] fileAry = files[i].listFiles();  
                    String sZipDirectory = files[i].getName().replaceAll("\\*", "/");  
                    if(!sZipDirectory.endsWith("/")){  
                    	sZipDirectory = sZipDirectory + "/";  
                    }  
                    // The trailing "/" marks this entry as a directory, so even an empty folder
                    // appears in the archive.
                    zipOut.putNextEntry(new ZipEntry(basePath + sZipDirectory));  
                    // Recursing with the extended base path keeps nested files under their folder
                    // inside the archive.
                    ZipFiles(zipOut, basePath + sZipDirectory, fileAry);      
                }  
            }  
        } catch(Exception e){    
            e.printStackTrace();  
        }  
    }  
}

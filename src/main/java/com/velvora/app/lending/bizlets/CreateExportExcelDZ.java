/*
 * Queries loan put-out records joined with customer, contract and application data, writes them as
 * rows of a one-sheet .xls file, and then compresses that file into a zip in the same directory.
 * run drives the flow: CreateXls builds the spreadsheet and returns its full path, which CredteZip
 * takes as input. Both methods rely on the shared static sFilePath as the output directory. The
 * header row and the query's select list are matched by position only, so both must keep the same
 * 48-column order.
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
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/** 
 * 生成大数金融待放款清单xls文件并压缩为zip
 */
public class CreateExportExcelDZ extends Bizlet {
	
	/**
	 * Output directory shared by both methods; file names are appended directly, so it must end
	 * with a path separator.
	 */
	public static String sFilePath = "/wls/filesave/document/credit_xls/";

	/**
	 * Returns the zip path, or an empty string when zipping reports failure; any exception from
	 * CreateXls propagates, and then no zip is attempted.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		// Must run first because CredteZip needs the finished, closed .xls path.
		String sFileName=CreateXls(Sqlca);
		String sResult = CredteZip(sFileName);
		return sResult;
	}
	
	public static String CreateXls(Transaction Sqlca)throws Exception {
	
		//时间戳
		String num = String.valueOf(System.currentTimeMillis());
		
		// The current epoch milliseconds make the file name, e.g. 1700000000000.xls; two calls in
		// the same millisecond would get the same name.
		String filename = num+".xls";
		File tempFile = new File(sFilePath+filename);
		// 创建xls文件
		FileOutputStream fos = new FileOutputStream(tempFile);
		//创建excel文件
		WritableWorkbook workbook = Workbook.createWorkbook(fos);
		//创建工作表
		WritableSheet sheet = workbook.createSheet("大数金融待放款清单",0);
		//添加表头
		String[] headers = {
			    "客户姓名", "证件类型", "证件号码", "性别", "出生日期", "最高学历", "最高学位",
			    "是否本行员工", "户籍地址", "经济性质", "婚姻状况", "居住地址", "居住地址邮编", "所在国家（地区）",
			    "省份、直辖市、自治区", "联系电话", "居住状况", "手机号码", "通讯地址", "通讯地址邮编", "职业",
			    "职务", "职称", "家庭月收入（元）", "个人年收入（元）", "是否农户", "单位所属行业",
			    "单位名称", "单位地址", "配偶姓名", "配偶证件号码", "配偶手机号", "产品分类一",
			    "发生类型", "业务币种", "申请金额", "支付方式", "用途", "行业投向", "主要担保方式",
			    "期限(月)", "执行月利率(‰)", "还款方式", "第一责任人(用户ID)", "约定还款来源",
			    "当前风险分类结果", "是否大数据业务","结算账号"
			};
		// Row 0 holds the 48 headers; header i sits above query column i+1 in every data row.
		for(int i=0;i<headers.length;i++){
			sheet.addCell(new Label(i, 0,headers[i]));
		}
		// Most output columns come from decode mappings, where an odd trailing argument is the
		// default; for example, PosionLevel '30' becomes '2' and any unlisted level becomes '9',
		// while PaymentMode has no default and gives null for other values. The Familyprovinces
		// column is derived from Workprovinces: it tests the resolved area name against each
		// keyword in order, and the first match wins. AnnualIncome is MonthIncome times 12, for
		// example 5000 giving 60000. Only put-outs with status '0', a null DcStatus and the fixed
		// line id are selected, ordered by serial number so the row order is stable.
		String asql = "select"
					+" BP.CustomerName as CustomerName,"
					+" decode(IO.CertType, 'Ind12', 'Ind03', IO.CertType) CertType,"
					+" IO.CertID," 
					+" IO.sex,"
					+" IO.BirthDay BirthDay,"
					+ " case when ba.businesstype='1010140' then "
					+ "  decode(io.EducationEx,'01','20','02','10', '03','10','10') "
					+ " else decode(IO.EduExperience,'11','10','40','60', '50','99',IO.EduExperience)"
					+ " end EduExperience,"
					+" case when ba.businesstype='1010140' then"
					+ "  decode(IO.EduDegree, '01', '4','02', '3', '03', '2', '0') " 
					+ "  else "
					+ " decode(IO.EDUDEGREE, '01', '4', '02', '3', '03', '2', '0')" 
					+ "  end "
					+" EduDegree," 
					+" '2' Staff," 
					+" IO.REGISTADDRESS RegistAddress,"
					+ " decode(IO.PERSONALTYPE,'030','06','040','06',"
					+ "         '010','08','020','08','050', '18',IO.PERSONALTYPE) Personaltype,"
					+" IO.Marriage Marriage,"
					+" getItemAllAreaCodeName('AreaCode', IO.Familyprovinces) || IO.FamilyAdd as FamilyAdd," 
					+" IO.FamilyZIP FamilyZIP," 
					+" 'CHN' Country," 
					+" case when INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'北京')>0 then '110100'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'天津')>0 then '120100'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'湖北')>0 then '4201001000'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'湖南')>0 then '4301001000'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'重庆')>0 then '500100'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'四川')>0 then '5101001000'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'贵州')>0 then '5201001000'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'陕西')>0 then '6101001000'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'广州')>0 then '4401001000'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'深圳')>0 then '4403001000'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'珠海')>0 then '4404001000'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'佛山')>0 then '4406001000'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'江门')>0 then '4407001000'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'惠州')>0 then '4413001000'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'南京')>0 then '3201001000'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'苏州')>0 then '3205001000'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'杭州')>0 then '3301001000'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'宁波')>0 then '330200'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'温州')>0 then '330300'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'嘉兴')>0 then '330400'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'湖州')>0 then '3305001000'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'绍兴')>0 then '330600'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'金华')>0 then '3307001000'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'衢州')>0 then '330800'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'黄浦')>0 then '310101'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'卢湾')>0 then '310103'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'徐汇')>0 then '310104'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'长宁')>0 then '310105'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'静安')>0 then '310106'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'普陀')>0 then '310107'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'闸北')>0 then '310108'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'虹口')>0 then '310109'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'杨浦')>0 then '310110'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'闵行')>0 then '310112'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'宝山')>0 then '310113'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'嘉定')>0 then '310114'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'浦东')>0 then '310115'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'金山')>0 then '310116'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'松江')>0 then '310117'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'青浦')>0 then '310118'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'南汇')>0 then '310119'"
					+"         WHEN INSTR(getItemAllAreaCodeName('AreaCode', IO.Workprovinces),'奉贤')>0 then '310120'"
		            +"    else ''"
		            +" 	  end "
					+ "  Familyprovinces, "
					+" IO.Corparea || '-' || WorkTel as WorkTel," 
					+ " decode(IO.FamilyStatus,'2','7','3','2','4','5',"
					+ "        '5','3','6','9','7','9','9','7',"
					+ "IO.FamilyStatus) FamilyStatus,"
					+" IO.MobileTelephone MobileTelephone," 
					+" getItemAllAreaCodeName('AreaCode', IO.Familyprovinces) || IO.FamilyAdd as FamilyAdd," 
					+" IO.FamilyZIP FamilyZIP," 
					+" decode(IO.Occupation," + 
					"       'A','0','B','0','C','0','D','0','E',"+
					"       '0','F','1','G','1','H','Y','I','Y',"+
					"       'J','Y','K','Y','L','Y','M','Z','N',"+
					"       'X','O','Z','P','5','Q','Z','R','Y',"+
					"       'Z') Occupation,"
					+ " decode(IO.PosionLevel, '10', '1', '20', '2', '30', "
					+ "'2', '40', '3', '9') PosionLevel,"
					+ " '0' Position," 
					+" IO.MonthIncome MonthIncome," 
					+" (IO.MonthIncome * 12) AnnualIncome," 
					+" '2' AreFarmers," 
					+" decode(IO.UNITKIND," + 
					"       'HY01','P8294','HY02','N7810','HY03','L7211',"+
					"       'HY04','I6599','HY05','H6299','HY06','E4700',"+
					"       'HY07','G5419','HY08','','HY09','I6530','HY10',"+
					"       'O7990','HY11','Q8390','HY12','R8790','HY13',"+
					"       'S9419','HY14','F5119','HY15','F5169','HY16',"+
					"       'F5163','HY17','','HY18','F5139','HY19','J6790','HY20','T9600','HY21','') Unitkind,"
					+" IO.WorkCorp WorkCorp,"
					+" getItemAllAreaCodeName('AreaCode', IO.Workprovinces) || IO.WorkAdd as WorkAdd,"
					+" IO.SpouseName, "
					+" IO.SpouseId, "
					+ "  decode(IO.SpouseId,'','',IO.SpousePhone) "
					+ " FamilyMobileTelephone, '040' ProductCategories, "
					+" '010' OccurrenceType,"
					+" '01' CurrencyBusiness," 
					+" BP.BusinessSum  BusinessSumBA,"  
					+" decode(BP.PaymentMode, '0', '02', '1', '01') PaymentMode," 
					+" decode(getItemName('Purpose', BC.PurPose),'经营','经营（网贷通）',getItemName('Purpose', BC.PurPose)) PurPose,"
					+" decode(IO.UNITKIND," + 
					"       'HY01','P8294','HY02','N7810','HY03','L7211',"+
					"       'HY04','I6599','HY05','H6299','HY06','E4700',"+
					"       'HY07','G5419','HY08','','HY09','I6530','HY10',"+
					"       'O7990','HY11','Q8390','HY12','R8790','HY13',"+
					"       'S9419','HY14','F5119','HY15','F5169','HY16',"+
					"       'F5163','HY17','','HY18','F5139','HY19','J6790','HY20','T9600','HY21','')"
					+" IndustryToinvest," 
					+" '005' VOUCHTYPE," 
					+" BP.LoanTerm LoanTerm," 
					+" '7.08334' monthlyRate," 
					+" '13' Repayment," 
					+" '' FirstPerson," 
					+" '3' RepayableSources," 
					+" '01' CurrentRiskResult," 
					+" '1' IsDaShu," 
					+ "   BP.GatheringCardID GatheringCardID "
					+" from Business_PutOut   BP,"
					+"      IND_INFO          IO," 
					+"      Business_Contract BC,"
					+"      Business_Apply    BA" 
					+" where BP.CUSTOMERID = IO.CUSTOMERID"
					+" and BC.SerialNo = BP.ContractSerialNo"
					+" and BC.Relativeserialno = BA.Serialno"
					+" and BP.PutoutStatus = '0'"
					+ " and BP.DcStatus  is null"
					+ " and BP.lineid = 'RL20160413000004'"
					+" order by BP.SerialNo ASC";
		
		// Each result row becomes one sheet row, written below the header.
		ASResultSet rs = Sqlca.getASResultSet(asql);
		// Data starts at row 1 because row 0 holds the headers.
		int rowNum = 1;
		while(rs.next()){
			// The count of 48 must equal both headers.length and the number of selected columns;
			// otherwise cells shift or getString fails.
			for(int i=0;i<48;i++){
				// 第41列执行月利率按数值写入，其余列按文本写入
				if(i==41){
					 // A fresh format is built for each row; the pattern shows up to five
					 // decimals, so 7.08334 is displayed unchanged.
					 NumberFormat number = new NumberFormat("#.#####");  
				     WritableCellFormat wcfN = new WritableCellFormat(number);  
					// Index 41 maps to query column 42, the monthlyRate constant, so the parse
					// always sees '7.08334'; a non-numeric value there would throw
					// NumberFormatException.
					Double d = Double.valueOf(rs.getString(i+1));
					sheet.addCell(new jxl.write.Number(i, rowNum, d,wcfN));
					 
				}else{
					// Every other column, numbers and dates included, is stored as text exactly as
					// the query returns it.
					sheet.addCell(new Label(i, rowNum, rs.getString(i+1)));
				}
			}
			// Advances only after all 48 cells of the current record are written.
			rowNum++;
		}
		// The result set is closed before the workbook is written; the spreadsheet data is already
		// held in the workbook by this point.
		rs.close();
		//关闭文档
		workbook.write();
		// write() must come before close(); without it the workbook's content is not written to
		// the stream.
		workbook.close();
		// The stream is closed after the workbook so that the written data reaches the file first.
		fos.close();
		// Returns the full path, which run passes unchanged to CredteZip.
		return sFilePath+filename;
	}
	//压缩文件
	public static String CredteZip(String file) {
		// Stays empty unless zipping succeeds, so callers can tell failure from the empty string.
		String out = "";
		// The zip name comes from a new timestamp rather than from the xls name, so the two files
		// need not share a base name.
		String sNum = String.valueOf(System.currentTimeMillis());
		String sFileZip = "";
		FileToZip fileToZip = new FileToZip ();
		// The file is compressed into sFilePath under the base name sNum; the boolean result
		// decides which path is returned.
		boolean flag = FileToZip.fileToZip(file, sFilePath, sNum);
		if(flag){
			ARE.getLog().warn(file+"======" + fileToZip);
			sFileZip=sNum+".zip";
			// The returned path is built from sFilePath, a slash and the zip name.
			out = sFilePath+"/"+sFileZip;
		}else{
			// On failure only a warning is logged, and the method then returns the empty string.
			ARE.getLog().warn("生成失败");
		}
		return out;
	}
	

	}

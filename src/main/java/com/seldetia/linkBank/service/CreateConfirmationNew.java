/*
 * Renders a PDF recommendation letter for a set of put-out records belonging to one line.
 * createConfirmation reads the current deduct date and the partner name, and builds the output
 * path. It then asks getPdfContent for the filled-in template text and feeds that text to a Flying
 * Saucer ITextRenderer that getRender sets up with two fonts from the web root found by getPath.
 * getPdfContent points the shared FreeMarker configuration at the template's folder before loading
 * the GBK template. It fills the template with the map getData builds from one joined query: one
 * entry per put-out row, plus totals.
 */
package com.seldetia.linkBank.service;

import com.velvora.account.util.CalculationTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.config.ASConfigure;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;
import org.xhtmlrenderer.pdf.ITextRenderer;

public class CreateConfirmationNew {

	/**
	 * Shared by every getPdfContent call on this instance; its template directory is reset on each
	 * call, so it keeps whichever folder was loaded last.
	 */
	private  Configuration configuration = null;  

	public  CreateConfirmationNew() { 
		configuration = new Configuration();  
		configuration.setDefaultEncoding("UTF-8"); 
	}  

	public  File createConfirmation(Transaction tars, String serialNo, String lineId,
			String attacFileNames, String savePdfPath) throws DocumentException, Exception {

		// Read first and passed through getPdfContent to getData, where it becomes the template's
		// sBusinessDate value.
		String curDeductDate = DataConvert.toString(tars.getString("select CURDEDUCTDATE  from  ploan_setup"));

		// The template is chosen per line: the configured RecommendationTemplate folder plus
		// "recommend", the line id and ".xml", e.g. line L1 gives ".../recommendL1.xml".
		String templateFilePath = ASConfigure.getASConfigure().getConfigure("RecommendationTemplate")+"/recommend"+lineId+".xml";


		String sPartnerName = tars.getString("select partnername from cl_info_p where lineid='"+lineId+"'");

		// For savePdfPath "/out" and partner name "X" this gives "/out/" followed by today's
		// yyyyMMdd date, then "X推荐函.pdf".
		StringBuilder path = new StringBuilder();
		path.append(savePdfPath);
		path.append("/").append(new SimpleDateFormat("yyyyMMdd").format(new Date()));
		path.append(sPartnerName);
		path.append("推荐函").append(".pdf");
		String savePath = path.toString();

		String content = this.getPdfContent(tars, serialNo,templateFilePath,curDeductDate);  


		// The folder is everything before the last slash, which is savePdfPath itself unless the
		// partner name contains a slash; it is created with mkdirs only when it does not exist
		// yet.
		String dirPath = savePath.substring(0, savePath.lastIndexOf("/"));
		// 构建文件夹  
		File dir = new File(dirPath);  
		if (!dir.exists()) {  
			dir.mkdirs();   //创建文件夹  
			System.out.println("！！推荐确认函保存路径["+savePath+"]创建成功！！");
		}

		File file = new File(savePath);  
		OutputStream os = new FileOutputStream(file);  
		// layout must run after the document text is set and before createPDF; finishPDF completes
		// the document before the stream is closed and the same File is returned to the caller.
		ITextRenderer renderer = getRender();  
		renderer.setDocumentFromString(content); 
		renderer.layout();  
		renderer.createPDF(os);  
		renderer.finishPDF();  
		os.close();

		return file;
	}  

	/**
	 * Each call builds a new renderer; the two font files are registered with Identity-H encoding
	 * and the third argument false, so they are not embedded. getPath returns the web root without
	 * its leading slash, which is put back here.
	 */
	public static ITextRenderer getRender() throws Exception {  
		ITextRenderer render = new ITextRenderer();  
		String pathRandStr = getPath();
		render.getFontResolver().addFont("/"+pathRandStr+"Resources/arialuni.ttf", "Identity-H", false);
		render.getFontResolver().addFont("/"+pathRandStr+"Resources/simsun.ttc", "Identity-H", false);
		return render;  
	}  



	public  String getPdfContent(Transaction tars, String serialNo,String templateFilePath,String curDeductDate) throws Exception {

		// Splits at the last slash, so "/tpl/recommendL1.xml" gives folder "/tpl" and name
		// "recommendL1.xml".
		String templateFolder = templateFilePath.substring(0, templateFilePath.lastIndexOf("/"));
		String templateName = templateFilePath.substring(templateFilePath.lastIndexOf("/")+1);

		Map<String,Object> data = this.getData(tars, serialNo,curDeductDate);  

		String content = "";  
		// Any failure while loading or processing the template is printed and swallowed, so the
		// method returns the empty string instead of throwing.
		try {  
			configuration.setDirectoryForTemplateLoading(new File(templateFolder)); 
			// The template is read as GBK, and setEncoding repeats that choice on the template
			// object itself.
			Template template = configuration.getTemplate(templateName,"gbk");  
			StringWriter stringWriter = new StringWriter();  
			BufferedWriter writer = new BufferedWriter(stringWriter);  
			template.setEncoding("gbk");  
			template.process(data, writer);   
			content  = stringWriter.toString(); 
			writer.flush();  
			writer.close();  
		} catch (Exception e) {  
			e.printStackTrace();  
		} 
		return content;
	}  

	/**
	 * 提供推荐函所需要的数据
	 */

	private  Map<String, Object> getData(Transaction tars, String serialnos, String sBusinessDate) throws Exception {

		// The returned map carries ConfirmationList (one map per row), sumId, sSumBusinessSum and
		// sBusinessDate, the names the template reads.
		Map<String,Object> res = new HashMap<String,Object>();
		ASResultSet rs = null;

		//循环体外定义变量
		BigDecimal sumBusinessSum = new BigDecimal(0.00);
		// These are declared outside the loop, so a value set for one row is still held when a
		// later row does not reassign it; BusinessSum is given the business type name, not an
		// amount.
		String BusinessType="",BusinessSum="";
		String sMoney="";
		String inputDate="";
		String projectNo="";
		String exclusiveTypeNo="";
		String primaryProduct="";
		String schemeNo="";
		String ReckonMonthlyInCome="";
		String CustomerBalance="";
		String productScoreLevel="";


		// Numbers rows from 1 in the query's serial-number order; after the loop id is one past
		// the row count, hence sumId is id-1 (three rows leave id at 4, sumId 3).
		int id = 1;
		// One joined row per put-out whose serial number is in the list
		// CalculationTools.getSerialNo builds from serialnos and whose PutoutStatus is '0'.
		// Subqueries add the fee proportion, the monthly income, and the customer's summed normal
		// plus overdue balance excluding commonflag '2'. They also add a score level decoded to
		// Chinese labels, a Money column whose source depends on business type, and
		// ScoreDescription from the card_count_info row with the highest serial for the apply.
		String sSql=" select BP.lineid as Lineid,substr(getorgname(bp.operateorgid),0,2) as OrgName,"+
				"bp.customername as CustomerName,IO.certid as CertID,bp.businesssum as BusinessSum,bp.loanterm as LoanTerm,bp.lineid as LineID, "+
				"(select af.feeproportior from acct_fee_info af where af.objecttype='SWPutOutApply' and af.feetype='001' and af.objectno=bp.serialno) as Feeproportior ,"+
				"BP.businessrate as LoanInterestRate,getItemName('Purpose',BC.PurPose) as UsePurpose,"+
				"ba.OPERATEORGID as OPERATEORGID, (select PERSONALINCOMEMONTHLY from  analyst_info  where ObjectNo=ba.serialno) as ReckonMonthlyInCome,"
				+"(select sum(lb.normalbalance+lb.overduebalance)  from  loan_balance  lb  where lb.customerid=bp.customerid  and  ( (lb.commonflag is  NULL ) or lb.commonflag <>'2' )) as CustomerBalance, "
				+" getitemname('NewCustomerType',io.EmployeeType)  as EmployeeTypeName,"
				+"getbusinessname(bp.BusinessType) as BusinessTypeName,"
				+"bp.BusinessType as BusinessType,io.CREDITCUSTOMERTYPE as CreditCustomerType, "
				+"decode((select ProductScoreLevel from  aheadwill_info ai where ai.serialno=ba.serialno),'S','超高分','H','高分','M','中分','X','小数分','L','低分','') as ProductScoreLevel,  "
				+"(case when bp.businesstype='1010010'  then  (select  to_char(PersonalIncomeMonthly)  from analyst_info  where  objecttype='CBCreditApply'  and  objectno=bc.relativeserialno) "
				+" when  bp.businesstype='1010140' then   (select GraduatYear  from analyst_info     where    objecttype='CBCreditApply'  and  objectno=bc.relativeserialno) "
				+" when bp.businesstype='1010130'  then  (select  getitemname('ShipLevel',ShipLevel)  from analyst_info     where    objecttype='CBCreditApply'  and  objectno=bc.relativeserialno) "
				+" when bp.businesstype='1010180'  then  '/'  when bp.businesstype='1010200'  then  '/'  else (select to_char(OriginalPayment)  from analyst_info  where  objecttype='CBCreditApply'  and  objectno=bc.relativeserialno) end) as Money,"
				+"  (case when (select scrocdlevel from  card_count_info  where serialno   in ( select max(serialno) as serialno  from card_count_info   where   Applyserialno=bc.relativeserialno)) = 'H' then '高分'  when  (select scrocdlevel from  card_count_info  where serialno   in ( select max(serialno) as serialno  from card_count_info   where   Applyserialno=bc.relativeserialno)) = 'S'  then  '超高分'  when  (select scrocdlevel from  card_count_info  where serialno   in ( select max(serialno) as serialno  from card_count_info   where   Applyserialno=bc.relativeserialno)) = 'M'  then  '中分'  else '' end) as ScoreDescription,"+
				" ba.INPUTDATE as INPUTDATE,ba.PROJECTNO as PROJECTNO,ba.EXCLUSIVETYPENO as EXCLUSIVETYPENO,ba.PRIMARYPRODUCT as PRIMARYPRODUCT,ba.SCHEMENO as SCHEMENO "+
				" from Business_PutOut BP,IND_INFO IO,Business_Contract BC,"+
				"Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno and BP.PutoutStatus='0'  and bp.SerialNo in ("+CalculationTools.getSerialNo(serialnos)+") order by bp.SerialNo ASC";

		rs=tars.getASResultSet(sSql); 
		List arrayList = new ArrayList();

		while(rs.next()){
			Map <String,Object>map = new HashMap<String,Object>();

			// Null or empty amounts become 0 through getParseDouble before rounding to two places.
			Double businessSum = NumberTools.round(getParseDouble(rs.getString("BusinessSum")),2);

			Double feeproportion = NumberTools.round(getParseDouble(rs.getString("Feeproportior")),2);
			Double akLoanInterestRate = NumberTools.round(getParseDouble(rs.getString("LoanInterestRate")),2);

			String lineId=DataConvert.toString(rs.getString("Lineid"));

			BusinessType = DataConvert.toString(rs.getString("BusinessType"));
			BusinessSum = DataConvert.toString(rs.getString("BusinessTypeName"));
			String creditCustomerType=DataConvert.toString(rs.getString("CreditCustomerType"));
			String operateOrgId=DataConvert.toString(rs.getString("OPERATEORGID"));
			String termMonth=DataConvert.toString(rs.getString("LoanTerm"));


			map.put("id", id);
			map.put("sOrgName", DataConvert.toString(rs.getString("OrgName")));
			map.put("sCustomerName", DataConvert.toString(rs.getString("CustomerName")));
			map.put("sCertID", DataConvert.toString(rs.getString("CertID")));
			map.put("sBusinessSum", businessSum);
			map.put("sLoanTerm", termMonth);
			map.put("sFeeproportior", feeproportion);
			map.put("sLoanInterestRate", akLoanInterestRate);
			map.put("sEmployeeTypeName", DataConvert.toString(rs.getString("EmployeeTypeName")));

			// Only lines RL20150629000003 and RL20151110000001 get a remark: the first fills
			// BJRemark, the second JJRemark, and any other line gets neither key.
			if("RL20150629000003".equals(lineId)){
				// An empty Money value becomes an XHTML line break, so the cell is not left blank.
				sMoney="".equals(DataConvert.toString(rs.getString("Money")))?"<br></br>":DataConvert.toString(rs.getString("Money"));
				map.put("sMoney", sMoney);
				inputDate = DataConvert.toString(rs.getString("INPUTDATE"));
				projectNo=DataConvert.toString(rs.getString("PROJECTNO"));
				exclusiveTypeNo=DataConvert.toString(rs.getString("EXCLUSIVETYPENO"));
				primaryProduct=DataConvert.toString(rs.getString("PRIMARYPRODUCT"));
				schemeNo=DataConvert.toString(rs.getString("SCHEMENO"));
				productScoreLevel=DataConvert.toString(rs.getString("ProductScoreLevel"));
				CustomerBalance=DataConvert.toString(rs.getString("CustomerBalance"));
				ReckonMonthlyInCome=DataConvert.toString(rs.getString("ReckonMonthlyInCome"));

				// When the decoded level is empty, ScoreDescription is used instead, except that
				// "中分" is turned into an empty string.
				if("".equals(productScoreLevel)){
					productScoreLevel=DataConvert.toString(rs.getString("ScoreDescription"));
					if("中分".equals(productScoreLevel)){
						productScoreLevel = "";
					}else {
						productScoreLevel = DataConvert.toString(rs.getString("ScoreDescription"));
					}

				}
				String lineSum="";
				// The fee definition is matched on @-wrapped list columns with LIKE '%@value@%',
				// and inputDate must fall between BeginDate and EndDate. 1010160 also matches
				// ProjectNo, 1010170 matches LOANSCHEMECODE instead, and other types use neither.
				// The value is the total fee divided by 12 and truncated to two places, e.g. 18
				// gives 1.5, shown as a monthly percentage.
				if("1010160".equals(BusinessType)){
					lineSum = tars.getString("select trunc(nvl(LinetoutalfeeSum,'')/12,2) as LineSum from business_fee_define where LINEID = '"+lineId+"' and CUSTOMERTYPE = '"+creditCustomerType+"' and OperateOrgID like '%@"+operateOrgId+"@%' and BusinessType like '%@"+BusinessType+"@%' and TermMonth like '%@"+termMonth+"@%' and '"+inputDate+"' >= BeginDate and '"+inputDate+"'<=EndDate and ProjectNo like '%@"+projectNo+"@%' and ExclusiveTypeNo like '%@"+exclusiveTypeNo+"@%' and PrimaryProduct = '"+primaryProduct+"' ");
				}else if("1010170".equals(BusinessType)){
					lineSum = tars.getString("select trunc(nvl(LinetoutalfeeSum,'')/12,2) as LineSum from business_fee_define where LINEID = '"+lineId+"' and CUSTOMERTYPE = '"+creditCustomerType+"' and OperateOrgID like '%@"+operateOrgId+"@%' and BusinessType like '%@"+BusinessType+"@%' and TermMonth like '%@"+termMonth+"@%' and '"+inputDate+"' >= BeginDate and '"+inputDate+"'<=EndDate and ExclusiveTypeNo like '%@"+exclusiveTypeNo+"@%' and  LOANSCHEMECODE like '%@"+schemeNo+"@%' and PrimaryProduct = '"+primaryProduct+"' ");
				}else{
					lineSum = tars.getString("select trunc(nvl(LinetoutalfeeSum,'')/12,2) as LineSum from business_fee_define where LINEID = '"+lineId+"' and CUSTOMERTYPE = '"+creditCustomerType+"' and OperateOrgID like '%@"+operateOrgId+"@%' and BusinessType like '%@"+BusinessType+"@%' and TermMonth like '%@"+termMonth+"@%' and '"+inputDate+"' >= BeginDate and '"+inputDate+"'<=EndDate and ExclusiveTypeNo like '%@"+exclusiveTypeNo+"@%' and PrimaryProduct = '"+primaryProduct+"' ");
				}

				// Remark lines are joined with XHTML breaks; 1010180 appends the customer's
				// balance, 1010200 the estimated monthly income, and other types show only level
				// and rate.
				if("1010180".equals(BusinessType)){
					map.put("BJRemark", "评价类型: "+productScoreLevel+"<br></br>月总成本率: "+lineSum+"%"+"<br></br>大数贷款余额: "+CustomerBalance);
				}else if("1010200".equals(BusinessType)){
					map.put("BJRemark", "评价类型: "+productScoreLevel+"<br></br>月总成本率: "+lineSum+"%"+"<br></br>估算月收入: "+ReckonMonthlyInCome);
				}else{
					map.put("BJRemark", "评价类型: "+productScoreLevel+"<br></br>月总成本率: "+lineSum+"%");
				}
			}else if("RL20151110000001".equals(lineId)){
				productScoreLevel=DataConvert.toString(rs.getString("ProductScoreLevel"));
				// Unlike the branch above, this fallback to ScoreDescription keeps a "中分" value.
				if("".equals(productScoreLevel)){
					productScoreLevel=DataConvert.toString(rs.getString("ScoreDescription"));
				}
				map.put("JJRemark", productScoreLevel);
			}
			// For RL20160602000001 the purpose is collapsed to "经营" or, for any other value
			// including empty, "消费"; other lines show the looked-up purpose name unchanged.
			if("RL20160602000001".equals(lineId)){
				String sPurpose=DataConvert.toString(rs.getString("UsePurpose"));
				if("经营".equals(sPurpose))
					map.put("sUsePurpose", "经营");
				else
					map.put("sUsePurpose", "消费");
			}else {
				map.put("sUsePurpose", DataConvert.toString(rs.getString("UsePurpose")));
			}

			map.put("sBusinessType",BusinessSum );
			arrayList.add(map);
			// The total is summed from the already rounded per-row amounts as BigDecimal, then
			// rounded half-up to two places when stored in the result.
			sumBusinessSum = sumBusinessSum.add(new BigDecimal(businessSum));
			id+=1;
		}

		rs.close();
		res.put("ConfirmationList", arrayList);
		res.put("sumId", id-1);
		res.put("sSumBusinessSum", sumBusinessSum.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue());
		res.put("sBusinessDate", sBusinessDate);
		System.out.println("推荐函参数为："+res.toString());

		return res;
	}

	/**
	 * getResource("") gives this class's package directory; the text from its second character up
	 * to the last WEB-INF is returned, e.g. "/app/WEB-INF/classes/..." gives "app/", and getRender
	 * prepends "/".
	 */
	public static String getPath() {
		String classPath = CreateConfirmationNew.class.getResource("").getPath();
		// outside a war (mvn jetty:run, tests) the classes are not under WEB-INF: the web root is src/main/webapp
		if (classPath.lastIndexOf("WEB-INF") < 0) classPath = new File("src/main/webapp/WEB-INF").getAbsolutePath();
		String path = classPath.substring(1,classPath.lastIndexOf("WEB-INF"));
		return path;
	}

	/**
	 * Returns the key unchanged, or "" when it is null.
	 */
	private  Object getString(Object key) {
		if(key == null){
			return "";
		}
		return key;
	}


	/**
	 * Both "" and null become "0.0"; the equals check returns false for null, so it cannot throw,
	 * but non-numeric text still makes parseDouble throw NumberFormatException.
	 */
	public static double getParseDouble(String value){

		if("".equals(value)||value==null){
			value = "0.0";
		}

		return Double.parseDouble(value);
	}


}

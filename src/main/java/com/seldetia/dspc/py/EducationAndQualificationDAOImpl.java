/*
 * Copies attributes and child values of a dom4j XML report into database rows, one SQL insert per
 * record, all executed through the caller's Transaction. insertReportHeader stores root and
 * cisReport attributes. insertEducationInfo and insertQualificationInfo each write a sub-report
 * result row first, then one row per matching item. Every row gets its own serial number from
 * DBFunction.getSerialNo. Each row repeats the batch number, report ID and refID, which
 * getBatchNo, getReportID and getRefID reread from the document. Values are spliced into SQL text:
 * strings go through escapeSql, while numeric fields are appended unquoted.
 */
package com.seldetia.dspc.py;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.EnvTools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

public class EducationAndQualificationDAOImpl implements EducationAndQualificationDAO{
	
	@Override
	public void insertReportHeader(Document doc, Transaction Sqlca) throws Exception {
		
		// These defaults stay "" only when the root or cisReport element is missing; once the
		// element exists, an absent attribute yields null from attributeValue instead.
		String batchNO = "";			//批次号
		String unitName = "";			//单位名称
		String subOrganName = "";		//子机构名字
        String queryUserID = "";		//查询用户ID
        String queryCount = "";			//查询次数
        String receiveTime = "";		//本次查询时间
        String reportID = "";			//内部报告号
        String buildEndTime = "";		//报告生成结束时间
        String queryReasonID = "";		//查询理由
        String subReportTypes = "";		//子报告类型
        String refID = "";				//查询标识
        String treatResult = "";	   //本次查询处理结果
        String hasSystemError = "";		//本次查询是否有系统错误	
        String isFrozen = "";		   //是否被冻结
				
        if(doc.getRootElement()!=null){
		
		 //COMMON附加信息
		 batchNO = doc.getRootElement().attributeValue("batNo");			//批次号
		 subOrganName = doc.getRootElement().attributeValue("subOrgan");		//子机构
		 unitName = doc.getRootElement().attributeValue("unitName");		//单位名称
		 queryUserID = doc.getRootElement().attributeValue("queryUserID");     //查询用户ID
		 queryCount = doc.getRootElement().attributeValue("queryCount");       //查询次数
		 receiveTime = doc.getRootElement().attributeValue("receiveTime");   //本次查询时间
		}
         // element() returns the first cisReport child only, so a report with several cisReport
         // elements has just the first one's attributes in the header.
         Element cisReport=doc.getRootElement().element("cisReport");
        if(cisReport != null){
        	reportID = cisReport.attributeValue("reportID");
        	buildEndTime = cisReport.attributeValue("buildEndTime");
        	queryReasonID = cisReport.attributeValue("queryReasonID");
        	subReportTypes = cisReport.attributeValue("subReportTypes");
        	treatResult = cisReport.attributeValue("treatResult");
        	refID = cisReport.attributeValue("refID");   		//查询标识
        	hasSystemError = cisReport.attributeValue("hasSystemError");		//是否有系统错误
        	isFrozen = cisReport.attributeValue("isFrozen");    //是否被冻结
        }
		
    	//获取生产流水号
        String serialNo = DBFunction.getSerialNo("PY_REPORT_HEADER", "SerialNo", "", Sqlca);
        
        // The serial number is obtained before the statement is built because it is the row key;
        // every header value, including queryCount, is quoted as text.
        String sSql = "";
        
        //unitname列存子机构，suborgname列存单位名称
        sSql = "insert into PY_REPORT_HEADER (serialno,batchno,unitname,suborgname,queryuserid,querycount,receivetime,reportid,buildendtime,queryreason,subreporttypes,treatresult,refid,hassystemerror,isfrozen) values ('" + 
	  		serialNo + "','" + escapeSql(batchNO) +"','"+escapeSql(subOrganName)+"','"+ escapeSql(unitName) +"','"+ escapeSql(queryUserID) +"','"+ escapeSql(queryCount) +"','"+ escapeSql(receiveTime)  + "','"+
	  		escapeSql(reportID) + "','"+ escapeSql(buildEndTime) +"','"+ escapeSql(queryReasonID)+"','"+ escapeSql(subReportTypes) +"','"+ escapeSql(treatResult)+"','" + escapeSql(refID) + "','" +
	  		escapeSql(hasSystemError) + "','" + escapeSql(isFrozen) +"')";   
		// The insert runs inside Sqlca; committing or rolling back is left to whoever owns the
		// transaction.
		Sqlca.executeSQL(sSql);
	
	}
	
	@Override
	public void insertEducationInfo(Document doc, Transaction Sqlca) throws Exception {
		
		// element() returns null for an absent child, so a report without educationInfo2 writes no
		// education rows at all, not even the sub-report result row.
		Element educationInfo2 = doc.getRootElement().element("cisReport").element("educationInfo2");
		//如果无其他结果
		if(educationInfo2!=null){
		 // The rows are written in this order: one sub-report result row, then the person rows,
		 // then a degree row and a college row per item, then the risk rows.
		 this.insertSubreportQueryResult(doc, educationInfo2, Sqlca);
		 //插入学历个人基础信息
		 this.insertEducationPersonBaseInfo(doc,Sqlca);
		 //插入学历普通学历
		 List educationInfoList = doc.selectNodes("//cisReports/cisReport/educationInfo2/educationInfo/item");
		 for(int education=0;education<educationInfoList.size();education++){
		 Node educationInfoItem = (Node) educationInfoList.get(education);
		 insertEducationDegreeInfo(doc,educationInfoItem,Sqlca);
		 insertEducationCollegeInfo(doc,educationInfoItem,Sqlca);
		 }
		 insertEducationRiskAndAdviceInfo(doc,Sqlca);
		}else{
			return;
		}
	}
	
	
	public void insertEducationPersonBaseInfo(Document doc, Transaction Sqlca)throws Exception{
		
		String name = "";				//姓名
		String certID = "";				//证件号码
		String birthday = "";			//出生日期
		int age = 0;					//年龄
		String originalAddress = "";	//户籍地区
		String verifyResult = "";		//验证结果
		
		// One PY_EDUCATION_PERSONBASEINFO row is written per matching personBaseInfo element; with
		// none, nothing is inserted.
		List personBaseInfoList= doc.selectNodes("//cisReports/cisReport/educationInfo2/personBaseInfo");
		 for(int a=0;a<personBaseInfoList.size();a++){
			 Node personBaseInfoItem = (Node) personBaseInfoList.get(a);
				 // valueOf on a relative path returns the child's text, or an empty string when
				 // the child is missing.
				 name = DataConvert.toString(personBaseInfoItem.valueOf("name"));						//姓名
			 	certID = DataConvert.toString(personBaseInfoItem.valueOf("documentNo")); 				//证件号码
			 	birthday = DataConvert.toString(personBaseInfoItem.valueOf("birthday"));		 			//出生日期
				// age is converted to int but is still placed between quotes in the statement, so
				// 35 goes in as the literal '35'.
				age = DataConvert.toInt(personBaseInfoItem.valueOf("age"));								//年龄
			 	originalAddress = DataConvert.toString(personBaseInfoItem.valueOf("originalAddress"));	//户籍地区
				verifyResult = DataConvert.toString(personBaseInfoItem.valueOf("verifyResult"));		//验证结果

				 //获取生产流水号
		        String serialNo = DBFunction.getSerialNo("PY_EDUCATION_PERSONBASEINFO", "SerialNo", "", Sqlca);
		        String sSql = "";
		        sSql = "insert into PY_EDUCATION_PERSONBASEINFO" +
				" (serialno,batchno,reportid,name,certid,birthday,age,originaladdress,verifyresult,refid) values ('" + 
		        serialNo + "','" + escapeSql(getBatchNo(doc)) +"','"+ escapeSql(getReportID(doc)) +"','"+ escapeSql(name) +"','"+ escapeSql(certID) +"','"+ escapeSql(birthday)  + "','"+ age + "','" +
		        escapeSql(originalAddress) +"','"+ escapeSql(verifyResult) + "','"+ escapeSql(getRefID(doc))+"')";   
		        Sqlca.executeSQL(sSql);
			 
		 }
		 
	}
	
	/**
	 * Writes one PY_EDUCATION_DEGREEINFO row from the degreeInfo child of a single educationInfo
	 * item, and saves any embedded photo as a JPEG file whose path is stored in that row.
	 */
	public void insertEducationDegreeInfo(Document doc, Node educationInfoItem , Transaction Sqlca)throws Exception{
		
		String serialNo = "";
		String college = "";			//毕业学校
		String levelNo = "";			//学籍号
		String startTime = "";			//入学时间
		String graduateTime = "";		//毕业时间
		String studyStyle = "";			//学习形式
		String studyType = "";			//学习类型
		String specialty = "";			//专业
		String isKeySubject = "";		//是否国家重点学科
		String degree = "";				//学位
		String studyResult = "";		//学习结果
		String photoStyle = "";			//照片类型
		
		String fileName = "";           //图片的保存地址
		// The folder name is the current date formatted as yyyyMMdd and computed on each call, so
		// photos are grouped by the day they were parsed, not by any date in the report.
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String subDir = format.format(date);
		
			         // The serial number is taken before the photo is handled because it also
			         // names the file: serial S produces PY_FILESAVE_PATH/yyyyMMdd/S.jpg.
			         serialNo = DBFunction.getSerialNo("PY_EDUCATION_DEGREEINFO", "SerialNo", "", Sqlca);
			        college = DataConvert.toString(educationInfoItem.valueOf("degreeInfo/college"));
					levelNo = DataConvert.toString(educationInfoItem.valueOf("degreeInfo/levelNo"));
					startTime = DataConvert.toString(educationInfoItem.valueOf("degreeInfo/startTime"));
					graduateTime = DataConvert.toString(educationInfoItem.valueOf("degreeInfo/graduateTime"));
					studyStyle = DataConvert.toString(educationInfoItem.valueOf("degreeInfo/studyStyle"));
					studyType = DataConvert.toString(educationInfoItem.valueOf("degreeInfo/studyType"));
					specialty = DataConvert.toString(educationInfoItem.valueOf("degreeInfo/specialty"));
					isKeySubject = DataConvert.toString(educationInfoItem.valueOf("degreeInfo/isKeySubject"));
					degree = DataConvert.toString(educationInfoItem.valueOf("degreeInfo/degree"));
					studyResult = DataConvert.toString(educationInfoItem.valueOf("degreeInfo/studyResult"));
					
					//照片数据
					String photo = DataConvert.toString(educationInfoItem.valueOf("degreeInfo/photo"));		
			 // Photo handling runs only for non-empty photo text; otherwise fileName stays "" and
			 // the row records no path.
			 if(!"".equals(photo)){
				 
				 // 生成再主机上的全路径
					String allPath = EnvTools.getProperty("PY_FILESAVE_PATH")+File.separator+subDir;
					//升成本地文件目录
					File file = new File(allPath);
					// mkdirs creates the day folder, plus any missing parents, the first time a
					// photo arrives that day.
					if (!file.exists()) {
						file.mkdirs();
					}
				    //生成文件的全路径+文件名
					String allFileName = allPath +File.separator+serialNo+".jpg";
					//生成文件
					boolean flag = Convert64BitToImage.GenerateImage(photo, allFileName);
					//生成文件成功，数据库入库保存保存路径
					if(flag){
						// Only a successful write records the path; when GenerateImage returns
						// false the row is still inserted, with an empty path.
						fileName = allFileName;
					}else{
						fileName="";
					}
			 }
					photoStyle = DataConvert.toString(educationInfoItem.valueOf("degreeInfo/photoStyle"));				

			        String sSql = "";
			        // The saved file path goes into the column named phone; every value, including
			        // the path, is quoted text.
			        sSql = "insert into PY_EDUCATION_DEGREEINFO" +
					" (serialno,batchno,reportid,college,levelno,starttime,graduatetime,studystyle,studytype,specialty,iskeysubject,"+
					"degree,studyresult,phone,photostyle,refid) values ('" + 
			        serialNo + "','" + escapeSql(getBatchNo(doc)) +"','"+ escapeSql(getReportID(doc)) +"','"+ escapeSql(college) +"','"+ escapeSql(levelNo)+ "','"+ escapeSql(startTime) + "','" +
			        escapeSql(graduateTime) +"','"+ escapeSql(studyStyle) + "','"+ escapeSql(studyType) + "','"+ escapeSql(specialty) +"','"+ escapeSql(isKeySubject) + "','" +
			        escapeSql(degree) +"','"+ escapeSql(studyResult) + "','"+ escapeSql(fileName) + "','"+ escapeSql(photoStyle) +"','"+
			        escapeSql(getRefID(doc))+"')";   
			        Sqlca.executeSQL(sSql);
		 
	}
	
	/**
	 * Writes one PY_EDUCATION_COLLEGEINFO row from the collegeInfo child of one item; it runs
	 * right after the degree row for the same item, so both rows share batch, report and ref IDs
	 * but have separate serial numbers.
	 */
	public void insertEducationCollegeInfo(Document doc, Node educationInfoItem , Transaction Sqlca)throws Exception{
		
		String college = "";			//学校名称
		String collegeOldName= "";		//学校备用名称
		String address = "";			//学校地址
		String createDate = "";			//建校时间
		String createYears = "";		//建校年代
		String colgCharacter = "";		//院校性质
		String colgLevel  = "";			//院校层次
		String Character  = "";			//举办性质
		String scienceBatch = "";		//理科录取批次
		String ArtBatch = "";			//文科录取批次
		int postDoctorNum = 0;			//博士后工作站数量
		int doctorDegreeNum = 0;		//博士学位专业点数量
		int masterDegreeNum = 0;		//硕士学位专业点数量
		int academicianNum = 0; 		//两院院士数量
		String belong211 = "" ;			//是否是211工程院校
		String manageDept = "";			//主管部门
		int keySubjectNum =0;			//国家重点学科数量
		String collegeType = "";		//学校性质
		
		String serialNo = "";
		        //获取生产流水号
		        serialNo = DBFunction.getSerialNo("PY_EDUCATION_COLLEGEINFO", "SerialNo", "", Sqlca);
		        
		        college = DataConvert.toString(educationInfoItem.valueOf("collegeInfo/college"));		//学校名称
		        collegeOldName = DataConvert.toString(educationInfoItem.valueOf("collegeInfo/collegeOldName"));		//学校备用名称
		        address = DataConvert.toString(educationInfoItem.valueOf("collegeInfo/address"));		//学校地址
		        createDate = DataConvert.toString(educationInfoItem.valueOf("collegeInfo/createDate"));		 //建校时间
		        createYears = DataConvert.toString(educationInfoItem.valueOf("collegeInfo/createYears"));		//建校年代
		        colgCharacter = DataConvert.toString(educationInfoItem.valueOf("collegeInfo/colgCharacter"));			//院校性质
		        colgLevel = DataConvert.toString(educationInfoItem.valueOf("collegeInfo/colgLevel"));			//院校层次
		        Character = DataConvert.toString(educationInfoItem.valueOf("collegeInfo/character"));			//举办性质
		        scienceBatch = DataConvert.toString(educationInfoItem.valueOf("collegeInfo/scienceBatch"));		//理科录取批次
		        ArtBatch = DataConvert.toString(educationInfoItem.valueOf("collegeInfo/artBatch"));			//文科录取批次
				// The count fields go through DataConvert.toInt and are later appended without
				// quotes, so a postDoctorNum of 3 appears as ,3, in the SQL.
				postDoctorNum = DataConvert.toInt(educationInfoItem.valueOf("collegeInfo/postDoctorNum"));							//博士后工作站数量
				doctorDegreeNum = DataConvert.toInt(educationInfoItem.valueOf("collegeInfo/doctorDegreeNum"));						//博士学位专业点数量
				masterDegreeNum = DataConvert.toInt(educationInfoItem.valueOf("collegeInfo/masterDegreeNum"));						//硕士学位专业点数量
				academicianNum = DataConvert.toInt(educationInfoItem.valueOf("collegeInfo/academicianNum"));								//两院院士数量
				belong211 = DataConvert.toString(educationInfoItem.valueOf("collegeInfo/is211"));					//是否是211工程院校
				manageDept =  DataConvert.toString(educationInfoItem.valueOf("collegeInfo/manageDept"));			//主管部门
				keySubjectNum = DataConvert.toInt(educationInfoItem.valueOf("collegeInfo/keySubjectNum"));					//国家重点学科数量
				// collegeType is always "", so colgtype is written as an empty literal and is the
				// one value not passed through escapeSql.
				collegeType = "";				//学校性质

	        String sSql = "";
	        // The character child is stored in the column characte, and is211 is stored through
	        // belong211.
	        sSql = "insert into PY_EDUCATION_COLLEGEINFO" +
			" (serialno,batchno,reportid,college,collegeoldname,address,createdate,createyears,colgcharacter,colglevel,characte,colgtype,"+
			"sciencebatch,artbatch,postdoctornum,doctordegreenum,masterdegreenum,academiciannum,is211,managedept,keysubjectnum,refid) values ('" + 
	        serialNo + "','" + escapeSql(getBatchNo(doc)) +"','"+ escapeSql(getReportID(doc)) +"','"+ escapeSql(college) +"','"+ escapeSql(collegeOldName)+ "','"+ escapeSql(address) + "','" +
	        escapeSql(createDate) +"','"+ escapeSql(createYears) + "','"+ escapeSql(colgCharacter) + "','"+ escapeSql(colgLevel) +"','"+ escapeSql(Character) + "','" +
	        collegeType +"','"+ escapeSql(scienceBatch) + "','"+ escapeSql(ArtBatch) + "',"+ postDoctorNum+","+ doctorDegreeNum +"," +
	        masterDegreeNum+","+ academicianNum +",'"+ escapeSql(belong211) +"','"+escapeSql(manageDept)+"',"+ keySubjectNum +",'"+escapeSql(getRefID(doc))+"')";   
	        Sqlca.executeSQL(sSql);				
    }
	
	/**
	 * Inserts one PY_EDUCATION_RISKANDADVICEINFO row per matching educationInfo2 element, holding
	 * the text of its riskAndAdviceInfo child.
	 */
	public void insertEducationRiskAndAdviceInfo(Document doc, Transaction Sqlca)throws Exception{
		
		String serialNo = "";
		String riskAndAdviceInfo = "";
		
		List riskAndAdviceInfoList= doc.selectNodes("//cisReports/cisReport/educationInfo2");
		 for(int r=0;r<riskAndAdviceInfoList.size();r++){
			 Node riskAndAdviceInfoItem = (Node) riskAndAdviceInfoList.get(r);
			 // valueOf returns the XPath string value, so any nested elements under
			 // riskAndAdviceInfo have their text run together into one string.
			 riskAndAdviceInfo = DataConvert.toString(riskAndAdviceInfoItem.valueOf("riskAndAdviceInfo"));
			 
			 // The text is also printed to standard output once per row.
			 System.out.println(riskAndAdviceInfo);

			 //获取生产流水号
	        serialNo = DBFunction.getSerialNo("PY_EDUCATION_RISKANDADVICEINFO", "SerialNo", "", Sqlca);		        
	        
	        String sSql = "";
	        sSql = "insert into PY_EDUCATION_RISKANDADVICEINFO" +
			" (serialno,batchno,reportid,riskandadviceinfo,refid) values ('" + 
	        serialNo + "','" + escapeSql(getBatchNo(doc)) +"','"+ escapeSql(getReportID(doc)) +"','"+ escapeSql(riskAndAdviceInfo)+"','"+ escapeSql(getRefID(doc))+"')";   
	        Sqlca.executeSQL(sSql);
		 }
		
		
	}
	
	@Override
	public void insertQualificationInfo(Document doc, Transaction Sqlca) throws Exception {
		// This follows the education pattern: without ostaInfo no rows are written, not even the
		// sub-report result row.
		Element ostaInfo = doc.getRootElement().element("cisReport").element("ostaInfo");
		//如果无其他结果
		if(ostaInfo!=null){
			//插入获取结果信息
			 this.insertSubreportQueryResult(doc, ostaInfo, Sqlca);
			 //插入证书信息
			 this.insertOstaInfo(doc, Sqlca);
		}
	}
	
	/**
	 * Inserts one PY_CERTIFICATE_VOCATIONTITLE row per ostaInfo item matching the path; with no
	 * items, nothing is inserted.
	 */
	public void insertOstaInfo(Document doc, Transaction Sqlca)throws Exception{
		
		String name = "";				//姓名
		String certID = "";				//证件号码
		String certificateID = "";			//证书编号
		String occupation = "";			//职业
		String level = "";				//证书级别
		String banZhengRiQi = "";		   //发证日期
		String submitOrgName = "";		//提交机构名称
		String areaCode = "";			//地区代码
		String cityName = "";			//证书发放地区
		double avgNationalSalary = 0;			//全国平均薪资
		double avgProvinceSalary = 0;			//省市平均薪资
		double avgSalary = 0;			//职业平均薪资
		String infoDate = "";		   //信息日期
		
				String serialNo="";
				//证书信息
				List ostaInfoList= doc.selectNodes("//cisReports/cisReport/ostaInfo/item");
				 for(int o=0;o<ostaInfoList.size();o++){
					Node ostaInfoItem = (Node) ostaInfoList.get(o);
					 name = DataConvert.toString(ostaInfoItem.valueOf("name"));						//姓名
				 	certID = DataConvert.toString(ostaInfoItem.valueOf("documentNo")); 				//证件号码
				 	certificateID = DataConvert.toString(ostaInfoItem.valueOf("certificateID"));		 			//证书编号
				 	occupation = DataConvert.toString(ostaInfoItem.valueOf("occupation"));								//职业
				 	// The certificate level is stored in the grade column.
				 	level = DataConvert.toString(ostaInfoItem.valueOf("level"));	//证书级别
				 	banZhengRiQi = DataConvert.toString(ostaInfoItem.valueOf("banZhengRiQi"));		//发证日期
					submitOrgName = DataConvert.toString(ostaInfoItem.valueOf("submitOrgName"));	   //提交机构名称
					areaCode = DataConvert.toString(ostaInfoItem.valueOf("areaCode"));	   //地区代码
					cityName = DataConvert.toString(ostaInfoItem.valueOf("cityName"));	   //证书发放地区
					// The salaries are doubles appended unquoted, so a salary of 5000 is written
					// as 5000.0.
					avgNationalSalary = DataConvert.toDouble(ostaInfoItem.valueOf("avgNationalSalary"));	   //全国平均薪资
					avgProvinceSalary = DataConvert.toDouble(ostaInfoItem.valueOf("avgProvinceSalary"));	   //省市平均薪资
					avgSalary = DataConvert.toDouble(ostaInfoItem.valueOf("avgSalary"));	   //职业平均薪资
					infoDate = DataConvert.toString(ostaInfoItem.valueOf("infoDate"));	   //信息日期
					
					 //获取生产流水号
			        serialNo = DBFunction.getSerialNo("PY_CERTIFICATE_VOCATIONTITLE", "SerialNo", "", Sqlca);
			        String sSql = "";
			        sSql = "insert into PY_CERTIFICATE_VOCATIONTITLE" +
					" (serialno,batchno,reportid,certificateid,occupation,grade,banzhengriqi,submitorgname,cityname,"+
					"avgnationalsalary,avgprovincesalary,avgsalary,infodate,refid) values ('" + 
			        serialNo + "','" + escapeSql(getBatchNo(doc)) +"','"+ escapeSql(getReportID(doc)) +"','"+ escapeSql(certificateID) +"','"+ escapeSql(occupation) + "','"+ escapeSql(level) + "','" +
			        escapeSql(banZhengRiQi) +"','"+ escapeSql(submitOrgName) + "','"+ escapeSql(cityName)+ "',"+avgNationalSalary+","+
			        avgProvinceSalary+","+ avgSalary + ",'"+escapeSql(infoDate)+"','"+escapeSql(getRefID(doc))+"')";   
			        Sqlca.executeSQL(sSql);					 
				 }
	}
	
	/**
	 * Writes one PY_SUBREPORT_QUERYRESULT row describing how a sub-report section was processed;
	 * here that section is educationInfo2 or ostaInfo, and the values come from that element's
	 * attributes.
	 */
	public void insertSubreportQueryResult(Document doc, Element element, Transaction Sqlca) throws Exception {
		//SUBREPORTRESULT表字段
		String subReportType = "";				//子报告类型
		String subReportTypeCost = "";	//子报告费用标识
		String treatResult = "";			//处理结果
		String treatErrorCode  = "";			//处理错误代码
		String errorMessage  = "";			//错误信息
		String serialNo = "";
		// When element is null the row is still inserted, with every result field left as "".
		if(element != null){
			subReportType = element.attributeValue("subReportType");	//子报告类型
			subReportTypeCost = element.attributeValue("");				//子报告费用标识
			treatResult = element.attributeValue("treatResult");	 	//处理结果
			
			// The error code and message are read only when treatResult is "3" (processing
			// failed); for any other result they stay "" even if those attributes are present.
			if(treatResult.equals("3")){							//处理不成功
				treatErrorCode = element.attributeValue("treatErrorCode");  	//处理错误代码
				errorMessage = element.attributeValue("errorMessage");	 		//处理错误原因
			}
		}
            //获取生产流水号
            serialNo = DBFunction.getSerialNo("PY_SUBREPORT_QUERYRESULT", "SerialNo", "", Sqlca);
            
            String  sSql2 = "";
            
            sSql2 = "insert into PY_SUBREPORT_QUERYRESULT (serialno,batchno,reportid,subreporttype,subreporttypecost,"+
            "treatresult,treaterrorcode,errormessage,REFID) values ('"
            + serialNo + "','" + escapeSql(getBatchNo(doc)) +"','"+escapeSql(getReportID(doc))+"','"
		  		  + escapeSql(subReportType) +"','"+ escapeSql(subReportTypeCost)+"','"+ escapeSql(treatResult)+"','"+ escapeSql(treatErrorCode)  + "','"+ escapeSql(errorMessage) +"','"
		  		  + escapeSql(getRefID(doc)) + "')";   
            Sqlca.executeSQL(sSql2);
        
    }
	
	/**
	 * These three getters reread the document on every call, so each per-row insert queries it
	 * again. They return "" only when doc is null, and null when the attribute is missing.
	 */
	public String getBatchNo(Document doc) throws Exception {
		String batchNo = "";
		
		if(doc!=null){
			batchNo = doc.getRootElement().attributeValue("batNo");
		}

		return batchNo;
	}
	
	/**
	 * This reads the first cisReport element, the same one whose reportID insertReportHeader
	 * stored.
	 */
	public String getReportID(Document doc) throws Exception {
		String reportID = "";
		
		if(doc!=null){
			reportID = doc.getRootElement().element("cisReport").attributeValue("reportID");
		}

		return reportID;
	}
	
	public String getRefID(Document doc) throws Exception{
		String refID = "";
		
		if(doc!=null){
			refID = doc.getRootElement().element("cisReport").attributeValue("refID");
		}

		return refID;
	}
	
	//拼接SQL前将单引号转义，防止报文内容破坏语句
	private static String escapeSql(String value) {
		// Doubling each quote keeps the value inside its SQL literal: it's becomes it''s, which
		// the database reads back as it's.
		return value == null ? null : value.replace("'", "''");
	}
}

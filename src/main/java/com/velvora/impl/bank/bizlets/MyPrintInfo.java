/*
 * Builds an early-repayment application document. It loads loan and customer fields for one
 * disbursement, merges them with amounts passed in an '@'-separated string, and renders a
 * FreeMarker template into the configured EDOCCreateFilePath directory. run gathers the data and
 * may swap the template number for one configured on the loan's product line. printWord reads the
 * active template definitions and writes the file, and getData renames the keys to the labels the
 * template uses. The result is "directory@filename", or an empty string when a step fails, and run
 * commits or rolls back the connection itself.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.config.ASConfigure;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

/**
 * 填充模板并生成提前还款申请表文档
 * */
public class MyPrintInfo extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
	    	String billNo = DataConvert.toString((String)this.getAttribute("BillNo")); //借据号
	    	String putOutNo = DataConvert.toString((String)this.getAttribute("PutOutNo")); //出帐号
	    	String EDocNo = DataConvert.toString((String)this.getAttribute("EDocNo")); //模板电子文件编号
	    	String payReturn = DataConvert.toString((String)this.getAttribute("PayReturn")); //还款额，以"@"分隔
	    	DataConvert.toString((String)this.getAttribute("CenterID")); //调用中心编号（未使用）
			
	    	if(billNo==null) billNo="";
	    	if(putOutNo==null) putOutNo="";
	    	if(EDocNo==null) EDocNo="";
	    	if(payReturn==null) payReturn="";
			
			// Set only after printWord returns, so the finally block commits only when the whole
			// sequence ran without throwing.
			boolean isCommit = false; //是否进行提交操作 true:提交 false:回滚
			
			PreparedStatement ps = null;
			ResultSet rs = null;
			ASResultSet rs1 = null;
			String customerName = "";
			String partnerName = "";
			String newCustomerType = "";
			String customerID = "";
			String lineEDocNo = ""; //按产品线配置的模板电子文件编号
			String BusinessSum = "";
			String LoanTerm = "";
			String putoutdate = "";
			String MaturityDate = "";
			String AheadRepayApplyDate = "";
			String returns="";
			try{
				try{
			    	HashMap<String, Object> dataMap = new HashMap<String,Object>();//页面入参
					String[] payReturns=payReturn.split("@");
			    	// One row per disbursement is read: loan_balance is joined on putoutno, and
			    	// correlated subqueries pull the certificate id, the translated customer type,
			    	// the product-line template number from code_library and the current deduction
			    	// date, which serves as the application date.
			    	ps = Sqlca.conn.prepareStatement("select bp.customername as customername,(select cl.attribute1 from code_library cl where cl.codeno='LindeNo' and cl.itemno=lb.LINEID) as EDocNo, "
			    	        +"lb.partnername as partnername,"
			    	        +"(select certid from ind_info where customerid=bp.customerid) as certid, "
			    	        +"(select getitemname('NewCustomerType', ii.EmployeeType) from ind_info ii where ii.customerid = bp.customerid) as newCustomerType, "
			    	        +"lb.BusinessSum as BusinessSum,"
			    	        +"lb.LoanTerm as LoanTerm,"
			    	        +"bp.putoutdate as putoutdate,"
			    	        +"lb.MaturityDate as MaturityDate, "
			    	        +"(select curdeductdate from ploan_setup) as AheadRepayApplyDate "
			    	        +"from business_putout bp,loan_balance lb "
			    	        +"where lb.putoutno = bp.serialno and bp.serialno = ?");
			    	ps.setString(1, putOutNo);
			    	rs = ps.executeQuery();
					// When no row matches, every field stays an empty string and the document is
					// still produced with blanks.
					if (rs.next()){
						customerName = rs.getString("customername");
						lineEDocNo=rs.getString("EDocNo");
						partnerName = rs.getString("partnername");
						customerID =rs.getString("certid");
						newCustomerType =rs.getString("newCustomerType");
						BusinessSum = rs.getString("BusinessSum");
						LoanTerm = rs.getString("LoanTerm");
						putoutdate = rs.getString("putoutdate");
						MaturityDate = rs.getString("MaturityDate");
						AheadRepayApplyDate = rs.getString("AheadRepayApplyDate");
					}
					// The product-line template number replaces the passed EDocNo only when it is
					// non-empty and not the text "null".
					if(!"".equals(lineEDocNo)&&!"null".equals(lineEDocNo)&&lineEDocNo!=null){
						EDocNo=lineEDocNo;
					}
					
					dataMap.put("customername",customerName);
					dataMap.put("partnername",partnerName);
					dataMap.put("customerid",customerID);
					dataMap.put("newCustomerType",newCustomerType);
					dataMap.put("businessSum",BusinessSum);
					dataMap.put("loanTerm",LoanTerm);
					dataMap.put("putoutdate",putoutdate);
					dataMap.put("maturityDate",MaturityDate);
					dataMap.put("aheadRepayApplyDate",AheadRepayApplyDate);
					
					// payReturn needs at least six '@'-separated parts: index 1 is remaining
					// principal, 2 current interest, 3 management fee, 4 penalty and 5 the total,
					// while index 0 is not read. Fewer parts throw ArrayIndexOutOfBoundsException,
					// which is caught below and leaves the result empty.
					dataMap.put("aheadRepayFetishAmount",payReturns[4]);//违约金
					dataMap.put("aheadRepayCapital",payReturns[1]);//剩余本金
					dataMap.put("manageFee",payReturns[3]);
					
					dataMap.put("currentInterest",payReturns[2]);
					dataMap.put("aheadRepayInTotal",payReturns[5]);
					
					// printWord catches its own exceptions, so a rendering failure shows only as
					// an empty return while isCommit still becomes true.
					returns=printWord(dataMap,Sqlca,EDocNo, billNo);
					isCommit = true;
				}finally{
					// Statements close before the commit or rollback. When an exception escapes,
					// the connection is rolled back here and again in the outer catch.
					if(rs!=null) rs.close();
					if(ps!=null) ps.close();
					if(rs1!=null) rs1.close();
					if(isCommit){
						Sqlca.conn.commit();
					}else{
						Sqlca.conn.rollback();
					}			
				}
			}catch(Exception e){
				Sqlca.conn.rollback();
				e.printStackTrace();
				System.out.println("提前还款失败："+e.getMessage());
			}
		
		return returns;
	}
	
	/** 打印word文档 */
	private String printWord(HashMap<String, Object> dataMap,Transaction Sqlca,String EDocNo,String KeyID){
		String returns="";
		String eDocName = "";//文件名称
		String fullPathFmt = "";//模板文件路径
		String fileNameFmt = "";//模板文件名（包括后缀）
		String printCopies = "";//打印份数
        String indexNo = "";//模板索引号
        
        // Only rows with isinuse = '1' are read; with none, the loop never runs and an empty
        // string is returned.
        String sSql = "select EdocName,FileNamefmt,Fullpathfmt,fullpathdef,indexno,orgid,PrintCopies from edoc_define where EDocNo = ? and isinuse = '1'";
        
		try{
			PreparedStatement psTemp = Sqlca.conn.prepareStatement(sSql);
			psTemp.setString(1, EDocNo);
			ResultSet rsTemp = psTemp.executeQuery();
			
			// Every active row rewrites the same output file, because docname depends only on the
			// partner name and the bill number.
			while (rsTemp.next()){
				eDocName = DataConvert.toString(rsTemp.getString("EdocName"));
			    fullPathFmt = DataConvert.toString(rsTemp.getString("Fullpathfmt"));
			    printCopies = DataConvert.toString(rsTemp.getString("PrintCopies"));
	            fileNameFmt = rsTemp.getString("FileNamefmt");
	            indexNo = rsTemp.getString("indexno");
	            // The value derived here from FileNamefmt is overwritten a few lines below by the
	            // name taken from Fullpathfmt, so only Fullpathfmt decides which template loads.
	            if(!fileNameFmt.equals("")){
	            	fileNameFmt = fileNameFmt.substring(0, fileNameFmt.lastIndexOf("."));
	            }else{
	            	fileNameFmt = String.valueOf(System.currentTimeMillis());
	            }
	            //模板存放路径
	            String modelpath = "";
	            //模板文档名称
	            String docname="";
	            
	            docname = dataMap.get("partnername")+ "-" + KeyID + "-01-2-提前还款还款申请表(大数word)"+".doc";
	            // Fullpathfmt is split at its last '/': e.g. "/tpl/app/form.ftl" gives the
	            // directory "/tpl/app" for template loading and "form.ftl" as the template name.
	            modelpath=fullPathFmt.substring(0,(fullPathFmt.lastIndexOf("/")));
	            fileNameFmt=fullPathFmt.substring((fullPathFmt.lastIndexOf("/")+1));
				String	realFilePath = ASConfigure.getASConfigure().getConfigure("EDOCCreateFilePath");
				String web_realFilePath = realFilePath+"/";
				// Creates the output directory if it is missing. initFilePath ignores failures, so
				// a directory that cannot be created only shows up when the FileOutputStream
				// opens.
				initFilePath(web_realFilePath);
				System.out.println("****要装载的模板路径*****"+realFilePath+ "/"+ docname);
				// This is set before the template runs and is cleared again when the inner try
				// fails, so a missing or partial file is not returned.
				returns=realFilePath+"@"+docname;
	
		        //产生填充后的文件保存到服务器
		          //数据填充模板文件，生成文档
		         Map dataMap1 = getData(dataMap);
				Configuration configuration = null;
				Template t = null;
				try {
					configuration = new Configuration();
					configuration.setDefaultEncoding("UTF-8");
					configuration.setDirectoryForTemplateLoading(new File(modelpath));
					t = configuration.getTemplate(fileNameFmt);
					File outfile = new File(web_realFilePath+docname); //用将数据填充后模板文件在服务器上的路径作为输出路径.一切都要存放在服务器端.
					// The output is written as UTF-8, matching the UTF-8 encoding set for reading
					// the template.
					Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outfile),"UTF-8"));
					t.process(dataMap1, out);
					out.close();
				} catch (Exception e) {
					returns="";
					e.printStackTrace();
				}
		       
			}
			rsTemp.close();
			psTemp.close();
			return returns;
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return returns;
	}
	
	
    /**
	 * 把填充数据放入MAP中.
	 */
	private Map<String, Object> getData(Map<String,Object> dataMap) {
		// Each key the template refers to is a Chinese label; a key missing from dataMap maps to
		// null.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("客户姓名", dataMap.get("customername"));
		data.put("合作方名称", dataMap.get("partnername"));
		data.put("身份证号码", dataMap.get("customerid"));
		data.put("客户类型", dataMap.get("newCustomerType"));
		data.put("放款金额", dataMap.get("businessSum"));
		data.put("贷款期限", dataMap.get("loanTerm"));
		data.put("放款日期", dataMap.get("putoutdate"));
		data.put("贷款到期日", dataMap.get("maturityDate"));
		data.put("系统日期", dataMap.get("aheadRepayApplyDate"));
		data.put("提前还款违约金", dataMap.get("aheadRepayFetishAmount"));
		data.put("剩余正常本金", dataMap.get("aheadRepayCapital"));
		data.put("应还大数管理费", dataMap.get("manageFee"));
		data.put("当期应还利息", dataMap.get("currentInterest"));
		data.put("提前还款总计应还金额", dataMap.get("aheadRepayInTotal"));
		System.out.println("****页面入参值：****"+data);
		return data;
	}

	/**
     * 功能描述 : 目录是否存在，如果没有则创建
     * @param :  filePath，路径
     */
    public static void initFilePath(String filePath) {
        File filepath = null;
        try {
        	filepath = new File(filePath);
            if (!filepath.exists()) {
            	filepath.mkdirs();
            }
        } catch (Exception e) {
        }
    }
}

/*
 * Pays out pending ZL-channel deductions by sending each one to the payment gateway and recording
 * the results. singlePayment reads this worker's share of pending detail rows. For each row it
 * calls getParam, which fills the instance fields, and then copies those fields into a request
 * map. When a package is full or its root batch group is complete, it creates a batch record, then
 * encrypts, signs and sends each request. It parses each reply, updates the detail, deduct and
 * batch tables and commits once per item. Rows that throw are gathered into an HTML mail. getParam
 * must run before each map is built, because the map reads the fields it sets.
 */
package com.velvora.app.datax.gci.gate;

import com.velvora.app.datax.gci.util.DBAction;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;
import com.zlink.zlpay.commonofs.common.ZlpayUtil;

import java.sql.Connection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ZLCutPayment {

  /**
   * Holds the per-row request values that getParam writes and singlePayment reads right after it;
   * sInstuID is set once per call from the deduct control table.
   */
  protected String sInstuID;
  protected String sMerChantSeqId;
  protected String userId;
  protected String userName;
  protected String sCertType;
  protected String sCertId;
  protected String sBankCode;
  protected String sCardNo;
  protected String sTransAmount;
  /**
   * Set from the map's serialNo entry before each send; it keys the Third_deduct updates on every
   * path, the exception handler included.
   */
  protected String sSerialNo;
  protected String orderNo;
  
  /**
   * 批量委托扣收单笔扣收业务逻辑
   * @param sTime:交易日期
   * @param sSendKey：报文通讯key
   * @param sMacKey：报文校验mac
   * @param sUrl:交易url
   * @param sCharSet:报文字符集
   * @param sMaxThreadNo:最大线程数
   * @param sMod:分配序号
   * @param MailToAddress:邮箱地址  
   * @param sBatchCount:批量扣款数量
   * @throws Exception
   */
  public String singlePayment(String sTime,String sSendKey,String sMacKey,
  		String sUrl,String sCharSet,Connection conn,int sMaxThreadNo,int sMod,String MailToAddress,int sBatchCount) throws Exception {
	  // Transaction code passed to DBFunction.sendMsg with every request.
	  String sTxCode = "2104";// 批量单笔扣收接口交易码
	  SimpleDateFormat sDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");//日期时间格式
	  // No grouping and no decimals, so an amount in yuan times 100 prints as whole cents, e.g.
	  // 12.34 becomes 1234.
	  DecimalFormat format = new DecimalFormat("###0");//转换成要求的精准度
	  DBAction mySQL = null;
	  String mySelect ="";
	  String[][] selectList = null;
	  String hostDate ="";
	  List<Map<String,String>> listBody = new ArrayList<Map<String,String>>();
	  Map<String, String> mapBody = null;
    Map<String,String> mapRes = new HashMap<String, String>();//报文解析
    
    List<String> orderNoList = new ArrayList<String>();
    String[] sUpdatePara = new String[4];
    String[] sUpdatePara1 = new String[4];
    String[] obj = null;
    Date date = new Date();
    SimpleDateFormat sFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    
    Date batchDate=null;//批次扣收日期
    String sBatch="";//批次号
    
    StringBuffer messageBody = new StringBuffer();
    String head="<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><table width=\"1120\" border=\"1\"><tr>"
			  +"<td width=\"140\">借据号</td>"
			  +"<td width=\"140\">借款人</td>"
			  +"<td width=\"140\">请求到第三方流水号</td>"
			  +"<td width=\"560\">异常原因</td></tr>";//定义邮件头部文件
	  String foot="</table></body></html>";//定义邮件尾部文件
	  
    // sNums counts rows of the current root batch group already handed to a package; number counts
    // rows packed so far, so number-sNums is the part still waiting to be sent.
    int sNums = 0;//已发送批次的记录偏移量
    int number= 0;//已放入批次的记录数
    
    String mySelect1 = "select dsinstitutioncode from third_deduct_control where institutionid='ZL'";
    mySQL = new DBAction();
    // Only the first column of the first row is used; a missing row stops the whole run before any
    // deduction.
    String[] instuList = mySQL.executeSearch(mySelect1, new String[] { }, conn);
    
    if (instuList != null){
    	sInstuID = instuList[0];
    }else{
    	throw new Exception("证联分配给大数的机构号不存在,请核查");
    }
    // Removes the slashes from the trade date to give the eight-digit merchantDate.
    String sDate7 = sTime.replace("/", "");//获取8位日期
	  // Characters 11 to 19 of the formatted now are HH:mm:ss; dropping the colons gives the
	  // six-digit merchantTime shared by every request in this call.
	  hostDate = sDate.format(date).substring(11, 19).replace(":","");
	  //根据扣款控制批量发送
    mySelect = "select tdd.putoutno,tdd.sterm,tdd.orderno,tdd.tradeamount,"
    		 + "tdd.orgorderno,tdd.rootbatchno,tdd.batchno from third_deduct_detail tdd where tdd.deductflag='0' "
             + "and tdd.paychannel ='ZL' and tdd.requestdate =(select curdeductDate from ploan_setup) "
             + "and MOD(Dbms_Rowid.Rowid_Relative_Fno(tdd.ROWID)||Dbms_Rowid.Rowid_Block_Number(tdd.ROWID)" 
             + ","+sMaxThreadNo+") = "+sMod+" order by "
             + "rootbatchno,putoutno,orgorderno,spiltpos";
    // The query splits work between threads: rowid file and block numbers are concatenated and
    // taken modulo sMaxThreadNo, so callers with different sMod values get disjoint rows. Ordering
    // by rootbatchno keeps each group together. Columns are 0 putoutno, 2 orderno, 3 tradeamount,
    // 4 orgorderno and 5 rootbatchno.
    mySQL = new DBAction();
    selectList = mySQL.executeSearchAll(mySelect, new String[] { }, conn);
    if (selectList != null){
      int count = selectList.length;
     
      for (int i = 0; i < count; i++) {
      	// Any exception escaping the item loop drops the current package and rolls back whatever
      	// is not yet committed; the loop then moves on to the next row.
      	try{
         double sumAmount = 0.0D;//已经扣款的总金额
         //查询批次总条数
         String sSql4 = "select count(*) from third_deduct_detail tdd where "
                 + " rootbatchno=?"
                 + " and deductflag='0' and  MOD(Dbms_Rowid.Rowid_Relative_Fno(tdd.ROWID)||Dbms_Rowid.Rowid_Block_Number(tdd.ROWID)" 
                 + ","+sMaxThreadNo+") = "+sMod;
         // Counts this worker's pending rows in the same root batch; that count is the group size
         // that decides when a short package may be sent.
         mySQL = new DBAction();
         String[] selectList6 = mySQL.executeSearch(sSql4, new String[] { selectList[i][5] }, conn);
        
         //获取请求参数
         getParam(selectList[i][0],selectList[i][2],selectList[i][3],conn);

          //将参数放入对象
          if (listBody.size() < sBatchCount && number-sNums < DataConvert.toInt(selectList6[0])) {
          	// A row is packed only while the package has room and the group is not yet fully
          	// packed.
          	number++;
          	//request 实体类body域mapBody赋值
          	mapBody = new HashMap<String, String>();
  				  mapBody.put("instuId", sInstuID);
  				  mapBody.put("merchantDate", sDate7);
  				  mapBody.put("merchantTime", hostDate);
  				  // merchantSeqId is the detail orderno; it is the key for every
  				  // Third_deduct_detail update later on.
  				  mapBody.put("merchantSeqId", sMerChantSeqId);
  				  mapBody.put("userId", userId);
  				  mapBody.put("userNameText", userName);
  				  mapBody.put("certType", sCertType);
  				  mapBody.put("certId", sCertId);
  				  mapBody.put("bankCode", sBankCode);
  				  mapBody.put("cardNo", sCardNo);
  				  // Converts the yuan amount to a cent string through DBFunction.mul and the
  				  // "###0" format.
  				  mapBody.put("transAmt", format.format(DBFunction.mul(sTransAmount,"100")));
            // The original order number travels with the map only so it can be recovered when the
            // item is sent.
            mapBody.put("serialNo", selectList[i][4]);//放入序列号
  				  listBody.add(mapBody);
          }
          //当批量打包数量等于批量扣款包命令发送规定的最大扣款数量或余额不足批量就发送
          if(listBody.size() == sBatchCount || ((DataConvert.toInt(selectList6[0]) < sBatchCount && number-sNums==DataConvert.toInt(selectList6[0])))){
            // Sending starts here. Example: group size 3 with sBatchCount 5 sends after the third
            // row, and (3-0)/5 is 0, so both counters reset for the next group.
            batchDate = new Date();
            if ((DataConvert.toInt(selectList6[0])-sNums)/sBatchCount == 0){
            	sNums= 0;
            	number= 0;
            }else{
            	sNums = sNums + sBatchCount;
            }
            int returnCount = 0;//已返回记录数
            int paySuccessCount = 0;//成功总数
            double paySuccessAmount = 0;//成功总金额
            double batchAmount =0;//批量总金额
            // With auto-commit off, the batch insert and the batchno updates are committed
            // together with the first item.
            conn.setAutoCommit(false);
            // Allocates a new batch number with the BL prefix.
            sBatch = DBFunction.getSerialNo("Third_deduct_Batch", "batchno","BL",null);
            Iterator it = listBody.iterator();
            Iterator itBatch = listBody.iterator();
          //获取批次总金额
            while(it.hasNext()){
            	Map<String, String> map = (Map<String, String>) it.next();
            	batchAmount=DataConvert.toDouble(DataConvert.toString(DBFunction.add(map.get("transAmt"),Double.toString(batchAmount))));
            }
            //更新每笔还款明细该批次号下的明细的批次号
            while(itBatch.hasNext()){            	
            	Map<String, String> map = (Map<String, String>) itBatch.next();
              String sUpdateSql6 ="update Third_deduct_detail set batchno=? where orderno=?";
                mySQL = new DBAction();
                // Links each packed detail row, by orderno, to the new batch.
                mySQL.executeUpdate(sUpdateSql6, new String[] { sBatch, map.get("merchantSeqId") }, conn); 
            }
            //以元为单位
            batchAmount=DBFunction.div(batchAmount,100, 4);
            // The batch row starts with zero returned and zero successful records; the per-item
            // updates below raise these counts as replies arrive.
            String sSql = "insert into Third_deduct_Batch(batchno,inputdate,records,batchtype,amount,orgbatchno,paysuccessrecords,paysuccessamount,paychannel,returnrecords)values"
            +"(?,"
            +"?,?,'DEDUCT',?,?,0,0,'ZL',0)";
            mySQL = new DBAction();
            mySQL.executeUpdate(sSql, new String[] { sBatch, sDate.format(batchDate), String.valueOf(listBody.size()), String.valueOf(batchAmount), selectList[i][5] }, conn);
              
          	// Each item has its own try block and its own commit, so one failing request does not
          	// undo the items already finished.
          	for(int j = 0 ; j < listBody.size() ;j++){
          		try {
          			Date batchDate1 = new Date();
          			conn.setAutoCommit(false);
          			String sDeductFlag = "";//第三方扣款标识
          			String sdeductFlag = "";
          			sSerialNo = listBody.get(j).get("serialNo");
   		    	    // serialNo is removed before serialising, so it is never part of the encrypted
   		    	    // or signed data.
   		    	    listBody.get(j).remove("serialNo");
   		           //Request 请求包加密
                   String sDatexx = DBFunction.getData(listBody.get(j));
                   String encSendData = ZlpayUtil.encryptData(sDatexx,sSendKey);// 前置加密数据
                   System.out.println("发送证联加密后的数据:"+encSendData);
                 //Request 请求包签名
                   String signSendData = ZlpayUtil.signData(sDatexx,sMacKey,sCharSet);// 前置签名数据              
                   System.out.println("发送证联签名后的数据:"+signSendData);
                   //Response 批量响应解密
                  String sResponse = DBFunction.sendMsg(sInstuID,sTxCode,encSendData,signSendData,sUrl);
                  // A null result from parseResponse is handled by the else branch below as an
                  // unreadable reply.
                  String opemMsg = ZlpayUtil.parseResponse(sResponse,sSendKey,sMacKey,sCharSet);
                   System.out.println("证联扣款返回报文:"+opemMsg);
                   
                   if(opemMsg != null){
                	   //对响应报文进行解析
                	   String[] strRes = opemMsg.split("\\|");
                       for(String s : strRes){
                    	   if(s != null && !"".equals(s))
                    		   mapRes.put(s.substring(0,s.indexOf("=")), s.substring(s.indexOf("=")+1));
                       }
                       String sSelect = "select deducttotalamt,deductflag from Third_deduct where serialno=? ";
                       String[] strResDedua = new String[]{sSerialNo};
                       mySQL = new DBAction();
                       String[] flagDeduct = mySQL.executeSearch(sSelect, strResDedua, conn);
                       // RC00 means the deduction succeeded; every other code goes to the failure
                       // branch.
                       if("RC00".equals(mapRes.get("respCode"))){
                   	       //扣款成功更新明细表、借据扣款表和批量记录
                   	    	returnCount++;//已返回记录数
                   	    	paySuccessCount++;//支付成功记录数
                   	    	paySuccessAmount=paySuccessAmount+DBFunction.div(DataConvert.toDouble(listBody.get(j).get("transAmt")),100, 4);
                   	    	
                   	    	// Starts from the deduct record's current total and flag when that
                   	    	// record exists.
                   	    	if(flagDeduct != null){
                 	      		sumAmount = DataConvert.toDouble(flagDeduct[0]);
                 	      		sDeductFlag = DataConvert.toString(flagDeduct[1]);
                   	    	}
                   	    	// A flag other than empty, "0" or "1" (e.g. "2") becomes "5";
                   	    	// otherwise the flag becomes "1".
                   	    	if(!"".equals(sDeductFlag) && sDeductFlag != null && !"1".equals(sDeductFlag) && !"0".equals(sDeductFlag)){
                   	    	    sdeductFlag = "5";
                   	    	}else{
                   	    		sdeductFlag = "1";
                   	    	}
                   	    	// Adds this item's cents divided by 100, so 1234 adds 12.34 yuan to
                   	    	// the deducted total.
                   	    	sumAmount = sumAmount+DBFunction.div(DataConvert.toDouble(listBody.get(j).get("transAmt")),100, 4);
                   	    	// The deductflag='0' guard leaves a detail row alone if it has already
                   	    	// been settled.
                   	    	sUpdatePara[0] = "update Third_deduct_detail set requestdate=?,requesttime=?,issend='1',isqueryresult='1',deductflag='1' where orderno=? and deductflag='0'"; //更新扣款明细表
	                   	    	sUpdatePara[1] = "update Third_deduct set deducttotalamt=?,issend='1',isqueryresult='1',deductflag=? where serialno=?"; //更新借据扣款表
	                   	    	sUpdatePara[2] = "update Third_deduct_batch set returnrecords=?,paysuccessrecords=?,"
	                   	    	        + "paysuccessamount=? where batchno=?";//更新批量记录表
	                   	    	
	                   	    	mySQL = new DBAction();
	                   	        mySQL.executeUpdate(sUpdatePara[0], new String[] { sFormat.format(batchDate1).substring(0, 10), sFormat.format(batchDate1).substring(11, 19), listBody.get(j).get("merchantSeqId") }, conn); 
	                   	    	mySQL = new DBAction();
	                   	        mySQL.executeUpdate(sUpdatePara[1], new String[] { String.valueOf(sumAmount), sdeductFlag, sSerialNo }, conn); 
	                   	    	mySQL = new DBAction();
	                   	        // The running counts are written after each success, so the
	                   	        // committed batch row shows progress item by item.
	                   	        mySQL.executeUpdate(sUpdatePara[2], new String[] { String.valueOf(returnCount), String.valueOf(paySuccessCount), String.valueOf(paySuccessAmount), sBatch }, conn); 
    	                        
							   }else{
	                   	    	//扣款失败
								String sSql3 ="update Third_deduct_detail set requestdate=?,requesttime=?,issend='1',isqueryresult='1',deductflag=?,failreason=? where orderno=? and  deductflag='0' ";

								// The positions follow the parameters of sSql3: date, time, detail
								// flag, reason, orderno.
								orderNoList.add(0, sFormat.format(batchDate1).substring(0, 10));
	                   	    	orderNoList.add(1, sFormat.format(batchDate1).substring(11, 19));
	                   	    	String sBatchflag = "";
	                   	    	// RC30 marks the detail "3" with no reason, sets the deduct flag
	                   	    	// to "5" and is not counted as returned.
	                   	    	if("RC30".equals(mapRes.get("respCode"))){
	                   	    		sBatchflag = "5";
	                             	orderNoList.add(2, "3");
	                             	orderNoList.add(3, "");
	                   	    	}else{
	                   	    		// Any other failure counts as returned, marks the detail "2"
	                   	    		// with respDesc, and keeps the deduct record's own flag, or
	                   	    		// "0" when it is empty.
	                   	    		returnCount++;//扣款失败记录数	 
	                   	    		if(!"".equals(DataConvert.toString(flagDeduct[1])) && DataConvert.toString(flagDeduct[1]) != null)
				                 		sBatchflag  = DataConvert.toString(flagDeduct[1]);
				                	else
				                		sBatchflag = "0";
	                   	    		orderNoList.add(2, "2");
	                   	    		orderNoList.add(3, mapRes.get("respDesc"));//登记扣款失败原因
	                   	    	} 
	                   	    	
	                   	    	orderNoList.add(4,listBody.get(j).get("merchantSeqId"));
	                   	    	obj = new String[orderNoList.size()];
	                   	    	for(int m = 0;m<orderNoList.size();m++){
	                   	    		obj[m]=orderNoList.get(m);
	                   	    	}
	                   	    	// The list is cleared so it can be reused to build parameters for
	                   	    	// the next item.
	                   	    	orderNoList.clear();
	                   	    	mySQL = new DBAction();
                    	        mySQL.executeUpdate(sSql3,obj, conn);
                    	        //更新批次表记录
                    	        sUpdatePara1[0] = "update Third_deduct_batch set returnrecords=? where batchno=?";//更新批量记录表
                    	        sUpdatePara1[1] = "update Third_deduct set issend='1',isqueryresult='1',deductflag=? where serialno=? ";
                    	        mySQL = new DBAction();
                    	        // Only the returned count changes for the batch on failure; the
                    	        // success totals stay as they are.
                    	        mySQL.executeUpdate(sUpdatePara1[0], new String[] { String.valueOf(returnCount), sBatch }, conn); 
                    	        mySQL = new DBAction();
                    	        mySQL.executeUpdate(sUpdatePara1[1], new String[] { sBatchflag, sSerialNo }, conn); 
   	                     
	                   	    }   	    	
                    
                   }else{
                  	     // With no readable reply, the detail is set to "4" and the deduct record
                  	     // to "5".
                  	     String deductFlag = "5";
                  		String ssSql1 = "update Third_deduct_detail set requestdate=?,requesttime=?,issend='1',isqueryresult='1',deductflag='4' where orderno=? and deductflag='0'"; //更新扣款明细表
                  	    orderNoList.add(0, sFormat.format(batchDate1).substring(0, 10));
                  	    orderNoList.add(1, sFormat.format(batchDate1).substring(11, 19));
                  	    orderNoList.add(2,listBody.get(j).get("merchantSeqId"));
                  	    obj = new String[orderNoList.size()];
                   	    for(int m = 0 ;m<orderNoList.size();m++){
                   	    	obj[m]=orderNoList.get(m);
                   	    }
                   	    orderNoList.clear();
                  	    mySQL = new DBAction();
                        mySQL.executeUpdate(ssSql1,obj, conn);
                        
                  	    String sUpdateDeduct = "update Third_deduct set issend='1',isqueryresult='1',deductflag=? where serialno=?";
                  	    mySQL = new DBAction();
                        mySQL.executeUpdate(sUpdateDeduct, new String[] { deductFlag, sSerialNo }, conn);
                   }   		
   			} catch (Exception ex) {
   				// Adds a mail row for the failing item, then marks it "4"/"5" the same way as an
   				// unreadable reply; the timestamp used here is the method's start time.
   				ex.printStackTrace();
   				messageBody.append("<tr>");
   				messageBody.append("<td width=\"140\">"+selectList[i][0]+"</td>");//借据号
   				messageBody.append("<td width=\"140\">"+listBody.get(j).get("userNameText") +"</td>");//借款人
    	    	messageBody.append("<td width=\"140\">"+listBody.get(j).get("merchantSeqId")+"</td>");//请求到第三方流水号
    	    	messageBody.append("<td width=\"560\">"+ex.getMessage()+"</td>");//异常原因                
	      		messageBody.append("</tr>");
   		    	sUpdatePara[0] = "update Third_deduct_detail set requestdate=?,requesttime=?,issend='1',isqueryresult='1',deductflag='4' where orderno=? and deductflag='0'"; //更新扣款明细表
    	    	    mySQL = new DBAction();
   				mySQL.executeUpdate(sUpdatePara[0], new String[] { sFormat.format(date).substring(0, 10), sFormat.format(date).substring(11, 19), listBody.get(j).get("merchantSeqId") }, conn); 
   				mySQL = new DBAction();
   				mySQL.executeUpdate("update Third_deduct set issend='1',isqueryresult='1',deductflag='5' where serialno=?", new String[] { sSerialNo }, conn); 
   				  				
   			}
   	           // After the last item the package is emptied, so later rows start a new one.
   	           if(j+1 == listBody.size()){
   	           	listBody.clear();
   	           }	
   		       // The commit runs after every item, including those that went through the exception
   		       // handler.
   		       conn.commit();
   	    }
          		
          
          }	

      }catch (Exception ex) {
    	System.out.println("系统异常:"+ex);
   	    listBody.clear();
   	    conn.rollback();
      }
     }
    
  }else{
    	System.out.println("暂无需要进行扣款的流水!!!!");
     }
    
   // A mail goes out only when at least one item threw an exception.
   if(messageBody.length() !=0){
	   HashMap sMailMap=new HashMap();
	   sMailMap.put("Subject","【证联代收异常提醒邮件】");
	   sMailMap.put("Description", head+messageBody+foot);
	   sMailMap.put("ToAddress", MailToAddress.trim());
	   MailSender mail=  new MailSender(sMailMap);
	   mail.mailSend();
   }
   // Results are only written to the database; the method returns null.
   return null;
  }

  /**
   * Loads the request data for one putout number into the instance fields. The merchant order
   * number and yuan amount are copied as given, and each lookup nulls its fields when no row is
   * found.
   */
  public void getParam(String putoutNo,String sMerChantSeqId,String sTransAmount,Connection conn) throws Exception {
  	DBAction mySQL = null;
  	String[] selectList = null;
  	String ssel = "";
  
  	// Only an agreement with treatystatus 1 supplies userId, taken as the treaty number.
  	ssel = "select tda.treatyno from third_deduct_agreement tda where tda.putoutno=? and tda.treatystatus=1";
  	String[] strArray = new String[] { putoutNo };
  	mySQL = new DBAction();
  	selectList = mySQL.executeSearch(ssel, strArray, conn);
  	
  	if(selectList == null){
		userId = null;
	}else{
		userId = selectList[0];
	}
  	this.sMerChantSeqId = sMerChantSeqId;//请求第三方流水号
  	this.sTransAmount = sTransAmount;//未转化前的单个扣款金额
  	
  	// Columns: 0 certid; 1 cert type mapped through code_library, default '07'; 2 bank code with a
  	// leading '0'; 3 customer name; 4 deduct account; 5 bank name.
  	String sSql = "select ci.certid,nvl((select attribute6 from code_library where codeno='CertType' and itemno=ci.certtype),'07') as certtype,"
                          	+"(select '0'||bankcode from bank_info where bankno = bp.accountrepaybankid  and rownum=1) bankcode,bp.customername,bp.deductaccno,"
                          	+"(select bankname from bank_info where bankno = bp.accountrepaybankid  and rownum=1) bankname "
                          	+"from business_putout bp,customer_info ci where  bp.customerid=ci.customerid and bp.serialno=?";
		
		String[] strArray1 = new String[] { putoutNo };
		mySQL = new DBAction();
	    selectList = mySQL.executeSearch(sSql, strArray1, conn);
		// Nulling every field when there is no row stops the previous row's customer data from
		// reaching this request.
		if(selectList == null){
			sCertId = null;
			sCertType = null;
			sBankCode = null;
			userName =null;
			sCardNo = null;
		}else{
			sCertId= selectList[0];
            sCertType = selectList[1];
            // A bank name containing this literal gets the fixed code 0403 instead of the
            // looked-up code.
            if(selectList[5].contains("北京银行"))
				sBankCode = "0403";
          	else
          		sBankCode = selectList[2];
			userName = selectList[3];
			sCardNo= selectList[4];
		}
		 
}
  
  
}

/*
 * Handles a POST to /bankeAppointment that reads a JSON body, validates it and records an
 * appointment row together with records for each attached image. One request runs on a single
 * database connection with auto-commit off: an active-appointment check, an optional credit-report
 * lookup and an in-transit check come first, then the appointment insert and per-image processing,
 * then a commit. The helpers queryString and executeUpdate bind every parameter as a string on
 * that shared connection. insertBanKeEcm writes into the same transaction, while Insert and
 * InsertFaceRecognitionInfo open and commit their own connections. The outcome is reported as a
 * RetCode/RetMsg map in the response body rather than as an HTTP status.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.velvora.impl.szpab.interfaces.instance.AutoSendReport;
import com.seldetia.dspc.service.UserInfoService;
import com.seldetia.dspc.util.JsonUtils;
import com.seldetia.filestore.impl.CommonFileStoreDAOStaticImpl;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Holds no fields, so one instance can serve concurrent requests; each method either receives its
 * connection as an argument or opens its own.
 */
@Controller
public class BanKeAppointmentController {

    /**
     * RetCode is SUC000 on success, F00001 for a missing value, a bad image entry or any
     * exception, F00002 when the customer has business in transit, F00003 when an active
     * appointment exists, F00004 when a required credit report is absent, and F00005 when the
     * amount cap is exceeded.
     */
    @RequestMapping(value = "/bankeAppointment", method = RequestMethod.POST)
    @ResponseBody
    public Map<String,String> bankeAppointment(HttpServletRequest request, HttpServletResponse response) {
        // Opened at the start of the try and closed in the finally block on every path, including
        // the early returns.
        Transaction Sqlca = null;
        JSONObject jsonObject = null;
        Map<String,String> map=new HashMap<String,String>();
        // Each request field starts as an empty string, so a key missing from the body and a key
        // with an empty value are treated alike by the required-value check.
        String grantNo = "";
        String serialNo = "";
        String customerName = "";
        String certType = "";
        String certID = "";
        String authChannel = "";
        String mobilePhone = "";
        // Holds the converted type from getCustomerType; the raw value stays in customerType, and
        // both are stored.
        String customerTypeTemp = "";
        String customerType = "";
        String channel = "";
        String salesManager = "";
        String salesAssistant = "";
        String workAddress = "";
        String homeAddress = "";
        String signCenter = "";
        String orgName = "";
        String SIGNVIEWCODE = "";
        String creditType = "";
        String channelCode = "";
        String dspcCustomerType = "";
        String positionName = "";
        // These four are filled per image entry inside the image loop.
        String imageType = "";
        String suffix = "";
        String imageNo = "";
        JSONArray imageList = new JSONArray();
        String primaryProduct = "";
        String secondProduct = "";
        String sendBankFlag = "";
        String otherInputContent="";
        String businessSum="";
        String cLocalPath="";
        //获取当前时间，用于：本地路径拼接时间
        Date today = new Date();
        // The timestamp is taken once per request, so every image of one request lands in the same
        // year/month/day directory even if the request runs past midnight.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String nowTime = format.format(today) ;
        try {
            Sqlca = StringTools.getSqlca();
            // With auto-commit off, the appointment row and the ECM_PAGE rows are committed
            // together at the end of the success branch, or rolled back together in the catch
            // block.
            Sqlca.conn.setAutoCommit(false);
            // 获取接受参数
            jsonObject = new JSONObject(JsonUtils.readJSONString(request));
            System.out.println(">>>>>>>>>>>>>>>>接收到半刻预约请求，传入参数>>>>>>>>>>>>jsonObject:"+jsonObject.toString());
            // Walks every key in the body; unknown keys are ignored, and each known key sets only
            // its own field, so key order does not matter.
            for(Iterator<?> iter = (Iterator<?>) jsonObject.keys();iter.hasNext();){
                String varName = String.valueOf(iter.next());
                if (jsonObject.get(varName)==null) continue;
                if ("GRANTNO".equals(varName)){
                    grantNo = JSONVAL.getString(varName, jsonObject);
                    grantNo = DataConvert.toString(grantNo);
                    // A value that arrives as the text "null" is treated as absent; the same
                    // three-step normalisation is applied to each string field below.
                    grantNo = ("null".equals(grantNo)) ? "" : grantNo;
                }else if ("SERIALNO".equals(varName)) {
                    serialNo = JSONVAL.getString(varName, jsonObject);
                    serialNo = DataConvert.toString(serialNo);
                    serialNo = ("null".equals(serialNo)) ? "" : serialNo;
                }else if ("CUSTOMERNAME".equals(varName)) {
                    customerName = JSONVAL.getString(varName, jsonObject);
                    customerName =DataConvert.toString(customerName);
                    customerName = ("null".equals(customerName)) ? "" : customerName;
                }else if ("CERTTYPE".equals(varName)) {
                    certType = JSONVAL.getString(varName, jsonObject);
                    certType = DataConvert.toString(certType);
                    certType = ("null".equals(certType)) ? "" : certType;
                }else if ("CERTID".equals(varName)) {
                    certID = JSONVAL.getString(varName, jsonObject);
                    certID = DataConvert.toString(certID);
                    certID = ("null".equals(certID)) ? "" : certID;
                }else if ("AUTHORREASON".equals(varName)) {
                    // The AUTHORREASON key is read into authChannel and written back to the
                    // AUTHORREASON column.
                    authChannel = JSONVAL.getString(varName, jsonObject);
                    authChannel =DataConvert.toString(authChannel);
                    authChannel = ("null".equals(authChannel)) ? "" : authChannel;
                }else if ("CELLPHONE".equals(varName)) {
                    mobilePhone = JSONVAL.getString(varName, jsonObject);
                    mobilePhone = DataConvert.toString(mobilePhone);
                    mobilePhone = ("null".equals(mobilePhone)) ? "" : mobilePhone;
                }else if ("CUSTOMERTYPE".equals(varName)) {
                    customerType = JSONVAL.getString(varName, jsonObject);
                    customerType = DataConvert.toString(customerType);
                    customerType = ("null".equals(customerType)) ? "" : customerType;
                    // The conversion runs as soon as CUSTOMERTYPE is read, so customerTypeTemp
                    // stays empty, and the request is rejected, whenever that key is missing or
                    // empty.
                    customerTypeTemp=getCustomerType(customerType);
                }else if ("CHANNEL".equals(varName)) {
                    channel = JSONVAL.getString(varName, jsonObject);
                    channel = DataConvert.toString(channel);
                    channel = ("null".equals(channel)) ? "" : channel;
                }else if ("SALESMANAGER".equals(varName)) {
                    salesManager = JSONVAL.getString(varName, jsonObject);
                    salesManager = DataConvert.toString(salesManager);
                    salesManager = ("null".equals(salesManager)) ? "" : salesManager;
                }else if ("ASSISTANT".equals(varName)) {
                    salesAssistant = JSONVAL.getString(varName, jsonObject);
                    salesAssistant = DataConvert.toString(salesAssistant);
                    salesAssistant = ("null".equals(salesAssistant)) ? "" : salesAssistant;
                }else if ("WORKADD".equals(varName)) {
                    workAddress = JSONVAL.getString(varName, jsonObject);
                    workAddress =DataConvert.toString(workAddress);
                    workAddress = ("null".equals(workAddress)) ? "" : workAddress;
                }else if ("FAMILYADD".equals(varName)) {
                    homeAddress = JSONVAL.getString(varName, jsonObject);
                    homeAddress =DataConvert.toString(homeAddress);
                    homeAddress = ("null".equals(homeAddress)) ? "" : homeAddress;
                }else if ("SIGNCENTER".equals(varName)) {
                    signCenter = JSONVAL.getString(varName, jsonObject);
                    signCenter = DataConvert.toString(signCenter);
                    signCenter = ("null".equals(signCenter)) ? "" : signCenter;
                } else if ("ORGID".equals(varName)) {
                    // ORGID is kept in orgName and used both as the ORGID column and as the
                    // belongorg filter in the channel lookup.
                    orgName = JSONVAL.getString(varName, jsonObject);
                    orgName = DataConvert.toString(orgName);
                    orgName = ("null".equals(orgName)) ? "" : orgName;
                } else if ("LINEID".equals(varName)) {
                    // LINEID is kept in SIGNVIEWCODE. It is required unless CREDITTYPE is "0", it
                    // selects the extra REMARK or BUSINESSSUM requirement and the amount cap, and
                    // it is passed to the credit-report lookup.
                    SIGNVIEWCODE = JSONVAL.getString(varName, jsonObject);
                    SIGNVIEWCODE = DataConvert.toString(SIGNVIEWCODE);
                    SIGNVIEWCODE = ("null".equals(SIGNVIEWCODE)) ? "" : SIGNVIEWCODE;
                } else if ("CREDITTYPE".equals(varName)) {
                    creditType = JSONVAL.getString(varName, jsonObject);
                    creditType = DataConvert.toString(creditType);
                    creditType = ("null".equals(creditType)) ? "" : creditType;
                } else if ("CHANNELCODE".equals(varName)) {
                    channelCode = JSONVAL.getString(varName, jsonObject);
                    channelCode = DataConvert.toString(channelCode);
                    channelCode = ("null".equals(channelCode)) ? "" : channelCode;
                } else if ("BIZSOURCE".equals(varName)) {
                    // BIZSOURCE is kept in dspcCustomerType and stored in the BIZSOURCE column,
                    // while the DSPCCUSTOMERTYPE column receives the raw CUSTOMERTYPE value.
                    dspcCustomerType = JSONVAL.getString(varName, jsonObject);
                    dspcCustomerType = DataConvert.toString(dspcCustomerType);
                    dspcCustomerType = ("null".equals(dspcCustomerType)) ? "" : dspcCustomerType;
                }else if ("POSITIONNAME".equals(varName)) {
                    positionName = JSONVAL.getString(varName, jsonObject);
                    positionName = DataConvert.toString(positionName);
                    positionName = ("null".equals(positionName)) ? "" : positionName;
                }else if ("IMAGELIST".equals(varName)) {
                    // IMAGELIST must be a JSON array; any other value makes getJSONArray throw,
                    // which ends in the exception reply.
                    imageList = jsonObject.getJSONArray(varName);
                }else if ("PRIMARYPRODUCT".equals(varName)) {
                    primaryProduct = JSONVAL.getString(varName, jsonObject);
                    primaryProduct = DataConvert.toString(primaryProduct);
                    primaryProduct = ("null".equals(primaryProduct)) ? "" : primaryProduct;
                }else if ("SECONDPRODUCT".equals(varName)) {
                    secondProduct = JSONVAL.getString(varName, jsonObject);
                    secondProduct = DataConvert.toString(secondProduct);
                    secondProduct = ("null".equals(secondProduct)) ? "" : secondProduct;
                }else if ("REMARK".equals(varName)) {
                    otherInputContent = JSONVAL.getString(varName, jsonObject);
                    otherInputContent = DataConvert.toString(otherInputContent);
                    otherInputContent = ("null".equals(otherInputContent)) ? "" : otherInputContent;
                }else if ("BUSINESSSUM".equals(varName)) {
                    businessSum = JSONVAL.getString(varName, jsonObject);
                    businessSum = DataConvert.toString(businessSum);
                    businessSum = ("null".equals(businessSum)) ? "" : businessSum;
                }
            }
           // Rejects the request when a required value is empty. SALESMANAGER is required but
           // ASSISTANT is not. GRANTNO and at least one image are needed only when CREDITTYPE is
           // "1", LINEID is needed for every CREDITTYPE other than "0", and REMARK and BUSINESSSUM
           // are each required for one specific LINEID. For example, CREDITTYPE "0" with an empty
           // LINEID and no images passes this check.
           if(("1".equals(creditType)&&"".equals(grantNo))||"".equals(serialNo)||"".equals(customerName)||"".equals(certType)||"".equals(certID)||
                   "".equals(authChannel)||"".equals(mobilePhone)||
                   "".equals(customerTypeTemp)||"".equals(channel)||"".equals(salesManager)||
                   "".equals(workAddress)||"".equals(homeAddress)||"".equals(signCenter)||"".equals(orgName)||"".equals(creditType)||
                   "".equals(channelCode)||"".equals(dspcCustomerType)||"".equals(positionName)||
                   ((!"0".equals(creditType))&&"".equals(SIGNVIEWCODE))
                   ||("1".equals(creditType)&&imageList.length()<1)||"".equals(primaryProduct)||"".equals(secondProduct)
                   ||("RL20170912000001".equals(SIGNVIEWCODE)&&"".equals(otherInputContent))
                   ||("RL20150105000002".equals(SIGNVIEWCODE)&&"".equals(businessSum))
          ){
                System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>传递的参数包含有空值!!certId:"+certID+">>>>>>>>>>bankeSerialNo:"+serialNo);
                // Returns before anything is written; the finally block still closes the
                // connection.
                map.put("RetCode" ,"F00001");
                map.put("RetMsg" ,"传递的参数包含有空值");
                return map;
            }
            // 预约金额校验
            Double txMoney = 0d;
            // BUSINESSSUM is parsed only when present; a non-numeric value throws
            // NumberFormatException and ends in the F00001 exception reply.
            if(!"".equals(businessSum)){
                txMoney = Double.parseDouble(businessSum);
            }
            // The cap applies to only one LINEID value, and equality is allowed: 600000 passes,
            // while 600000.01 is rejected with F00005.
            if(("RL20150105000002".equals(SIGNVIEWCODE))&&txMoney>600000.0){
                System.out.println(">>>>>>>>>廊坊银行最高申请金额为60万>>>>>>半刻编号："+serialNo);
                map.put("RetCode" ,"F00005");
                map.put("RetMsg" ,"廊坊银行最高申请金额为60万！");
                return map;
            }
            // 判断渠道
            if("".equals(channelCode)||"0".equals(channelCode)){
                channelCode = DataConvert.toString(queryString(Sqlca, "select min(s.channelcode) from sale_channel s where s.belongorg = ? and s.corpname = '其他'", orgName));
            }
            // Counts appointments with status '1' for the same certificate type and number. The
            // insert below writes STATUS '1', so a successful request blocks a second one for that
            // certificate until the stored status changes.
            String  sql = "select count(1) from banke_appointment_info bai where bai.certtype=? and bai.certid=? and bai.status='1'";
            int totalCount = DataConvert.toInt(queryString(Sqlca, sql, certType, certID));
            if(totalCount>0) {
                System.out.println(">>>>>>>>>>>此客户已经存在预约信息>>>>>>>证件类型:" + certType + ">>>>>>>>证件号码:" + certID + ">>>>>>>>>>>半刻申请编号:" + serialNo);
                map.put("RetCode",   "F00003");
                // This branch and the F00004 branch write nothing and skip the commit; the
                // connection is only closed in finally.
                map.put("RetMsg",   "客户还在预约中不能再次预约！");
            }else {
                // 校验是否有征信
                if("1".equals(creditType) && "No".equals(hasCreditReport(customerName,certType,certID,SIGNVIEWCODE,Sqlca))){
                    System.out.println(">>>>>>>>>>>征信类型为查征信但是无25天内征信报告!>>>>>>>>>>>征信类型:"+creditType+">>>>>>>>证件号码:"+certID+">>>>>>证件类型:"+certType+">>>>>>>>>>>>半刻申请编号:"+serialNo);
                    map.put("RetCode" ,"F00004");
                    map.put("RetMsg" ,"征信类型为查征信但是查无征信报告，无法预约！");
                } else {
                    //在途校验
                    String inTransitMessage="";
                    UserInfoService userInfoService = new UserInfoService();
                    // The transit check shares this request's connection and transaction.
                    inTransitMessage=  userInfoService.checkCustomerTransit(certID,Sqlca);
                    // Any result other than the exact string "false" lets the appointment proceed;
                    // "false" leads to the F00002 reply.
                    if(!"false".equals( inTransitMessage )){
                        // 在途校验结果为非在途，可以预约
                        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>BanKeAppointmentController在途校验结果:非在途！！！！！！！！！！"+certID+">>>>>>>>半刻申请编号："+serialNo);
                        //生成半刻预约表流水号(BANKE_APPOINTMENT_INFO)
                        String inquiryApplySerialNo = DBFunction.getSerialNo("BANKE_APPOINTMENT_INFO","SERIALNO",Sqlca);
                        // The column list and the placeholders are laid out in matching groups of
                        // 3, 3, 3, 2, 4, 3 and 11, giving 29 of each. The executeUpdate arguments
                        // use the same grouping, so a column added here needs a placeholder and an
                        // argument at the same position.
                        StringBuffer strBuf = new StringBuffer();
                        strBuf.append(" insert into BANKE_APPOINTMENT_INFO("
                                +"SERIALNO,CUSTOMERNAME,CERTID"
                                +",CUSTOMERTYPE,CELLPHONE,LINEID"
                                +",SALESASSISTANT,SALESMANAGER,SIGNCENTER"
                                +",CHANNEL,ORGID"
                                +",INPUTDATE,DSPCRELATIVESERIALNO,CHANNELCODE,DSPCCUSTOMERTYPE"
                                +",BANKE,STATUS,FLAG"
                                +",GRANTNO,CERTTYPE,AUTHORREASON,WORKADD,FAMILYADD,CREDITTYPE,BIZSOURCE,POSITIONNAME,PRIMARYPRODUCT,SECONDPRODUCT,BUSINESSSUM"
                                +")"
                                +"values("
                                + "?,?,?"
                                + ",?,?,?"
                                + ",?,?,?"
                                + ",?,?"
                                + ",?,?,?,?"
                                + ",?,?,?"
                                + ",?,?,?,?,?,?,?,?,?,?,?"
                                + ")");
                        String  precastSql = strBuf.toString();
                        // Binds the generated key as SERIALNO and the caller's SERIALNO as
                        // DSPCRELATIVESERIALNO. CUSTOMERTYPE gets the converted type and
                        // DSPCCUSTOMERTYPE the raw one, and BANKE, STATUS and FLAG are all set to
                        // "1".
                        executeUpdate(Sqlca, precastSql,
                                inquiryApplySerialNo, customerName, certID,
                                customerTypeTemp, mobilePhone, SIGNVIEWCODE,
                                salesAssistant, salesManager, signCenter,
                                channel, orgName,
                                StringFunction.getToday(), serialNo, channelCode, customerType,
                                "1", "1", "1",
                                grantNo, certType, authChannel, workAddress, homeAddress, creditType, dspcCustomerType, positionName, primaryProduct, secondProduct, businessSum);
                        //影像信息处理
                        // 判断imageList中的参数是否有空值的情况
                        for (int i = 0; i < imageList.length(); i++) {
                            // Reads the four fields of image entry i by key, with the same "null"
                            // normalisation as the request fields; other keys in the entry are
                            // ignored.
                            for (Iterator<?> iter = (Iterator<?>) imageList.getJSONObject(i).keys(); iter.hasNext();) {
                                String varName = String.valueOf(iter.next());
                                if (imageList.getJSONObject(i).get(varName)==null) continue;
                                if ("IMAGETYPE".equals(varName)) {
                                    imageType = JSONVAL.getString(varName, imageList.getJSONObject(i));
                                    imageType = DataConvert.toString(imageType);
                                    imageType = ("null".equals(imageType)) ? "" : imageType;
                                }else if ("SUFFIX".equals(varName)) {
                                    suffix = JSONVAL.getString(varName, imageList.getJSONObject(i));
                                    suffix = DataConvert.toString(suffix);
                                    suffix = ("null".equals(suffix)) ? "" : suffix;
                                }else if ("IMAGENO".equals(varName)) {
                                    imageNo = JSONVAL.getString(varName, imageList.getJSONObject(i));
                                    imageNo = DataConvert.toString(imageNo);
                                    imageNo = ("null".equals(imageNo)) ? "" : imageNo;
                                }else if ("SENDBANKFLAG".equals(varName)) {
                                    sendBankFlag = JSONVAL.getString(varName, imageList.getJSONObject(i));
                                    sendBankFlag = DataConvert.toString(sendBankFlag);
                                    sendBankFlag = ("null".equals(sendBankFlag)) ? "" : sendBankFlag;
                                }
                            }
                            // An entry missing any of the four fields stops the request with
                            // F00001 before that entry's file is fetched.
                            if("".equals(imageType) || "".equals(suffix) || "".equals(imageNo) || "".equals(sendBankFlag)){
                                System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>传递的imageList中参数包含有空值!!certId:"+certID+">>>>>>>>>>bankeSerialNo:"+serialNo);
                                map.put("RetCode" ,"F00001");
                                map.put("RetMsg" ,"imageList中的参数包含有空值");
                                // 不提交，直接关闭连接返回
                                return map;
                            }

                            // 影像根目录从code_library获取，按日期分级
                            String MaterialRootObjecttype = Sqlca.getString("select cl.attribute3  from code_library cl where cl.codeno = 'CopyOfImageFileDSPC' and isinuse='1'");
                            // Builds an absolute directory from a leading separator, the
                            // configured root, and the year, month and day taken from the request
                            // timestamp. For example, root "img" gives /img/yyyy/MM/dd/. The root
                            // is read again from code_library for every image.
                            cLocalPath = File.separator +MaterialRootObjecttype+File.separator+ nowTime.substring(0,4)+File.separator
                                    +nowTime.substring(4,6)+File.separator+nowTime.substring(6,8)+File.separator;
                           String fileDir= cLocalPath;
                            File Dir = new File(fileDir);
                            // Creates the dated directory, with any missing parents, the first
                            // time it is needed.
                            if(!Dir.exists()){
                                Dir.mkdirs();
                            }
                            // The file name is the caller's SERIALNO, an underscore, the image
                            // type and the suffix. For example, SERIALNO "B1", IMAGETYPE "100" and
                            // SUFFIX "jpg" give B1_100.jpg; a second entry with the same type and
                            // suffix gets the same name.
                            cLocalPath = cLocalPath + serialNo +"_" +imageType +"." + suffix;
                            // imageType and suffix come from the request, so a value such as
                            // "../x" could point outside the directory. The canonical-path check
                            // rejects such a path with an IOException, which the catch block turns
                            // into a rollback and an F00001 reply.
                            if (!isInsideDir(Dir, new File(cLocalPath))) {
                                throw new IOException("影像文件路径超出影像目录：" + cLocalPath);
                            }
                            System.out.println(">>>>>>>>>>影像编号："+imageNo+">>>>>>>>>>本地路径:"+cLocalPath+">>>>>>>>>读取指定文件id的内容，然后写进本地文件中begin");
                            File file = new File(cLocalPath);
                            // Every entry, whatever its type, is loaded into its local file by
                            // imageNo before the type branch below.
                            CommonFileStoreDAOStaticImpl.loadFileToLocalFile(imageNo, file);
                            System.out.println(">>>>>>>>>>>>>>>>读取指定文件id的内容，然后写进本地文件中end>>>>>>>>>>>>>>>>");
                            // Type "930" goes to IdentityVerification_INFO with REMARK as its
                            // remark, "940" goes to credit_authorization, and every other type
                            // becomes an ECM_PAGE row pointing at the local path.
                            if ("930".equals(imageType)) {
                                // Insert and InsertFaceRecognitionInfo commit on their own
                                // connections, so their rows are not undone when this request
                                // later rolls back or returns early.
                                Insert(serialNo,"",otherInputContent,imageNo);
                            }else if("940".equals(imageType)){
                                InsertFaceRecognitionInfo(serialNo,customerName,certType,certID,imageNo);
                            }else{
                                // ECM_PAGE rows use the request connection and are committed or
                                // rolled back together with the appointment row.
                                insertBanKeEcm(Sqlca,imageType,serialNo,cLocalPath,sendBankFlag);
                            }

                        }
                        // Reached after every image entry has been handled. With an empty
                        // IMAGELIST, which is allowed when CREDITTYPE is not "1", the appointment
                        // is stored with no image rows.
                        map.put("RetCode",   "SUC000");
                        map.put("RetMsg",   "成功");
                    }else {
                        // 在途校验结果为在途，不可以预约
                        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>BanKeAppointmentController在途校验结果:在途！！！！！！！！！！"+certID+">>>>>>>>半刻申请编号："+serialNo);
                        map.put("RetCode" ,"F00002");
                        map.put("RetMsg" ,"客户有在途非终结业务不能预约！");
                    }
                    // Commits on both the success path and the F00002 path, then restores
                    // auto-commit before the connection is closed in finally.
                    Sqlca.conn.commit();
                    Sqlca.conn.setAutoCommit(true);
                }
            }
        }catch (Exception e){
            try {
                // Undoes this request's appointment and ECM_PAGE inserts; the reply is F00001
                // whatever the cause.
                Sqlca.conn.rollback();
            } catch (SQLException sqlException) {
                sqlException.printStackTrace();
            }
            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>BanKeAppointmentController:Exception！！！！！！！！！！证件号码："+certID + ">>>>>>>>半刻申请编号："+serialNo);
            map.put("RetCode" ,"F00001");
            map.put("RetMsg" ,"异常");
            e.printStackTrace();
        }finally {
            // 关闭连接
            if (Sqlca != null) {
                try {
                    // Runs on every exit, including the early returns, which skip both commit and
                    // rollback.
                    Sqlca.conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }

    /**
     * 客户类型转换
     */
    private String getCustomerType(String customerType) {
        // Maps the incoming customer type code. "01030" becomes "010", "01010" and "01020" become
        // "020", and anything starting with "020" becomes "060". Any other non-empty value is
        // returned unchanged, and null or empty yields "", which the caller treats as missing. For
        // example, "02005" gives "060" and "03000" stays "03000".
        String customerTypeTemp="";
        if(customerType!=null&&!"".equals(customerType)){
            if(customerType.equals("01030")){
                customerTypeTemp="010";
            }else if (customerType.equals("01010")||customerType.equals("01020")){
                customerTypeTemp="020";
            }else if (customerType.startsWith("020")||"020".equals(customerType)){
                customerTypeTemp="060";
            }else {
                customerTypeTemp=customerType;
            }
        }
        return customerTypeTemp;
    }

    /**
     * 判断是否有有效征信报告
     * @param customerName	客户名称
     * @param certType		证件类型
     * @param certId		证件号码
     * @param signViewCode	授信编号
     * @param Sqlca			sql连接
     * @return 征信平台返回结果
     */
    private String hasCreditReport(String customerName,String certType,String certId,String signViewCode,Transaction Sqlca) {
        // Sends the name, certificate type and number, LINEID and a fixed DSPM marker to
        // AutoSendReport on the caller's connection, then returns its reply string unchanged; the
        // caller compares that reply only against "No". Any exception from the call is printed and
        // rethrown unchecked, so it reaches the caller's catch block.
        HashMap<String,Object> mapInfo = new HashMap<String,Object>();
        mapInfo.put("customername", customerName);
        mapInfo.put("certtype", certType);
        mapInfo.put("certid", certId);
        mapInfo.put("lineid", signViewCode);
        mapInfo.put("DSPM", "DSPM");
        System.out.println("调征信平台查25天内是否有征信报告>>>>>>>customerName:"+customerName+">>>>>>>>>certType:"+certType+">>>>>>>>>>>>>certId:"+certId+">>>>>>>>>>>>>>>>>lineId:"+signViewCode);
        String creditCode = "";
        String jsonReturn = "";
        AutoSendReport autoSendReport = new AutoSendReport();
        try {
            jsonReturn =	autoSendReport.execute(mapInfo, Sqlca);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        System.out.println(">>>>>>>>>征信平台返回："+jsonReturn+">>>>>>>>>>customerName:"+customerName+">>>>>>>>>certType:"+certType+">>>>>>>>>>>>>certId:"+certId+">>>>>>>>>>>>>>>>>lineId:"+signViewCode);
        creditCode = jsonReturn;
        return creditCode;
    }


    /**
     * Adds one ECM_PAGE row that links the local image file to the request's SERIALNO. It uses the
     * caller's connection, so the row shares that transaction, and runs the statement as a batch
     * of one. Any failure is rethrown as a RuntimeException, which makes the caller roll back.
     */
    private void insertBanKeEcm(Transaction Sqlca,String imageType,String serialNo,String cLocalPath,String sendBankFlag) {
        try {
            String objectType = "CBCreditApply";
            String operateUser = "System";
            String operateOrg = "1";
            String remark = "";
            // modifyTime joins the system business date and the current time with a space.
            String modifyTime = SystemConfig.getBusinessDate() + " " + StringFunction.getNow();
            String insSql = "insert into ECM_PAGE(serialno,objectType, objectNo, typeNo, documentId, pageNum, modifyTime, imageInfo, operateUser, operateOrg, remark,subtypeNo,sortno,NOSENDBANKFLAG)  values (?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)";
            System.out.println(">>>>>>>>insSql:" + insSql);
            PreparedStatement insertPS = Sqlca.conn.prepareStatement(insSql);
            int batchindex = 1;
            insertPS.setString(batchindex++,DBFunction.getSerialNo("ECM_PAGE","SERIALNO",Sqlca));
            insertPS.setString(batchindex++ , objectType);
            insertPS.setString(batchindex++ , serialNo);
            insertPS.setString(batchindex++ , "4210");
            insertPS.setString(batchindex++ , cLocalPath);
            // sortno is a local variable that starts at 1 on each call, so pageNum is always 1;
            // ordering between images comes from the SORTNO value instead.
            int sortno = 1;
            insertPS.setInt(batchindex++, sortno++);
            insertPS.setString(batchindex++, modifyTime);
            insertPS.setString(batchindex++, "dispScan");
            insertPS.setString(batchindex++, operateUser);
            insertPS.setString(batchindex++, operateOrg);
            insertPS.setString(batchindex++, remark);
            insertPS.setString(batchindex++, imageType);
            // SORTNO is one more than the ECM_PAGE rows already stored for this SERIALNO, e.g. "3"
            // when two exist. Rows inserted earlier in the same uncommitted transaction are
            // visible on this connection, so the images of one request get increasing numbers.
            insertPS.setString(batchindex++,    queryString(Sqlca, "select count(1)+1 from ecm_page m where m.objectno =? ", serialNo));;
            // The last placeholder takes SENDBANKFLAG without a post-increment, since no parameter
            // follows it.
            insertPS.setString(batchindex, sendBankFlag);
            insertPS.addBatch();
            insertPS.executeBatch();
            insertPS.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens a separate connection, inserts one IdentityVerification_INFO row with
     * Distinguishingmark fixed at '01' and a date-and-time stamp, then commits and closes the
     * connection. Because it commits on its own, the row stays even if the calling request later
     * rolls back. Exceptions propagate to the caller.
     */
    public void Insert(String objectNo,String frequency,String remark,String PictureID) throws Exception {
        String sSql = "";
        Transaction Sqlca=null;
        // 初始化SqlConnection
        Sqlca = StringTools.getSqlca();
        String GivenNumber=DBFunction.getSerialNo("IdentityVerification_INFO", "SerialNo", Sqlca);
        sSql = "insert into IdentityVerification_INFO (SERIALNO, OBJECTNO, FREQUENCY, REMARK, DATETIME,Distinguishingmark,PictureID) values (?, ?, ?, ?, ?,'01',?)";
        executeUpdate(Sqlca, sSql, GivenNumber, objectNo, frequency, remark, StringFunction.getToday()+" "+StringFunction.getNow(), PictureID);
        Sqlca.conn.commit();
        if(Sqlca != null){
           Sqlca.conn.close();
        }
        System.out.println(">>>>>>>>>半刻编号："+objectNo+"人脸识别相似度入库end");
    }

    /* 信息存入数据库表credit_authorization */
    public void InsertFaceRecognitionInfo(String bankeSerialNo,String customerName,String certType,String certId
            ,String pdfFileId) throws Exception {
        // Opens its own connection and inserts one credit_authorization row, storing the image id
        // as creditQueryFileId, with AutomaticSubmissionMethod fixed at '2' and RETRYCOUNT at '0'.
        // If the insert fails, it rolls back, closes the connection and rethrows; otherwise it
        // commits and closes, independently of the caller's transaction.
        String sSql = "";	//SQL语句
        String startTime = "";
        String endTime = "";
        Transaction Sqlca=null;
        // 初始化SqlConnection
        Sqlca = StringTools.getSqlca();
        System.out.println(">>>>>>>>>>>>保存数据到credit_authorization表，半刻编号："+bankeSerialNo);
        try {
            String GivenNumber=DBFunction.getSerialNo("credit_authorization", "SerialNo", Sqlca);
            sSql = "insert into credit_authorization (SERIALNO, applyNo, customerName, DATETIME,customerCertType,customerCertID,creditQueryFileId ,AutomaticSubmissionMethod,RETRYCOUNT) values (?, ?, ?, ?,?,?,?,'2','0')";
            executeUpdate(Sqlca, sSql, GivenNumber, bankeSerialNo, customerName, StringFunction.getTodayNow(), certType, certId, pdfFileId);
        } catch (Exception e) {
            if(Sqlca != null){
                Sqlca.conn.rollback();
                Sqlca.conn.close();
            }
            e.printStackTrace();
            throw e;
        }
        Sqlca.conn.commit();
        System.out.println(">>>>>>>>征信授权查阅pdf已存入credit_authorization表>>>>>>>>>半刻编号："+bankeSerialNo);
        if(Sqlca != null){
            Sqlca.conn.close();
        }
    }

    /* 以参数绑定方式查询首行首列的值，无记录时返回null */
    private String queryString(Transaction Sqlca, String sql, String... params) throws SQLException {
        // Binds each parameter as a string in order and returns the first column of the first row,
        // or null when there is no row; a count query therefore always yields a value. The result
        // set and the statement are closed in finally blocks even when the query throws.
        PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            ResultSet rs = ps.executeQuery();
            try {
                return rs.next() ? rs.getString(1) : null;
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
    }

    /* 判断文件是否位于指定目录之下 */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        // Compares canonical paths, which resolve ".", ".." and symbolic links. A separator is
        // appended to the base before the prefix test, so with base /img/a the path /img/ab/x is
        // rejected while /img/a/x is accepted. A base that already ends in a separator, such as
        // the filesystem root, is used as it is.
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /* 以参数绑定方式执行更新语句 */
    private void executeUpdate(Transaction Sqlca, String sql, String... params) throws SQLException {
        // Binds each parameter as a string by position and runs the statement on the given
        // connection, leaving the commit to the caller. The affected row count is discarded, and
        // the statement is closed even on failure.
        PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }


}

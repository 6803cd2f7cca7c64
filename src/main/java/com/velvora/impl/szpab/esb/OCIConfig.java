/*
 * Holds the ESB client configuration in static fields shared across the class. loadOCIConfig fills
 * the service map from TradeDef.xml, then fills the message and transaction maps from two
 * class-path XML files. initEsbFlag reads switches, the virtual teller and branch, and card-length
 * parameters from code_library through a connection the caller supplies. The lookups then read
 * these maps: getTransactionByCode and getMessageByID hand out clones, getESBTransaction returns
 * the stored instance, and getServicemap returns the map itself. The loaders only add or overwrite
 * entries and clear no map, except clientXmlMap, which builds a new service map.
 */
package com.velvora.impl.szpab.esb;

import com.velvora.app.client.support.CommonInput;
import com.velvora.app.client.support.CommonOutput;
import com.velvora.app.client.support.Input;
import com.velvora.app.client.support.Output;
import com.velvora.app.client.support.Parameter;
import com.velvora.app.client.support.Service;
import com.velvora.app.client.support.Trade;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.EnvTools;

import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * ESB配置：加载报文、交易及服务定义
 *
 */
public class OCIConfig {

    /**
     * loadOCIConfig reads these two class-path resources in this order, so definitions from the
     * second replace those of the first that have the same ID.
     */
    private static final String DEFAULT_MESSAGE_CONCFIG="etc/message.xml";

    private static final String DEFAULT_MAIMESSAGE_CONCFIG="etc/ASMainMessage.xml";
    //文件日志和数据库日志开关
    private static String fileLog="";
    /**
     * Each createTransactionListFromXml call overwrites these log switches and names. After
     * loadOCIConfig they hold what the last file read gave, or null where that file lacks the
     * attribute.
     */
    private static String dbLog="";
    private static String clientLogName="";
    private static String servicedbLog="";
    private static String servicefileLog="";
    private static String serviceLogName="";
    private static String isInUse = "";
    private static String value = "";
    private static String environment = "Web";//默认为Web
    /**
     * The data source names start at these defaults and change only through their setters.
     */
    private static String dataSourceName = "DataSource";
    private static String imageDataSourceName = "DataSource_Des";
    private static String RPTDataSourceName = "DataSource_Rpt";
    //针对as400新核心的开关
    private static String AS400EsbFlag="";
    /**
     * Start from the environment properties, and are replaced by initEsbFlag when code_library has
     * items 0020 and 0030, or by the setters.
     */
    private static String UserID = EnvTools.getProperty("UserID");
    private static String BranchID =  EnvTools.getProperty("BranchID");

    //SDB用户和机构
    private static String UserID_SDB = EnvTools.getProperty("UserIDSdb");
    private static String BranchID_SDB =  EnvTools.getProperty("BranchIDSdb");
    //针对新核心ASBank
    private static String ASBankEsbFlag = "";
    /**
     * Maps a card number length, written as a decimal string, to its CardAccount attribute from
     * code_library; initEsbFlag fills it and CheckCardAccNo reads it.
     */
    private static HashMap<String,String> cardAccountMap = new HashMap<String,String>();

    /**
     * Null until clientXmlMap parses TradeDef.xml; a failed parse leaves the previous value in
     * place.
     */
    private static HashMap servicemap = null;

    /**
     * Keyed by transaction ID and by message ID; both maps grow across configuration files, and a
     * repeated ID replaces the earlier entry.
     */
    private static HashMap allTransaction = new HashMap();
    private static HashMap allMessage=new HashMap();

    private static boolean haveReadConfigFile =false;
    private static int timeOutSeconds = 0;//交易等待超时秒数

    /**
     * An unknown code throws NullPointerException because clone is called on the missing entry;
     * for a known code a clone is returned, not the stored object.
     */
    public static ESBTransaction  getTransactionByCode(String code) throws Exception {
        return (ESBTransaction)((ESBTransaction)allTransaction.get((Object)code)).clone();
    }
    public static Message  getMessageByID(String id) throws Exception {
        return (Message)((Message)allMessage.get((Object)id)).clone();
    }
    public static String  getIsInUse() {
        return isInUse;
    }

    public static String  getAS400EsbFlag() {
        return AS400EsbFlag;
    }

    public static String  getValue() {
        return value;
    }

    public static String getClientLogName() {
        return clientLogName;
    }

    public static String getServiceLogName() {
        return serviceLogName;
    }

    public static void setDataSourceName(String dsName) {
        dataSourceName = dsName;
    }

    public static void setEnvironment(String env) {
        environment = env;
    }

    public static void setRPTDataSourceName(String rptName) {
        RPTDataSourceName = rptName;
    }

    public static void setImageDataSourceName(String dsName) {
        imageDataSourceName = dsName;
    }

    public static String getEnvironment() {
        return environment;
    }

    public static String getDataSourceName() {
        return dataSourceName;
    }

    public static String getImageDataSourceName() {
        return imageDataSourceName;
    }

    public static String getRPTDataSourceName() {
        return RPTDataSourceName;
    }

    public static int getTimeOutSeconds() {
        return timeOutSeconds;
    }

    /**
     * Loads TradeDef.xml, then the message and transaction definitions of etc/message.xml and
     * etc/ASMainMessage.xml.
     */
    public static void loadOCIConfig() throws Exception{
        // clientXmlMap runs first and returns quietly when TradeDef.xml can't be read, so the two
        // XML files below are still loaded.
        clientXmlMap();
        // The second call overwrites the log switches, and any message or transaction whose ID was
        // already seen.
        createTransactionListFromXml(DEFAULT_MESSAGE_CONCFIG);
        createTransactionListFromXml(DEFAULT_MAIMESSAGE_CONCFIG);
    }

    /**
     * Reads FCREsbContral items 0010, 0020 and 0030 into AS400EsbFlag, UserID and BranchID,
     * ignoring other item numbers, and reads every CardAccount item into cardAccountMap. The three
     * values are checked for emptiness only after both loads, so cardAccountMap is filled even
     * when the call then throws.
     */
    public static void initEsbFlag(Connection conn) throws Exception {
        PreparedStatement psTemp = conn.prepareStatement("select ItemAttribute,ItemNo from code_library where codeno = 'FCREsbContral'");
        ResultSet rsTemp = psTemp.executeQuery();
        while(rsTemp.next()){
            String itemNo = DataConvert.toString(rsTemp.getString("ItemNo"));
            if("0010".equals(itemNo))
                AS400EsbFlag = DataConvert.toString(rsTemp.getString("ItemAttribute"));
            if("0020".equals(itemNo))
                UserID = DataConvert.toString(rsTemp.getString("ItemAttribute"));
            if("0030".equals(itemNo))
                BranchID = DataConvert.toString(rsTemp.getString("ItemAttribute"));
        }

        //加载卡号长度对应的参数
        String cardSql = "select itemno,itemattribute from code_library where codeno='CardAccount'";
        PreparedStatement ps1 = conn.prepareStatement(cardSql);
        ResultSet rsTemp1 = ps1.executeQuery();
        while(rsTemp1.next()){
            String itemNo=DataConvert.toString(rsTemp1.getString("ItemNo"));
            String itemAttribute=DataConvert.toString(rsTemp1.getString("ItemAttribute"));
            cardAccountMap.put(itemNo,itemAttribute);
        }
        rsTemp1.close();
        ps1.close();

        rsTemp.close();
        psTemp.close();

        // A missing 0020 or 0030 row still passes the check if UserID or BranchID was already set
        // from the environment property.
        if("".equals(AS400EsbFlag))
            throw new Exception("功能开关加载失败");
        if("".equals(UserID))
            throw new Exception("虚拟柜员号加载失败");
        if("".equals(BranchID))
            throw new Exception("虚拟网点加载失败");
    }

    //按卡号长度取对应的参数，无则返回空串
    public static String CheckCardAccNo(String CardID){
        String retAddress = "";
        if(CardID==null)
            CardID = "";
        String actualLength = String.valueOf(CardID.length());
        if(cardAccountMap.get(actualLength)!=null)
            retAddress=cardAccountMap.get(actualLength);
        return retAddress;
    }
    /**
     * 读取并解析配置信息
     * @param configFileLocation String
     * @throws Exception
     */
    public static void createTransactionListFromXml(String configFileLocation)
            throws Exception {
        // The path is resolved through the class loader, so it is relative to the class-path root,
        // and getResource gives null for a missing file.
        URL xmlUrl=OCIConfig.class.getClassLoader().getResource(configFileLocation );
        SAXBuilder saxBuilder=new SAXBuilder();
        Document doc=saxBuilder.build(xmlUrl);
        Element root=doc.getRootElement();

        // ENV_Properties, MessageList and TransactionList must all be present, since getChild
        // returns null for a missing child and the next call on it throws.
        Element elementEnvProperties = root.getChild("ENV_Properties");
        fileLog = elementEnvProperties.getAttributeValue("FileLogFlag");
        dbLog = elementEnvProperties.getAttributeValue("DBLogFlag");
        clientLogName = elementEnvProperties.getAttributeValue("ClientLogName");

        servicefileLog = elementEnvProperties.getAttributeValue("ServiceFileLogFlag");
        servicedbLog = elementEnvProperties.getAttributeValue("ServiceDBLogFlag");
        serviceLogName = elementEnvProperties.getAttributeValue("ServiceLogName");

        isInUse = elementEnvProperties.getAttributeValue("IsInUse");
        value = elementEnvProperties.getAttributeValue("Value");


        // Messages are stored before transactions are built, because buildTransaction receives
        // allMessage, which by then holds the messages of this file and of any file read earlier.
        Element elementMessages=root.getChild("MessageList");
        List listMessages=elementMessages.getChildren("Message");
        for(int i=0;i<listMessages.size();i++){
            Element elementMessage=(Element)listMessages.get(i);
            Message amessage=Message.buildMessage(elementMessage);
            allMessage.put(amessage.getId(),amessage);
        }
        Element elementTransactions=root.getChild("TransactionList");
        List listTransactions=elementTransactions.getChildren("Transaction");
        for(int i=0;i<listTransactions.size();i++){
            Element elementTransaction=(Element)listTransactions.get(i);
            ESBTransaction atran = ESBTransaction.buildTransaction(elementTransaction,allMessage);
            allTransaction.put(atran.getID(), atran);
        }

    }

    /**
     * Scans every transaction and returns the first whose service code and scene match and whose
     * class name is non-empty; if several match, HashMap order decides which one wins. The stored
     * object is returned, not a clone, so changes to it reach every later caller. serviceCode and
     * serviceScene must not be null.
     */
    public static ESBTransaction getESBTransaction(String serviceCode,String serviceScene){
        String key = "";
        ESBTransaction aTransaction = null ;
        for(Iterator it = allTransaction.keySet().iterator();it.hasNext();){
            key = (String)it.next();
            aTransaction = (ESBTransaction)allTransaction.get(key);
            //只返回配置了业务逻辑类名的交易
            if(aTransaction!=null&&
                    serviceCode.equals(aTransaction.getSERVICE_CODE())&&
                    serviceScene.equals(aTransaction.getSERVICE_SCENE())&&
                    aTransaction.getClassName()!=null&&
                    !"".equals(aTransaction.getClassName()))
                return aTransaction;
        }
        return null;
    }

    public static String isFileLog() {
        return fileLog;
    }
    public static String isServiceFileLog() {
        return servicefileLog;
    }
    public static String isDbLog() {
        return dbLog;
    }
    public static String isServiceDbLog() {
        return servicedbLog;
    }
    public static String getUserID() {
        return UserID;
    }
    public static void setUserID(String id){
        UserID = id;
    }
    public static String getBranchID() {
        return BranchID;
    }
    public static void setBranchID(String id){
        BranchID = id;
    }

    public static String getUserID_SDB() {
        return UserID_SDB;
    }
    public static void setUserID_SDB(String id){
        UserID_SDB = id;
    }
    public static String getBranchID_SDB() {
        return BranchID_SDB;
    }
    public static void setBranchID_SDB(String id){
        BranchID_SDB = id;
    }

    /**
     * Builds servicemap from TradeDef.xml in the etc directory beside the classes directory. Each
     * service element yields a Service with its connection and SFTP settings, optional common
     * input and output parameter lists, and a map of trades by name, each trade having optional
     * input and output parameter lists.
     */
    private static void clientXmlMap() throws Exception{
        SAXBuilder builder = new SAXBuilder();
        // Example: a class root of /app/WEB-INF/classes/ gives /app/WEB-INF/etc/TradeDef.xml. A
        // class loader without such a root is handled like a file that can't be read.
        Document document;
        try {
            // lastIndexOf cuts at the last "classes" in the path; a path without it makes
            // substring throw, and the catch below then ends the method.
            String path = OCIConfig.class.getClassLoader().getResource("/").getPath();
            String path2 = path.substring(0, path.lastIndexOf("classes"));
            path2=path2+"etc/TradeDef.xml";
            document = builder.build(path2);
        } catch (Exception e1) {
            e1.printStackTrace();
            return ;
        }
        Element rootElement = document.getRootElement();
        // Replaced only after a successful parse, so an unreadable file keeps the earlier map.
        servicemap = new HashMap();
        List xEle = rootElement.getChildren("service");
        Iterator it = xEle.iterator();
        String key="";
        String label = "";
        String address = "";
        String port = "";
        String ROOT_NODE = "";
        while(it.hasNext()){
            // A fresh trade map is created for each service, so one service's trades never appear
            // under another.
            HashMap tradesMap = new HashMap();
            Element aele = (Element)it.next();
            Service aService = new Service();
            address = aele.getChildTextTrim("address");
            aService.setAddress(address);
            label = aele.getChildTextTrim("label");
            aService.setLabel(label);
            key = aele.getChildTextTrim("name");
            aService.setName(key);
            port = aele.getChildTextTrim("port");
            aService.setPort(port);
            String _ServicesType = aele.getChildTextTrim("ServicesType");
            aService.setServicesType(_ServicesType);

            String _MessageType = aele.getChildTextTrim("MessageType");
            aService.setMessageType(_MessageType);

            ROOT_NODE = aele.getChildTextTrim("RootNode");
            aService.setRootNode(ROOT_NODE);

            //sftp参数
            String sUserName = aele.getChildTextTrim("UserName");
            aService.setUsername(sUserName);
            String password = aele.getChildTextTrim("password");
            aService.setPassword(password);
            String sftpport =aele.getChildTextTrim("sftpport");
            // sftpport is the only setting converted to a number; port stays text.
            aService.setSftpport(DataConvert.toInt(sftpport));
            String savepath = aele.getChildTextTrim("savepath");
            aService.setSavepath(savepath);
            String ftpipadd = aele.getChildTextTrim("ftpipadd");
            aService.setFtpipadd(ftpipadd);

            // Every service must have a trades element, because it is used without a null check
            // when its trade children are counted below.
            Element echildElement = aele.getChild("trades");

            Element commonInputElement = aele.getChild("commonInput");
            CommonInput commonInput = new CommonInput();
            // setCommonInput is called only when a commonInput element exists, and likewise
            // setCommonOutput for commonOutput below.
            if(commonInputElement!=null){
                List parameters = new ArrayList();
                List parameterNodeList = commonInputElement.getChildren("parameter");
                Element parameterNode = null;
                for(Iterator pit = parameterNodeList.iterator();pit.hasNext();){
                    Parameter parameter = new Parameter();
                    parameterNode = (Element)pit.next();
                    // Each parameter copies seven attributes, and an absent attribute is stored as
                    // null.
                    parameter.setFixedValue(parameterNode.getAttributeValue("fixedValue"));
                    parameter.setFmlname(parameterNode.getAttributeValue("fmlname"));
                    parameter.setLabel(parameterNode.getAttributeValue("label"));
                    parameter.setLength(parameterNode.getAttributeValue("length"));
                    parameter.setType(parameterNode.getAttributeValue("type"));

                    parameter.setSecendTab(parameterNode.getAttributeValue("SecendTab"));
                    parameter.setThirdTab(parameterNode.getAttributeValue("ThirdTab"));

                    parameters.add(parameter);
                }
                commonInput.setParameter(parameters);
                aService.setCommonInput(commonInput);
            }

            Element commonOutputElement = aele.getChild("commonOutput");
            CommonOutput commonOutput = new CommonOutput();
            if(commonOutputElement!=null){
                List parameters = new ArrayList();
                List parameterNodeList = commonOutputElement.getChildren("parameter");
                Element parameterNode = null;
                for(Iterator pit = parameterNodeList.iterator();pit.hasNext();){
                    Parameter parameter = new Parameter();
                    parameterNode = (Element)pit.next();
                    parameter.setFixedValue(parameterNode.getAttributeValue("fixedValue"));
                    parameter.setFmlname(parameterNode.getAttributeValue("fmlname"));
                    parameter.setLabel(parameterNode.getAttributeValue("label"));
                    parameter.setLength(parameterNode.getAttributeValue("length"));
                    parameter.setType(parameterNode.getAttributeValue("type"));

                    parameter.setSecendTab(parameterNode.getAttributeValue("SecendTab"));
                    parameter.setThirdTab(parameterNode.getAttributeValue("ThirdTab"));

                    parameters.add(parameter);
                }
                commonOutput.setParameter(parameters);
                aService.setCommonOutput(commonOutput);
            }

            // The trade list is fetched once for the count and again for each index; both calls
            // see the same children because the document is not changed in between.
            int ss = echildElement.getChildren("trade").size();
            for(int i=0;i<ss;i++){
                Input input = new Input();
                Trade aTrade = new Trade();
                Output output = new Output();
                List parameters = new ArrayList();
                List parameters1 = new ArrayList();
                Element iele = (Element)echildElement.getChildren("trade").get(i);
                Element ele = iele.getChild("input");
                if(ele!=null){
                    List parameterNodeList = ele.getChildren("parameter");
                    Element parameterNode = null;
                    for(Iterator pit = parameterNodeList.iterator();pit.hasNext();){
                        Parameter parameter = new Parameter();
                        parameterNode = (Element)pit.next();
                        parameter.setFixedValue(parameterNode.getAttributeValue("fixedValue"));
                        parameter.setFmlname(parameterNode.getAttributeValue("fmlname"));
                        parameter.setLabel(parameterNode.getAttributeValue("label"));
                        parameter.setLength(parameterNode.getAttributeValue("length"));
                        parameter.setType(parameterNode.getAttributeValue("type"));

                        parameter.setSecendTab(parameterNode.getAttributeValue("SecendTab"));
                        parameter.setThirdTab(parameterNode.getAttributeValue("ThirdTab"));

                        parameters.add(parameter);
                    }
                    input.setParameter(parameters);
                    aTrade.setInput(input);
                }
                // The name attribute is stored on the Trade and also used as its key in tradesMap,
                // so a repeated name keeps only the last trade.
                aTrade.setName(iele.getAttributeValue("name"));
                Element ele2 = iele.getChild("output");
                if(ele2!=null){
                    List parameterNodeList = ele2.getChildren("parameter");
                    Element parameterNode = null;
                    for(Iterator pit = parameterNodeList.iterator();pit.hasNext();){
                        Parameter parameter = new Parameter();
                        parameterNode = (Element)pit.next();
                        parameter.setFixedValue(parameterNode.getAttributeValue("fixedValue"));
                        parameter.setFmlname(parameterNode.getAttributeValue("fmlname"));
                        parameter.setLabel(parameterNode.getAttributeValue("label"));
                        parameter.setLength(parameterNode.getAttributeValue("length"));
                        parameter.setType(parameterNode.getAttributeValue("type"));

                        parameter.setSecendTab(parameterNode.getAttributeValue("SecendTab"));
                        parameter.setThirdTab(parameterNode.getAttributeValue("ThirdTab"));

                        parameters1.add(parameter);
                    }
                    output.setParameter(parameters1);
                    aTrade.setOutput(output);
                }
                tradesMap.put(iele.getAttributeValue("name"), aTrade);
            }
            aService.setTrades(tradesMap);
            // Services are keyed by their trimmed name text, so a repeated name keeps only the
            // last service.
            servicemap.put(aele.getChildTextTrim("name"), aService);
        }
    }
    /**
     * Returns the live map, not a copy, and null if TradeDef.xml has never been parsed
     * successfully.
     */
    public static HashMap getServicemap() {
        return servicemap;
    }
}

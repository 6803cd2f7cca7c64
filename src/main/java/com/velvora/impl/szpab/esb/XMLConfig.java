/*
 * Loads the xml_message.xml classpath resource with JDOM and keeps its settings in static fields:
 * environment log flags and names from ENV_Properties, Message templates keyed by id, and
 * XmlTransaction templates keyed by ID. loadOCIConfig is the entry point; it parses only once
 * unless forceRefresh is true. The synchronized lookups by code or id hand out clones, so callers
 * never change the cached templates; getTransactionByTransID scans the map and returns the cached
 * object itself. All lookups expect loadOCIConfig to have run first.
 */
package com.velvora.impl.szpab.esb;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class XMLConfig {
    private final static String DEFAULT_MESSAGE_CONCFIG = "xml_message.xml";

    //生效标志，该系统的其它地方使用
    private static String fileLog = "";
    private static String dbLog = "";
    private static String clientLogName = "";

    private static String servicedbLog = "";
    private static String servicefileLog = "";
    private static String serviceLogName = "";
    private static String isInUse = "";
    private static String value = "";
    /**
     * Keyed by XmlTransaction.getID(); later entries with the same ID replace earlier ones during
     * a load.
     */
    private static HashMap allTransaction = new HashMap(); //存放所有Transaction
    private static HashMap allMessage = new HashMap(); //存放所有消息
    /**
     * Set before parsing starts, so if a load throws, later calls without forceRefresh still
     * return early without retrying.
     */
    private static boolean haveReadConfigFile = false; //如果已经读取了配置文件，那么就返回，否则读配置文件，生成XMLConfig
    private static int timeOutSeconds = 0;

    /**
     * 方　法　介　绍：根据交易代码返回用户交易(XmlTransaction的对象)
     * @param sCode
     * @return XmlTransaction
     * @throws Exception
     */
    // 根据交易代码返回每次请求交易的对象
    public static synchronized XmlTransaction getTransactionByCode(String sCode) throws Exception {
        // An unknown code makes get return null, so clone throws NullPointerException rather than
        // returning null.
        XmlTransaction tran = (XmlTransaction) (((XmlTransaction) allTransaction.get(sCode))
                .clone());
        return tran;
    }

    // 根据消息的ID返回用户的消息对象（clone一份）
    public static synchronized Message getMessageByID(String sID) throws Exception {
        Message message = (Message) (((Message) allMessage.get(sID)).clone());
        return message;
    }

    /**
     * 根据交易编码返回对应的XmlTansaction对象
     * @param sTransID String
     * @return XmlTransaction
     */
    public static synchronized XmlTransaction getTransactionByTransID(String sTransID) throws Exception {
        // Linear scan, because this map is keyed by ID and not by TRANS_ID; if several
        // transactions share a TRANS_ID, HashMap iteration order decides which one is found.
        Iterator it = allTransaction.keySet().iterator();
        XmlTransaction tran = null;
        String sCode = null;
        while (it.hasNext()) {
            sCode = (String) it.next();
            tran = (XmlTransaction) allTransaction.get(sCode);
            // A null sTransID throws NullPointerException here whenever the map is non-empty.
            if (sTransID.equals(tran.getTRANS_ID())) {
                break;
            }
            else {
                // Resetting tran makes the loop end with null when nothing matches, including on
                // an empty map.
                tran = null;
            }
        }
        // Unlike getTransactionByCode, this returns the shared cached instance, not a clone.
        return tran;
    }

    /**
     * 读取生效
     * @return String
     */
    public static String getIsInUse() {
        return isInUse;
    }

    /**
     * 读取Value属性
     * @return String
     */
    public static String getValue() {
        return value;
    }
    /**
     * 读取客户端日志名称
     * @return String
     */
    public static String getClientLogName() {
        return clientLogName;
    }
    /**
     * 读取服务端日志名称
     * @return String
     */
    public static String getServiceLogName() {
        return serviceLogName;
    }

    public static int getTimeOutSeconds() {
        return timeOutSeconds;
    }

    /**
     * 生成XMLConfig类
     * @throws Exception
     */
    public static synchronized void loadOCIConfig(boolean forceRefresh) throws Exception {
        //已经读取过配置文件且不强制刷新时直接返回，否则重新读取配置文件
        if (haveReadConfigFile == true && forceRefresh == false)
            return;
        else
            haveReadConfigFile = true;

        // Only transactions are cleared; allMessage is not, so message ids from an earlier load
        // stay until the same id is read again.
        allTransaction.clear();

        //接收的报文名称就是默认的
        String _sMeesageFileName = DEFAULT_MESSAGE_CONCFIG;

        //读取配置文件，生成XMLConfig类
        XMLConfig.createTransactionListFromXml(_sMeesageFileName);
    }

    /**
     * 描述：创建交易列表
     * 函数实现的功能：这是消息配置文件解析类（SAXBuilder)创建message，transaction
     * @param fileMessage String
     * @throws Exception
     */
    public static void createTransactionListFromXml(String fileMessage) throws Exception {

        System.out.println(OCIConfig.class.getClassLoader().getResource(""));

        // The file is resolved through OCIConfig's class loader, so it must be on that loader's
        // classpath.
        URL url = OCIConfig.class.getClassLoader().getResource(fileMessage);

        SAXBuilder builder = new SAXBuilder();             //创建SAXBuilder,用于读取解析XMLConfig文件
        Document doc = builder.build(url);                 //使用URL获得配置文件，构建Document
        Element root = doc.getRootElement();           //获得Document的根节点，即得到配置文件的根节点root
        // A missing ENV_Properties, MessageList or TransactionList element makes getChild return
        // null and the next call throw. Absent attributes leave the matching field null.
        Element envProperties = root.getChild("ENV_Properties");
        fileLog = envProperties.getAttributeValue("FileLogFlag");
        dbLog = envProperties.getAttributeValue("DBLogFlag");
        clientLogName = envProperties.getAttributeValue("ClientLogName");
        servicefileLog = envProperties.getAttributeValue("ServiceFileLogFlag");
        servicedbLog = envProperties.getAttributeValue("ServiceDBLogFlag");
        serviceLogName = envProperties.getAttributeValue("ServiceLogName");
        isInUse = envProperties.getAttributeValue("IsInUse");
        value = envProperties.getAttributeValue("Value");

        Element messageList = root.getChild("MessageList");
        List messages = messageList.getChildren("Message");

        for (int i = 0; i < messages.size(); i++) {
            Message message = Message.buildMessage((Element) messages.get(i));
            allMessage.put(message.getId(), message);
            //配置文件中的消息全部都在内存中，其它地方使用的时候clone一份
        }

        // Transactions are parsed after messages because buildTransaction receives allMessage,
        // presumably to resolve the messages it refers to.
        Element transactionList = root.getChild("TransactionList");
        List transactions = transactionList.getChildren("Transaction");
        for (int i = 0; i < transactions.size(); i++) {
            XmlTransaction tran = XmlTransaction.buildTransaction((Element) transactions.get(i),
                    allMessage);
            allTransaction.put(tran.getID(), tran);
        }
    }

    /**
     * 描述：是否日志存放在文件中
     * @return String
     */
    public static String isFileLog() {
        // These flags are returned as the raw attribute strings and are not parsed into booleans.
        return fileLog;
    }

    public static String isServiceFileLog() {
        return servicefileLog;
    }

    /**
     * 描述：是否日志存放在数据库表中
     * @return String
     */
    public static String isDbLog() {
        return dbLog;
    }

    public static String isServiceDbLog() {
        return servicedbLog;
    }
}

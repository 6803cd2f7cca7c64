/*
 * Holds the process-wide ESB configuration in static fields: default environment and data source
 * names, identity values read from EnvTools properties, and the log flags, message templates and
 * transaction definitions parsed from an XML file on the classpath. loadOCIConfig triggers the
 * first parse of ASMainMessage.xml. The private loader builds messages first, then the
 * transactions that refer to them, and swaps in the new maps only at the end. Lookups by ID return
 * clones, while getESBTransaction returns the stored instance.
 */
package com.velvora.impl.szpab.esb;

import com.velvora.impl.szpab.ei.EnvTools;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class OCIConfigEsb {

    /**
     * These defaults stay in use until a caller overrides them through the setters. This class
     * only stores and returns them.
     */
    private static String environment = "Web";
    private static String dataSourceName = "DataSource";
    private static String imageDataSourceName = "DataSource_Des";

    public static void setDataSourceName(String esbDataSourceName) {
        dataSourceName = esbDataSourceName;
    }

    public static void setEnvironment(String Environment) {
        environment = Environment;
    }

    public static void setImageDataSourceName(String ImageDataSourceName) {
        imageDataSourceName = ImageDataSourceName;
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

    private static String fileLog = "";
    private static String dbLog = "";
    private static String clientLogName = "";

    private static String servicedbLog = "";
    private static String servicefileLog = "";
    private static String serviceLogName = "";


    private static String isInUse = "";
    private static String value = "";

    private static String AS400EsbFlag = "";

    /**
     * Read once when the class is initialised. The setters below overwrite them for the whole
     * process.
     */
    private static String UserID = EnvTools.getProperty("UserID");
    private static String BranchID = EnvTools.getProperty("BranchID");
    private static String UserID_SDB = EnvTools.getProperty("UserIDSdb");
    private static String BranchID_SDB = EnvTools.getProperty("BranchIDSdb");
    private static String ASBankEsbFlag = "";

    private static HashMap<String, String> cardAccountMap = new HashMap<String, String>();

    /**
     * Never edited in place after publication: each load builds new maps and assigns them, and
     * volatile makes the new references visible to other threads.
     */
    private static volatile HashMap allTransaction = new HashMap();
    private static volatile HashMap allMessage = new HashMap();
    /**
     * Set as soon as the first load starts, so afterwards only a true reloadFlag causes another
     * parse.
     */
    private static boolean haveReadConfigFile = false;

    private static int timeOutSeconds = 0;

    private static final String DEFAULT_MAIMESSAGE_CONCFIG = "ASMainMessage.xml";

    public static String getAS400EsbFlag() {
        return AS400EsbFlag;
    }

    /**
     * Returns a clone so callers can fill in values without changing the shared template. An
     * unknown ID makes get return null, and the call then fails with NullPointerException instead
     * of returning null.
     */
    public static ESBTransaction getTransactionByCode(String ID) throws Exception {
        return (ESBTransaction) ((ESBTransaction) allTransaction.get(ID )).clone();

    }

    /**
     * Uses the same clone-on-lookup rule as getTransactionByCode, including the failure on an
     * unknown ID.
     */
    public static Message getMessageByID(String ID) throws Exception {
        return (Message) ((Message) allMessage.get(ID)).clone();

    }

    public static String getIsInUse() {
        return isInUse;
    }

    public static String getValue() {
        return value;
    }

    public static String getClientLogName() {
        return clientLogName;
    }

    public static String getServiceLogName() {
        return serviceLogName;
    }

    public static int getTimeOutSeconds() {
        return timeOutSeconds;
    }

    public static void loadOCIConfig(boolean reloadFlag) throws Exception {
        // The flag is set before parsing, so if the first parse throws, later calls without
        // reloadFlag do not retry.
        if ( haveReadConfigFile == false || reloadFlag  ) {
            haveReadConfigFile = true;
            // A reload starts from an empty transaction map, dropping any transaction not in the
            // file. It starts from a copy of the current message map, though, so old messages
            // remain unless they are redefined.
            createTransactionListFromXml(DEFAULT_MAIMESSAGE_CONCFIG, new HashMap());
        }
    }

    public static void createTransactionListFromXml(String defineFile) throws Exception {
        // Merges a further definition file: its transactions are added to a copy of the current
        // ones, and a repeated ID overrides the earlier definition.
        createTransactionListFromXml(defineFile, new HashMap(allTransaction));
    }

    // Parses into copies and publishes them only once the whole file has been read.
    private static void createTransactionListFromXml(String defineFile, HashMap transactions) throws Exception {
        HashMap messages = new HashMap(allMessage);
        URL messageURL = OCIConfigEsb.class.getClassLoader().getResource(defineFile);
        // create document:
        SAXBuilder b = new SAXBuilder();
        Document doc = b.build(messageURL);
        // find root entry point:
        Element xRoot = doc.getRootElement();

        // ENV_Properties, MessageList and TransactionList are each used without a null check, so
        // the file must contain them. A missing attribute sets the matching static to null. These
        // statics are written at once, before messages are parsed, so a later failure leaves the
        // new log settings beside the old maps.
        Element xENV_Properties = xRoot.getChild("ENV_Properties");
        fileLog = xENV_Properties.getAttributeValue("FileLogFlag");
        dbLog = xENV_Properties.getAttributeValue("DBLogFlag");
        clientLogName = xENV_Properties.getAttributeValue("ClientLogName");
        servicefileLog = xENV_Properties.getAttributeValue("ServiceFileLogFlag");
        servicedbLog = xENV_Properties.getAttributeValue("ServiceDBLogFlag");
        serviceLogName = xENV_Properties.getAttributeValue("ServiceLogName");
        isInUse = xENV_Properties.getAttributeValue("IsInUse");
        value = xENV_Properties.getAttributeValue("Value");

        Element xMessageList = xRoot.getChild("MessageList");
        List mList = xMessageList.getChildren("Message");
        // Messages must be loaded before transactions, because buildTransaction is given
        // the message map to resolve message references. A repeated ID replaces the earlier entry.
        for (int i = 0; i < mList.size(); i++) {
            Element xMessage = (Element)mList.get(i);
            Message messageMeta = Message.buildMessage(xMessage);
            messages.put(messageMeta.getId(), messageMeta);
        }
        Element xTransactionList = xRoot.getChild("TransactionList");
        List tList = xTransactionList.getChildren("Transaction");
        for (int i = 0; i < tList.size(); i++) {
            Element xTransaction = (Element)tList.get(i);
            ESBTransaction transaction = ESBTransaction.buildTransaction(xTransaction, messages);
            transactions.put(transaction.getID(), transaction);
        }
        // Reached only when every message and transaction has been built. Any exception above
        // leaves the previously published maps in place.
        allMessage = messages;
        allTransaction = transactions;
    }

    //根据服务代码、服务场景获得ESBTransaction对象
    public static ESBTransaction getESBTransaction(String service_Code, String service_scene) {
        // Scans every transaction, because the map is keyed by ID rather than by code and scene. A
        // match with a null or empty class name is passed over and the search goes on. The first
        // other match is returned, and since HashMap order is unspecified, which of several such
        // matches wins is not fixed.
        Iterator iter = allTransaction.keySet().iterator();

        while (iter.hasNext()) {
            ESBTransaction esbTransaction = null;

            String key = (String) iter.next();
            esbTransaction = (ESBTransaction) allTransaction.get(key);

            if (esbTransaction == null) {
                continue;
            }
            if (service_Code.equals(esbTransaction.getSERVICE_CODE()) && service_scene.equals(esbTransaction.getSERVICE_SCENE())) {
                if (esbTransaction.getClassName() == null || "".equals(esbTransaction.getClassName()) ) {
                    continue;
                }else {
                    // This is the stored instance, not a clone, so callers share it with every
                    // other lookup.
                    return esbTransaction;
                }
            }

        }

        return null;
    }

    /**
     * Returns the FileLogFlag text as read from the XML rather than a boolean. It is empty before
     * the first load.
     */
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

    /**
     * Replaces the value read from the UserID property for every later caller in the process.
     */
    public static void setUserID(String userID) {
        UserID = userID;
    }

    public static String getBranchID() {
        return BranchID;
    }

    public static void setBranchID(String branchID) {
        BranchID = branchID;
    }

    public static String getUserID_SDB() {
        return UserID_SDB;
    }

    public static void setUserID_SDB(String userID_SDB) {
        UserID_SDB = userID_SDB;
    }

    public static String getBranchID_SDB() {
        return BranchID_SDB;
    }

    public static void setBranchID_SDB(String branchID_SDB) {
        BranchID_SDB = branchID_SDB;
    }


}

/*
 * Keeps a process-wide cache of message and transaction definitions read from the classpath
 * resource json_message.xml. loadOCIConfig triggers the parse, which first fills static log and
 * usage settings from the ENV_Properties element. It then builds Message objects keyed by id, and
 * then JSONTransaction objects that receive the message map and are keyed by their ID. The lookup
 * methods are synchronized and return clones, so callers can modify what they get without changing
 * the cached definitions.
 */
package com.velvora.impl.szpab.esb;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class JSONConfig {
	private final static String DEFAULT_MESSAGE_CONCFIG = "json_message.xml";

	private static String fileLog = "";
	private static String dbLog = "";
	private static String clientLogName = "";
	
	private static String servicedbLog = "";
	private static String servicefileLog = "";
	private static String serviceLogName = "";
	private static String isInUse = "";
	private static String value = "";

	private static HashMap allTransaction = new HashMap();
	private static HashMap allMessage = new HashMap();

	private static boolean haveReadConfigFile = false;
	private static int timeOutSeconds = 0;

	public static synchronized JSONTransaction getTransactionByCode(String trancode)
			throws Exception {
		// An unknown code makes get return null, and the clone call then throws
		// NullPointerException rather than returning null.
		return (JSONTransaction) (((JSONTransaction) allTransaction
				.get(trancode)).clone());
	}

	public static synchronized Message getMessageByID(String messageid) throws Exception {
		return (Message) (((Message) allMessage.get(messageid)).clone());
	}

	public static synchronized JSONTransaction getTransactionByTransID(String transcode)
			throws Exception {
		// Scans all cached transactions in turn, comparing TRANS_ID, and returns null when none
		// matches.
		Iterator iter = allTransaction.keySet().iterator();
		while (iter.hasNext()) {
			String code = (String) iter.next();
			JSONTransaction transaction = (JSONTransaction) allTransaction
					.get(code);
			if (transcode.equals(transaction.getTRANS_ID()))
				return (JSONTransaction) transaction.clone();
		}
		return null;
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

	public static synchronized void loadOCIConfig(boolean reload) throws Exception {
		// The flag is set before parsing, so if the load throws, later calls without reload=true
		// do not retry. Only allTransaction is emptied here; messages are replaced by id as they
		// are re-read.
		if (haveReadConfigFile == false || reload) {
			haveReadConfigFile = true;
			allTransaction.clear();
			String messageConfigFile = DEFAULT_MESSAGE_CONCFIG;
			createTransactionListFromXml(messageConfigFile);
		}
	}

	public static void createTransactionListFromXml(String messageConfigFile)
			throws Exception {
		SAXBuilder builder = null;
		// Both the printed classpath root and the resource are resolved through OCIConfig's class
		// loader, not this class's.
		System.out.println(OCIConfig.class.getClassLoader().getResource(""));
		InputStream in = OCIConfig.class.getClassLoader()
				.getResourceAsStream(messageConfigFile);
		try {
			builder = new SAXBuilder();
			Document doc = builder.build(in);
			Element root = doc.getRootElement();
			Element envproperty = root.getChild("ENV_Properties");
			// Each attribute is read as text. An attribute missing from the element leaves its
			// value null.
			fileLog = envproperty.getAttributeValue("FileLogFlag");
			dbLog = envproperty.getAttributeValue("DBLogFlag");
			clientLogName = envproperty.getAttributeValue("ClientLogName");

			servicefileLog = envproperty.getAttributeValue("ServiceFileLogFlag");
			servicedbLog = envproperty.getAttributeValue("ServiceDBLogFlag");
			serviceLogName = envproperty.getAttributeValue("ServiceLogName");
			isInUse = envproperty.getAttributeValue("IsInUse");
			value = envproperty.getAttributeValue("Value");

			Element messages = root.getChild("MessageList");
			List allMessageList = messages.getChildren("Message");
			for (int i = 0; i < allMessageList.size(); i++) {
				Element message = (Element) allMessageList.get(i);
				Message oneMessage = Message.buildMessage(message);
				allMessage.put(oneMessage.getId(), oneMessage);

			}

			// Transactions are built after the message loop because buildTransaction is given the
			// filled allMessage map.
			Element transactions = root.getChild("TransactionList");
			List allTranList = transactions.getChildren("Transaction");
			for (int i = 0; i < allTranList.size(); i++) {
				Element tran = (Element) allTranList.get(i);
				JSONTransaction transaction = JSONTransaction.buildTransaction(
						tran, allMessage);
				allTransaction.put(transaction.getID(), transaction);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// The stream is closed whether parsing succeeds or fails.
			if (in != null)
				in.close();
		}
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
}

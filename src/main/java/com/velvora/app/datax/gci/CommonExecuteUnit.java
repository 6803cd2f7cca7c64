package com.velvora.app.datax.gci;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import com.shcm.send.OpenApi;
import com.velvora.app.datax.gci.deductacc.thread.BatchThread;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.ARE;
import com.velvora.task.ExecuteUnit;

/**
 * Common base of the batch units. init() opens the unit's connection (data source of the property
 * "database", default Loan, auto-commit on) and reads the batch date from PLOAN_SETUP.curdeductdate
 * (yyyy/MM/dd), with the dates derived from it; it returns "skip" when the unit property skip is
 * "true". Parallel units start one BatchThread per partition (threadNumber partitions, each thread
 * gets mod = threadNumber and its modvalue 0..threadNumber-1) and wait until every thread has
 * logged off.
 */
public abstract class CommonExecuteUnit extends ExecuteUnit {
	protected Connection connection = null;
	protected int unitStatus = STATUS_UNEXECUTED;

	protected String deductDate = "";
	protected String lastDate = "";
	protected String nextDate = "";
	protected String currentMonth = "";
	protected String lastMonth = "";
	protected String nextMonth = "";
	protected String currentYear = "";
	protected String lastYear = "";

	protected int threadNumber = 1;
	protected int runningThreadNumber = 0;
	protected int errorThreadNumber = 0;
	private String lastMessage = "";

	public String init() throws Exception {
		logger = ARE.getLog();
		if ("true".equalsIgnoreCase(getProperty("skip", "false"))) {
			logger.info("unit " + getName() + " skipped");
			return "skip";
		}
		connection = ARE.getDBConnection(getProperty("database", "Loan"));
		if (connection == null) throw new Exception("no connection to data source " + getProperty("database", "Loan"));
		PreparedStatement ps = connection.prepareStatement("select curdeductdate from PLOAN_SETUP");
		ResultSet rs = ps.executeQuery();
		if (rs.next()) deductDate = rs.getString(1);
		rs.close();
		ps.close();
		if (deductDate == null || deductDate.length() < 10) throw new Exception("PLOAN_SETUP.curdeductdate not defined");
		SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
		SimpleDateFormat month = new SimpleDateFormat("yyyy/MM");
		Calendar c = Calendar.getInstance();
		c.setTime(day.parse(deductDate));
		currentMonth = month.format(c.getTime());
		currentYear = deductDate.substring(0, 4);
		c.add(Calendar.DATE, -1);
		lastDate = day.format(c.getTime());
		c.add(Calendar.DATE, 2);
		nextDate = day.format(c.getTime());
		c.setTime(day.parse(deductDate));
		c.add(Calendar.MONTH, -1);
		lastMonth = month.format(c.getTime());
		c.add(Calendar.MONTH, 2);
		nextMonth = month.format(c.getTime());
		lastYear = String.valueOf(Integer.parseInt(currentYear) - 1);
		return "";
	}

	/** Ends the unit's transaction (commit when unitStatus is 1, else rollback) and closes the connection. */
	protected void clearResource() {
		try {
			if (connection != null && !connection.getAutoCommit()) {
				if (unitStatus == 1) connection.commit();
				else connection.rollback();
			}
			if (connection != null) connection.close();
		} catch (Exception e) {
			logger.warn(e);
		}
		connection = null;
	}

	public int getProperty(String key, int defaultValue) {
		String value = getProperty(key);
		return value == null || value.trim().length() == 0 ? defaultValue : Integer.parseInt(value.trim());
	}

	/** Number of partitions for the parallel units: unit property threadNumber, default 1. */
	public void calcThreadNum() {
		threadNumber = getProperty("threadNumber", 1);
		if (threadNumber < 1) threadNumber = 1;
	}

	/** Starts threadNumber threads of the given BatchThread class and waits for them all. */
	public void multiThread(String threadClass) throws Exception {
		runningThreadNumber = 0;
		errorThreadNumber = 0;
		for (int i = 0; i < threadNumber; i++) {
			BatchThread thread = (BatchThread) Class.forName(threadClass).getDeclaredConstructor().newInstance();
			thread.init(this, i + 1, String.valueOf(i), deductDate);
			thread.mod = threadNumber;
			thread.modvalue = i;
			synchronized (this) {
				runningThreadNumber++;
			}
			thread.start();
			logger.info("thread [" + thread.getName() + "] started");
		}
		synchronized (this) {
			while (runningThreadNumber > 0) wait(1000);
		}
	}

	/** Called by each thread when it ends: 1 done, else failed. */
	public synchronized void threadLogOff(BatchThread thread, int iTransStatus) {
		runningThreadNumber--;
		if (iTransStatus != 1) errorThreadNumber++;
		logger.info("thread [" + thread.getName() + "] ended with status " + iTransStatus);
		notifyAll();
	}

	/** Mails a unit failure to the property ToAddress. */
	public void sendMail(String date, String title, String message) throws Exception {
		lastMessage = date + " " + title + ": " + message;
		String toAddress = getProperty("ToAddress");
		if (toAddress == null || toAddress.trim().length() == 0) {
			logger.warn("no ToAddress, failure not mailed: " + lastMessage);
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Subject", "【" + date + "】" + title);
		map.put("Description", message == null ? "" : message);
		map.put("ToAddress", toAddress);
		new MailSender(map).mailSend();
	}

	/** Sends the last failure notice by SMS to the property MobilePhone. */
	public void sendMasage() throws Exception {
		String phone = getProperty("MobilePhone");
		if (phone == null || phone.trim().length() == 0 || lastMessage.length() == 0) return;
		OpenApi.sendOnce(phone.trim(), lastMessage, 0, 0, null);
	}
}

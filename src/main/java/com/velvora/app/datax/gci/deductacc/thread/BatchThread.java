/*
 * Base for batch worker threads: init must run before start, binding the owning unit, a name of
 * unit name plus thread number, its own connection from the unit's database property, and month
 * strings derived from deductDate.
 */
package com.velvora.app.datax.gci.deductacc.thread;

import java.sql.Connection;

import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.ARE;
import com.velvora.are.log.Log;

/**
 * Worker thread of a parallel batch unit: own connection (same data source as the unit), the unit's
 * batch dates, and its partition (mod partitions, this one is modvalue). run() ends with
 * mainProcess.threadLogOff(this, 1 or 2).
 */
public abstract class BatchThread extends Thread {
	protected CommonExecuteUnit mainProcess;
	protected Connection connection;
	protected Log logger;
	protected String procedure;
	protected String deductDate;
	protected String currentMonth;
	protected String lastMonth;
	protected String nextDate;
	/**
	 * The defaults of one partition with value 0 make the thread cover every row until the unit
	 * sets its own split.
	 */
	public int mod = 1;
	public int modvalue = 0;

	public void init(CommonExecuteUnit mainProcess, int threadNo, String procedure, String deductDate) throws Exception {
		this.mainProcess = mainProcess;
		this.procedure = procedure;
		this.deductDate = deductDate;
		this.logger = ARE.getLog();
		setName(mainProcess.getName() + "-" + threadNo);
		// Falls back to the "Loan" data source when the unit has no database property.
		this.connection = ARE.getDBConnection(mainProcess.getProperty("database", "Loan"));
		if (connection == null) throw new Exception("no connection for thread " + getName());
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy/MM/dd");
		java.text.SimpleDateFormat month = new java.text.SimpleDateFormat("yyyy/MM");
		java.util.Calendar c = java.util.Calendar.getInstance();
		// deductDate must be yyyy/MM/dd; a deductDate on the 31st gives nextDate the 1st of the
		// following month.
		c.setTime(day.parse(deductDate));
		currentMonth = month.format(c.getTime());
		c.add(java.util.Calendar.DATE, 1);
		nextDate = day.format(c.getTime());
		// The calendar is reset because it was moved forward a day; otherwise on a month's last
		// day lastMonth would be computed from nextDate.
		c.setTime(day.parse(deductDate));
		c.add(java.util.Calendar.MONTH, -1);
		lastMonth = month.format(c.getTime());
	}

	public String getProcedure() {
		return procedure;
	}

	/**
	 * Nulling the connection makes a second close a no-op.
	 */
	public void close() {
		try {
			if (connection != null) connection.close();
		} catch (Exception e) {
			logger.warn(e);
		}
		connection = null;
	}
}

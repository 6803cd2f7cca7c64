/*
 * Fills each record's TotOverd, OverdPrinc and OverdDy fields from the ecr_acct_actlblty row whose
 * AcctCode matches the record's. start opens an "ecr" connection, handleRecord prepares one select
 * on it the first time it runs and reuses it, and end closes the statement and then the
 * connection. handleRecord depends on start having run first on the same instance.
 */
package com.velvora.app.pbc.ecr.dataimport;

import com.velvora.are.ARE;
import com.velvora.task.dpx.recordset.ConcurrentHandler;
import com.velvora.task.dpx.recordset.Handler;
import com.velvora.task.dpx.recordset.Record;
import com.velvora.task.dpx.recordset.RecordSet;
import com.velvora.task.dpx.recordset.RecordSetException;
import com.velvora.are.log.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ImportWarningPreHandler implements ConcurrentHandler{
	protected Connection connection;
	protected Log logger;
	protected PreparedStatement psSelect;
	
	@Override
	public void start(RecordSet rs ) throws RecordSetException{
		try {
			// If this throws, connection keeps any earlier value, which the cleanup below closes
			// before rethrowing.
			connection = ARE.getDBConnection("ecr");
		}catch(SQLException e) {
			if(connection!=null) {
				try {
					connection.close();
				}catch(SQLException e1) {
					logger.debug(e1);
				}
				connection =null;
			}
			throw new RecordSetException(e);
		}
	}
	
	@Override
	public void handleRecord(RecordSet rs, Record r) throws RecordSetException {
		String sAcctCode="";
		sAcctCode = r.getField("AcctCode").getString();
		double dTotOverd 	 =0 ,dOverdPrinc=0;
		String sOverdDy="";
		
		String sele = "select totOverd,overdPrinc,overdDy from ecr_acct_actlblty where AcctCode = ?";
		try {
		// Prepared once per instance and reused for each later record until end closes it.
		if(psSelect==null) {
			psSelect = connection.prepareStatement(sele);
		}
		psSelect.setString(1, sAcctCode);
		ResultSet rs2 = psSelect.executeQuery();
		// Only the first matching row is read.
		if(rs2.next()){
			dTotOverd = rs2.getDouble("TotOverd");
			dOverdPrinc = rs2.getDouble("OverdPrinc");
			sOverdDy = rs2.getString("OverdDy");
		}
		}catch(SQLException e) {
			e.printStackTrace();}
		
			// These fields are set even when no row matched, giving 0, 0 and an empty string.
			r.getField("TotOverd").setValue(dTotOverd);
			r.getField("OverdPrinc").setValue(dOverdPrinc);
			r.getField("OverdDy").setValue(sOverdDy);
	
		
	}
	
	@Override
	public Handler newHandler() throws RecordSetException{
		// Builds a new instance instead of copying this one, so the copy shares no connection or
		// statement and needs its own start.
		ImportWarningPreHandler h = new ImportWarningPreHandler();
		h.logger = ARE.getLog();
		return h;
	}
	
	@Override
	public void end(RecordSet rs) throws RecordSetException {
		if (psSelect != null) {
			try {
				psSelect.close();
			}catch(SQLException e) {
				logger.debug(e);
			}
			psSelect = null;
		}
		if (connection != null) {
			try {
				connection.close();
			}catch(SQLException e) {
				logger.debug(e);
			}
			connection = null;
		}
	}


}

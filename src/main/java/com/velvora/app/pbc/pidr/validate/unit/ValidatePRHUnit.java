/*
 * Prepares a PRH validation unit before it processes records. It reads the rule number and type
 * from the unit's properties and fills in a default record-set provider. It then sets the record
 * set, the handler class, and that handler's database, table, key, commit and insert settings
 * according to the rule number. Exact rule numbers are tested before the ten-character prefix, and
 * anything unmatched falls to the generic handler.
 */
package com.velvora.app.pbc.pidr.validate.unit;

import com.velvora.are.ARE;
import com.velvora.task.dpx.recordset.RecordSetException;
import com.velvora.task.units.dpx.PRHUnit;

/**
 * Only preprocess is overridden; reading records and calling the handlers stay with PRHUnit.
 */
public class ValidatePRHUnit extends PRHUnit {
    
	 /**
	  * Chooses the record set and error handler from the rule number before processing. Every
	  * branch writes to PIDR_VALIDATEERRORS keyed by ERRNO and commits every 2000 rows.
	  */
	 protected void preprocess() throws RecordSetException {
		String RuleNo   = getProperty("unit.RuleNo");
		String type     = getProperty("unit.type");
		// Missing properties become empty strings, so the equals and length checks below never see
		// null. The type is also published globally through ARE.
		if(type == null){type = "";}
		if(RuleNo == null){RuleNo = "";}
		// ValidateErrorsHandlerI0000401 reads this property through ARE.getProperty("type") in a
		// field initializer, so the value must be published before that handler is instantiated.
		ARE.setProperty("type",type);
		// ten-character rule numbers are matched by their first eight characters
		String prefix = "";
		// For example, "I000040101" gives the prefix "I0000401". Any other length leaves the
		// prefix empty, so the I0000401 branch cannot match.
		if(RuleNo.length()==10){
			// substring(0, 8) keeps the first eight characters, so the last two characters do not
			// affect which branch is chosen.
			prefix = RuleNo.substring(0,8);
		}
		// A provider that is already configured is kept.
		if(getProperty("unit.provider")==null){
			setProperty("unit.provider", "com.velvora.task.dpx.recordset.DefaultDataSourceProvider");
		}
		// The whole rule number is compared exactly, so a ten-character number such as I3100A0201
		// does not match and falls through to the later checks.
		if("I3100A02".equals(RuleNo)){
			// Reads every row of PIDR_VALIDATEERRORS through the pidr database.
			setProperty("unit.recordSet", "datasource:db:pidr:select * from PIDR_VALIDATEERRORS");
			// Handler settings are keyed by the handler's full class name plus a setting name. The
			// class in unit.handlers and the prefix of the keys that follow must therefore stay
			// identical.
			setProperty("unit.handlers","com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerI3100A02");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerI3100A02.database","pidr");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerI3100A02.table","PIDR_VALIDATEERRORS");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerI3100A02.keyColumns","ERRNO");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerI3100A02.commitNumber","2000");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerI3100A02.checkDBRecord", "false");
			// The same fourteen-column list is repeated in each rule-specific branch, so a column
			// change has to be made in all four.
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerI3100A02.insertColumns", 
					"ERRNO,BUSIIDSERIALNO,ERRCODE,ERRMSG,ERRTABLE,ERRTABLENAME,ERRFIELD,ERRFIELDNAME,ERRFIELDVALUE,RULENO,BSBUSIIDSERIALNO,INFRECTYPE,VALIDATELEVEL,OCCURDATE");
		}
		else if("I3100G01".equals(RuleNo)){
			// Same settings as the I3100A02 branch; only the handler class and its key prefix
			// differ.
			setProperty("unit.recordSet", "datasource:db:pidr:select * from PIDR_VALIDATEERRORS");
			setProperty("unit.handlers","com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerI3100G01");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerI3100G01.database","pidr");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerI3100G01.table","PIDR_VALIDATEERRORS");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerI3100G01.keyColumns","ERRNO");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerI3100G01.commitNumber","2000");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerI3100G01.checkDBRecord", "false");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerI3100G01.insertColumns", 
					"ERRNO,BUSIIDSERIALNO,ERRCODE,ERRMSG,ERRTABLE,ERRTABLENAME,ERRFIELD,ERRFIELDNAME,ERRFIELDVALUE,RULENO,BSBUSIIDSERIALNO,INFRECTYPE,VALIDATELEVEL,OCCURDATE");
		}
		else if("R3101201".equals(RuleNo)){
			// Again the same settings, with the R3101201 handler class.
			setProperty("unit.recordSet", "datasource:db:pidr:select * from PIDR_VALIDATEERRORS");
			setProperty("unit.handlers","com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerR3101201");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerR3101201.database","pidr");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerR3101201.table","PIDR_VALIDATEERRORS");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerR3101201.keyColumns","ERRNO");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerR3101201.commitNumber","2000");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerR3101201.checkDBRecord", "false");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerR3101201.insertColumns", 
					"ERRNO,BUSIIDSERIALNO,ERRCODE,ERRMSG,ERRTABLE,ERRTABLENAME,ERRFIELD,ERRFIELDNAME,ERRFIELDVALUE,RULENO,BSBUSIIDSERIALNO,INFRECTYPE,VALIDATELEVEL,OCCURDATE");
		}else if("I0000401".equals(prefix)){			
			// This branch reads through the pidr_data source configured in etc/pidr_are.xml, while
			// its handler still writes to the pidr database.
			setProperty("unit.recordSet", "datasource:ndb:pidr_data:select * from PIDR_VALIDATEERRORS:etc/pidr_are.xml:,");
			// This handler checks the document number in ERRFIELDVALUE against the type in
			// CHECKEDVALUE and registers a record only when the check fails.
			setProperty("unit.handlers","com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerI0000401");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerI0000401.database","pidr");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerI0000401.table","PIDR_VALIDATEERRORS");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerI0000401.keyColumns","ERRNO");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerI0000401.commitNumber","2000");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerI0000401.checkDBRecord", "false");
			// ERRNO and OCCURDATE in this list are filled by ValidateErrorsHandlerI0000401 itself,
			// from a generated UUID without hyphens and from the ARE property bizDate.
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandlerI0000401.insertColumns", 
					"ERRNO,BUSIIDSERIALNO,ERRCODE,ERRMSG,ERRTABLE,ERRTABLENAME,ERRFIELD,ERRFIELDNAME,ERRFIELDVALUE,RULENO,BSBUSIIDSERIALNO,INFRECTYPE,VALIDATELEVEL,OCCURDATE");
		}else{
			// The generic handler is given no insertColumns, unlike the rule-specific handlers.
			setProperty("unit.recordSet", "datasource:db:pidr:select * from PIDR_VALIDATEERRORS");
			// Any other rule number, including an empty or missing one, ends here.
			setProperty("unit.handlers","com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandler");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandler.database","pidr");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandler.table","PIDR_VALIDATEERRORS");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandler.keyColumns","ERRNO");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandler.commitNumber","2000");
			setProperty("com.velvora.app.pbc.pidr.validate.handler.ValidateErrorsHandler.checkDBRecord", "false");
		}
		
	}  
	 
}

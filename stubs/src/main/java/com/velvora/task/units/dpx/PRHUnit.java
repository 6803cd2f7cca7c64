/*
 * Stand-in for the platform's provider-recordset-handler unit (com.velvora.task.units.dpx.PRHUnit). After preprocess()
 * it reads unit.provider (a provider class, set up from <class>.<name> properties), unit.recordSet (a data source URI
 * whose query gives the record layout) and unit.handlers (handler classes, comma-separated, each set up from
 * <class>.<name> properties), then hands every provided record to each handler in turn. unit.handlersThreadNumber
 * is read by callers but the stand-in runs one thread. A ${name} in a property value is replaced, when the unit runs,
 * by the task property name (which an earlier unit may have set, e.g. SetParam's rule, RuleNo, InfrecType).
 */
package com.velvora.task.units.dpx;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.velvora.are.ARE;
import com.velvora.task.ExecuteUnit;
import com.velvora.task.dpx.recordset.DefaultDataSourceProvider;
import com.velvora.task.dpx.recordset.Handler;
import com.velvora.task.dpx.recordset.Record;
import com.velvora.task.dpx.recordset.RecordSet;
import com.velvora.task.dpx.recordset.RecordSetException;

public class PRHUnit extends ExecuteUnit {

	protected void preprocess() throws RecordSetException {
	}

	/** The properties named <prefix>.<name>, by <name>. */
	protected Properties propertiesOf(String prefix) {
		Properties p = new Properties();
		for (String key : properties.stringPropertyNames())
			if (key.startsWith(prefix + ".")) p.setProperty(key.substring(prefix.length() + 1), getProperty(key));
		return p;
	}

	public String getProperty(String key) {
		String value = super.getProperty(key);
		return value == null ? null : expand(value);
	}

	public int execute() {
		DefaultDataSourceProvider provider = null;
		List<Handler> handlers = new ArrayList<Handler>();
		try {
			preprocess();
			String providerClass = getProperty("unit.provider", DefaultDataSourceProvider.class.getName());
			provider = (DefaultDataSourceProvider) Class.forName(providerClass).getDeclaredConstructor().newInstance();
			transferObjectProperties(provider, propertiesOf(providerClass));
			RecordSet set = new RecordSet(getProperty("unit.recordSet"));
			for (String h : getProperty("unit.handlers", "").split("\\s*,\\s*")) {
				if (h.length() == 0) continue;
				Handler handler = (Handler) Class.forName(h).getDeclaredConstructor().newInstance();
				transferObjectProperties(handler, propertiesOf(h));
				handler = handler.newHandler();
				handler.start(set);
				handlers.add(handler);
			}
			provider.open();
			int count = 0;
			for (Record r = provider.next(set); r != null; r = provider.next(set), count++)
				for (Handler handler : handlers) handler.handleRecord(set, r);
			for (Handler handler : handlers) handler.end(set);
			ARE.getLog().info(getName() + ": " + count + " records handled");
			return STATUS_SUCCESS;
		} catch (Exception e) {
			ARE.getLog().error(getName() + " failed", e);
			return STATUS_FAILURE;
		} finally {
			if (provider != null) provider.close();
		}
	}
}

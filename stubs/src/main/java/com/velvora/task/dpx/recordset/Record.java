/* Stand-in for the platform record-set layer's record (com.velvora.task.dpx.recordset / are.dpx.recordset): fields by name, any case. */
package com.velvora.task.dpx.recordset;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Record {
	private final Map<String, Field> fields = new LinkedHashMap<String, Field>();

	public Record(List<String> names) {
		for (String n : names) fields.put(n.toUpperCase(), new Field(n));
	}

	/** The named field, or null when the record has none. */
	public Field getField(String name) { return fields.get(name.toUpperCase()); }

	public List<Field> getFields() { return new ArrayList<Field>(fields.values()); }
}

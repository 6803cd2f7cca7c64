/* Stand-in for the platform's business object of an object type (com.velvora.biz.bizobj.IBizObject): the stored row's values by column name. */
package com.velvora.biz.bizobj;

public interface IBizObject {
	String getObjectType();

	String getObjectNo();

	/** The value of a column (name ignores case); null when the row has none. */
	Object getAttribute(String name);

	/** Sets a value on the object in memory (006 scen initialisers rename attributes); the row is not written. */
	void setAttribute(String name, Object value);
}

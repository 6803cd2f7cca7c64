// Stand-in for the ESB SDK's com.dc.eai.data.AtomData (bank service bus message model, not publicly available):
// the common type of a message node (Field, CompositeData or Array).
package com.dc.eai.data;

public abstract class AtomData implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	/** Writes this node as XML text (the plain message form used by the stand-in transport and logs). */
	abstract void toXml(String name, StringBuilder sb);
}

/*
 * Stand-in for the platform batch engine's data-object producer (com.velvora.task.producer.stream.JboQueryProducer):
 * each object the JBO query gives (property jboClass, e.g. jbo.ecr.ECR_VALIDATERULE, and property jboQuery, a
 * JBO-QL where part, default all) as task argument "bizObject" (or property argument).
 */
package com.velvora.task.producer.stream;

import java.util.Iterator;

import com.velvora.are.A3Exception;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.task.producer.Producer;

public class JboQueryProducer extends Producer {
	private String jboClass;
	private String jboQuery = "";
	private Iterator<BizObject> objects;

	public void setJboClass(String jboClass) { this.jboClass = jboClass; }
	public void setJboQuery(String jboQuery) { this.jboQuery = jboQuery; }

	public void open() throws A3Exception {
		objects = JBOFactory.getBizObjectManager(jboClass).createQuery(jboQuery).getResultList(false).iterator();
	}

	protected Object nextItem() {
		return objects.hasNext() ? objects.next() : null;
	}

	protected String argumentName() { return "bizObject"; }
}

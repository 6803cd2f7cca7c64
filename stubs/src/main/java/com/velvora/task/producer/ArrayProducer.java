/* Stand-in for the platform batch engine's array producer (com.velvora.task.producer.ArrayProducer): each array entry in turn, as task argument "element". */
package com.velvora.task.producer;

public class ArrayProducer extends Producer {
	private Object[] array = new Object[0];
	private int index = 0;

	public void setArray(Object[] array) { this.array = array; }

	public void open() {
		index = 0;
	}

	protected Object nextItem() {
		return index < array.length ? array[index++] : null;
	}

	protected String argumentName() { return "element"; }
}

package com.velvora.app.client.support;

/**
 * One trade of a service in TradeDef.xml: its name and its input and output parameter lists.
 */
public class Trade {
	private String name;
	private Input input;
	private Output output;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Input getInput() {
		return input;
	}

	public void setInput(Input input) {
		this.input = input;
	}

	public Output getOutput() {
		return output;
	}

	public void setOutput(Output output) {
		this.output = output;
	}
}

/*
 * Plain holder for one trade's name and its Input and Output definitions; nothing is checked or
 * derived.
 */
package com.velvora.app.client.support;

/**
 * 服务映射中的一个交易：名称及其输入、输出参数定义。
 */
public class Trade {
	private String name;
	private Input input;
	private Output output;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Input getInput() { return input; }
	public void setInput(Input input) { this.input = input; }
	public Output getOutput() { return output; }
	public void setOutput(Output output) { this.output = output; }
}

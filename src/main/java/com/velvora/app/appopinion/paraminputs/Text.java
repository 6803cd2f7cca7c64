/*
 * Renders a text input, or plain text when the edit status is 0 or below. An editable control gets
 * id, name, value, style and class through GenAttribute, then the raw extra attribute text and
 * autocomplete off; statuses 2 and 3 disable it and add a hidden field as Select does. A
 * non-editable control shows the escaped code title when a range is set, and the escaped value
 * otherwise.
 */
package com.velvora.app.appopinion.paraminputs;

public class Text extends BasicInput {

	public Text() {

	}

	public String GenCode() {
		String rtn = "";
		if (this.getEditStatus() > 0) {
			String v = "";
			String sExtend = "";
			if (this.getEditStatus() == 2 || this.getEditStatus() == 3){
				sExtend = " disabled=\"true\"";
			}
			rtn = "<input type=\"text\"" + GenAttribute("id", this.getName())
					+ GenAttribute("name", this.getName())
					+ GenAttribute("value", this.getValue())
					+ GenAttribute("style", this.getStyle())
					+ GenAttribute("class", this.getCssClass())
					+ " " + this.getExAttribute()
					+ sExtend + " autocomplete=\"off\">";
			// The hidden field stands in for the disabled input on submit, posting "@@null@@" for
			// status 3 and the current value for status 2.
			if (this.getEditStatus() == 3) {
				rtn = rtn + "<input type='hidden' name='" + escapeHtml(this.getName())
						+ "' value='" + "@@null@@" + "'>";
			}
			if (this.getEditStatus() == 2) {
				rtn = rtn + "<input type='hidden' name='" + escapeHtml(this.getName())
						+ "' value='" + escapeHtml(this.value) + "'>";
			}
		}
		
		else if (range.length() > 0){ // 编辑状态为0但范围有值时，按代码查找描述
			try {
					// If the lookup throws, the error is printed and rtn stays empty; the range
					// and result are written to standard output in either case.
					rtn = escapeHtml(Support.getCodeTitle(this.range, this.rangeType,	this.getValue(), sqlca));
				} catch (Exception e) {
					System.out.println("Text.java运行出错");
					e.printStackTrace();
				}
				System.out.println(this.range + ":" + rtn);
		}else{
			// 编辑状态为0且无范围时直接输出值
			rtn = escapeHtml(this.getValue());
		}
		return rtn;
	}

	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}

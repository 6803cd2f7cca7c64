/*
 * Renders a drop-down list whose options come from a code range, by way of Support.getCodes. With
 * an edit status above 0 it emits a select with a placeholder option and marks the option whose
 * code equals the value. Statuses 2 and 3 also disable it and add a hidden field; status 0 or
 * below outputs the code's title instead of a control.
 */
package com.velvora.app.appopinion.paraminputs;

import com.velvora.are.sql.Transaction;

public class Select extends BasicInput {//生成select 
	
	public Select() {
	}

	public Select(Transaction sqlca)
	{
		this.sqlca=sqlca;
	} 

	public String GenCode() {
		String rtn = "";
		String[] cvi = null;
		String v = "";
		
		if (this.getEditStatus() > 0) {
			try {
				v = "";
				String sExtend = "";
				if (this.getEditStatus() == 2 || this.getEditStatus() == 3) {
					sExtend = " disabled=\"true\"";
				}
				rtn = rtn + "<select" + GenAttribute("name", this.getName())
						+ GenAttribute("id", this.getName())
						+ GenAttribute("style", this.getStyle())
						+ GenAttribute("class", this.getCssClass())
						+ sExtend + " " + exAttribute + ">";

				// The placeholder is always marked selected; if a later option also carries
				// selected, browsers show that later one, since in a single select the last
				// selected option wins.
				String value = "selected";
					rtn = rtn
							+ "<option value=\"\" " + value + ">---请选择" + escapeHtml(this.getTitle()) 
							+ "---</option>";
				
				cvi = Support.getCodes(range, rangeType, sqlca);
				
				if (cvi != null) {
					// Codes arrive as flat code/title pairs, so the loop steps by two and skips an
					// unpaired last element; for a length of 5, only indexes 0 and 2 are read.
					for (int cvit = 0; cvit < cvi.length - 1; cvit = cvit + 2) {
						if (cvi[cvit].equals(this.getValue())) {
							v = " selected";
						}
						rtn = rtn + "<option value=\"" + escapeHtml(cvi[cvit]) + "\""
								+ v + ">" + escapeHtml(cvi[cvit + 1]) + "</option>";
						v = "";
					}
				}
				rtn = rtn + "</select>";

				// Disabled fields are not submitted, so the hidden field posts under the same
				// name: "@@null@@" for status 3 and the current value for status 2.
				if (this.getEditStatus() == 3) {
					rtn = rtn + "<input type='hidden' name='" + escapeHtml(this.getName())
							+ "' value='" + "@@null@@" + "'>";
				}
				if (this.getEditStatus() == 2) {
					rtn = rtn + "<input type='hidden' name='" + escapeHtml(this.getName())
							+ "' value='" + escapeHtml(this.value) + "'>";
				}
			} catch (Exception E) {
				// On any exception, the markup built so far is returned.
				System.out.println(E.toString());
			}
		}else{// 编辑状态为0时输出代码描述
			try {
				rtn = Support.getCodeTitle(this.range, this.rangeType, this.getValue(), sqlca);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rtn;
	}// public String GenCode()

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

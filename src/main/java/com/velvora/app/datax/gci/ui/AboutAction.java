/*
 * Shows a plain About dialog whose HTML text is built from productPrompt on the first
 * actionPerformed call and then reused.
 */
package com.velvora.app.datax.gci.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class AboutAction extends AbstractAction{
	private String productPrompt = "AmarGCI";
	private String message = null;
	
	public void actionPerformed(ActionEvent e) {
		// The text is cached after the first call, so a productPrompt set after the dialog has
		// been shown once no longer changes it.
		if(message == null){
			message = new StringBuffer().append("<html><h2>").append(productPrompt).append("</h2>")
					.append("<hr>").append("<h3>(C)Copyright 2005,2006 Example Software Co., Ltd.</h3>")
					.append("www.vendor.example").append("</html>").toString();
		}
		JOptionPane.showMessageDialog(null, message, "About AmarGCI", JOptionPane.PLAIN_MESSAGE);
	}

	public String getProductPrompt() {
		return productPrompt;
	}

	public void setProductPrompt(String productPrompt) {
		this.productPrompt = productPrompt;
	}

}

/*
 * Swing action base that runs the subclass's run() on a new background thread. A static flag
 * shared by every subclass lets only one such action run at a time, and a trigger that arrives
 * meanwhile is ignored without notice.
 */
package com.velvora.app.datax.gci.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JProgressBar;

/**
 * 单一运行模式的动作：同一时刻只允许一个动作在后台运行
 */
public abstract class SingleModeAction extends AbstractAction {
	private static boolean running = false;
	private JProgressBar progressBar = null;

	public SingleModeAction(String name) {
		super(name);
	}

	public abstract void run();

	public void actionPerformed(ActionEvent e) {
		synchronized (SingleModeAction.class) {
			if (running) return;
			running = true;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					SingleModeAction.this.run();
				} finally {
					synchronized (SingleModeAction.class) {
						// Cleared in finally, so an exception from run() does not lock out every
						// later action.
						running = false;
					}
				}
			}
		}).start();
	}

	public JProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(JProgressBar progressBar) {
		this.progressBar = progressBar;
	}
}

package com.hg.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * A job run off the event thread. launch() runs work() on its own thread, then finish() or, when
 * work() throws, fail(e) on the event thread. While it runs, the window of the component is busy:
 * a wait cursor, no mouse input, and the text of setMessage.
 */
public abstract class WorkTask implements Runnable {
	protected JComponent component;
	private BusyPane busy;

	public WorkTask(JComponent component) {
		this.component = component;
	}

	public abstract void work() throws Exception;

	public void finish() {
	}

	public void fail(Exception e) {
		Dialogs.showError(component, e);
	}

	public void launch() {
		showBusy();
		Thread thread = new Thread(this, getClass().getName());
		thread.setDaemon(true);
		thread.start();
	}

	public void run() {
		Exception error = null;
		try {
			work();
		} catch (Exception e) {
			error = e;
		}
		final Exception failure = error;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Idle again before finish, which may launch the next task.
				hideBusy();
				if (failure == null) {
					finish();
				} else {
					fail(failure);
				}
			}
		});
	}

	/** Progress text shown while the task runs; may be called from work(). */
	public void setMessage(final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (busy != null) {
					busy.label.setText(message);
					busy.label.setVisible(message != null && message.length() > 0);
				}
			}
		});
	}

	/**
	 * Tasks on the same window share one busy pane, counted, so it goes when the last one ends.
	 */
	private void showBusy() {
		JRootPane root = component == null ? null : component.getRootPane();
		if (root == null) {
			return;
		}
		if (root.getGlassPane() instanceof BusyPane) {
			busy = (BusyPane) root.getGlassPane();
		} else {
			busy = new BusyPane(root);
			root.setGlassPane(busy);
		}
		busy.count++;
		busy.setVisible(true);
	}

	private void hideBusy() {
		if (busy != null && --busy.count <= 0) {
			busy.setVisible(false);
			busy.root.setGlassPane(busy.previous);
		}
	}

	static class BusyPane extends JPanel {
		int count;
		JRootPane root;
		Component previous;
		JLabel label = new JLabel();

		BusyPane(JRootPane root) {
			super(new GridBagLayout());
			this.root = root;
			previous = root.getGlassPane();
			setOpaque(false);
			label.setOpaque(true);
			label.setBackground(new Color(0xffffe1));
			label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
					BorderFactory.createEmptyBorder(4, 8, 4, 8)));
			label.setVisible(false);
			add(label);
			// swallows the mouse while busy
			addMouseListener(new MouseAdapter() {
			});
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
	}
}

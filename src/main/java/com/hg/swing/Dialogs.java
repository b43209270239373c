package com.hg.swing;

import com.hg.util.HgLogger;
import com.hg.util.Messages;

import java.awt.Component;
import java.io.InputStream;

import javax.swing.Icon;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Message, error, confirm and input dialogs. The error and input methods under several names are
 * aliases.
 */
public class Dialogs {

	/**
	 * Shows the error's message (or its class when it has none). May be called off the event
	 * thread; the dialog then opens on it.
	 */
	public static void showError(final Component parent, final Throwable e) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					showError(parent, e);
				}
			});
			return;
		}
		HgLogger.error(e);
		String text = e.getMessage() != null ? e.getMessage() : e.toString();
		JOptionPane.showMessageDialog(parent != null ? parent : AppletIcons.getDialogParent(), text,
				Messages.get("swing.Error"), JOptionPane.ERROR_MESSAGE);
	}

	public static void showError(Throwable e) {
		showError(null, e);
	}

	public static void show(Exception e) {
		showError(null, e);
	}

	public static void handleError(Exception e) {
		showError(null, e);
	}

	public static void reportError(Exception e) {
		showError(null, e);
	}

	public static void showMessage(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message);
	}

	/** Asks whether to go on, e.g. before deleting. */
	public static boolean confirm() {
		return JOptionPane.showConfirmDialog(AppletIcons.getDialogParent(), Messages.get("swing.Confirm"),
				Messages.get("swing.OK"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	/** Returns null when cancelled. */
	public static String inputText(Component parent, String label, String value) {
		return (String) JOptionPane.showInputDialog(parent, label, "", JOptionPane.QUESTION_MESSAGE, null, null, value);
	}

	public static String input(Component parent, String label) {
		return inputText(parent, label, "");
	}

	/** Shows html in a read-only pane whose links open in the browser. */
	public static void showHtml(Component parent, String html, Icon icon) {
		JEditorPane pane = new JEditorPane("text/html", html);
		pane.setEditable(false);
		pane.setOpaque(false);
		pane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					AppletIcons.openUrl(e.getDescription());
				}
			}
		});
		JOptionPane.showMessageDialog(parent, pane, "", JOptionPane.INFORMATION_MESSAGE, icon);
	}

	/**
	 * Shows the answer of a request sent through ParamBuilder.put: a stream is read as UTF-8 text,
	 * anything else shown as its text; an html answer is shown as html.
	 */
	public static void sendParams(Component parent, Object answer) throws Exception {
		String text;
		if (answer instanceof InputStream) {
			InputStream in = (InputStream) answer;
			java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			text = buf.toString("UTF-8");
		} else {
			text = String.valueOf(answer);
		}
		if (text.trim().toLowerCase().startsWith("<html")) {
			showHtml(parent, text, null);
		} else {
			showMessage(parent, text);
		}
	}
}

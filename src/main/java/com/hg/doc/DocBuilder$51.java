/*
 * The work step gives the current document a share id, stores the id in its attributes, writes the
 * document as xdoc into memory and uploads it with the form's name and runtip values. Then finish
 * builds an HTML pane of report and form links from shareUrl, the one value carried from work to
 * finish, and offers to copy them.
 */
package com.hg.doc;

import com.hg.util.SysMgr;
import com.hg.util.Messages;
import com.hg.util.StringCodec;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;

import com.hg.swing.SwingUtil;
import com.hg.swing.WorkTask;

/**
 * Uploads the current document to the document server and shows the links under which it is shared.
 */
class DocBuilder$51 extends WorkTask {
	private String shareUrl;
	final DocBuilder builder;
	private final ShareDialog form;

	DocBuilder$51(DocBuilder builder, JComponent component, ShareDialog form) {
		super(component);
		this.builder = builder;
		this.form = form;
	}
	public void work() throws Exception {
		String serverUrl = SysMgr.getProperty("doc.server");
		// An empty doc.server property falls back to Loader.defaultServer. A trailing slash is
		// then ensured, so "_"+id joins onto the server address as its own path segment.
		if (serverUrl.length() == 0) {
			serverUrl = Loader.defaultServer;
		}
		if (!serverUrl.endsWith("/")) {
			serverUrl += "/";
		}
		shareUrl = serverUrl;
		String user = builder.serverPanel.login.getUser();
		String id;
		DocModel doc = builder.getCurrentDoc();
		// The id is "a_", then the user padded with "0" to 10, then the document time padded with
		// "0" to 14. The uploaded file is named "_"+id+".xdoc".
		id = "a_"+StringCodec.pad(user,10,"0");
		id += StringCodec.padNumber
			(doc.info().getTime(),14,"0");
		// The id is put into the attributes before serializing, so the uploaded copy carries it;
		// the open document keeps it as well.
		doc.attributes.put("id",id);
		shareUrl = shareUrl+"_"+id;
		ParamBuilder pb = new ParamBuilder();
		pb.setServer(serverUrl,builder.serverPanel.login.client.getKey());
		ByteArrayOutputStream fos = new ByteArrayOutputStream();
		DocWriter.write(doc, fos, "xdoc");
		ByteArrayInputStream docIn = new ByteArrayInputStream(fos.toByteArray());
		pb.upload(docIn,"_"+id+".xdoc",user,form.getValue("name"),
				form.getValue("runtip"));
	}

	public void finish() {
		// html pane that displays the shared links
		JEditorPane ed = new JEditorPane();
		ed.setBorder(BorderFactory.createEtchedBorder());
		ed.setContentType("text/html");
		ed.addHyperlinkListener(new DocBuilder$52(this));
		ed.setEditable(false);
		String runtip = form.getValue("runtip");
		StringBuffer buf	= new StringBuffer();
		StringBuffer bufcb = new StringBuffer();
		String output = "";
		// The runtip value is matched by substring, so one holding both "report" and "form" gives
		// two links. These are separated by <br> in the pane and by a newline in the clipboard
		// text.
		if (runtip.indexOf("report") >= 0) {
			output = shareUrl+".pdoc";
			buf.append("<a href=\"").append(output).append("\">[").append(Messages.get("doc.Report")).append("]:").append(output).append("</a>");
			bufcb.append(output);
		}
		if (runtip.indexOf("form") >= 0) {
			if (buf.length() > 0) {
				buf.append("<br>");
				bufcb.append("\n");
			}
			output = shareUrl+".form";
			buf.append("<a href=\"").append(output).append("\">[").append(Messages.get("doc.Form")).append("]:").append(output).append("</a>");
			bufcb.append(output);
		}
		// If runtip holds neither word, the pane body is empty and Copy places an empty string on
		// the clipboard.
		ed.setText("<html><body>"+buf.toString()+"</body></html>");
		SwingUtil.adjustPane(ed);
		String descr = Messages.get("doc.ShareSuccess");
		String[] btArray = new String[] {
			Messages.get("swing.Copy"),
			Messages.get("swing.OK")
		};
		int idx = JOptionPane.showOptionDialog(builder, ed, descr,JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE,null,btArray,null);
		// Index 0 is the first button, Copy. OK (1) or closing the dialog (-1) leave the clipboard
		// untouched.
		if (idx == 0) {
			StringSelection strSel = new StringSelection(bufcb.toString());
			Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			cb.setContents(strSel,null);
		}
	}

}

package com.hg.doc;

import com.hg.swing.InputField;
import com.hg.swing.Resource;
import com.hg.util.Messages;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The image panel of the editor: an image address typed in or chosen from a file, and the
 * addresses used before. Image controls take their source from getImageUrl.
 */
public class SvgPanel extends JPanel {
	private InputField urlField = new InputField();
	private DefaultListModel used = new DefaultListModel();
	private JList list = new JList(used);

	public SvgPanel() {
		super(new BorderLayout());
		JPanel north = new JPanel(new BorderLayout());
		north.add(new JLabel(Messages.get("doc.b.ImageUrl")), BorderLayout.NORTH);
		north.add(urlField, BorderLayout.CENTER);
		JButton browse = new JButton(Resource.getIcon("open"));
		browse.setToolTipText(Messages.get("doc.b.Browse"));
		browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				browse();
			}
		});
		north.add(browse, BorderLayout.EAST);
		add(north, BorderLayout.NORTH);
		add(new JScrollPane(list), BorderLayout.CENTER);
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (list.getSelectedValue() != null) {
					urlField.setText((String) list.getSelectedValue());
				}
			}
		});
	}

	private void browse() {
		FileChooser fc = new FileChooser();
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			urlField.setText(fc.getSelectedFile().toURI().toString());
		}
	}

	/**
	 * The address to use, or null when none is given. It is remembered in the list.
	 */
	public String getImageUrl() {
		String url = urlField.getText().trim();
		if (url.length() == 0) {
			return null;
		}
		if (!used.contains(url)) {
			used.addElement(url);
		}
		return url;
	}
}

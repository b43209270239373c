/*
 * Provides one shared right-click menu with Copy, Paste and Delete items for any component passed
 * to install. A right click records the clicked component as the target and shows the menu at the
 * click point. Choosing an item looks up the action named copy, paste or delete in the target's
 * ActionMap and runs it with the target as event source. Each component therefore supplies the
 * behaviour through its own action map.
 */
package com.hg.doc.files;

import com.hg.swing.Resource;
import com.hg.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class EditPopupMenu extends JPopupMenu implements MouseListener, ActionListener {
	private JMenuItem copyItem = new JMenuItem(Messages.get("swing.Copy"), Resource.getIcon("copy"));
	private JMenuItem pasteItem;
	private JMenuItem deleteItem;
	private JComponent target;
	/**
	 * A single instance serves every installed component, and its target field is overwritten on
	 * each right click.
	 */
	private static EditPopupMenu instance = new EditPopupMenu();
	
	static public void install(JComponent comp) {
		comp.addMouseListener(instance);
	}

	private void setTarget(JComponent target) {
		this.target = target;
	}

	public EditPopupMenu() {
		copyItem.addActionListener(this);
		pasteItem = new JMenuItem(Messages.get("swing.Paste"), Resource.getIcon("paste"));
		pasteItem.addActionListener(this);
		deleteItem = new JMenuItem(Messages.get("swing.Delete"), Resource.getIcon("delete"));
		deleteItem.addActionListener(this);

		add(copyItem);
		add(pasteItem);
		add(deleteItem);
		
		copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
		pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
		deleteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
	}

	//
	// MouseListener
	//

	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) {
			JComponent comp = (JComponent)e.getSource();
			// Only the right button opens the menu, and a disabled component gets none.
			if (!comp.isEnabled())
				return;
			instance.setTarget(comp);
			instance.show(comp, e.getX(), e.getY());
		}
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	//
	// ActionListener
	//

	public void actionPerformed(ActionEvent e) {
		Action a = null;
		Object source = e.getSource();
		// target is the component most recently right-clicked in mouseClicked.
		ActionMap am = target.getActionMap();
		if (source == copyItem)
			a = am.get("copy");
		else if (source == pasteItem)
			a = am.get("paste");
		else if (source == deleteItem)
			a = am.get("delete");
		// A missing or disabled action makes the click do nothing. Otherwise the new event carries
		// the target as source and the action's NAME value as its command.
		if (a != null && a.isEnabled())
			a.actionPerformed(new ActionEvent(target, ActionEvent.ACTION_PERFORMED, (String)a.getValue(Action.NAME)));
	}

}

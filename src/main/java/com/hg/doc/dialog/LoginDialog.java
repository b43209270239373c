/*
 * A modal login form for a server URL and key. Prefilled values come from system properties when
 * serverUrl is set, otherwise from saved AppConfig entries. Confirm checks the fields and starts a
 * LoginTask, which runs saveSettings to connect and persist. On success the task closes the dialog
 * through superConfirm. When a key is required, a register button asks for a mail address and
 * sends it through a RegisterTask.
 */
package com.hg.doc.dialog;

import com.hg.doc.AppConfig;
import com.hg.doc.Loader;
import com.hg.doc.ParamBuilder;
import com.hg.doc.DocService;
import com.hg.swing.Resource;
import com.hg.swing.FormItem;
import com.hg.swing.BaseDialog;
import com.hg.swing.Dialogs;
import com.hg.swing.InputField;
import com.hg.swing.TextFieldSupport;
import com.hg.util.SysMgr;
import com.hg.util.Messages;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class LoginDialog extends BaseDialog {
	
	ParamBuilder client;
	private JCheckBox rememberKey;
	private PasswordToolBar keyPanel;
	InputField urlField;
	
	public LoginDialog(DocService service) {
		buildForm();
		client = service.client;
		setModal(true);
	}

	public void buildForm() {
		urlField = new InputField();
		// The item names "url" and "key" are the keys used later by setItemValue, getItemValue and
		// isEmptyItem.
		items.add(new FormItem("url", Messages.get("doc.Server"), urlField));
		keyPanel = new PasswordToolBar();
		TextFieldSupport.install(keyPanel.passwordField);
		items.add(new FormItem("key", Messages.get("doc.Key"), keyPanel));
		if (Loader.requiresKey()) {
			JButton registerButton = new JButton(Resource.getIcon("privilege"));
			registerButton.setToolTipText(Messages.get("doc.Regist"));
			registerButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt) {
					register();
				}
			});
			keyPanel.add(registerButton, BorderLayout.EAST);
		}
		rememberKey = new JCheckBox(Messages.get("doc.RememberKey"), true);
		JPanel dataPanel = createItemPanel();
		dataPanel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 4));
		getContentPane().add(dataPanel, BorderLayout.CENTER);
		
		JPanel buttonPanel = createButtonPanel();
		buttonPanel.add(rememberKey, 0);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		setSize(360, 132);
		setTitle(Messages.get("doc.Login"));
		locateDialog();
		loadSettings();
	}
	
	private void loadSettings() {
		String url = SysMgr.getProperty("serverUrl");
		// A non-empty serverUrl property fixes the server and makes the field read-only; the key
		// then comes from serverKey, or from the saved key only when the saved URL matches.
		if (url.length() > 0) {
			urlField.setEditable(false);
			urlField.setText(url);
			String key = SysMgr.getProperty("serverKey", null);
			if (key != null) {
				setItemValue("key", key);
			} else if (url.equals(AppConfig.get("docClient.url"))) {
				setItemValue("key", AppConfig.getOrDefault("docClient.key", ""));
			}
		} else {
			setItemValue("url", AppConfig.getOrDefault("docClient.url", Loader.defaultUrl));
			setItemValue("key", AppConfig.getOrDefault("docClient.key", ""));
		}
		// The remember box starts checked unless the saved saveKey value is something other than
		// "true".
		rememberKey.setSelected(AppConfig.getOrDefault("docClient.saveKey", "true").equals("true"));
	}
	
	protected void register() {
		if (urlField.getText().length() == 0) {
			Dialogs.showMessage(this, "请输入服务器地址");
			urlField.requestFocus();
			return;
		}
		String email = Dialogs.input(this, "邮箱地址");
		if (email != null) {
			int atIndex = email.indexOf('@');
			if ((atIndex > 0 && email.indexOf('.', atIndex) >= atIndex)) {
				new RegisterTask(this, getRootPane(), email).launch();
			} else {
				Dialogs.showMessage(this, "无效的邮箱地址");
				// Prompts again until a valid address is given or the input is cancelled, which
				// returns null.
				register();
			}
		}
	}
	
	protected ArrayList createButtons() {
		ArrayList buttons = super.createButtons();
		((JButton)buttons.get(0)).setText(Messages.get("doc.Login"));
		return buttons;
	}
	
	protected void confirm() {
		// Stops without starting a login when the URL is empty, or when a key is required, no
		// serverKey property exists and the key field is empty.
		if (isEmptyItem("url") || (Loader.requiresKey() && SysMgr.getProperty("serverKey", null) == null && isEmptyItem("key"))) {
			return;
		}
		new LoginTask(this, getRootPane()).launch();
	}
	
	final void saveSettings() throws Exception {
		// Connects first, so a failed connection throws before anything is stored; LoginTask calls
		// this on its background thread.
		client.connect(getItemValue("url"), getItemValue("key"));
		// With the remember box unchecked, empty strings are stored for both URL and key.
		AppConfig.put("docClient.url", rememberKey.isSelected() ? getItemValue("url") : "");
		AppConfig.put("docClient.key", rememberKey.isSelected() ? getItemValue("key") : "");
		AppConfig.put("docClient.saveKey", String.valueOf(rememberKey.isSelected()));
	}
	
	/**
	 * Any failure shows its error and the dialog again.
	 */
	public void onResult(boolean ok) {
		if (ok) {
			try {
				saveSettings();
			} catch (Exception e) {
				Dialogs.showError(this, e);
				setVisible(true);
			}
		} else {
			setVisible(true);
		}
	}
	
	/**
	 * Gives LoginTask the base confirm, since confirm here only starts another login task.
	 */
	void superConfirm() {
		super.confirm();
	}

}

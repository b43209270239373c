package com.hg.xdoc.examples;

import com.hg.xdoc.XDocApplet;
import com.hg.xdoc.XDocViewApplet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Does the browser's part for XDocApplet, or for XDocViewApplet when the first argument is "view":
 * the other arguments (name=value, e.g. xdoc=src/test/resources/sample.xdoc or tdoc=...; for the
 * viewer url=... and format=...) are the applet's parameters, handed in by an AppletStub; the page
 * is a JFrame and its AppletContext only prints the documents it is asked to show.
 */
public class AppletExample implements AppletStub {
	private Properties params = new Properties();

	public static void main(String[] args) {
		final AppletExample page = new AppletExample();
		for (int i = 0; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq > 0) {
				page.params.setProperty(args[i].substring(0, eq), args[i].substring(eq + 1));
			}
		}
		final boolean view = args.length > 0 && args[0].equals("view");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				final Applet applet = view ? (Applet) new XDocViewApplet() : new XDocApplet();
				applet.setStub(page);
				applet.init();
				applet.start();
				JFrame frame = new JFrame(applet.getClass().getSimpleName());
				frame.getContentPane().add(applet);
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				frame.addWindowListener(new java.awt.event.WindowAdapter() {
					public void windowClosed(java.awt.event.WindowEvent e) {
						applet.stop();
						applet.destroy();
					}
				});
				frame.setSize(900, 650);
				frame.setVisible(true);
			}
		});
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return getCodeBase();
	}

	public URL getCodeBase() {
		try {
			return new File(".").getAbsoluteFile().toURI().toURL();
		}
		catch (Exception e) {
			return null;
		}
	}

	public String getParameter(String name) {
		return params.getProperty(name);
	}

	public AppletContext getAppletContext() {
		return (AppletContext) Proxy.newProxyInstance(AppletContext.class.getClassLoader(), new Class[] {AppletContext.class},
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] a) {
						if (m.getName().equals("showDocument")) {
							System.out.println("showDocument " + a[0]);
						}
						return null;
					}
				});
	}

	public void appletResize(int width, int height) {
	}
}

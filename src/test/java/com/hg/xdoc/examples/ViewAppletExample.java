package com.hg.xdoc.examples;

import com.hg.xdoc.XDocViewApplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Plays the browser's part for XDocViewApplet: hands in the parameters url and format (args: url
 * [format]), runs init() and start() and shows the applet in a window.
 */
public class ViewAppletExample {
	public static void main(final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				final XDocViewApplet applet = new XDocViewApplet();
				applet.setStub(new AppletStub() {
					public boolean isActive() {
						return true;
					}
					public URL getDocumentBase() {
						return getCodeBase();
					}
					public URL getCodeBase() {
						try {
							return new File(".").getAbsoluteFile().toURI().toURL();
						} catch(Exception e) {
							return null;
						}
					}
					public String getParameter(String name) {
						if(name.equals("url") && args.length > 0) return args[0];
						if(name.equals("format") && args.length > 1) return args[1];
						return null;
					}
					public AppletContext getAppletContext() {
						//the page's scripts and documents are not there: every call does nothing
						return (AppletContext)Proxy.newProxyInstance(AppletContext.class.getClassLoader(),
							new Class[]{AppletContext.class}, new InvocationHandler() {
								public Object invoke(Object proxy, Method m, Object[] a) {
									return null;
								}
							});
					}
					public void appletResize(int width, int height) {
					}
				});
				JFrame frame = new JFrame("XDocViewApplet");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.getContentPane().add(applet);
				frame.setBounds(0, 0, 800, 600);
				frame.setVisible(true);
				applet.init();
				applet.start();
			}
		});
	}
}

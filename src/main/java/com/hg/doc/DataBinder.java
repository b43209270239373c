package com.hg.doc;

import com.hg.sql.SqlSession;

import java.util.Iterator;

import org.dom4j.Document;

/**
 * Hands the data of the editor's data tab to a session, so expressions run against the XML
 * data shown there (with its edits) and the data source properties of the shown document.
 */
public class DataBinder {
	public static void bind(DataTab tab, SqlSession session) {
		if (tab == null || tab.doc == null) {
			return;
		}
		session.data = (Document) tab.getDataDocument().clone();
		session.current = session.data.getRootElement();
		// the session's own data source wins; the document's fills in what it lacks
		Iterator it = tab.doc.properties.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			if (!session.properties.containsKey(key)) {
				session.properties.put(key, tab.doc.properties.get(key));
			}
		}
	}
}

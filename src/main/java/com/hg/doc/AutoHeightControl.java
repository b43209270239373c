package com.hg.doc;

import com.hg.data.RowSet;
import com.hg.sql.SqlSession;
import com.hg.util.HgException;

import java.util.ArrayList;

/**
 * A control for an element that grows with its data rows. Its rows are the element's child
 * boxes (header, detail, footer ...), in order.
 */
public class AutoHeightControl extends DocControl {
	public Object[] rowDefs;
	public String[] rowNames;

	public AutoHeightControl(DocBuilder builder, BoxElement element) {
		super(builder, element);
		ArrayList rows = new ArrayList();
		for (int i = 0; i < element.children.size(); i++)
			if (element.children.get(i) instanceof BoxElement)
				rows.add(element.children.get(i));
		rowDefs = rows.toArray();
		rowNames = new String[rowDefs.length];
		for (int i = 0; i < rowDefs.length; i++) {
			Object t = ((BoxElement) rowDefs[i]).getAttribute("title");
			rowNames[i] = t != null ? t.toString() : ((BoxElement) rowDefs[i]).elementName;
		}
	}

	protected String contentName() {
		return "data";
	}

	/** The rows of the element's data expression. */
	public RowSet fetchRowSet(SqlSession session) throws HgException {
		return queryRows(session, String.valueOf(getContent()));
	}
}

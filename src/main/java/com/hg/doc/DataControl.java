package com.hg.doc;

import com.hg.data.RowSet;
import com.hg.sql.SqlSession;
import com.hg.util.HgException;

/**
 * A control for a data element; its content is the "data" expression (a query or "${path}").
 */
public class DataControl extends DocControl {

	public DataControl(DocBuilder builder, BoxElement element) {
		super(builder, element);
	}

	protected String contentName() {
		return "data";
	}

	/** The rows of the element's data expression. */
	public RowSet loadRowSet(SqlSession session) throws HgException {
		return queryRows(session, String.valueOf(getContent()));
	}
}

package com.hg.sql;

import com.hg.data.RowSet;
import com.hg.doc.DocModel;
import com.hg.util.HgException;
import com.hg.util.Messages;
import com.hg.util.SysMgr;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;

/**
 * The state of one document run: the template model, the model being built, the request
 * parameters, the data document with the current node of relative paths, and a JDBC connection
 * opened on demand from the data source properties "driver", "url", "user" and "password".
 */
public class SqlSession {
    public DocModel model;
    /** the model built items go into (RowFactory.createModel) */
    public DocModel target;
    public Map params = new HashMap();
    /** the data source */
    public Map properties = new HashMap();
    public Document data;
    /** context node of relative paths (the data root element by default) */
    public Object current;
    /** 1-based number of the current repetition, 0 outside one */
    public int index;
    private Connection connection;
    private String connectedUrl;

    /**
     * @param model the template, may be null
     * @param params request parameters, may be null
     */
    public SqlSession(DocModel model, Map params) {
        this.model = model;
        if (params != null) {
            this.params.putAll(params);
        }
        if (model != null) {
            properties.putAll(model.properties);
            data = (Document) model.getDataDocument().clone();
        } else {
            data = DocumentHelper.createDocument();
            data.addElement("data");
        }
        current = data.getRootElement();
    }

    /**
     * The connection to the data source named by the properties (opened once, reopened when the
     * url changes); only when the setting doc.dbEnable is true.
     */
    public Connection getConnection(Map source) throws HgException {
        if (!"true".equals(SysMgr.getProperty("doc.dbEnable"))) {
            throw new HgException(Messages.get("doc.DbDisabled"));
        }
        String url = value(source, "url");
        if (url.length() == 0) {
            throw new HgException("No database url");
        }
        try {
            if (connection != null && !url.equals(connectedUrl)) {
                connection.close();
                connection = null;
            }
            if (connection == null) {
                String driver = value(source, "driver");
                if (driver.length() > 0) {
                    Class.forName(driver);
                }
                connection = DriverManager.getConnection(url, value(source, "user"), value(source, "password"));
                connectedUrl = url;
            }
            return connection;
        } catch (Exception e) {
            throw new HgException(e);
        }
    }

    /** a value of the source, else of the session's properties */
    private String value(Map source, String key) {
        Object v = source != null ? source.get(key) : null;
        if (v == null || v.toString().length() == 0) {
            v = properties.get(key);
        }
        return v != null ? v.toString() : "";
    }

    /**
     * Runs a query with its values as parameters.
     */
    public RowSet query(Map source, String sql, List values) throws HgException {
        try {
            PreparedStatement st = getConnection(source).prepareStatement(sql);
            try {
                for (int i = 0; values != null && i < values.size(); i++) {
                    st.setObject(i + 1, values.get(i));
                }
                ResultSet rs = st.executeQuery();
                try {
                    return new RowSet(rs);
                } finally {
                    rs.close();
                }
            } finally {
                st.close();
            }
        } catch (HgException e) {
            throw e;
        } catch (Exception e) {
            throw new HgException(e);
        }
    }

    public void close() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
        }
        connection = null;
    }
}

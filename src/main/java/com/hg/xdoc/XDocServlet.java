package com.hg.xdoc;

/**
 * xdoc Servlet类.
 */
public class XDocServlet extends com.hg.xs.XDocServlet{
}

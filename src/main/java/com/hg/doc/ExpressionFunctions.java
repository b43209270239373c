/*
 * Recognizes and evaluates aggregate calls over XML nodes. getFunctionName accepts an expression
 * of the form name(...) only when name is xml, xpath, count, sum, avg, max or min. evaluate
 * applies that name to a list of dom4j nodes and returns text. Numeric results go through trimZero
 * so whole numbers print without ".0".
 */
package com.hg.doc;

import java.util.List;

import org.dom4j.Node;

import com.hg.util.NumberUtil;
import com.hg.util.TableFormat;

public class ExpressionFunctions {

    public static String getFunctionName(String expr) {
        String functionName = null;
        // Requiring indexOf > 0 rules out a leading "(", and the name is cut at the first "(". For
        // example, "sum(/a/b)" gives "sum", while "foo(x)" or "sum x" gives null.
        if (expr.indexOf("(") > 0 && expr.endsWith(")")) {
            functionName = expr.substring(0, expr.indexOf("("));
            // Wrapping the name in commas matches only whole entries, so partial names such as
            // "su" or "um" are rejected.
            if (",xml,xpath,count,sum,avg,max,min,".indexOf
                    (","+functionName+",") < 0) {
                functionName = null;
            }
        }
        return functionName;
    }

    public static String evaluate(String function, List nodes) {
        if (function.equals("xml")) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < nodes.size(); i++) {
                buf.append(((Node) nodes.get(i)).asXML());
            }
            return buf.toString();
        }
        else if (function.equals("xpath")) {
            // The result is a single column: a "$XPATH" header row, then each node's unique path.
            // That makes nodes.size()+1 rows before TableFormat renders it.
            String[][] table = new String[nodes.size() + 1][1];
            table[0][0] = "$XPATH";
            for (int i = 0; i < nodes.size(); i++) {
                table[i + 1][0] = ((Node) nodes.get(i)).getUniquePath();
            }
            return TableFormat.toText(table);
        }
        else if (function.equals("count")) {
            return String.valueOf(nodes.size());
        }
        else if (function.equals("sum")) {
            // The sum of no nodes is 0. Values are read with NumberUtil.parse, unlike minMax,
            // which uses Double.parseDouble. For example, "1.5" and "2.5" total 4.0, returned as
            // "4".
            double total = 0;
            for (int i = 0; i < nodes.size(); i++) {
                total += NumberUtil.parse(((Node) nodes.get(i)).getText());
            }
            return trimZero(String.valueOf(total));
        }
        else if (function.equals("avg")) {
            // An empty list returns "" instead of dividing by zero.
            if (nodes.size() > 0) {
                double total = 0;
                for (int i = 0; i < nodes.size(); i++) {
                    total += NumberUtil.parse(((Node) nodes.get(i)).getText());
                }
                return trimZero(String.valueOf(total / nodes.size()));
            }
            else {
                return "";
            }
        }
        else if (function.equals("max")) {
            return minMax(nodes, true);
        }
        else if (function.equals("min")) {
            return minMax(nodes, false);
        }
        else {
            // Any unrecognized function name yields an empty string.
            return "";
        }
    }

    /**
     * A numeric pass runs first. If any text fails Double.parseDouble, the whole list is compared
     * again as strings with compareTo, and ties keep the earlier value. For example, "9","10","x"
     * gives max "x" and min "10".
     */
    private static String minMax(List nodes, boolean max) {
        if (nodes.size() > 0) {
            try {
                // The first value seeds best, so lists holding only negative values work too.
                double best = 0;
                for (int i = 0; i < nodes.size(); i++) {
                    double v = Double.parseDouble(((Node) nodes.get(i)).
                            getText());
                    if (i == 0) {
                        best = v;
                    }
                    else if ((max && best < v) || (!max && best > v)) {
                        best = v;
                    }
                }
                // For example, "3","-2","7" gives max 7.0, which prints as "7".
                return trimZero(String.valueOf(best));
            }
            catch (Exception e) {
                // not all values are numbers: compare them as text
                String best = "";
                for (int i = 0; i < nodes.size(); i++) {
                    String v = ((Node) nodes.get(i)).getText();
                    if (i == 0) {
                        best = v;
                    }
                    else if ((max && best.compareTo(v) < 0) || (!max &&
                            best.compareTo(v) > 0)) {
                        best = v;
                    }
                }
                // Text results skip trimZero, so they come back exactly as the node held them.
                return String.valueOf(best);
            }
        }
        else {
            return "";
        }
    }

    /**
     * Only a trailing ".0" is removed: "4.0" becomes "4", while "4.5" and "1.0E10" are unchanged.
     */
    private static String trimZero(String number){
        if (number.endsWith(".0")){
            return number.substring(0, number.length()-2);
        }
        return number;
    }
}

/*
 * Calls the node-list functions directly on dom4j node lists. min and max compare numbers when
 * every value is numeric, and compare as text once any value is not. getFunctionName returns a
 * name only for a listed function followed by a closed bracketed argument.
 */
package com.hg.doc;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.junit.Test;

public class ExpressionFunctionsTest {
    private static List nodes(String xml) throws Exception {
        // Wraps the fragment in an r root so /r/a selects each a element.
        return DocumentHelper.parseText("<r>" + xml + "</r>").selectNodes("/r/a");
    }

    @Test
    public void minAndMaxCompareNumbersElseText() throws Exception {
        List nums = nodes("<a>-3</a><a>-5.5</a><a>-4</a>");
        assertEquals("-3", ExpressionFunctions.evaluate("max", nums));
        assertEquals("-5.5", ExpressionFunctions.evaluate("min", nums));
        List mixed = nodes("<a>9</a><a>10</a><a>b</a>");
        // The list includes b, so values compare as text: b is greatest, and 10 is least because
        // '1' sorts before '9'.
        assertEquals("b", ExpressionFunctions.evaluate("max", mixed));
        assertEquals("10", ExpressionFunctions.evaluate("min", mixed));
        assertEquals("", ExpressionFunctions.evaluate("max", new ArrayList()));
    }

    @Test
    public void onlyListedNamesAreFunctions() {
        assertEquals("sum", ExpressionFunctions.getFunctionName("sum(/r/a)"));
        assertNull(ExpressionFunctions.getFunctionName("su(/r/a)"));
        assertNull(ExpressionFunctions.getFunctionName("(/r/a)"));
        assertNull(ExpressionFunctions.getFunctionName("sum(/r/a"));
    }
}

/*
 * Runs document templates against data and checks the built elements. One test queries an
 * in-memory H2 database through two bindings whose parameters come from the run's parameter map;
 * it turns on doc.dbEnable and clears it in finally. Another shows that a JDBC binding fails with
 * the DbDisabled message while that setting is off. The last evaluates expressions and functions
 * against inline XML data.
 */
package com.hg.doc;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import com.hg.util.HgException;
import com.hg.util.Messages;
import com.hg.util.SysMgr;

public class DocRunTest {

    @Test
    public void runsADocumentOverAJdbcSource() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive while the JVM runs, so the run's
        // own connection sees the table created here.
        String url = "jdbc:h2:mem:docrun;DB_CLOSE_DELAY=-1";
        Connection c = DriverManager.getConnection(url);
        SysMgr.setProperty("doc.dbEnable", "true");
        try {
            c.createStatement().execute("create table p(name varchar(9), age int);"
                    + "insert into p values('ann',30),('bob',40),('cy',20)");
            DocModel m = new DocModel();
            m.info.title = "Staff";
            m.properties.put("driver", "org.h2.Driver");
            m.properties.put("url", url);
            BindingItem people = new BindingItem("people");
            people.attributes.put("sql", "select name, age from p where age > ? order by age");
            // The ? takes the min parameter, 25: ann (30) and bob (40) match, cy (20) does not,
            // and rows come out ordered by age.
            people.attributes.put("args", "${$min}");
            m.items.add(people);
            // a value with a quote stays a value: no row matches
            BindingItem same = new BindingItem("same");
            same.attributes.put("sql", "select count(*) n from p where name = ?");
            same.attributes.put("args", "${$who}");
            m.items.add(same);
            ListGroup list = new ListGroup(m);
            list.setAttribute("for", "/data/people/row");
            StringElement row = new StringElement(m);
            row.setAttribute("text", "${$i}. ${NAME} ${AGE}");
            row.top = 100;
            row.height = 20;
            list.children.add(row);
            m.body.children.add(list);
            StringElement total = new StringElement(m);
            total.setAttribute("text", "${$m.title}: {%sum(/data/people/row/AGE)%} ${/data/same/row/N}");
            total.setAttribute("condition", "${count(/data/people/row)} > 0");
            m.body.children.add(total);
            StringElement hidden = new StringElement(m);
            hidden.setAttribute("text", "x");
            hidden.setAttribute("condition", "${count(/data/people/row)} > 5");
            m.body.children.add(hidden);
            HashMap params = new HashMap();
            params.put("min", "25");
            // The value arrives as a one-element array and is bound as a query argument, so the
            // quotes stay part of the name and the count is 0.
            params.put("who", new String[]{"ann' or 'a'='a"});
            // The template goes through XML and back first, so the run works on what a saved
            // document holds.
            DocModel run = RowFactory.run(Serializer.read(Serializer.toXml(m, false)), params);
            List built = run.getElements();
            assertEquals(3, built.size());
            assertEquals("1. ann 30", ((BoxElement) built.get(0)).getText());
            assertEquals("2. bob 40", ((BoxElement) built.get(1)).getText());
            // The second repeated row sits one row height lower: 100 + 20 = 120.
            assertEquals(120, ((BoxElement) built.get(1)).top);
            // The title is Staff, the sum of ages is 30 + 40 = 70, and the count from same is 0.
            // The hidden element's condition (2 > 5) is false, which leaves three elements.
            assertEquals("Staff: 70 0", ((BoxElement) built.get(2)).getText());
            // the template keeps its expressions
            assertEquals("${$i}. ${NAME} ${AGE}", row.getText());
        } finally {
            SysMgr.setProperty("doc.dbEnable", null);
            c.close();
        }
    }

    @Test
    public void jdbcSourcesNeedDbEnable() {
        DocModel m = new DocModel();
        BindingItem item = new BindingItem("people");
        item.attributes.put("url", "jdbc:h2:mem:docrun");
        item.attributes.put("sql", "select 1");
        m.items.add(item);
        try {
            // Null parameters are allowed; the failure must come from the disabled database
            // access.
            RowFactory.run(m, null);
            fail();
        } catch (HgException e) {
            assertEquals(Messages.get("doc.DbDisabled"), e.getMessage());
        }
    }

    @Test
    public void expressionsResolveAgainstTheData() {
        DocModel m = new DocModel();
        m.data = "<data><a>x</a><n>1</n><n>2</n></data>";
        // Traced: a and /data/a both give x, count(n) is 2, sum(n, . * 2) is 1*2 + 2*2 = 6, and x
        // != '' gives true.
        assertEquals("x|x|2|6|true", ExprEvaluator.eval("${a}|${/data/a}|${count(n)}|{%sum(n, . * 2)%}|{%${a}!=''%}", m));
        assertEquals("<n>1</n><n>2</n>", ExprEvaluator.eval("{%xml(/data/n)%}", m));
        // an empty node list, an invalid path
        assertEquals("0|0|||", ExprEvaluator.eval("{%count(/data/none)%}|{%sum(/data/none)%}|{%avg(none)%}|{%max(none)%}|${a[}", m));
        StringElement s = new StringElement(m);
        s.setAttribute("text", "v=$[a]");
        // The $[a] form is resolved by evaluateDynamic on the element itself, not by a run.
        s.evaluateDynamic();
        assertEquals("v=x", s.getText());
    }
}

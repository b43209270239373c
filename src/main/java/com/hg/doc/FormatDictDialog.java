/*
 * Edits a dictionary string made of "dict:" followed by key=value pairs separated by semicolons.
 * The pairs are shown in a two-column table whose rows are maps with keys val and attVal. edit
 * parses the string into the model's rows and shows the dialog. Once setVisible returns with
 * confirmed set, it joins the rows back into a string; otherwise it returns null. The toolbar
 * buttons append, insert and delete rows, each first ending any cell edit.
 */
package com.hg.doc;

import com.hg.swing.FormField;
import com.hg.swing.InputField;
import com.hg.swing.MapTableModel;
import com.hg.swing.Resource;
import com.hg.util.Messages;
import com.hg.util.QueryUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

public class FormatDictDialog extends BaseDialog {

    private JTable table;
    private MapTableModel model;

    public FormatDictDialog(Component parent) {
        super(parent);
        setTitle(Messages.getString("doc.FormatDict"));

        JToolBar bar = new Toolbar();
        bar.setRollover(true);

        JButton button = new JButton(Resource.getIcon("appendRow"));
        button.setToolTipText(Messages.getString("swing.Add"));
        button.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                appendRow();
            }
        });
        bar.add(button);

        button = new JButton(Resource.getIcon("addRow"));
        button.setToolTipText(Messages.getString("swing.Insert"));
        button.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                insertRow();
            }
        });
        bar.add(button);

        button = new JButton(Resource.getIcon("delRow"));
        button.setToolTipText(Messages.getString("swing.Delete"));
        button.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                deleteRows();
            }
        });
        bar.add(button);

        JPanel p = new JPanel(new BorderLayout());

        ArrayList dict =
                new ArrayList();

        // The table starts with one blank row, which stays when edit is given a string that
        // doesn't start with "dict:".
        dict.add(new HashMap());

        // Row maps are read and written under the keys val and attVal, and the second array holds
        // the column headers.
        model =
                new MapTableModel(
                new String[]{"val", "attVal"},
                new String[]{Messages.getString("doc.a.DataItem"),
                    Messages.getString("swing.Name")},
                null,
                dict);

        table = new JTable(model);
        table.setRowHeight(24);

        table.getColumnModel().getColumn(0).setCellEditor(
                new CellEditorAdapter(
                new FormField("", "", new InputField())));

        table.getColumnModel().getColumn(1).setCellEditor(
                new CellEditorAdapter(
                new FormField("", "", new InputField())));

        p.add(bar, BorderLayout.NORTH);
        p.add(new JScrollPane(table), BorderLayout.CENTER);
        p.add(super.createButtonPanel(), BorderLayout.SOUTH);

        getContentPane().add(p, BorderLayout.CENTER);

        setSize(240, 300);
        setLocationRelativeTo(parent);
    }

    private void parseDict(String value) {
        if (value.startsWith("dict:")) {
            // Splits after the five-character prefix: "dict:1=Yes;0=No" gives rows {val 1, attVal
            // Yes} and {val 0, attVal No}. Text after a second = in an entry is dropped, and an
            // entry without = sets only val.
            String[] entries = value.substring(5).split(";");

            // Existing rows, including the starting blank row, are replaced.
            model.rows.clear();

            for (int i = 0; i < entries.length; i++) {
                Map entry = new HashMap();
                String[] parts = entries[i].split("=");
                if (parts.length > 0) {
                    entry.put("val", parts[0]);
                }
                if (parts.length > 1) {
                    entry.put("attVal", parts[1]);
                }
                model.rows.add(entry);
            }
        }
    }

    protected void insertRow() {
        // Ends the edit in progress while its row index still points at its row.
        table.editCellAt(-1, -1);

        int selRow = table.getSelectedRow();
        // With no selection the new blank row goes to the top.
        if (selRow < 0) {
            selRow = 0;
        }

        // The new row takes the selected row's index and pushes that row down one, so the
        // selection moves to selRow + 1 to stay on it.
        model.rows.add(selRow, new HashMap());

        if (model.rows.size() > 1) {
            table.setRowSelectionInterval(selRow + 1, selRow + 1);
        }

        table.updateUI();
    }

    protected void deleteRows() {
        // Ends the edit in progress while its row index still points at its row.
        table.editCellAt(-1, -1);

        int[] sel = table.getSelectedRows();
        // From the last, so each removal leaves the earlier indexes in place.
        for (int i = sel.length - 1; i >= 0; i--) {
            model.rows.remove(sel[i]);
        }

        // After removal the selection resets to the first row when any row is left.
        if (model.rows.size() > 0) {
            table.setRowSelectionInterval(0, 0);
        }

        table.updateUI();
    }

    protected void appendRow() {
        // Ends the edit in progress while its row index still points at its row.
        table.editCellAt(-1, -1);

        if (model.rows.size() == 0) {
            model.rows.add(new HashMap());
        } else {
            // Inserts below the selected row; with no selection getSelectedRow returns -1, so the
            // row goes to index 0.
            model.rows.add(table.getSelectedRow() + 1, new HashMap());
        }

        table.updateUI();
    }

    public String edit(String initialDict) {
        String result = null;

        parseDict(initialDict);

        setVisible(true);

        if (confirmed) {
            result = buildDictString();
        }

        return result;
    }

    private String buildDictString() {
        // Commits a pending cell edit so the typed value is in the rows before they are read.
        table.editCellAt(-1, -1);

        List dict = model.rows;

        // Rows are joined as val=attVal separated by semicolons, with missing values becoming
        // empty: rows (1, Yes) and (0, No) give "dict:1=Yes;0=No", and no rows give "dict:".
        StringBuffer dictString = new StringBuffer("dict:");

        if (dict.size() > 0) {
            for (int i = 0; i < dict.size(); i++) {
                HashMap m = (HashMap) dict.get(i);

                if (i > 0) {
                    dictString.append(";");
                }

                dictString.append(QueryUtil.getString(m, "val", ""));
                dictString.append("=");
                dictString.append(QueryUtil.getString(m, "attVal", ""));
            }
        }

        return dictString.toString();
    }
}

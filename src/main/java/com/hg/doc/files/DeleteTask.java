/*
 * Deletes the files at the chosen table rows on the server, one by one, then reloads the panel's
 * current page so the table shows the result.
 */
package com.hg.doc.files;

import com.hg.swing.BackgroundTask;

import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;

class DeleteTask extends BackgroundTask {
    final FileBrowserPanel panel;
    private final int[] rows;
    private final List list;
    DeleteTask(FileBrowserPanel panel, JComponent component, int[] rows, List list) {
        super(component);
        this.panel = panel;
        this.rows = rows;
        this.list = list;
    }

    public void work() throws Exception {
        for (int i = 0; i < rows.length; i++) {
            // Each selected index picks a row map, and its NAME is appended directly to the panel
            // path; a failing delete throws out of work and stops the loop.
            String name = panel.path + ((HashMap) list.get(rows[i])).get("NAME");
            setMessage(name);
            panel.workspace.client.delete(name);
        }
    }
    public void finish() {
        panel.loadPage();
    }
}

/*
 * Uploads the chosen local files one after another into the panel's folder, each under path plus
 * its local name, then reloads the page.
 */
package com.hg.doc.files;

import com.hg.swing.BackgroundTask;

import java.io.File;
import java.io.FileInputStream;

import javax.swing.JComponent;

class UploadTask extends BackgroundTask {
    final FileBrowserPanel panel;
    private final File [] files;
    UploadTask(FileBrowserPanel panel, JComponent component, File[] files) {
        super(component);
        this.panel = panel;
        this.files = files;
    }

    public void work() throws Exception {
        for (int i = 0; i < files.length; i++) {
            // Moves the shared chooser start location to each file as it is uploaded.
            FileBrowserPanel.lastDirectory = files[i].getPath();
            String name = panel.path + files[i].getName();
            setMessage(name);
            FileInputStream inputStream = new FileInputStream(files[i]);
            try {
                panel.workspace.client.upload(inputStream, name
                		);
            } finally {
                // Closed even when the upload fails; a failure ends the loop.
                inputStream.close();
            }
        }
    }
    public void finish() {
        panel.loadPage();
    }
}

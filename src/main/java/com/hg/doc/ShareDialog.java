/*
 * Dialog that asks for a share name and a run tip, which is report, form or both given as
 * "report,form"; confirm does not go ahead while the name field is reported invalid.
 */
package com.hg.doc;

import com.hg.swing.ComboField;
import com.hg.swing.FormField;
import com.hg.swing.InputField;
import com.hg.swing.LabeledItem;
import com.hg.util.Messages;

import java.awt.BorderLayout;

public class ShareDialog extends BaseDialog {

    public ShareDialog(DocBuilder builder) {
        super(builder);
        setTitle(Messages.getString("doc.Share"));

        buildForm();

        setModal(true);
    }

    public void buildForm() {
        fields.add(new FormField("name",
                Messages.getString("swing.Name"),
                new InputField()));

        ComboField runTips = new ComboField();
        // Each item pairs a stored value with a localized label; the combined item's label joins
        // the two labels with a comma.
        runTips.addItem(new LabeledItem("report", Messages.getString("doc.Report")));
        runTips.addItem(new LabeledItem("form", Messages.getString("doc.Form")));
        runTips.addItem(
                new LabeledItem("report,form", new StringBuffer()
                                    .append(Messages.getString("doc.Report"))
                                    .append(",")
                                    .append(Messages.getString("doc.Form"))
                                    .toString()));
        fields.add(new FormField("runtip",
                Messages.getString("doc.m.RunTip"),
                runTips));

        getContentPane().add(createFormPanel(), BorderLayout.CENTER);
        getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);

        setSize(360, 140);
        finishLayout();
    }

    @Override
    public void confirm() {
        // While isFieldInvalid reports the name field, confirm returns without calling the base
        // confirm.
        if (isFieldInvalid("name")) {
            return;
        }

        super.confirm();
    }
}

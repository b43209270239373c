/*
 * A non-modal dialog for picking an image filter and its parameters for the owner's current edit
 * target. The left list holds the filter names; selecting one puts that filter's parameter editor
 * into the right pane of the split pane. Each editor is built once per filter name and then reused
 * from a cache. Editors come from a matching entry in DocState.imgFilters, or else from the
 * built-in FilterEditor. Results are written to the target as ":filter" (the name) and
 * ":filterParam" (comma-joined values), either at once while auto-apply is ticked or when Apply is
 * pressed.
 */
package com.hg.doc;

import com.hg.swing.ColorButton;
import com.hg.swing.ComboField;
import com.hg.swing.ListItem;
import com.hg.swing.ParamItem;
import com.hg.swing.Resource;
import com.hg.util.Messages;
import com.hg.xdoc.XImgFilter;
import com.hg.xdoc.XImgFilterEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A dialog for selecting and applying image filters
 */
@SuppressWarnings("serial")
public class FilterDialog extends BaseDialog implements ActionListener
{

	private JList filterList;
	private JSplitPane splitPane;
	private JCheckBox autoApplyBox;
	private DocBuilder owner;
	/**
	 * Maps a filter name to its XImgFilterEditor, so parameter values a user set for one filter
	 * survive switching to another and back.
	 */
	private HashMap editorCache = new HashMap();
	/**
	 * The editor showing in the right pane; showFilterEditor reassigns it on every call.
	 */
	private XImgFilterEditor currentEditor;

	public void selectFilter(String filter, String param)
	{
		// Linear search by ListItem.value; if no entry matches, nothing is selected and param is
		// ignored.
		ListModel model = filterList.getModel();
		for (int i = 0; i < model.getSize(); i++) {
			if (((ListItem) model.getElementAt(i)).value.equals(filter)) {
				// Setting the index also fires the selection listener, which may already write
				// ":filter" while auto-apply is on.
				filterList.setSelectedIndex(i);
				filterList.scrollRectToVisible(filterList.getCellBounds(i, i));
				splitPane.setRightComponent(showFilterEditor((ListItem) model.getElementAt(i)));
				// Applied after the editor is placed, so the values land in the editor that is now
				// current.
				currentEditor.setParam(param);
				break;
			}
		}
	}

	public FilterDialog(DocBuilder owner)
	{
		super(owner);
		this.owner = owner;
		setModal(false);
		setTitle(Messages.getString("doc.Filter"));
		setSize(460, 240);

		splitPane = new JSplitPane();
		filterList = new JList();
		filterList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e)
			{
				// Nothing to show while no filter is selected.
				if (filterList.getSelectedValue() == null) {
					return;
				}
				// Kept and restored around setRightComponent, because swapping the right component
				// can move the divider.
				int divPos = splitPane.getDividerLocation();
				splitPane.setRightComponent(showFilterEditor((ListItem) filterList.getSelectedValue()));
				if (autoApplyBox.isSelected()) {
					FilterDialog.this.owner.getCurrentEditTarget().putValue(":filter", ((ListItem) filterList.getSelectedValue()).value);
				}
				splitPane.setDividerLocation(divPos);
			}
		});
		filterList.setModel(FilterModels.getFilterList().getModel());
		((ListItem) filterList.getModel().getElementAt(0)).text = " ";
		splitPane.setLeftComponent(new JScrollPane(filterList));
		splitPane.setDividerSize(6);
		splitPane.setDividerLocation(120);
		getContentPane().add(splitPane, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();

		autoApplyBox = new JCheckBox(Messages.getString("doc.AutoApply"));
		autoApplyBox.setSelected(true);
		buttonPanel.add(autoApplyBox);

		JButton okButton = new JButton(Messages.getString("doc.Apply"), Resource.getIcon("ok"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				if (filterList.getSelectedValue() == null) {
					return;
				}
				FilterDialog.this.owner.getCurrentEditTarget().putValue(":filter", ((ListItem) filterList.getSelectedValue()).value);
				// Without an editor only the name is stored, and the target is not refreshed
				// through setTargetQuietly.
				if (currentEditor != null) {
					FilterDialog.this.owner.getCurrentEditTarget().putValue(":filterParam", currentEditor.getParam());
					FilterDialog.this.owner.setTargetQuietly(FilterDialog.this.owner.getCurrentEditTarget(), true);
				}
			}
		});
		buttonPanel.add(okButton);
		JButton cancelButton = new JButton(Messages.getString("swing.Close"), Resource.getIcon("cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				FilterDialog.this.setVisible(false);
				// Closing also refreshes the current target, so changes already applied while the
				// dialog was open are shown.
				FilterDialog.this.owner.setTargetQuietly(FilterDialog.this.owner.getCurrentEditTarget(), true);
			}
		});
		buttonPanel.add(cancelButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		centerDialog();
	}

	/**
	 * Displays the editor for the given filter
	 */
	private Component showFilterEditor(ListItem filter)
	{
		// Cache miss: a plug-in filter whose getName equals the list value takes priority; any
		// other name falls back to FilterEditor.
		if (!editorCache.containsKey(filter.value)) {
			currentEditor = null;
			if (DocState.imgFilters != null) {
				for (int i = 0; i < DocState.imgFilters.size(); i++) {
					XImgFilter imgFilter = (XImgFilter) DocState.imgFilters.get(i);
					if (filter.value.equals(imgFilter.getName())) {
						currentEditor = imgFilter.createEditor();
						break;
					}
				}
			}
			if (currentEditor == null) {
				currentEditor = new FilterEditor(this, filter.value);
			}
			// Lets plug-in editors report parameter changes through this dialog's actionPerformed;
			// FilterEditor ignores the listener and writes through applyParams instead.
			currentEditor.setChangeListener(this);
			editorCache.put(filter.value, currentEditor);
		}
		// Read back from the cache so currentEditor points at this filter's editor on a hit as
		// well as on a miss.
		currentEditor = (XImgFilterEditor) editorCache.get(filter.value);
		return currentEditor.getComp();
	}

	/**
	 * Creates a dummy parameter object
	 */
	private ParamItem createSpacer()
	{
		// Empty name and label with size 100; buildParams appends it to every parameter list and
		// getParam skips it as the last item.
		ParamItem param = new ParamItem("", "", new JLabel());
		param.size = 100;
		return param;
	}

	/**
	 * Called whenever the value of a parameter is changed
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Unlike FilterEditor.applyParams, this writes whether or not auto-apply is ticked.
		owner.getCurrentEditTarget().putValue(":filterParam", currentEditor.getParam());
	}

	static class FilterEditor implements XImgFilterEditor
	{
		private JPanel panel;
		private ArrayList params;
		final FilterDialog dialog;

		/**
		 * Sets value components for a given filter
		 * 
		 * @param dialog
		 *            the owning dialog
		 * @param filter
		 *            name of the filter
		 */
		public FilterEditor(FilterDialog dialog, String filter)
		{	
			// The owning dialog supplies autoApplyBox, owner and the shared paramItems field used
			// to build and read the controls.
			this.dialog = dialog;
			
			// paramItems is set only while buildParamPanel runs and is cleared to null right after
			// it.
			dialog.paramItems = buildParams(filter);
			panel = dialog.buildParamPanel();
			dialog.paramItems = null;
		}

		private ArrayList buildParams(String filter)
		{
			params = new ArrayList();

			// Keys are numbered in the order added, p0, p1, ..., which is the order getParam joins
			// and setParam assigns values.
			int index = 0;
			if (filter.equals("transparent")) {
				// SliderParam arguments are min, max, initial value, major tick spacing and minor
				// tick spacing; here 0 to 255 starting at 128.
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.Transparency"),
						new SliderParam(this, 0, 0xff, 128, 50, 10)));
			}
			else if (filter.equals("quantize")) {
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.ColorCount"), 
						new ChoiceParam(this, 
								new String [] { "2", "4", "8", "16", "32", "64", "128", "256" }, 
								"256")));
			}
			else if (filter.equals("gradual")) {
				// A minor spacing of -1 leaves minor ticks unset.
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.a.Gradual"), 
						new SliderParam(this, 1, 20, 1, 1, -1)));
			}
			else if (filter.equals("bin") || filter.equals("edge")) {
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.Brightness"),
						new SliderParam(this, 0, 0xff, 128, 50, 10)));
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.FrontColor"), 
						new ColorParam(this, Color.BLACK)));
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.BackColor"), 
						new ColorParam(this, Color.WHITE)));
			}
			else if (filter.equals("gray")) {
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.FrontColor"), 
						new ColorParam(this, Color.BLACK)));
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.BackColor"), 
						new ColorParam(this, Color.WHITE)));
			}
			else if (filter.equals("replace")) {
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.Similar"),
						new SliderParam(this, 0, 0xff, 128, 50, 10)));
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.SourceColor"), 
						new ColorParam(this, Color.WHITE)));
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.TargetColor"), 
						new ColorParam(this, new Color(0xff, 0xff, 0xff, 0))));
			}
			else if (filter.equals("contrast")) {
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.Contrast"), 
						new SliderParam(this, 0, 100, 0, 10, -1)));
			}
			else if (filter.equals("rotate") || filter.equals("shear")) {
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.Angle"), 
						new SliderParam(this, 0, 360, 0, 90, 30)));
			}
			else if (filter.equals("twirl")) {
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.Angle"), 
						new SliderParam(this, 0, 360, 90, 90, 30)));
			}
			else if (filter.equals("light")) {
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.Angle"), 
						new SliderParam(this, 0, 360, 150, 90, 30)));
			}
			else if (filter.equals("blur")) {
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.Radius"), 
						new SliderParam(this, 0, 50, 5, 10, 5)));
			}
			else if (filter.equals("3d")) {
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.depth"), 
						new ChoiceParam(this, 
								new String [] { "5", "10", "15", "20", "25", "30" }, 
								"10")));
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.XCoefficient"), 
						new ChoiceParam(this, 
								new String [] { "-2", "-1", "0", "1", "2" }, 
								"1")));
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.YCoefficient"), 
						new ChoiceParam(this, 
								new String [] { "-2", "-1", "0", "1", "2" }, 
								"1")));
			}
			else if (filter.equals("glint")) {
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.Start"),
						new SliderParam(this, 0, 100, 0, 10, 80)));
			}
			else if (filter.equals("emboss")) {
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.Angle"),
						new SliderParam(this, 0, 360, 90, 90, -90)));
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.BackColor"),
						new ColorParam(this, new Color(127, 127, 127))));
			}
			else if (filter.equals("shadow")) {
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.Distance"),
						new SliderParam(this, 0, 100, 5, 10, 5)));
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.Angle"),
						new SliderParam(this, 0, 360, 315, 90, 30)));
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.Radius"),
						new SliderParam(this, 0, 50, 5, 10, 5)));
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.Color"),
						new ColorParam(this, Color.BLACK)));
			}
			else if (filter.equals("glow")) {
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.Radius"),
						new SliderParam(this, 0, 50, 5, 10, 10)));
			}
			else if (filter.equals("dissolve")) {
				params.add(new ParamItem("p" + (index++),
						Messages.getString("doc.fp.Dissolve"),
						new SliderParam(this, 0, 100, 0, 10, 80)));
			}
			else if (filter.equals("scale")) {
				params.add(new ParamItem("p" + (index++),
						"X",
						new ChoiceParam(this, "0.1,0.2,0.3,0.4,0.5,0.6,0.7,0.8,0.9,1".split(","), "1")));
				params.add(new ParamItem("p" + (index++),
						"Y",
						new ChoiceParam(this, "0.1,0.2,0.3,0.4,0.5,0.6,0.7,0.8,0.9,1".split(","), "1")));
			}
			// Every list ends with the spacer, so an unrecognised filter name gets only the spacer
			// and getParam then returns an empty string.
			params.add(dialog.createSpacer());
			return params;
		}

		static class SliderParam extends JSlider
		{
			final FilterEditor editor;
			
			public SliderParam(FilterEditor editor, int min, int max, int value,
					int majorSteps, int minorSteps)
			{
				super(min, max, value);
				this.editor = editor;
				
				setPaintLabels(true);
				setMajorTickSpacing(majorSteps);
				// Zero or negative values skip minor ticks altogether.
				if (minorSteps > 0) {
					setMinorTickSpacing(minorSteps);
				}
				setPaintTicks(true);
				addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent e)
					{
						JSlider source = (JSlider) e.getSource();
						// The tooltip shows the current number, since the labels show only the
						// major ticks; it runs on every change, including during a drag.
						source.setToolTipText("" + source.getValue());
						editor.applyParams();
					}
				});
			}
		}

		/**
		 * Editable choice of preset values
		 */
		static class ChoiceParam extends ComboField
		{
			final FilterEditor editor;
			
			public ChoiceParam(FilterEditor editor, String values[], String value)
			{
				super();
				this.editor = editor;
				
				// Editable, so a value outside the preset list can be typed in.
				setEditable(true);
				for (int i = 0; i < values.length; i++) {
					addItem(values[i]);
				}
				if (value != null) {
					setSelectedItem(value);
				}
				// The listener is registered after the initial selection, so setting the preset
				// does not trigger applyParams.
				addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						editor.applyParams(); 
					}
				});
			}
		}

		/**
		 * Color parameter that re-applies the parameters when the color changes
		 */
		static class ColorParam extends ColorButton
		{
			final FilterEditor editor;
			
			public ColorParam(FilterEditor editor, Color color)
			{
				super(color);
				this.editor = editor;
			}
			
			/**
			 * Re-applies the parameters whenever the chosen colour changes.
			 */
			public void colorChanged()
			{
				editor.applyParams();
			}
		}

		protected void applyParams()
		{
			// With auto-apply off, the change stays in the controls until Apply reads it through
			// getParam.
			if (dialog.autoApplyBox.isSelected()) {
				dialog.owner.getCurrentEditTarget().putValue(
						":filterParam", getParam());
			}
		}

		public Component getComp()
		{
			return panel;
		}

		/**
		 * Left empty because the parameter controls call applyParams directly.
		 */
		public void setChangeListener(ActionListener listener)
		{
		}

		public String getParam()
		{
			// Points the dialog's shared paramItems at this editor's list before reading the
			// values, since other editors may have used it.
			dialog.paramItems = params;
			StringBuffer param = new StringBuffer();
			// Stops before the last item, the spacer; for "bin" the items p0 to p2 give three
			// comma-joined values.
			for (int i = 0; i < params.size() - 1; i++) {
				if (i > 0) {
					param.append(",");
				}
				ParamItem item = (ParamItem) params.get(i);
				
				param.append(dialog.getComponentValue(item.component));
			}
			return param.toString();
		}

		public void setParam(String param)
		{
			// String.split drops trailing empty strings, so "5,," assigns only p0; values beyond
			// the number of items target keys that do not exist.
			String paramList[] = param.split(",");
			dialog.paramItems = params;
			for (int i = 0; i < paramList.length; i++) {
				dialog.setItemValue("p" + i, paramList[i]);
			}
		}
	}

}

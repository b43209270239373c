package com.hg.doc;

import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;

/**
 * Helper class for data flavors and binding expressions used by several editor
 * and support classes.
 */
public class DocHelper
{
	public static final DataFlavor varTreeFlavor = new DataFlavor(Res.getResClass(), "varTree");
	public static final DataFlavor docTreeFlavor = new DataFlavor(Res.getResClass(), "docTree");
	public static final DataFlavor docTreeParamFlavor = new DataFlavor(Res.getResClass(), "docTreeParam");
	public static final DataFlavor xdataFlavor = new DataFlavor(Res.getResClass(), "xdataFlavor");
	public static final DataFlavor bindFlavor = new DataFlavor(Res.getResClass(), "bindFlavor");
	public static final DataFlavor mRectXmlFlavor = new DataFlavor(Res.getResClass(), "mRectXml");
	public static final DataFlavor sRectXmlFlavor = new DataFlavor(Res.getResClass(), "sRectXml");
	public static final DataFlavor sRectXmlTxtFlavor = new DataFlavor(Res.getResClass(), "sRectXmlTxt");
	public static final DataFlavor slideFlavor = new DataFlavor(Res.getResClass(), "slideFlavor");
	public static Rectangle clipBounds = new Rectangle();
	
	/**
	 * Opening of a decode expression; bindControlValue keeps this prefix, less its "${" (the bound
	 * expression brings its own), and the tail after the first '}' of such an expression, and
	 * getDisplayExpression checks for it.
	 */
	private static final String decodePrefix = "{%decode(${";

	/**
	 * Construct and bind a BoxElement according to the data selected from the
	 * variable tree, table or list.
	 *
	 * @param builder
	 *            an instance of the host DocBuilder
	 * @param sidePanelId
	 *            control ID in the side panel, or 0 if a control is to be added
	 *            on the toolbar
	 * @param value
	 *            binding expression
	 * @param path
	 *            path assigned to the bound element
	 * @return the BoxElement of the bound control
	 */
	public static BoxElement createControl(DocBuilder builder, int sidePanelId, String value, String path)
	{
		DocControl control;
		// A positive ID reuses the side-panel control and binds it through bindControlValue; 0 or
		// a negative ID builds a new toolbar control whose value is set as given, without the
		// binding rules.
		if (sidePanelId > 0) {
			control = builder.sidePanel.getControl(sidePanelId);
			// The size mode is set before binding, so the binding step sees an element already
			// marked autoheight.
			if (control instanceof AutoHeightControl) {
				control.element.sizeMode = "autoheight";
			}
			control.element.path = path;
			bindControlValue(builder, control, value);
		}
		else {
			control = new DocControl(builder, builder.getCurrentPage().getDocument());
			control.element.path = "__blank";
			control.setValue(value);
			builder.docToolBar.addControl(control);
		}
		// This applies to both branches and runs after the autoheight step, so a control that is
		// both kinds ends up autosize at 120 x 120.
		if (control instanceof AutoSizeControl) {
			control.element.sizeMode = "autosize";
			control.setSize(120, 120);
		}
		return (BoxElement) control.getBoxElement();
	}

	/**
	 * @return the name of the primary/default attribute for those BoxElements
	 *         that need a binding attribute
	 */
	private static String defaultProperty(BoxElement bo)
	{
		String property = null;
		// The first matching branch wins, so a class that extends two listed types gets the
		// earlier property. Null means the element has no binding attribute and callers fall back
		// to content or setValue.
		if (bo instanceof BoundDataElement || bo instanceof PlainElement || bo instanceof DataElement) {
			property = "data";
		}
		else if (bo instanceof TextElement || bo instanceof AutoSizeBox || bo instanceof ItemElement) {
			property = "text";
		}
		else if (bo instanceof ValueElement || bo instanceof ImportElement) {
			property = "value";
		}
		else if (bo instanceof DocElement) {
			property = ((DocElement) bo).getDefinition().getValueName();
		}
		else if (bo instanceof StringElement || bo instanceof ItemData) {
			property = "src";
		}
		else if (bo instanceof TextRunElement) {
			property = "condition";
		}
		else if (bo instanceof FrameElement) {
			property = "item";
		}
		else if (bo instanceof ShapeElement) {
			property = "shape";
		}
		return property;
	}

	/**
	 * Sets the binding expression of a given BoxElement
	 *
	 * @param builder
	 *            an instance of the host DocBuilder (may be null)
	 * @param bo
	 *            the BoxElement to be bound
	 * @param value
	 *            binding expression
	 */
	public static void bindValue(DocBuilder builder, BoxElement bo, String value)
	{
		String prop = defaultProperty(bo);
		if (prop != null) {
			if (bo instanceof TextRunElement) {
				// The value must not be null. A node expression becomes a boolean test because
				// this property is the run's condition.
				if (value.startsWith("${") && value.endsWith("}")) {
					// replace node expression with non-empty test
					String nodePath = value.substring(2, value.length() - 1);
					// A path that does not resolve becomes a count test. For example
					// "${a/b[2]/text()}" drops "/text()" (7 chars), then "[2]", giving
					// "${count(a/b)} > 0". A resolving path becomes "${bind}".
					if (bo.context.findNode(nodePath, null) == null) {
						if (nodePath.endsWith("/text()")) {
							nodePath = nodePath.substring(0, nodePath.length() - 7);
						}
						if (nodePath.endsWith("]")) {
							nodePath = nodePath.substring(0, nodePath.lastIndexOf("["));
						}
						value = new StringBuffer("${count(").append(nodePath).append(")} > 0").toString();
					}
					else {
						value = "${bind}";
					}
				}
				else if (value.startsWith("{%") && value.endsWith("%}")) {
					// A script "{%x%}" becomes "{%x!=''%}", true when x is non-empty.
					value = new StringBuffer("{%")
							.append(value.substring(2, value.length() - 2))
							.append("!=''%}")
							.toString();
				}
				bo.setAttribute(prop, value);
			}
			else if (bo instanceof ItemData) {
				ItemData itemData = (ItemData) bo;
				// When binding items exist, the first item's name is the attribute that is
				// written; otherwise the value goes to the default "src" property.
				if (itemData.binding != null && itemData.binding.items.size() > 0) {
					itemData.setAttribute(((BindingItem) itemData.binding.items.get(0)).name, value);
				}
				else {
					itemData.setProperty(prop, value);
				}
			}
			else {
				bo.setAttribute(prop, value);
			}
		}
		else {
			// Elements without a default property hold the expression as their content.
			BoxElement.setContent(bo, value);
		}
	}
	
	/**
	 * Sets the binding expression of a given DocControl
	 *
	 * @param builder
	 *            an instance of the host DocBuilder
	 * @param control
	 *            the DocControl to be bound
	 * @param value
	 *            binding expression
	 */
	public static void bindControlValue(DocBuilder builder, DocControl control, String value)
	{
		String decodeExpr = getBindingExpression(control.element);
		// A node expression is placed inside the control's existing decode expression only when
		// that expression starts with the decode prefix and contains a '}'.
		if (value.startsWith("${") && value.endsWith("}") && 
				decodeExpr.startsWith(decodePrefix) && decodeExpr.indexOf("}") > 0) {
			if (value.startsWith("{%") && value.endsWith("%}")) {
				value = value.substring(2, value.length() - 2);
			}
			value = new StringBuffer()
				.append(decodeExpr.substring(0, decodePrefix.length() - 2))
				.append(value)
				.append(decodeExpr.substring(decodeExpr.indexOf("}") + 1))
				.toString();
		}		
		String prop = defaultProperty(control.element);
		if (prop != null) {
			// Same condition rewrite as bindValue, except that a script is wrapped as
			// "{%length(x)%} > 0" instead of compared with ''.
			if (control instanceof ConditionControl) {
				if (value.startsWith("${") && value.endsWith("}")) {
					// replace node expression with non-empty test
					String nodePath = value.substring(2, value.length() - 1);
					if (control.element.context.findNode(nodePath, null) == null) {
						if (nodePath.endsWith("/text()")) {
							nodePath = nodePath.substring(0, nodePath.length() - 7);
						}
						if (nodePath.endsWith("]")) {
							nodePath = nodePath.substring(0, nodePath.lastIndexOf("["));
						}
						value = new StringBuffer("${count(").append(nodePath).append(")} > 0").toString();
					}
					else {
						value = "${bind}";
					}
				}
				else if (value.startsWith("{%") && value.endsWith("%}")) {
					value = new StringBuffer("{%length(")
							.append(value.substring(2, value.length() - 2))
							.append(")%} > 0")
							.toString();
				}
				control.setAttribute(prop, value);
			}
			else if (control instanceof ItemOverlay) {
				// An ItemOverlay's element is taken to be ItemData; the first binding item's name
				// wins over the default property, as in bindValue.
				ItemData itemData = (ItemData) control.element;
				if (itemData.binding != null && itemData.binding.items.size() > 0) {
					itemData.setAttribute(((BindingItem) itemData.binding.items.get(0)).name, value);
				}
				else {
					itemData.setProperty(prop, value);
				}
			}
			else {
				// The attribute is written first; the language below only adds to it.
				control.setAttribute(prop, value);
				if (control instanceof TextControl) {
					if (value.startsWith("${") && value.endsWith("}")) {
						// choose the text language from the bound content
						String content = control.getDataDocument().evalString(value.substring(2, value.length() - 1), "");
						if (content.length() > 0) {
							String lang = "txt";
							if (content.startsWith("<html")) {
								lang = "html";
							}
							else if (content.startsWith("<") || content.startsWith("{") || content.startsWith("[")) {
								lang = "xdoc";
							}
							control.setAttribute("language", lang);
						}
					}
				}
			}
		}
		else {
			// Controls whose element has no default property take the value directly.
			control.setValue(value);
		}	
	}

	/**
	 * @return binding expression of the given BoxElement, or empty string if
	 *         none
	 */
	public static String getBindingExpression(BoxElement bo)
	{
		String valueExpr = "";
		String prop = defaultProperty(bo);
		if (prop != null) {
			// "" is passed as the default for a missing attribute.
			String value = (String) bo.getAttribute(prop, "");
			if (bo instanceof ItemData) {
				ItemData itemData = (ItemData) bo;
				if (itemData.binding != null && itemData.binding.items.size() > 0) {
					// With binding items, the first item's bound value replaces the attribute
					// value.
					value = itemData.getBoundValue(((BindingItem) itemData.binding.items.get(0)).name);
				}
			}
			// Reverses the count test written by bindValue: "${count(a/b)} > 0" minus 8 leading
			// and 6 trailing chars gives "${a/b}". A removed "/text()" or predicate does not come
			// back.
			if (bo instanceof TextRunElement && value.startsWith("${count(") && value.endsWith("} > 0")) {
				return new StringBuffer("${").append(value.substring(8, value.length() - 6)).append("}").toString();
			}
			// Only ${...} and {%...%} forms count as expressions; literal text yields "".
			if ((value.startsWith("${") && value.endsWith("}")) ||
				(value.startsWith("{%") && value.endsWith("%}"))) {
				valueExpr = value;
			}
		}
		if (valueExpr.length() == 0) {
			// && binds tighter than ||. A non-button ImportElement or an auto-bound
			// BoundDataElement with no expression falls back to its path, e.g. path "a/b" gives
			// "${a/b}".
			if (bo instanceof ImportElement && !(((ImportElement) bo).type.equals("button"))
					|| bo instanceof BoundDataElement && ((BoundDataElement) bo).autoBind) {
				valueExpr = new StringBuffer("${").append(bo.path).append("}").toString();
			}
		}
		return valueExpr;
	}

	/**
	 * @return display form of the binding expression of the given BoxElement,
	 *         or empty string if none
	 */
	public static String getDisplayExpression(BoxElement bo)
	{
		String value = getBindingExpression(bo);
		if (value.startsWith(decodePrefix) && value.indexOf("}") > 0) {
			value = new StringBuffer("${")
				.append(value.substring(decodePrefix.length(), value.indexOf("}")))
				.append("}").toString();
		}		
		return value;
	}

}

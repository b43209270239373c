package com.hg.doc;

/**
 * 生成变量树给出的表达式。
 */
public class ExprBuilder {
  /**
   * An attribute of another element, re-evaluated when it changes: "$[name.attr]".
   */
  public static String attributeExpression(DocBuilder builder,String name,
      String attr) {
    return "$["+name+"."+attr+"]";
  }

  /**
   * A field of the rows of a control: "__xpath__a" and plain names give "${a}", an expression is
   * kept.
   */
  public static String fieldExpression(DocBuilder builder,String name,
      String field) {
    if(field.startsWith("${")||field.startsWith("{%"))
      return field;
    if(field.startsWith("__xpath__"))
      field=field.substring(9);
    return "${"+field+"}";
  }

  /**
   * The node set a control repeats over, taken from its binding expression, else its path, else
   * its name; e.g. a control bound to "${orders/order}" gives "orders/order".
   *
   * @param wrap gives "${...}"
   * @param absolute gives a path from the data root, "/orders/order"
   */
  public static String fieldReference(DocBuilder builder,String name,
      boolean wrap,boolean absolute) {
    String ref=name;
    DocModel model=builder!=null&&builder.getCurrentPage()!=null
        ?builder.getCurrentPage().getModel():null;
    DocItem item=model!=null&&model.body!=null?model.body.findByName(name):null;
    if(item instanceof BoxElement) {
      String bind=DocHelper.getBindingExpression((BoxElement)item);
      if(bind.startsWith("${")&&bind.endsWith("}"))
        ref=bind.substring(2,bind.length()-1);
      else if(((BoxElement)item).path!=null&&((BoxElement)item).path.length()>0)
        ref=((BoxElement)item).path;
    }
    if(absolute&&!ref.startsWith("/"))
      ref="/"+ref;
    return wrap?"${"+ref+"}":ref;
  }
}

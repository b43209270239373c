package com.hg.doc;

import com.hg.swing.ListItem;
import com.hg.util.Messages;
import com.hg.xdoc.XImgFilter;

import java.util.Vector;

import javax.swing.JList;

/**
 * 图像滤镜列表。
 */
public class FilterModels {
  /**
   * Ids of the built-in filters; FilterDialog knows the parameters of each.
   */
  public static final String[] filters={"transparent","quantize","gradual",
      "bin","edge","gray","replace","contrast","rotate","shear","twirl",
      "light","blur","3d","glint","emboss","shadow","glow","dissolve","scale"};

  /**
   * A new list on every call: first "" (no filter), then the built-in filters, then the
   * plug-ins of DocState.imgFilters.
   */
  public static JList getFilterList() {
    Vector items=new Vector();
    items.add(new ListItem("",Messages.get("doc.f.none")));
    for(int i=0;i<filters.length;i++)
      items.add(new ListItem(filters[i],Messages.get("doc.f."+filters[i])));
    if(DocState.imgFilters!=null)
      for(int i=0;i<DocState.imgFilters.size();i++) {
        String name=((XImgFilter)DocState.imgFilters.get(i)).getName();
        items.add(new ListItem(name,name));
      }
    return new JList(items);
  }
}

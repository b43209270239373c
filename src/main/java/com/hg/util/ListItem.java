/*
 * Plain data holder for one entry of a list, with public fields for label, value, tooltip, icon,
 * group, flags and position. Its string form is the label.
 */
package com.hg.util;

/**
 * 列表项
 */
public class ListItem {
    public String label;
    public String value;
    public String tooltip;
    public String icon;
    public String group;
    /**
     * Both default to 0 for the no-argument and five-argument constructors.
     */
    public int flags=0;
    public int index=0;
    public ListItem(){

    }
    public ListItem(String label,String value,String tooltip,String icon,String group,int flags, int index){
        this.label=label;
        this.value=value;
        this.tooltip=tooltip;
        this.icon=icon;
        this.group=group;
        this.flags=flags;
        this.index=index;
    }
    public ListItem(String label,String value,String tooltip, String icon,String group){
        this(label,value,tooltip, icon,group,0,0);
    }
    /**
     * @return 显示名称
     */
    public String toString(){
        // Returns the label as it is. With the no-argument constructor this is null until label is
        // assigned.
        return label;
    }
}

/*
 * Base class for extension plugins. It exposes a DocElement's geometry, colours, stroke and
 * attributes, and subclasses override the painting, shape and size hooks. setEle must be called
 * before any getter, because they dereference the element without a null check. getValueName is
 * the only method that tolerates a missing element.
 */
package com.hg.xdoc;

import com.hg.doc.DocElement;
import com.hg.doc.NamedValue;
import com.hg.doc.ExprEvaluator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * 扩展元素。
 * 为扩展插件提供子类继承。
 */
public class ExtEle{
    private DocElement ele;

    public void setEle(DocElement ele){
        this.ele=ele;
    }

    public int getTop(){
        return ele.top;
    }

    public int getLeft(){
        return ele.left;
    }

    /**
     * Width less the inset on both sides. For example, width 100 with inset 5 gives 90. getHeight
     * works the same way.
     */
    public int getWidth(){
        return ele.width-ele.inset*2;
    }

    public int getHeight(){
        return ele.height-ele.inset*2;
    }

    public Color getColor(){
        return ele.color;
    }

    public double getStrokeWidth(){
        return ele.strokeWidth;
    }

    public String getStrokeStyle(){
        return ele.strokeStyle;
    }

    public Color getFillColor(){
        return ele.fillColor;
    }

    public Color getFillColor2(){
        return ele.fillColor2;
    }

    public String getAttribute(String name){
        return getAttribute(name, "");
    }
    public String getAttribute(String name, String defaultValue){
        // The attribute is cast to String, so a non-String value throws ClassCastException. A
        // missing one returns the default.
        String v=(String)ele.getAttribute(name);
        return v!=null ? v:defaultValue;
    }

    /**
     * 重载此方法进行绘制.
     */
    public void paint(Graphics2D g){

    }

    /**
     * 重载此方法返回路径.
     */
    public Shape getShape(){
        return null;
    }

    /**
     * 重载此方法返回首选大小。
     */
    public Dimension getPreferredSize(){
        return new Dimension(0,0);
    }

    public String printEval(String expr){
        // Evaluates the expression against the element's own context, not a global one.
        return ExprEvaluator.eval(expr,ele.context);
    }

    public void setStroke(Graphics2D g){
        ele.applyStroke(g);
    }

    public void addHref(Graphics2D g,Rectangle2D r,String url){
        ele.addHref(g, r, url);
    }

    /**
     * Uses the name of the element's NamedValue. It falls back to "value" when there is no element
     * or no named value.
     */
    public String getValueName(){
        if(this.ele!=null){
            NamedValue namedValue=ele.getNamedValue();
            return namedValue!=null ? namedValue.name:"value";
        }
        else{
            return "value";
        }
    }

    public Shape getExtShape(){
        return ele.getExtShape();
    }
}

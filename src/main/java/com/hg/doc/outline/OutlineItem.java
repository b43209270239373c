/*
 * Content of an outline tree node; text is its label, and leaf marks it as childless without
 * loading.
 */
package com.hg.doc.outline;

import java.util.ArrayList;

/**
 * 大纲树节点的内容，子节点由子类给出
 */
public abstract class OutlineItem {
	public String text = "";
	public boolean leaf = false;

	public OutlineItem() {
	}

	public abstract ArrayList getChildren();

	public String toString() {
		return text;
	}
}

package com.hg.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * A board of a control: the controls of one group of its element (a child that is no box), in
 * order.
 */
public class ControlBoard {
	public String name;
	public DocItem item;
	public List items = new ArrayList();

	public ControlBoard(String name, DocItem item) {
		this.name = name;
		this.item = item;
	}

	public String toString() {
		return name;
	}
}

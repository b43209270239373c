package com.hg.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * A board of a control: the controls of one group of its element (a child that is no box), in
 * order.
 */
public class ControlBoard {
	public String name;
	public List items = new ArrayList();

	public ControlBoard(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}

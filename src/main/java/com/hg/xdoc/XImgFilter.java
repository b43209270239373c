package com.hg.xdoc;

/**
 * 图像滤镜插件。
 * 为插件提供子类继承：getName()为写入":filter"的名称，createEditor()给出参数编辑器。
 */
public class XImgFilter {
	private String name;

	/**
	 * For plug-ins made by reflection: the name is the class name unless getName is overridden.
	 */
	public XImgFilter() {
		name = getClass().getName();
	}

	public XImgFilter(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Null lets the filter dialog use its built-in editor.
	 */
	public XImgFilterEditor createEditor() {
		return null;
	}
}

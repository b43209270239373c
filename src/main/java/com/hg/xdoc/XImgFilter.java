package com.hg.xdoc;

/**
 * 图像滤镜插件。
 * 为插件提供子类继承：getName()为写入":filter"的名称，createEditor()给出参数编辑器。
 */
public class XImgFilter {
	/**
	 * For plug-ins made by reflection: the name is the class name unless getName is overridden.
	 */
	public String getName() {
		return getClass().getName();
	}

	/**
	 * Null lets the filter dialog use its built-in editor.
	 */
	public XImgFilterEditor createEditor() {
		return null;
	}
}

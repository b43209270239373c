package com.hg.xdoc;

import java.awt.image.BufferedImage;

/**
 * 图像滤镜插件。
 * 为插件提供子类继承：getName()为写入":filter"的名称，createEditor()给出参数编辑器，
 * filter()按":filterParam"处理图像。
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

	/**
	 * Returns the filtered image; this base filter leaves it unchanged.
	 */
	public BufferedImage filter(BufferedImage image, String param) {
		return image;
	}
}

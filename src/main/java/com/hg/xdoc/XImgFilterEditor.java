package com.hg.xdoc;

import java.awt.Component;
import java.awt.event.ActionListener;

/**
 * 图像滤镜参数编辑器。参数以逗号分隔的字符串保存(":filterParam")。
 */
public interface XImgFilterEditor {
	public Component getComp();

	public String getParam();

	public void setParam(String param);

	/**
	 * The listener is called whenever the user changes a parameter.
	 */
	public void setChangeListener(ActionListener listener);
}

package com.hg.doc;

/**
 * 跟随当前文档的面板。
 */
public interface DocumentObserver {
  /**
   * 重新载入当前文档的内容。
   */
  public void reload(String counter);

  /**
   * 切换到另一个文档。
   */
  public void setDocument(DocModel model);
}

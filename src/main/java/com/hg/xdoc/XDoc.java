/*
 * Wraps a DocModel so API callers can pass documents between builders and editors. The model is
 * read from a source through DocIO, or supplied by classes in this package through the protected
 * constructor. It is serialized to XML or JSON on request.
 */
package com.hg.xdoc;

import com.hg.doc.DocModel;
import com.hg.doc.Serializer;
import com.hg.doc.JsonWriter;
import com.hg.doc.DocIO;

/**
 * xdoc模型,可从XDocBuilder得到,并能设置到编辑器。
 */
public class XDoc{
    private DocModel model;
    /**
     * Protected, so package classes such as XDocBuilder and XDocEditor can reach the model
     * directly.
     */
    protected DocModel model(){
        return this.model;
    }
    public DocModel getModel(){
        return model();
    }
    protected XDoc(DocModel model){
        this.model=model;
    }
    /**
     * @param source 文档来源
     */
    public XDoc(String source) throws Exception{
        // Passes "" as the format, leaving format detection to DocIO.read.
        this(DocIO.read(source,""));
    }
    /**
     * 输出xml格式
     */
    public String toXml(){
        return Serializer.toXml(this.model(), true);
    }
    /**
     * 输出json格式
     */
    public String toJson(){
        return JsonWriter.toJson(this.model());
    }
}

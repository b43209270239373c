package com.hg.doc;

import java.io.InputStream;

/**
 * 文档资源(com/hg/doc/下的资源文件)
 */
public class Res {
    /**
     * Class that owns the resources; also the representation class of the editor's drag flavors.
     */
    public static Class getResClass() {
        return Res.class;
    }

    /**
     * @return resource relative to com/hg/doc/, e.g. "conf/docConst.xml"; null when missing
     */
    public static InputStream getResStream(String path) {
        return Res.class.getResourceAsStream(path);
    }
}

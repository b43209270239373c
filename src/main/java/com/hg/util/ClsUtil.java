/*
 * Checks at run time whether optional libraries are available, and calls methods reflectively by
 * class and method name. Each library name maps to one probe class. hasLib loads that class from
 * the class path, or else from a jar in the server's _lib/ folder when a server URL is set, and
 * stores the result as a Boolean in the same map so later calls skip loading. checkLib and addLib
 * use the same map, while copyJars separately mirrors listed jars from one directory to another.
 */
package com.hg.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;

/**
 * 类，库入口类
 * 
 */
public class ClsUtil {
    /**
     * Values start as probe class names and are replaced by Boolean.TRUE or FALSE once a library
     * has been checked or added; this shared static map has no locking.
     */
    private static HashMap libraryClasses = new HashMap();
    private static String serverLibUrl;

    static public boolean viewLibLoad;

    static public boolean threadLoadLib;

    static {
        libraryClasses.put("poi", "org.apache.poi.hssf.usermodel.HSSFWorkbook");
        libraryClasses.put("jfreechart", "org.jfree.chart.JFreeChart");
        libraryClasses.put("filters", "com.jhlabs.image.GrayscaleFilter");
        libraryClasses.put("itext", "com.lowagie.text.pdf.PdfWriter");
        libraryClasses.put("fgio", "org.freehep.graphics2d.VectorGraphics");
        libraryClasses.put("mail", "javax.mail.Message");
        libraryClasses.put("rsyntax", "org.fife.ui.rsyntaxtextarea.RSyntaxTextArea");
        libraryClasses.put("batik", "org.apache.batik.transcoder.TranscoderInput");
        libraryClasses.put("bcprov", "org.bouncycastle.asn1.ASN1OctetString");
        // A serverUrl of "app" or "app/" both give "app/_lib/"; an empty property leaves
        // serverLibUrl null, which turns off remote loading in hasLib.
        String serverUrl = SysMgr.getProperty("serverUrl", "");
        if (serverUrl.length() > 0) {
            serverLibUrl = serverUrl;
            if (!serverLibUrl.endsWith("/")) {
                serverLibUrl += "/";
            }
            serverLibUrl += "_lib/";
        }
        viewLibLoad = false;
        threadLoadLib = false;
    }

    /**
     * 调用静态方法
     * 
     * @param className
     *            类名
     * @param methodName
     *            方法名
     */
    public static Object callStatic(String className, String methodName) throws HgException {
        // Empty type and argument arrays select the public static method that takes no parameters.
        return callStatic(className, methodName, new Class[0], new Object[0]);
    }
    
    /**
     * 调用带参数的静态方法
     * 
     * @param className
     *            类名
     * @param methodName
     *            方法名
     * @param types
     *            参数类型
     * @param objs
     *            参数
     */
    public static Object callStatic(String className, String methodName, Class[] types, Object[] objs)
            throws HgException {
        try {
            Class cls = Class.forName(className);
            Method method = cls.getMethod(methodName, types);
            // A null target works because the method is static; any failure, whether a missing
            // class, a missing method or an exception thrown inside the method, is rewrapped as
            // HgException.
            return method.invoke(null, objs);
        } catch (Throwable ex) {
            throw new HgException(ex);
        }
    }

    /**
     * 指定类是否存在(有class)
     * 
     * @param className
     *            类名
     * @return 类是否存在
     */
    public static boolean hasCls(String className) {
        try {
            // Class.forName also initializes the class, so a class that exists but fails in its
            // static initializer is reported as absent because Throwable is caught.
            Class.forName(className);
            return true;
        } catch (Throwable ex) {
            return false;
        }
    }

    /**
     * 检查类是否可用，如果不可用，抛出Exception
     * 
     * @param libname
     *            库名
     * @throws HgException
     */
    public static void checkLib(String libname) throws HgException {
        if (!hasLib(libname)) {
            // The message names the jar as the library name plus ".jar", the same file name hasLib
            // fetches from the server.
            throw new HgException(Messages.getMessage("doc.LibraryNotFound",
                    libname + ".jar"));
        }
    }

    /**
     * 指定程序库是否存在
     * 
     * @param libname
     *            库名
     * @return true or false
     */
    public static boolean hasLib(String libname) {
        try {
            // An unknown name gives null here, so toString throws, the outer catch stores FALSE
            // and the method returns false.
            Object o = libraryClasses.get(libname);
            if (!(o instanceof Boolean)) {
                String className = o.toString();
                try {
                    Class.forName(className);
                    libraryClasses.put(libname, Boolean.TRUE);// 类存在，true
                } catch (Throwable ex) {
                    // 类装入错误
                    if (serverLibUrl != null) {
                        // For library "poi" this fetches poi.jar from the _lib/ folder; a
                        // malformed URL or a class that still cannot load ends in the outer catch,
                        // which records FALSE.
                        String u = serverLibUrl + libname + ".jar";
                        HgLogger.info("加载程序库:" + u);
                        URL url = new URL(u);
                        URL[] urls = { url };
                        URLClassLoader loader = new URLClassLoader(urls);
                        Class.forName(className, true, loader);
                        libraryClasses.put(libname, Boolean.TRUE);
                    } else {
                        libraryClasses.put(libname, Boolean.FALSE);
                    }
                }
            }
        } catch (Throwable ex) {
            libraryClasses.put(libname, Boolean.FALSE);
        }
        // Once a Boolean is stored it is returned without another load attempt, so a library that
        // failed once stays reported as missing.
        return ((Boolean) libraryClasses.get(libname)).booleanValue();
    }

    /**
     * 取简单类名
     * 
     * @param obj
     *            对象
     * @return 简单类名
     */
    public static String getSimpleName(Object obj) {
        String className = obj.getClass().getName();
        if (className.indexOf(".") >= 0) {
            // Only the package is removed; a nested class keeps its outer name, so
            // "a.b.Outer$Inner" becomes "Outer$Inner".
            className = className.substring(className.lastIndexOf(".") + 1);
        }
        return className;
    }

    /**
     * 调用方法
     * 
     * @param object
     *            要调用的对象
     * @param methodName
     *            方法名
     * @param args
     *            参数
     * @return 返回值
     */
    public static Object invoke(Object object, String methodName, Object args[]) throws Throwable {
        Class [] parameterTypes = new Class[args.length];
        // Types come from the arguments' runtime classes and getMethod needs an exact match, so an
        // Integer argument will not find a method declared with int or Number; a null argument is
        // looked up as Object.
        for (int i = 0; i < parameterTypes.length; i++)
            if (args[i] != null)
                parameterTypes[i] = args[i].getClass();
            else
                parameterTypes[i] = Object.class;
        return invoke(object, methodName, args, parameterTypes);
    }

    /**
     * 调用方法
     * 
     * @param object
     *            要调用的对象
     * @param methodName
     *            方法名
     * @param args
     *            参数
     * @param paramCls
     *            参数类型
     * @return 返回值
     */
    public static Object invoke(Object object, String methodName, Object[] args, Class[] paramCls)
            throws Throwable {
        Class cls = object.getClass();
        Method method = cls.getMethod(methodName, paramCls);
        return method.invoke(object, args);
    }

    /**
     * copy默认jar into work dir start
     * 
     * @param srcDir
     *            源目录
     * @param destDir
     *            目标目录
     */
    public static void copyJars(String srcDir, String destDir) throws Exception {
        // 要放工作区下的jar
        String jarList = SysMgr
                .getProperty("doc.downJar",
                        "xdoc.jar,rsyntax.jar,jfreechart.jar,poi.jar,itext.jar,fgio.jar,filters.jar,batik.jar");
        String jarNames[] = jarList.split(",");
        File updateFile = new File(destDir + "/" + "update.txt");
        // update.txt gets a "name=size" line for each listed jar found in srcDir, except
        // license.jar, which is neither listed nor copied.
        if (!updateFile.exists() || updateFile.lastModified() < System.currentTimeMillis()) {
            // 看看是否有jar更新，传到工作区中备用
            OutputStream fos = new FileOutputStream(updateFile);
            // 写入版本信息
            PrintWriter pw = new PrintWriter(new OutputStreamWriter(fos, "utf-8"));
            for (int i = 0; i < jarNames.length; i++) {
                // copy file
                File src = new File(srcDir + "/" + jarNames[i]);
                // Listed names with no matching file in srcDir are skipped and get no update.txt
                // line.
                if (src.exists() && src.isFile()) {
                    if (src.getName().equals("license.jar"))
                        continue;// license.jar不能更新
                    File dest = new File(destDir + "/" + src.getName());
                    pw.println(src.getName() + "=" + src.length());
                    // A jar is copied only when the destination is missing or differs in length,
                    // so equal size counts as up to date; a failed copy is silently skipped and
                    // the remaining jars are still processed.
                    if (!dest.exists() || src.length() != dest.length()) {
                        try {
                            FileCopier.copy(src.getPath(), dest.getPath());
                        } catch (Exception ex) {
                        }
                    }
                }
            }
            pw.flush();
            pw.close();
        } else {
            // Reached when update.txt exists with a modification time not earlier than now;
            // nothing is copied and the ConfigFile cache is cleared instead.
            ConfigFile.cache = null; // 清空缓冲
        }
    }

    /**
     * 增加库,库允许下载时自动加载库
     * 
     * @param libname
     *            库名
     * @param path
     *            库路径(如：file://c://abc.jar)
     */
    public static void addLib(String libname, String path) {
        try {
            URL url = new URL(path);
            URL[] urls = { url };
            URLClassLoader loader = new URLClassLoader(urls);
            // An unknown library name becomes the string "null" here, so loading fails and FALSE
            // is stored; otherwise the probe class is loaded through a new loader over the given
            // path.
            Class.forName(String.valueOf(libraryClasses.get(libname)), true, loader);
            libraryClasses.put(libname, Boolean.TRUE);
        } catch (Throwable ex) {
            libraryClasses.put(libname, Boolean.FALSE);
        }
    }
}

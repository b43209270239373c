/*
 * Opens the response stream of an HTTP connection and works out a type, a charset and a file name
 * from the response headers and the URL. The type is taken first from the Content-Type header,
 * then replaced by the extension of a Content-Disposition filename. If neither is present, it
 * falls back to the URL path's extension. The caller reads the body through getInputStream, and
 * nothing here closes that stream.
 */
package com.hg.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 远程URL内容
 */
public class HttpContent{
    private InputStream stream;
    private String mimeType=null;
    private String charset=null;
    private String fileName=null;
    /**
     * The connection is opened by getInputStream before any header is read, so a failed request
     * throws IOException from here.
     */
    public HttpContent(HttpURLConnection conn)throws IOException{
        this.stream=conn.getInputStream();
        String contentType=conn.getContentType();
        if(contentType!=null){
            // Splits the header on ';'. For example, text/html; charset="UTF-8" gives the media
            // type in arr[0] and the charset parameter in a later element.
            String[] arr=contentType.split(";");
            mimeType=MimeTypes.getMimeType(arr[0].trim());
            for(int i=0;i<arr.length;i++){
                // The match is case-sensitive and needs lower-case "charset=". Only the first
                // charset parameter is used.
                if(arr[i].trim().startsWith("charset=")){
                    this.charset=arr[i].trim();
                    // Drops the 8 characters of "charset=", then strips one pair of surrounding
                    // quotes. So "UTF-8" in quotes becomes UTF-8.
                    this.charset=charset.substring(8);
                    if(this.charset.startsWith("\"")&&charset.endsWith("\"")){
                        this.charset=this.charset.substring(1,this.charset.length()-1);
                    }
                    break;
                }
            }
        }
        String disposition=conn.getHeaderField("Content-Disposition");
        if(disposition!=null){
            String[] arr=disposition.split(";");
            for(int i=0;i<arr.length;i++){
                if(arr[i].trim().startsWith("filename=")){
                    // Removes the 9 characters of "filename=". For example, attachment;
                    // filename="a.pdf" yields a.pdf once the quotes are stripped.
                    this.fileName=arr[i].trim().substring(9);
                    if(this.fileName.startsWith("\"") && this.fileName.endsWith("\"")){
                        this.fileName=fileName.substring(1,fileName.length()-1);
                    }
                    // This overrides the type taken from Content-Type with the extension of the
                    // attachment name.
                    this.mimeType=FileCopier.getExtension(fileName);
                    break;
                }
            }
        }
        String urlPath=conn.getURL().getPath();
        if(this.fileName==null && urlPath!=null){
            // With no Content-Disposition filename, the last path segment is URL-decoded and used
            // as the name.
            this.fileName=StringCodec.urlDecode(FileCopier.getFileName(urlPath));
        }
        if(this.mimeType==null){
            if(urlPath!=null){
                this.mimeType=FileCopier.getExtension(urlPath);
            }
            else{
                this.mimeType="";
            }
        }
        // A "txt" type from a URL with no query string is changed to "xdoc" when the path itself
        // ends in an xdoc extension.
        if("txt".equals(this.mimeType) && conn.getURL().getQuery()==null){//没有查询参数的txt,根据路径修正
            if(urlPath!=null && FileCopier.getExtension(urlPath).equals("xdoc")){
                this.mimeType="xdoc";
            }
        }
    }
    public InputStream getInputStream(){
        return stream;
    }
    /**
     * @return 根据扩展名和ContentType返回文件类型
     */
    public String getMimeType(){
        return mimeType!=null ? mimeType:"";
    }
    /**
     * @return 字符集
     */
    public String getCharset(){
        return charset!=null ? charset:"";
    }
    /**
     * @return 文件名
     */
    public String getFileName(){
        // Unlike the other getters, this one can return null, because no "" fallback is applied.
        return fileName;
    }
}

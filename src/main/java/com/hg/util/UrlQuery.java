/*
 * Parses the query string of a URL into decoded key/value pairs and answers lookups with a
 * default.
 */
package com.hg.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 地址栏参数
 */
public class UrlQuery{
    private URL url;
    private Map params=null;
    /**
     * A malformed URL is only logged. url stays null and every lookup then sees an empty parameter
     * map.
     */
    public UrlQuery(String urlString){
        try{
            this.url=new URL(urlString);
        }
        catch(MalformedURLException e){
            HgLogger.error(e);
        }
    }
    public String getParam(String key, String defaultValue){
        // Lookup and default handling are left to QueryUtil. This class only supplies the parsed
        // map.
        return QueryUtil.getParam(getParams(),key,defaultValue);
    }
    /**
     * Parses once, on first use, and caches the map for later calls.
     */
    private Map getParams(){
        if(this.params==null){
            params=new HashMap();
            if(this.url!=null){
                String query=this.url.getQuery();
                if(query!=null){
                    String[] pairs=query.split("&");
                    if(pairs!=null){
                        for(int i=0;i<pairs.length;i++){
                            // The limit of 2 keeps any further '=' in the value: a=b=c gives key a
                            // with value b=c, and a bare flag gives flag with "". For duplicate
                            // keys the last pair wins, because HashMap.put replaces it.
                            String[] arr=pairs[i].split("=",2);
                            if(arr.length==1){
                                params.put(StringCodec.urlDecode(arr[0]),"");
                            }
                            else if(arr.length==2){
                                params.put(StringCodec.urlDecode(arr[0]),StringCodec.urlDecode(arr[1]));
                            }
                        }
                    }
                }
            }
        }
        return params;
    }
}

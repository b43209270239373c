/*
 * Wraps a plain Map and adds typed getters that take default values and typed setters that box
 * primitives before storing them. Every read and write goes straight to the wrapped map, so the
 * DataMap and any code holding the same Map see the same entries.
 */
package com.hg.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据映射表, Map封装, 方便类型默认转换
 */
public class DataMap{
    /**
     * Raw, untyped map. It may be shared with the caller, because the Map constructor and setMap
     * store the given reference as it is.
     */
    private Map map;
    public DataMap(){
        this(new HashMap());
    }
    public DataMap(Map map){
        this.map=map;
    }
    public Map getMap(){
        return map;
    }
    public void setMap(Map map){
        this.map=map;
    }
    public Object get(Object key){
        return map.get(key);
    }
    /**
     * Passes the raw value and the default to ValueConverter, so the missing-key and wrong-type
     * rules are the converter's rules.
     */
    public String getString(Object key,String defaultValue){
        return ValueConverter.toStringOr(get(key),defaultValue);
    }
    public boolean getBoolean(Object key,boolean defaultValue){
        return ValueConverter.toBoolean(get(key),defaultValue);
    }
    public int getInt(Object key,int defaultValue){
        return ValueConverter.toInt(get(key),defaultValue);
    }
    public double getDouble(Object key,double defaultValue){
        return ValueConverter.toDouble(get(key),defaultValue);
    }
    /**
     * Uses "" as the default, so callers get the converter's result for "" when the key is absent.
     */
    public String getString(Object key){
        return getString(key,"");
    }
    public void put(Object key,Object value){
        map.put(key,value);
    }
    public void putBoolean(Object key,boolean value){
        // Stores the value boxed, so a later get returns a Boolean object and not a primitive.
        map.put(key,new Boolean(value));
    }
    public void putInt(Object key,int value){
        map.put(key,new Integer(value));
    }
    public void putDouble(Object key,double value){
        map.put(key,new Double(value));
    }
    /**
     * Copies every entry of the other wrapper's map into this one. On a duplicate key, the
     * incoming value replaces the existing one.
     */
    public void putAll(DataMap dataMap){
        map.putAll(dataMap.map);
    }
    public boolean containsKey(Object key){
        return map.containsKey(key);
    }
    public void remove(Object key){
        map.remove(key);
    }
    public void clear(){
        map.clear();
    }

}

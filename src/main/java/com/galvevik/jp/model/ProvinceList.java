/*
 * Immutable pair: key and value are set once in the constructor and only read afterwards.
 */
package com.galvevik.jp.model;

/**
 * 登录时可选的区域。value是显示的名称,key是登录时作为areaSign发给服务器的值。
 */
public class ProvinceList {

    private String key;
    private String value;

    public ProvinceList(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}

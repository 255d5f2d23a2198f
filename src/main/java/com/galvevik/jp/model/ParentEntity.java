/*
 * Group of courses: getData returns the list last passed to setData, or null if none was set.
 */
package com.galvevik.jp.model;

import java.util.List;

/** One group of a course list: {"ItemName": ..., "Data": [course, ...]}. */
public class ParentEntity {

    private String ItemName;
    private List<ChildEntity> Data;

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public List<ChildEntity> getData() {
        return Data;
    }

    public void setData(List<ChildEntity> data) {
        Data = data;
    }
}

/*
 * Generic holder pairing a list of items of type D with a total count, exposed through plain
 * getters and setters.
 */
package com.talravia.jtchat.bean;

import java.util.List;

public class BaseResultTotalListInfo<D>{

    public int total;

    public List<D> list;

    public List<D> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void setList(List<D> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

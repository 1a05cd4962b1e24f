/*
 * Generic page of results, holding a total count and one page's items; only the item list has a
 * getter.
 */
package com.ralrilor.app.paylibrary.network.response;

import java.util.List;

/**
 * 分页数据
 */
public class RetDate<T> {
    private int total;
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}

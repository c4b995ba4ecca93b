/*
 * An area entry parsed from a JSON list. compareTo orders by id only, so sorting gives ascending
 * ids and equal ids compare as equal.
 */
package com.talletix.mifm.lib.net.util;

/**
 * 地区列表中的一项，对应 assets/area/list_&lt;语言&gt;.json 中 areaList 的 {id, name}。
 * id 与 AreaUtils 中的地区编号一致（1-11），列表按 id 升序排列。
 */
public class AreaBean implements Comparable<AreaBean> {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(AreaBean o) {
        return Integer.compare(id, o.id);
    }
}

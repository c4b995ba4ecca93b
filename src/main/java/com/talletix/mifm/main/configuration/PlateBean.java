/*
 * Holds the ordered plate list as a bare field with getter and setter, so it can be stored and
 * read back whole; the list may be null.
 */
package com.talletix.mifm.main.configuration;

import java.util.List;

/**
 * Saved form of the home plates (InfoUtil.setPlateList): the plates in list order, each with its
 * show or hide type.
 */
public class PlateBean {

    private List<FunctionModel> list;

    public List<FunctionModel> getList() {
        return list;
    }

    public void setList(List<FunctionModel> list) {
        this.list = list;
    }
}

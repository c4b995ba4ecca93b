/*
 * Carries a list of city entries, each with an address string and a head string, behind plain
 * getters and setters. The list field is also public, so it can be read or replaced without them.
 */
package com.talletix.mifm.bean;

import java.util.ArrayList;

/**
 * Holds a public list that may be null until set; callers should check before iterating.
 */
public class ChooseCityBean {
    public ArrayList<CityBean> cbean;

    public ArrayList<CityBean> getCbean() {
        return cbean;
    }

    /**
     * Stores the list itself, not a copy, so later changes to it show here.
     */
    public void setCbean(ArrayList<CityBean> cbean) {
        this.cbean = cbean;
    }

    /**
     * Static nested class so it can be built without an outer ChooseCityBean instance.
     */
    public static class CityBean {
        private String addres;
        private String head;

        public String getAddres() {
            return addres;
        }

        public void setAddres(String addres) {
            this.addres = addres;
        }

        public String getHead() {
            return head;
        }

        public void setHead(String head) {
            this.head = head;
        }
    }
}

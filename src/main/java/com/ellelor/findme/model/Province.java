/*
 * Two-level area list: a Province has a name and a list of Cities, and each of those holds only
 * its own name.
 */
package com.ellelor.findme.model;

import java.util.List;

public class Province {

    private String areaName;
    /**
     * Null until setCities is called; the getter returns the stored list itself, so edits through
     * it change this province.
     */
    private List<Cities> cities;

    public String getAreaName() {
        return areaName;
    }

    public List<Cities> getCities() {
        return cities;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setCities(List<Cities> cities) {
        this.cities = cities;
    }

    public static class Cities {
        private String areaName;

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }
    }
}

/*
 * A province as Gson maps it: getPickerViewText gives its name, getCityList its cities, and each
 * City its name and area names; the fields are set only by deserialization, so a missing key
 * leaves null.
 */
package com.prinoza.bean;

import java.util.List;

/**
 * One province of assets/province.json, read with Gson: {"name", "city": [{"name", "area": [..]}]}.
 */
public class JsonBean {
    private String name;
    private List<City> city;

    public String getPickerViewText() {
        return name;
    }

    public List<City> getCityList() {
        return city;
    }

    public static class City {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}

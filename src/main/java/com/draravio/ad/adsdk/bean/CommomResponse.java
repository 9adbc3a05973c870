/*
 * Mirrors the JSON of a plan answer: code and msg come from BaseData, and the ads sit two lists
 * deep. Each plan carries its click url, display time, ad type and the materials to show. Field
 * names match the JSON keys, which is why they keep underscores.
 */
package com.draravio.ad.adsdk.bean;

import com.draravio.ad.adsdk.net.BaseData;

import java.util.List;

/** The ad plan answer of getPlan: data.plan_data[].material_list[]. */
public class CommomResponse extends BaseData {

    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private List<PlanDataBean> plan_data;

        public List<PlanDataBean> getPlan_data() { return plan_data; }
    }

    public static class PlanDataBean {
        private String plan_id;
        private String click_url;
        /**
         * Kept as a String, so callers parse it into a number themselves.
         */
        private String display_time;
        private String ads_type;
        private List<MaterialListBean> material_list;
        private List<MaterialListBean> next_material_list;

        public String getPlan_id() { return plan_id; }
        public String getClick_url() { return click_url; }
        public String getDisplay_time() { return display_time; }
        public String getAds_type() { return ads_type; }
        public List<MaterialListBean> getMaterial_list() { return material_list; }
        public List<MaterialListBean> getNext_material_list() { return next_material_list; }
    }

    public static class MaterialListBean {
        private String id;
        private String url;
        private String title;
        private String description;
        /**
         * Declared as Object so the meta value is accepted whatever JSON shape it has.
         */
        private Object meta;

        public String getId() { return id; }
        public String getUrl() { return url; }
        public String getTitle() { return title; }
        public String getDescription() { return description; }
        public Object getMeta() { return meta; }
    }
}

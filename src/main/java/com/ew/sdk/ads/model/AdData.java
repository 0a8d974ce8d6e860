/*
 * Holds one ad slot's settings on top of AdBase's type and name: the slot id, page and weight,
 * plus, for layered aggregation, a layer name and a list of AdId entries that each carry an id, a
 * name and a price.
 */
package com.ew.sdk.ads.model;

import java.util.List;

/**
 * @Desc 广告数据
 */
public class AdData extends AdBase {
    /**获取广告加载需要填的广告位id的具体值*/
    public String     adId;
    /** 广告所在页面 */
    public String     page;
    /** 广告权重值 */
    public Integer    weight;
    /**聚合广告每一层的名称，默认为default*/
    public String     layerName       = "default";
    /**聚合广告的每一个广告数据，包括平台数据和广告价格数据*/
    public List<AdId> adIds;

    /**
     * The no-argument form passes null for both type and name.
     */
    public AdData() {
        super(null, null);
    }

    public AdData(String type, String name) {
        super(type, name);
    }

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();
        info.append("type : ").append(type).append(", ");
        info.append("name : ").append(name).append(", ");
        info.append("adId : ").append(adId).append(", ");
        info.append("page : ").append(page).append(", ");
        info.append("weight : ").append(weight).append(", ");
        // The layer name and each AdId entry are printed only when adIds is non-empty; a null or
        // empty list prints just the layer name and ends with a semicolon.
        if ( this.adIds != null && this.adIds.size() > 0 ) {
            info.append("layerName : ").append( layerName ).append(", ");
            info.append( "AdIds : " );
            for ( int i=0; i < this.adIds.size(); i++ ) {
                info.append( "AdId" ).append( i ).append(" = ");
                info.append( "adId : " ).append( this.adIds.get(i).adId ).append( ", ");
                info.append( "name : " ).append( this.adIds.get(i).name ).append( ", ");
                info.append( "price : " ).append( this.adIds.get(i).adPrice ).append( " ; ");
            }
        } else {
            info.append("layerName : ").append(layerName).append(";");
        }
        return info.toString();
    }
}

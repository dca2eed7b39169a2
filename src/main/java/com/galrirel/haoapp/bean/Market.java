/*
 * Sale entry whose fields all carry @JsonColumn; the two sale times are longs, the rest strings.
 */
package com.galrirel.haoapp.bean;

import net.alnovik.util.json.JsonColumn;
import net.alnovik.util.json.JsonModel;

public class Market extends JsonModel {
    @JsonColumn
    public String sale_id;
    @JsonColumn
    public String cat_id;
    @JsonColumn
    public long sale_starttime;
    @JsonColumn
    public long sale_endtime;
    @JsonColumn
    public String goods_img;
    @JsonColumn
    public String sale_title;

}

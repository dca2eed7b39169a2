/*
 * Maps a "shopdetail" table row through xUtils annotations: an integer primary key, a shop id, and
 * a praise value stored as text that starts as "0".
 */
package com.galrirel.haoapp.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

    @Table(name = "shopdetail")
public class Praise {
    @Id
    public int id;
    @Column(column = "shops_id")
    public String shops_id;
    @Column(column = "shops_praise")
    public String shops_praise = "0";
}

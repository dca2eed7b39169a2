/*
 * Holds one address record: DbUtils maps the public id as the primary key and each private field
 * to the column named in its annotation, and other code reads or changes the four string fields
 * only through their getters and setters.
 */
package com.galrirel.haoapp.shoppingcart;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A delivery address: parsed by fastjson from the address list and kept as a DbUtils row.
 */
@Table(name = "UserBasicInfo")
public class UserBasicInfo {
    /**
     * Primary key for DbUtils; unlike the other fields it is public and has no accessor.
     */
    @Id
    public int id;
    /**
     * The column name is spelled exactly like the field, underscore included, as are its accessor
     * names.
     */
    @Column(column = "address_id")
    private String address_id;
    @Column(column = "consignee")
    private String consignee;
    @Column(column = "mobile")
    private String mobile;
    @Column(column = "address")
    private String address;

    public String getAddress_id() {
        return address_id;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}

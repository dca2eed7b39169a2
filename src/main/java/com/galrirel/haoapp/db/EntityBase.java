package com.galrirel.haoapp.db;

import com.galrirel.haoapp.bean.BaseBean;
import com.lidroid.xutils.db.annotation.Id;

/**
 * A BaseBean stored by DbUtils, with the row id column that DbUtils keys rows on.
 */
public abstract class EntityBase extends BaseBean {
    /**
     * DbUtils finds the row to update or delete by this id.
     */
    @Id
    public int id;
}

/*
 * Maps one string key to one string value in the local_config table, with the key as primary key.
 */
package com.velsatro.base.db.table;

import com.velsatro.base.db.annotation.Column;
import com.velsatro.base.db.annotation.Table;

import db.entity.DbEntity;

@Table(value = "local_config")
public class LocalConfig extends DbEntity {
    @Column(isPrimaryKey = true)
    public String key;

    @Column
    public String value;
}

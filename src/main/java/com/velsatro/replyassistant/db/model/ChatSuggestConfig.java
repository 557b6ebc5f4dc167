/*
 * Database row mapped to the chat_suggest_config table through @Table and @Column. It has an
 * auto-incremented integer key id, and string fields for the app package, group and config item,
 * plus an integer group index and an integer state.
 */
package com.velsatro.replyassistant.db.model;

import com.velsatro.base.db.annotation.Column;
import com.velsatro.base.db.annotation.Table;

import db.entity.DbEntity;

@Table("chat_suggest_config")
public class ChatSuggestConfig extends DbEntity {
	@Column(isPrimaryKey = true, isAutoincrement = true)
	public int id;
	
	@Column
	public String app_package_name;
	
	@Column
	public String group_name;
	
	@Column
	public String config_item_name;
	
	@Column
	public String config_item_id;
	
	@Column
	public int config_item_group_index;
	
	@Column
	public String config_item_group_name;
	
	@Column
	public int config_item_state;
	
}

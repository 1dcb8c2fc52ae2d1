package com.synozo.salewinner.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A project found by project/findByName, also kept as search history (newest first by s_time).
 * The id is the project id.
 */
@DatabaseTable(tableName = "table_search_building")
public class SearchBuildingBean {
	@DatabaseField(columnName = "s_id", id = true)
	private int id;

	@DatabaseField(columnName = "s_name")
	private String name;

	@DatabaseField(columnName = "s_time")
	private long time;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}

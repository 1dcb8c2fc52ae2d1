package com.synozo.salewinner.widget.slidelist;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Superclass of list items shown in a SlideView row. The row is attached while the list binds it
 * and is never serialized, stored or sent as JSON.
 */
public class BaseSlideModel implements Serializable {
	@JSONField(serialize = false, deserialize = false)
	public transient SlideView slideView;
}

package com.synozo.salewinner.bean;

import java.io.Serializable;

/**
 * One entry of a customer's cityList: the city id (as text) and its name.
 */
public class CityAreaBean implements Serializable {
	public String id;
	public String name;
}

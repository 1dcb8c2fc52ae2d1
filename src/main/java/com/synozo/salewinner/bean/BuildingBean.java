/*
 * Plain serializable holder, so a building can travel as an Intent extra, as BuildingAdapter sends
 * it under focus_room; it has only getters and setters and checks no value.
 */
package com.synozo.salewinner.bean;

import java.io.Serializable;

/**
 * A building the customer follows (customer/projectList). status 1..6: 未带看, 已带看, 已复看, 已预约,
 * 已认购, 已签约; the qianyue* fields and commission are filled once signed (status 6).
 */
public class BuildingBean implements Serializable {
	private int id;
	private int projectId;
	private String projectName;
	/**
	 * Values outside 1..6 get no label in BuildingAdapter.
	 */
	private int status;
	/**
	 * Shown after 关注 in the list row.
	 */
	private int sort;
	private String qianyueHouseNum;
	private String qianyueHouseType;
	/**
	 * BuildingAdapter treats 0 as not filled in for area, price and commission and leaves them out
	 * of the signing line.
	 */
	private double qianyueHouseArea;
	/**
	 * Shown with the unit 万 in the signing line.
	 */
	private double qianyueHousePrice;
	/**
	 * Shown with the unit 元.
	 */
	private int commission;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getQianyueHouseNum() {
		return qianyueHouseNum;
	}

	public void setQianyueHouseNum(String qianyueHouseNum) {
		this.qianyueHouseNum = qianyueHouseNum;
	}

	public String getQianyueHouseType() {
		return qianyueHouseType;
	}

	public void setQianyueHouseType(String qianyueHouseType) {
		this.qianyueHouseType = qianyueHouseType;
	}

	public double getQianyueHouseArea() {
		return qianyueHouseArea;
	}

	public void setQianyueHouseArea(double qianyueHouseArea) {
		this.qianyueHouseArea = qianyueHouseArea;
	}

	public double getQianyueHousePrice() {
		return qianyueHousePrice;
	}

	public void setQianyueHousePrice(double qianyueHousePrice) {
		this.qianyueHousePrice = qianyueHousePrice;
	}

	public int getCommission() {
		return commission;
	}

	public void setCommission(int commission) {
		this.commission = commission;
	}
}

/*
 * Holds one row of the class table, read by ClassDataModel; isBuy and isDownLoad are 0 by default
 * and become 1 once the class is bought or downloaded.
 */
package com.edu.eduguidequalification.hainan.data;

public class ClassData {

	private int id;

	private String name;

	private int isBuy;

	private int isDownLoad;

	public ClassData(int id, String name, int isBuy, int isDownLoad) {
		this.id = id;
		this.name = name;
		this.isBuy = isBuy;
		this.isDownLoad = isDownLoad;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getIsBuy() {
		return isBuy;
	}

	public int getIsDownLoad() {
		return isDownLoad;
	}
}

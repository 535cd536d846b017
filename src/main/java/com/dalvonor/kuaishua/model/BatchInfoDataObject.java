package com.dalvonor.kuaishua.model;

/**
 * Sum and count of the successful records of one transaction type, for the settlement screen.
 */
public class BatchInfoDataObject {
	private double amount = 0;// 总金额
	private int count = 0;// 总笔数

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}

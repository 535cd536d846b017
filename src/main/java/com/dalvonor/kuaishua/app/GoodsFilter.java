package com.dalvonor.kuaishua.app;

import android.text.InputFilter;

/**
 * Filter of the goods-info field. Goods names are free text (Chinese included), so unlike
 * OrderFilter no character is dropped; the length is capped at the 50 characters that
 * LoginActivity allows a caller's productName.
 */
public class GoodsFilter extends InputFilter.LengthFilter {

	public GoodsFilter() {
		super(50);
	}
}

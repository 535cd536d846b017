package com.dalvonor.kuaishua.app;

/**
 * Filter of the goods-info field: the same input rule as OrderFilter (20-character cap, letters
 * kept by KuaishuaTools.isLetter), under the name PayActivity uses.
 */
public class GoodsFilter extends OrderFilter {
}

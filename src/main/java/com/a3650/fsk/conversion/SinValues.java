/*
 * Builds sine tables once, at class load, over one full turn in 3000 steps of SIN_POINT_RAD (3000
 * × 0.0020943951 ≈ 2π), as double, 16-bit and 8-bit values. getSinValueIndex maps a radian angle
 * to a table index.
 */
package com.a3650.fsk.conversion;

public class SinValues {

    /**
     * 预先生成三角函数时，角度的分割份数总大小
     */
    private static final int VALUES_LENGTH = 3000;

    /**
     * 每次加的角度大小，这里加的是弧度
     */
    private static final double SIN_POINT_RAD = 0.0020943951023931952;


    /**
     * 角度转索引需要用到的一个常量
     */
    private static final double SIN_POINT_RAD_REC = 477.46482927568604;

    /**
     * 2*PI
     */
    public static final double PI2 = 2 * Math.PI;

    /**
     * sin值，双精度
     */
    public static final double[] SIN_VALUES_D = new double[VALUES_LENGTH];

    /**
     * sin值，短整型
     */
    public static final short[] SIN_VALUES_16 = new short[VALUES_LENGTH];

    /**
     * -127~127
     */
    public static final byte[] SIN_VALUES_8 = new byte[VALUES_LENGTH];
    /**
     * sin值，短整型的最大值,可修改
     */
    public static int MAX_VALUE_16 = 0x7FFF;
    public static final int MAX_VALUE_8 = 0x7F;

    static {
        for (int i = 0; i < VALUES_LENGTH; i++) {
            SIN_VALUES_D[i] = Math.sin(i * SIN_POINT_RAD);
            SIN_VALUES_16[i] = (short) (MAX_VALUE_16 * SIN_VALUES_D[i]);
            SIN_VALUES_8[i] = (byte) (MAX_VALUE_8 * SIN_VALUES_D[i]);
        }
    }

    /**
     * 初始化16位的sin值
     *
     * @param maxValue 峰值
     */
    public static void initSIN_VALUES_16(int maxValue) {
        // Rescales only the 16-bit table from the stored doubles; the double and 8-bit tables keep
        // their values.
        for (int i = 0; i < VALUES_LENGTH; i++) {
            MAX_VALUE_16 = maxValue;
            SIN_VALUES_16[i] = (short) (MAX_VALUE_16 * SIN_VALUES_D[i]);
        }
    }

    /**
     * 根据弧度大小求索引
     *
     * @param degree 弧度大小，这里不是角度大小
     */
    public static int getSinValueIndex(double degree) {
        // SIN_POINT_RAD_REC is 1/SIN_POINT_RAD, so π maps to about 1500. Only one 2π is
        // subtracted, so angles in [0, 4π) give indices 0..2999.
        return (int) ((degree >= PI2 ?
                degree - PI2 : degree)
                * SIN_POINT_RAD_REC);
    }

}

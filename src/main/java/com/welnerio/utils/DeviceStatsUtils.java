/*
 * Static Android helpers: one checks whether the device is in Doze idle while the app is still
 * under battery optimization, one whether the GPS provider is enabled, one whether a string is
 * blank, one cuts a decimal string to five fractional digits, and one sums the sample standard
 * deviations of three series into one formatted string.
 */
package com.welnerio.utils;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.PowerManager;

import java.text.DecimalFormat;
import java.util.LinkedList;

public final class DeviceStatsUtils {

    /**
     * The pattern always prints five fractional digits, so 1.5 becomes "1.50000".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#0.00000");

    /**
     * 检测当前设备是否处于idle模式并且本应用未被忽略电池优化
     *
     * @param context
     *         context
     * @return boolean
     */
    public static boolean isDeviceIdleAndRestricted(Context context) {
        // Idle mode and the battery-optimization exemption are checked only from API 23; older
        // devices always get false.
        if (Build.VERSION.SDK_INT >= 23) {
            PowerManager powerManager = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            if (powerManager.isDeviceIdleMode() && !powerManager
                    .isIgnoringBatteryOptimizations(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static String truncateDecimals(String value) {
        String[] values = value.split("\\.");
        // Expects a dot in value; "3.1415926" gives 1 + 5 + 1 = 7, so "3.14159", while shorter
        // fractions return unchanged.
        if (values[1].length() >= 5) {
            int truncateLength;
            truncateLength = value.indexOf(".") + 5 + 1;
            value = value.substring(0, truncateLength);
        }
        return value;
    }

    /**
     * 判断字符串是否为空
     *
     * @param str 待判断的字符串
     * @return true 为空 false 非空
     */
    public static boolean isBlank(String str) {
        // The literal text "null" and whitespace-only strings also count as blank.
        return str == null || "null".equals(str) || "".equals(str) || str.trim().length() == 0;
    }


    public static String formatCombinedStdDev(LinkedList x, LinkedList y, LinkedList z) {
        double xStd = standardDeviation(x);
        double yStd = standardDeviation(y);
        double zStd = standardDeviation(z);
        // The three deviations are added directly, not combined as a root of summed variances.
        double stdCombined = xStd + yStd + zStd;

        return decimalFormat.format(stdCombined);
    }

    private static double standardDeviation(LinkedList list) {
        double mean, dev, sum = 0, std;
        for (Object i : list) {
            sum += (Double) i;
        }
        int size = list.size();
        mean = sum / size;
        dev = 0;
        for (int i = 0; i < size; i++) {
            dev += ((Double) list.get(i) - mean) * ((Double) list.get(i) - mean);
        }
        // Dividing by size - 1 gives the sample deviation; [1.0, 3.0] has mean 2, dev 2, so
        // sqrt(2) ≈ 1.414.
        std = Math.sqrt(dev / (size - 1));
        return std;
    }


    /**
     * 判断gps定位服务是否开启
     *
     * @param context context
     * @return true 打开 false 关闭
     */
    public static boolean isGpsEnabled(Context context) {
        boolean isGpsEnabled = false;
        // 确定GPS导航设备是否启用
        try {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            // Any exception leaves the result false.
            isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {

        }
        return isGpsEnabled;

    }
}

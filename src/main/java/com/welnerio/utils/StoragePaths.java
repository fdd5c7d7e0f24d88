package com.welnerio.utils;

import android.os.Environment;

import java.io.File;

/**
 * @class StoragePaths
 * @description 外部存储路径常量容器：
 *              统一定义 SDK 在外部存储下使用的根目录、Zip 打包目录和数据目录，
 *              避免多处硬编码路径字符串
 * @see FileLogger
 */
public final class StoragePaths {
    /** SDK 应用根目录（外部存储下的 welnerio） */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory() + "/welnerio";
    /** SDK 生成 Zip 包的存储目录 */
    public static final String ZIP_DIR = ROOT_DIR + File.separator + "zip_driver";
    /** 传感器数据存储目录 */
    public static final String DRIVER_DIR = ROOT_DIR + File.separator + "driver";
}

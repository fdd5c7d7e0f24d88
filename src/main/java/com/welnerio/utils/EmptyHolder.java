package com.welnerio.utils;

/**
 * @class EmptyHolder
 * @description 空的占位类，无任何逻辑
 */
public final class EmptyHolder {
}

/*
 * Reads single bits (0 to 63) of a 64-bit mask; an all-zero mask counts as uninitialised and
 * returns the caller's default.
 */
package com.lt.plugin;

public class BitFlags {
    public long flags;

    /**
     * @param flag         flag=0~63
     * @param defaultValue 如果未初始化flags则使用默认值作为返回值
     */
    public boolean isFlagSet(int flag, boolean defaultValue) {
        if (flags == 0) {
            //未初始化
            return defaultValue;
        }
        long enableFlag = 0x1L << flag;
        return (flags & enableFlag) == enableFlag;
    }
}

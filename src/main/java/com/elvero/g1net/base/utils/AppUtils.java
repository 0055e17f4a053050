/*
 * Turns device figures into display strings: total RAM and external storage size, both handed to
 * toHumanReadable in kilobytes, and the screen resolution. Storage figures come from StatFs block
 * counts on the external storage directory, and screen sizes come from the system display metrics.
 */
package com.elvero.g1net.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;

import java.text.DecimalFormat;

public class AppUtils
{
    /**
     * Takes a size in kilobytes, since callers divide bytes by 1024, and picks the largest unit
     * whose value is strictly above 1, with at most two decimals. For 1536 the MB value is 1.5,
     * giving "1.5 MB". Exactly 1024 gives an MB value of 1.0, which is not above 1, so the result
     * is "1024 KB".
     */
    private static String toHumanReadable(long size) {

        DecimalFormat df = new DecimalFormat("#.##");
        double megaBytes = size / 1024.0;
        double gigaBytes = size / (1024.0 * 1024.0);
        double teraBytes = size / (1024.0 * 1024.0 * 1024.0);
        String sizeAsString = "";
        if (teraBytes > 1) {
            sizeAsString = df.format(teraBytes).concat(" TB");
        }
        else if (gigaBytes > 1) {
            sizeAsString = df.format(gigaBytes).concat(" GB");
        } else if (megaBytes > 1) {
            sizeAsString = df.format(megaBytes).concat(" MB");
        } else {
            sizeAsString = df.format(size).concat(" KB");
        }
        return sizeAsString;
    }

    public static String getRamSize(Context context) {
        // Stays null, and is returned as null, when the activity manager service is unavailable.
        String size = null;
        ActivityManager actManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (actManager != null) {
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            size = toHumanReadable(memInfo.totalMem / 1024);
        }
        return size;
    }

    public static long totalMemory(){
        long totalSize = 0;
        try{
            // Any failure, including StatFs rejecting the path, is caught and 0 is returned, so
            // getDiskTotal then shows "0 KB".
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = statFs.getBlockSizeLong();
            long totalBlocks = statFs.getBlockCountLong();
            totalSize = blockSize * totalBlocks;
        }catch(Throwable e){
            e.printStackTrace();
        }
        return totalSize;
    }

    public static long busyMemory(){
        long busySize  = 0;
        try{
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = statFs.getBlockSizeLong();
            long totalBlocks = statFs.getBlockCountLong();
            long availableBlocks = statFs.getAvailableBlocksLong();
            // Used space is total blocks minus the blocks available to the app, each multiplied by
            // the block size; any failure returns 0.
            busySize = (totalBlocks*blockSize)-(availableBlocks*blockSize);

        }catch(Throwable e){
            e.printStackTrace();
        }
        return busySize;
    }

    public static String getDiskTotal() {
        return toHumanReadable(totalMemory() / 1024);
    }

    public static String getDiskCurrentlyUsed() {
        return toHumanReadable(busyMemory() / 1024);
    }

    public static int getScreenWidth(){
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
    public static int getScreenHeight(){
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
    public static String getScreenResolution()
    {
        return String.valueOf(getScreenWidth())+" x "+String.valueOf(getScreenHeight());
    }


}

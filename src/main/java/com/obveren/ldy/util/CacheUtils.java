/*
 * Measures and clears app cache folders. Sizes are summed recursively over directory trees and
 * turned into a KB, MB or G string, and clearing deletes whole directories depth first.
 */
package com.obveren.ldy.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存数据大小与清理
 */
public class CacheUtils {
    //获取缓存大小：内部缓存目录，sd卡挂载时再加上外部缓存目录
    public static  String getTotalCacheSize(Context context) {
        long cacheSize = getFolderSize(context.getCacheDir());
        //如果有sd卡，则计算sd卡上文件存储大小+原来文件存储大小
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // getExternalCacheDir can still return null; getFolderSize then catches the failure
            // and adds 0.
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return formatSize(cacheSize, "0");
    }

    public static  String getCacheSize(Context context, File file ){
        long cacheSize = getFolderSize(context.getCacheDir());
        cacheSize += getFolderSize(file);
        return formatSize(cacheSize, "0");
    }

    /*
     *将字节数转化成相应单位的字节：1024  1k    1024k  1M    1024M  1G
     */
    public static  String formatSize(long size, String demicalString) {
        DecimalFormat df = new DecimalFormat(demicalString);//格式模式，如"0"只保留整数，"0.0"保留一位小数
        // Any value under 1024 bytes, including 0 and negatives, reports "0KB" without using the
        // pattern.
        if(size < 1024) {
            return "0KB";
        } else if(size < 1024*1024) {
            // Example: 2048 bytes with pattern "0" gives 2048/1024 = 2, so "2KB"; 1572864 bytes
            // with "0.0" goes to the next branch and gives "1.5MB".
            return df.format((double)size/1024) + "KB";
        } else if(size < 1024*1024*1024) {
            return df.format((double)size/(1024*1024)) + "MB";
        } else {
            return df.format((double)size/(1024*1024*1024)) + "G";
        }
    }

    public static  void clearCache(Context context, File file) {
        deleteDir(context.getCacheDir());
        deleteDir(file);

    }

    //递归删除目录及其中的内容
    public static boolean deleteDir(File dir) {
        if(dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            // Children are deleted first because File.delete fails on a non-empty directory; the
            // first failure stops the walk and returns false.
            for(int i=0; i<children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if(!success) {
                    return false;
                }
            }
        }
        if(dir != null && dir.delete()) {
            return true;
        }
        return false;
    }

    /*
     * 1.获取文件
     * 2.获取文件的长度和子文件大小之和
     */
    public static  long getFolderSize(File file) {
        long size = 0;
        try {
            // listFiles returns null for a plain file or an unreadable path, so the loop throws,
            // the exception is caught, and the size gathered so far is returned; a plain file
            // passed in counts as 0.
            File[] list = file.listFiles();
            for(int i=0; i<list.length; i++) {
                if(list[i].isDirectory()) {
                    size  = size + getFolderSize(list[i]);
                } else {
                    size += list[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

}

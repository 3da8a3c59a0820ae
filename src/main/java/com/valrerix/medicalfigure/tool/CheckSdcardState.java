/*
 * Reports whether external storage is mounted, by comparing the current external storage state
 * with MEDIA_MOUNTED.
 */
package com.valrerix.medicalfigure.tool;

import android.os.Environment;

/**
 * @description SDcard状态检测类,返回是否存在sdcard
 * 
 */
public class CheckSdcardState {


     static public boolean hasSdcard()
     {
         return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
     }
     
}

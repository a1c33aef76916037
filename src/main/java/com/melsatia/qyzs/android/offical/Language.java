/*
 * Public static, non-final strings hold the messages and button labels of the permission and
 * notification dialogs, so other code can reassign them, and MainActivityTest compares the
 * messages of the dialogs it finds with these fields.
 */
package com.melsatia.qyzs.android.offical;

/**
 * Texts of the permission and notification dialogs.
 */
public class Language {
    public static String permission_tip5 = "游戏需要存储权限才能运行，请前往设置开启";
    public static String set_txt = "设置";
    public static String cancel_txt = "取消";
    public static String permission_tip10 = "游戏需要访问所有文件的权限，请前往设置开启";
    public static String permission_tip9 = "通知已关闭，请前往设置开启通知";
    public static String permission_tip6 = "没有存储权限游戏无法运行，请授予权限或退出游戏";
    public static String permission_tip7 = "授予权限";
    public static String permission_tip8 = "退出游戏";
}

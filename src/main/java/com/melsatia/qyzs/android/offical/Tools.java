/*
 * Holds one shared instance of app-wide state for the Android shell: storage, all-files and
 * notification permission dialogs, a version file and a download-progress file under fixed data
 * directories, order details, a login identifier and screen-fitting helpers. The three show
 * methods share curActivity and isSameActivityClass, and reuse a cached dialog unless the activity
 * class changed; the storage dialog's cancel button leads on to showAgainExitDialog.
 * verifyVersionExists creates the directories, and getVersionFile seeds the version file with
 * DEFAULT_VERSION. After that, writeVersionToFile and getCurVersion round-trip a small JSON
 * object. saveDownloadResProgress and getDownloadContent do the same for download progress.
 */
package com.melsatia.qyzs.android.offical;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools {

    private static Tools selfInstance;
    /**
     * The instance is created on the first call and returned on every later one, so every field
     * below is shared by all callers.
     */
    public static Tools getInstance() { if (selfInstance == null) { selfInstance = new Tools(); }return selfInstance; }

    /**
     * Holds the activity most recently passed to a show method; showAgainExitDialog builds on it
     * and starts its intent from it.
     */
    private Activity curActivity = null;
    /**
     * 默认版本号
     */
    public final String DEFAULT_VERSION = "10000";
    /**
     * 版本号存储地址
     */
    private final String versionPath = "data/data/com.hdyxnhbx.vivo/vivo0701/";
    /**
     * 下载资源进度存储目录
     */
    private final String downloadResPath = "data/data/com.hdyxnhbx.vivo/hdyxVivo0701/";
    /**
     * Stays empty until getVersionFile creates the version file, then becomes "first";
     * getInstallStatus reports it.
     */
    private String install = "";
    private final String preloadPath = "/vivoHdyx201023/";
    private String missOrderInfo;
    /**
     * Both lists are stored and returned as the same references given to the setters, with no
     * element type.
     */
    private ArrayList versionList;
    private ArrayList zipDownloadList;
    private boolean isMissOrder = false;


    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * With this empty array, checkPermissions has nothing to test and returns true, so
     * verifyStoragePermission returns true without requesting anything.
     */
    private static final String[] PERMISSIONS_STORAGE = new String[0];

    private AlertDialog permission_dialog,notice_permission_dialog, manage_permission_dialog;
    /**
     * Reset to true at each showPermissionDialog call and by resetPermission, and set to false
     * when a settings button in the storage or exit dialog is pressed; isHavePermission reads it.
     */
    private boolean isHaveStoragePermission = true;
    private AlertDialog ensureAgainDialog;

    private final String _SERVER_ADDRESS = "https://server.example";
    private String vivoOpenID = "vOpenID";

    /**
     * vivoSDK 初始化
     */
    public boolean isADInit = true;	//广告是否已经初始化
    /**
     * Set to true when checkManageExternalStorage finds the all-files permission missing, and
     * cleared by a later passing check or the manage dialog's cancel button.
     */
    private boolean inApplyManageExternalStorage = false;
    /**
     * Starts true, so the first show call reuses no dialog only because none exists yet.
     */
    private boolean isSameActivityClass = true;

    private Tools() {

    }

    /**
     * Stops at the first permission not granted and returns false; returns true only when every
     * entry is granted, including the empty case.
     */
    private boolean checkPermissions(Activity activity,String[] permissions) {
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (ActivityCompat.checkSelfPermission(activity,permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    public boolean isHaveManagePermission()
    {
        return inApplyManageExternalStorage;
    }
    /**
     * Returns false only when a request was just sent; any exception is printed and the method
     * then returns true.
     */
    public boolean verifyStoragePermission(Activity activity) {
        //检测是否有存储权限
        try {
            if (!checkPermissions(activity,PERMISSIONS_STORAGE)) {
                // 没有权限，进行申请
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                return false;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }
    public void    showPermissionDialog(final Activity activity)
    {
        String activityName = activity.getClass().getName();
        if(curActivity != null)
        {
            // The dialog is rebuilt when the class differs from the previous activity's or no
            // dialog exists yet.
            isSameActivityClass = activityName.equals(curActivity.getClass().getName());
        }
        curActivity = activity;

        // Reset here so a value left false by an earlier settings press is cleared before the
        // dialog shows again.
        isHaveStoragePermission = true;
        // A reused dialog keeps the button handlers built with the activity that was passed when
        // it was created.
        if(!isSameActivityClass || permission_dialog == null)
        {
            String packageName = activity.getPackageName();
            permission_dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setMessage(Language.permission_tip5)
                .setPositiveButton(Language.set_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Marking the permission missing lets callers see, via isHavePermission,
                        // that the user went to settings. The "package:" URI makes the settings
                        // screen open on this app's details page.
                        isHaveStoragePermission = false;
                        Uri packageURI = Uri.parse("package:" + packageName);
                        // 创建Intent，用于跳转到应用设置
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);

                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(Language.cancel_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        permission_dialog.dismiss();
                        // Cancelling does not end the flow; it leads to a second dialog that
                        // offers the settings route again or exits.
                        showAgainExitDialog();
                    }
                }).
                create();
        }

        permission_dialog.show();
    }


    public void    showManagePermissionDialog(final Activity activity)
    {
        String activityName = activity.getClass().getName();
        if(curActivity != null)
        {
            isSameActivityClass = activityName.equals(curActivity.getClass().getName());
        }
        curActivity = activity;

        if(!isSameActivityClass || manage_permission_dialog == null)
        {
            manage_permission_dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setMessage(Language.permission_tip10)
                .setPositiveButton(Language.set_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        // The result comes back to the activity's onActivityResult with request
                        // code 1001, the same code showAgainExitDialog uses.
                        activity.startActivityForResult(intent,1001);
                    }
                })
                .setNegativeButton(Language.cancel_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the flag makes isHaveManagePermission report false once the
                        // user declines.
                        inApplyManageExternalStorage = false;
                        manage_permission_dialog.dismiss();
                    }
                }).
                create();
        }

        manage_permission_dialog.show();
    }



    public void    showNoticePermissionDialog(final Activity activity)
    {
        String activityName = activity.getClass().getName();
        if(curActivity != null)
        {
            isSameActivityClass = activityName.equals(curActivity.getClass().getName());
        }
        curActivity = activity;

        if(!isSameActivityClass || notice_permission_dialog == null)
        {
            notice_permission_dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setMessage(Language.permission_tip9)
                .setPositiveButton(Language.set_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // From Android O the app details settings page is opened with
                        // FLAG_ACTIVITY_NEW_TASK. From Lollipop up to O the notification settings
                        // action is used instead, which reads the package name and uid from the
                        // extras.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            intent.putExtra("app_package", activity.getPackageName());
                            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
                        }
                        activity.startActivity(intent);

                    }
                })
                .setNegativeButton(Language.cancel_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notice_permission_dialog.dismiss();
                    }
                }).
                create();
        }


        notice_permission_dialog.show();
    }


    private void showAgainExitDialog()
    {
        // This reads isSameActivityClass as the last show method left it. As in the show methods,
        // the dialog is rebuilt when that flag is false or none exists. curActivity must already
        // be set, and showPermissionDialog sets it before its cancel button can be pressed.
        if(!isSameActivityClass || ensureAgainDialog == null)
        {
            ensureAgainDialog = new AlertDialog.Builder(curActivity, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setMessage(Language.permission_tip6)
                .setPositiveButton(Language.permission_tip7, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same effect as the storage dialog's settings button: callers of
                        // isHavePermission see false while the all-files settings page is open.
                        isHaveStoragePermission = false;
                        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        curActivity.startActivityForResult(intent,1001);
                    }
                })
                .setNegativeButton(Language.permission_tip8, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining here calls GameApplication.finishAllActivity.
                        cancelPermissionDialog();
                    }
                }).
                create();
        }

        ensureAgainDialog.show();
    }

    private void cancelPermissionDialog()
    {
        GameApplication.finishAllActivity();
    }

    /**
     * 开始检测版本文件
     */
    public void verifyVersionExists()
    {
        // Each directory is created only when missing, and its file is created at that moment. If
        // a directory exists but its file is gone, the file is created later by the first read or
        // write that asks for it.
        File dxrResPath = new File(downloadResPath);
        if (!dxrResPath.exists()) {
            dxrResPath.mkdirs();
            getDownloadResFile();
        }


        File dxrVersionPath = new File(versionPath);
        if (!dxrVersionPath.exists()) {
            dxrVersionPath.mkdirs();
            getVersionFile();
        }
    }

    /**
     * 将当前版本写入到文件
     * @param content
     */
    public void writeVersionToFile(String content)
    {
        // If the file does not exist, getVersionFile creates it and calls
        // writeVersionToFile(DEFAULT_VERSION). That nested call finds the file and writes the
        // default, and this outer call then overwrites it with content.
        File versionFile = getVersionFile();

        FileOutputStream fos = null;
        try {
            // Opening without append truncates the file, so it only ever holds the latest value,
            // e.g. {"version":"10000"}.
            fos = new FileOutputStream(versionFile);
            JSONObject version = new JSONObject();
            version.put("version",content);	//存储当前版本
            content  = version.toString();
            fos.write(content.getBytes());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * @return 从版本文件中，获取当前版本
     */
    public String getCurVersion()
    {
        // All lines are joined with "\n" before parsing. An unreadable file or a missing "version"
        // key leaves the result as "error". An empty file, such as one whose default write failed,
        // fails to parse and also gives "error".
        File versionFile = getVersionFile();

        BufferedReader br = null;
        String line = null;
        StringBuilder buf = null;
        try {
            br = new BufferedReader(new FileReader(versionFile));
            line = br.readLine();
            buf = new StringBuilder();
            while (line != null) {
                buf.append(line);
                buf.append("\n");
                line = br.readLine();
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String curVersion = "error";
        if (buf != null) {
            String fileVersion = buf.toString();
            //读取版本文件，获取当前版本
            JSONObject version = null;
            try {
                version = new JSONObject(fileVersion);
                curVersion = version.getString("version");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return curVersion;
    }

    //region 文件
    private File getVersionFile()
    {
        // The default version is written and install set to "first" only on the call that actually
        // creates the file; if createNewFile throws, both steps are skipped.
        File file = new File(versionPath + "dxr_version.txt");
        if (!file.exists()) {
            try {
                file.createNewFile();
                writeVersionToFile(DEFAULT_VERSION);
                install = "first";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    private File getDownloadResFile()
    {
        File file = new File(downloadResPath + "resDownload.txt");

        if(!file.exists())
        {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }
    /**
     * 提供表示文件下载进度
     * @param fileProgress
     * @param totalLength
     */
    public void saveDownloadResProgress(String key,long fileProgress,long totalLength, boolean isFinish)
    {
        // The file is overwritten on each call, so it keeps the progress of one key only. A
        // finished download replaces it with the plain text downloadSuccess, not JSON.
        File file = getDownloadResFile();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            String strValue = "downloadSuccess";
            if(!isFinish )
            {
                JSONObject data = new JSONObject();
                data.put("finish",isFinish);
                data.put("fileProgress",fileProgress);
                data.put("totalLength",totalLength);

                JSONObject version = new JSONObject();
                // The inner object is stored as a string, e.g. key "a" with 50 of 100 gives
                // {"a":"{\"finish\":false,\"fileProgress\":50,\"totalLength\":100}"}.
                // getDownloadContent returns that inner string for the caller to parse.
                version.put(key,data.toString());	//存储下载进度
                strValue  = version.toString();
            }

             fos.write(strValue.getBytes());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取资源下载信息
     * @return
     */
    public String getDownloadContent(String key)
    {
        File resFile = getDownloadResFile();

        BufferedReader br = null;
        String line = null;
        StringBuilder buf = null;

        boolean isDownloadSuccess = false;
        try {
            br = new BufferedReader(new FileReader(resFile));
            line = br.readLine();
            buf = new StringBuilder();
            // A missing or one-character first line, as in the empty file getDownloadResFile
            // creates, returns "error" before any parsing.
            if(line == null || line.length() < 2)
            {
                br.close();
                return "error";
            }
            // Once the file says downloadSuccess, that text is returned for every key, since
            // saveDownloadResProgress wrote it without a key.
            isDownloadSuccess = line.equals("downloadSuccess");
            while (line != null) {
                buf.append(line);
                buf.append("\n");
                line = br.readLine();
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String strContent = "error";
        if (buf != null) {
            String fileContent = isDownloadSuccess ? "downloadSuccess" : buf.toString();

            //读取下载进度文件，获取对应的下载信息
            JSONObject download = null;
            try {
                if(!isDownloadSuccess)
                {
                    download = new JSONObject(fileContent);
                    // A key absent from the stored object throws JSONException, so the result
                    // stays "error".
                    strContent = download.getString(key);
                } else
                {
                    strContent = fileContent;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return strContent;
    }

    /**
     * 删除某些文件
     * @param deleteList
     */
    public void deleteFile(List<String> deleteList)
    {
        // Paths that do not exist are skipped, and the boolean from delete is ignored, so a failed
        // deletion goes unreported.
        for (int i = 0;i < deleteList.size();i++)
        {
            File deleteFile = new File(deleteList.get(i));
            if(deleteFile.exists())
                deleteFile.delete();
        }
    }

    public void replaceContent(String toReplace, Object... changeTo)
    {
    }
    //endregion
    public void hideVirtualKeyboard(Activity activity) {

        int currentUiVisibility;
        // Both branches set the same layout and fullscreen flags and differ only in the last one:
        // IMMERSIVE_STICKY from KitKat on, LOW_PROFILE before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            currentUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            currentUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        //添加隐藏导航栏的flag并设置给系统
        currentUiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        activity.getWindow().getDecorView().setSystemUiVisibility(currentUiVisibility);
    }
    public String getPreloadPath(Context context)
    {
        File file = context.getExternalFilesDir(null);
        // preloadPath starts with a slash, so it is appended straight after the app's external
        // files directory, giving that directory followed by the preload folder and a trailing
        // slash.
        return file.toString() + preloadPath;
    }
    /**
     *
     * @return 返回是否有权限
     */
    public boolean isHavePermission() {
        return isHaveStoragePermission;
    }
    public void resetPermission() {
        isHaveStoragePermission = true;
    }

    public void setMissOrder(boolean isMissOrder) {
        this.isMissOrder = isMissOrder;
    }

    public boolean getMissOrder() {
        return isMissOrder;
    }

    //记录支付订单数据
    /**
     *
     * @param orderID	游戏订单
     * @param transNo	平台订单
     * @param price		支付金额
     */
    public void setOrderInfo(String orderID, String transNo, String price)
    {
        // Only the latest order is kept; getMissOrderInfo returns null until this has succeeded
        // once, and a JSONException leaves the previous value in place.
        try {
            JSONObject data = new JSONObject();
            data.put("orderID", orderID);
            data.put("transNo", transNo);
            data.put("price", price);
            missOrderInfo = data.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前时间戳 毫秒级
     */
    public long getMillisecondTimestamp(){
        return System.currentTimeMillis() ;
    }

    public String getInstallStatus()
    {
        return install;
    }

    public String getMissOrderInfo()
    {
        return missOrderInfo;
    }

    /**
     *
     * @return 获取国服SDK登录后返回的唯一标识码
     */
    public String getVivoOpenID()
    {
        return vivoOpenID;
    }

    /**
     * 设置国服SDK登录后返回的唯一标识码
     * @param id
     */
    public void setVivoOpenID(String id)
    {
        vivoOpenID = id;
    }

    public void changeBgShow(ImageView bgView,Activity activity)
    {
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        int x = outSize.x;
        int y = outSize.y;

        Log.d("WSNBB","x = " + x +",y = " +y);
        // Integer division: any screen at least as wide as tall gives 1 or more and returns early,
        // so only portrait sizes are resized.
        int ratio = x / y;
        if(ratio > 0)
        {
            return;
        }
        bgView.setScaleType(ImageView.ScaleType.FIT_START);
        ViewGroup.LayoutParams layoutParams = bgView.getLayoutParams();
        layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
        // The height scales with the width by 1560/720 plus 100 pixels; for a 1080 by 2340 screen,
        // 1080 * 1560 / 720 = 2340, so the height becomes 2440. The multiply comes first so
        // integer division does not drop the fraction.
        layoutParams.height = 100 + (x * 1560 / 720);
        bgView.setLayoutParams(layoutParams);
    }

    //region 版本验证相关
    public void setVersionList(ArrayList list)
    {
        versionList = list;
    }

    public void setZipDownloadList(ArrayList list)
    {
        zipDownloadList = list;
    }

    public ArrayList getVersionList()
    {
        return versionList;
    }

    public ArrayList getZipDownloadList()
    {
        return zipDownloadList;
    }

    /**
     *
     * @param activity
     * @return 是否已经开启了权限
     */
    public boolean checkManageExternalStorage(Activity activity) {
        // Below Android 11, or when all-files access is already granted, the flag is cleared and
        // true returned. Otherwise the manage dialog is shown and false returned, so callers must
        // check again after the user returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Android 11 及以上
            if (!Environment.isExternalStorageManager()) {
                //申请权限
                inApplyManageExternalStorage = true;
                showManagePermissionDialog(activity);
                return false;
            }
        }
        inApplyManageExternalStorage = false;
        return true;
    }
    //endregion


    public String SERVER_ADDRESS()
    {
        return _SERVER_ADDRESS;
    }
}

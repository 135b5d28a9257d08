/*
 * Static helpers that connect the store to Android's package manager and its download directories.
 * They list installed apps, read package data from APK files, launch apps, and install or
 * uninstall packages. Install and uninstall run on one background worker held in mThreadApp: while
 * it is set, new requests return false, and each branch of the worker clears it once its work is
 * handed off. Root is requested once through checkRootPermission, and with root the silent
 * PackageUtils calls are tried before the normal ones. A silent install that fails with -1 or -25
 * chains into unInstallApp, which installs the same file again after a successful silent removal.
 */
package com.yw.store.service.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.yw.store.MainTabActivity;
import com.yw.store.R;
import com.yw.store.base.YWBasePath;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWAppBean;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.db.YWIgnoreUpdateDBHelper;
import com.yw.store.service.YWService;
import com.yw.store.shell.PackageUtils;
import com.yw.store.utils.DialogHelper;
import com.yw.store.utils.IOStreamUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class YWApkManager {

    private static final String TAG = "YWApkManager";

    /**
     * Cached result of the single root request; it stays false until checkRootPermission has run
     * and root was granted.
     */
    public static boolean mHasRoot = false;
    /**
     * True until the first root check; checkRootPermission sets it to false so root is requested
     * only once.
     */
    public static boolean mNoCheckRoot = true;

    /**
     * The running install or uninstall worker, or null when idle; installApk and unInstallApp
     * refuse new work while it is set, so only one package operation runs at a time.
     */
    static Thread mThreadApp = null;

    /**
     * 获取已安装，或系统应用的具体信息
     * @param context
     * @param info viewinfo 存储类
     * @param handler
     * @param flag 1 表示获取系统应用，0表示获取已安装应用
     */
    public static void getSInfoFromPackageManager(final Context context,final YWViewInfo info,final Handler handler,final int flag)
    {
        // The installed-package list is fetched on the caller's thread; only label and icon
        // loading and file sizing run on the worker thread below.
        final PackageManager manager = context.getPackageManager();
        final List<PackageInfo> packinfos = manager.getInstalledPackages(0);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String[] systemArray = context.getResources().getStringArray(R.array.system_high_risk);
                HashSet<String> systemSet = new HashSet<String>(systemArray.length);
                for(int i = systemArray.length - 1;i>=0;i--)
                    systemSet.add(systemArray[i]);
                for(PackageInfo pi : packinfos)
                {
                    // FLAG_SYSTEM is the bit value 1, so the mask yields 1 for system apps and 0
                    // for others; comparing it with flag selects system apps when flag is 1 and
                    // user-installed apps when flag is 0.
                    if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == flag) {

                        String packageName = pi.applicationInfo.packageName;

                        // filter system apllication and itself
                        if(flag == 1 && packageName.startsWith("com.android"))
                            continue;
                        // The store's own package is left out of both lists.
                        if("com.yw.store".equals(packageName))
                            continue;

                        // Each row is a map keyed by appIcon, appName, appVersion, appPkName,
                        // filePath and appSize, appended to info.dataList, which must already be
                        // non-null.
                        HashMap<String, Object> map = new HashMap<String, Object>();

                        String name = pi.applicationInfo.loadLabel(manager).toString();
                        map.put("appIcon", pi.applicationInfo.loadIcon(manager));
                        map.put("appName", name);
                        map.put("appVersion", pi.versionName);
                        map.put("appPkName", packageName);
                        // publicSourceDir is the APK on disk, and its byte length gives the
                        // displayed size.
                        File file = new File(pi.applicationInfo.publicSourceDir);
                        map.put("filePath", file.getAbsolutePath());
                        Integer length = Integer.valueOf((int)file.length());
                        // Sizes are shown in megabytes with two decimals, e.g. 3,145,728 bytes
                        // gives 3145728 / 1024.0 / 1024.0 = 3.00, shown as "3.00M".
                        DecimalFormat df=new DecimalFormat("0.00");
                        if(length/1024/1024>0)
                            map.put("appSize", df.format(length/1024.0/1024.0)+"M");
                        else
                            map.put("appSize", df.format(length/1024.0/1024.0)+"M");
                        info.dataList.add(map);
                    }
                }

                // Both flags are set before the message is sent, so the receiver sees the list as
                // complete.
                info.islast = true;
                info.Loaded = true;
                Message msg = handler.obtainMessage();

                // An empty result is reported as what 5 instead of the caller's tag, and info is
                // still attached in obj.
                if (info.dataList.size() == 0) {
                    msg.what = 5;   // 加载已安装应用或系统应用失败
                } else {
                    msg.what = info.tag;
                }
                msg.obj = info;
                handler.sendMessage(msg);
            }
        });
        thread.start();
    }

    /**
     * Rebuilds appMap from the installed packages, keyed by package name, synchronously on the
     * calling thread.
     */
    public static void getSInfoFromPackageManager(final Context context,final Map<String,YWAppBean> appMap)
    {
        if(appMap.size() > 0)
        {
            // The map is cleared first so that packages removed since the last call drop out of
            // it.
            appMap.clear();
        }
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(0);

        // The ignore-update table is checked for each package, so each bean records whether
        // updates for that app should be skipped.
        YWIgnoreUpdateDBHelper dbHelper = YWIgnoreUpdateDBHelper.getInstance(context);
        for (PackageInfo pi : packs) {
            YWAppBean appBean = new YWAppBean();
            String packageName = pi.packageName;
            appBean.versionCode = pi.versionCode;
            appBean.versionName = pi.versionName;
            CharSequence label = pm.getApplicationLabel(pi.applicationInfo);
            appBean.apkLabel = label == null ? null : label.toString();

            // Packages with versionCode 0, or with no package name, version name or label, are
            // left out of the map.
            if(appBean.versionCode == 0 || packageName == null || appBean.versionName == null
                    || appBean.apkLabel == null)	// filter this Application
                continue;

            // check if ignore update
            if(dbHelper.query(packageName))
                appBean.ignoreUpdate = true;

            appBean.packageName = packageName;
            appMap.put(packageName, appBean);
        }
    }

    /**
     * 检查安装包是否安装
     * @param pm
     * @param packageName
     * @param vCode
     * @return
     */
    public static boolean checkIfInstall(PackageManager pm, String packageName, int vCode) {
        PackageInfo info;
        try {
            info = pm.getPackageInfo(packageName, 0);
        } catch(PackageManager.NameNotFoundException e) {
            return false;
        }

        // True only when the package is installed with exactly vCode; a missing package, or a
        // higher or lower installed version, gives false.
        return packageName.equals(info.packageName) && info.versionCode == vCode;
    }


    /**
     * 打开安装应用
     * @param context
     * @param packageName
     * @return
     */
    public static boolean openApp(Context context,String packageName)
    {
        // Any failure, from a package that cannot be found to one with no launcher activity, ends
        // in the outer catch, and the method returns false.
        try
        {
            PackageInfo pi = null;
            try {
                pi = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            // Finds the package's MAIN/LAUNCHER activities and starts the first one returned.
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = context.getPackageManager()
                    .queryIntentActivities(resolveIntent, 0);

            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                String packageName1 = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;

                Intent intent = new Intent(Intent.ACTION_MAIN);

                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
                // activity, such as a service.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ComponentName cn = new ComponentName(packageName1, className);

                intent.setComponent(cn);
                context.startActivity(intent);
                return true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 卸载应用
     * @param context
     * @param packageName
     * @param apkName
     * @param handler
     * @param file
     * @return
     */
    public static boolean unInstallApp(final Context context, final String packageName, final String apkName, final Handler handler, final File file)
    {
        // Returns true when a worker was started and false when another install or uninstall is
        // still running; the outcome itself is reported only through toasts.
        YWLogger.d(TAG, "unInstallApp has root:" + mHasRoot);
        if (mThreadApp == null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    DialogHelper.showShortToast(context, "开始卸载 ");
                }
            }) ;
            mThreadApp = new Thread() {
                public void run() {
                    checkRootPermission();

                    // Silent uninstall is tried only with root and never for the store itself.
                    // Because of short-circuiting, uninstallSilent runs only in that case, and any
                    // result other than 1 falls back to the system uninstall flow.
                    if (!mHasRoot || packageName.equals("com.yw.store") || PackageUtils.uninstallSilent(context, packageName) != 1) {
                        // A false result from the normal uninstall is reported to the user as the
                        // app not being installed.
                        if (!PackageUtils.uninstallNormal(context, packageName)) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DialogHelper.showShortToast(context, "应用 " + apkName + " 未安装");
                                }
                            });
                        }
                        mThreadApp = null;
                    } else {
                        // The worker slot is freed before the follow-up install is posted;
                        // otherwise installApk would find the worker busy and refuse to reinstall.
                        mThreadApp = null;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DialogHelper.showShortToast(context, "应用 " + apkName + " 卸载成功");
                                // A non-null file comes from installApk's conflict path: once the
                                // old package is removed, the same file is installed again.
                                if(file != null)
                                    installApk(context, file, apkName, handler);
                            }
                        }, 10);
                    }
                };
            };
            mThreadApp.start();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 安装apk
     * @param context
     * @param file
     * @param apkName
     * @param handler
     * @return
     */
    public static boolean installApk(final Context context, final File file, final String apkName, final Handler handler)
    {
        // A null or missing file returns false before any toast or worker is created.
        if(file == null || !file.exists())
            return false;
        YWLogger.d(TAG, "installApk has root:" + mHasRoot);
        if (mThreadApp == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "开始安装 " + apkName, Toast.LENGTH_SHORT).show();
                }
            }) ;
            mThreadApp = new Thread() {
                public void run() {
                    checkRootPermission();
                    // The package name is read from the APK itself, so a file that cannot be
                    // parsed yields null here.
                    final String packageName = getPackageNameByFile(context, file.getAbsolutePath());
                    // Without root, or when the APK is the store itself, the system installer is
                    // used.
                    if (!mHasRoot || "com.yw.store".equals(packageName)) {
                        PackageUtils.installNormal(context, file.getAbsolutePath());
                        mThreadApp = null;
                    } else {
                        int result = PackageUtils.installSilent(context, file.getAbsolutePath());
                        YWLogger.d(TAG, "silen install success:" + result);
                        // A result of 1 means success; -1 and -25 send the package through
                        // uninstall and reinstall; any other code falls back to the system
                        // installer.
                        if (result == 1) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, apkName + " 安装成功", Toast.LENGTH_SHORT).show();
                                }
                            });
                            mThreadApp = null;
                        } else if (result == -1 || result == -25) {
                            // installed version conflicts: uninstall first, then install again
                            mThreadApp = null;
                            // The worker slot was just released so that the posted unInstallApp
                            // can claim it. Without a package name there is nothing to uninstall,
                            // so the chain stops here and only a log entry records it.
                            if (TextUtils.isEmpty(packageName)) {
                                YWLogger.e("PPSManager", "install error, no packageName");
                                return ;
                            }
                            // unInstallApp runs on the handler's thread, starts its own worker,
                            // and after a silent removal calls installApk again with this file.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    unInstallApp(context, packageName, apkName, handler, file);
                                }
                            });
                        } else {
                            YWLogger.d(TAG, "install result:" + result);
                            PackageUtils.installNormal(context, file.getAbsolutePath());
                            mThreadApp = null;
                        }
                    }
                };
            };
            mThreadApp.start();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the first call asks PackageUtils for root; later calls reuse mHasRoot, so a denial is
     * not asked again.
     */
    public static void checkRootPermission() {
        if (mNoCheckRoot) {

            mHasRoot = PackageUtils.requestRootPermission();
            mNoCheckRoot = false;
        }
    }

    /**
     * 检查下载目录下是否有要下载的文件存在
     * @param downUrl
     * @return
     */
    public static boolean checkFileIfDownloaded(String downUrl)
    {
        // The file name is derived from the URL and checked with an .apk suffix, first in
        // SDOWNLOADPATH and then in GDOWNLOADPATH.
        String fileName = IOStreamUtils.parsePackname(downUrl);
        YWLogger.d(TAG, "checkFileIfDownloaded fileName:" + fileName);
        File file = new File(YWBasePath.SDOWNLOADPATH + fileName + ".apk");
        if (file.exists())
            return true;
        else {
            file = new File(YWBasePath.GDOWNLOADPATH + fileName + ".apk");
            if(file.exists())
                return true;
            else
                return false;
        }
    }

    /**
     * 查看文件是否正在下载
     * @param appDownloadUrl
     * @return
     */
    public static boolean checkFileIfDownloadeding(String appDownloadUrl)
    {
        // Asks the YWService returned by MainTabActivity.getService(); the cast requires that
        // service to be a YWService.
        return ((YWService)MainTabActivity.getService()).isDownloading(appDownloadUrl);
    }

    /**
     * 查看文件是否暂停下载
     * @param appDownloadUrl
     * @return
     */
    public static boolean checkFileIfPauseDownload(String appDownloadUrl)
    {
        return ((YWService)MainTabActivity.getService()).isPauseDownLoad(appDownloadUrl);
    }

    /**
     * 检查apk文件是否正在下载
     * @param appDownloadUrl
     * @return
     */
    public static boolean checkApkIfDownloadeding(String appDownloadUrl)
    {
        // Performs the same isDownloading query as checkFileIfDownloadeding.
        return ((YWService)MainTabActivity.getService()).isDownloading(appDownloadUrl);
    }

    /**
     * 根据下载url获取下载完成后的存储地址
     * @param downloadUrl
     * @return
     */
    public static File getAppPathByDownloadUrl(String downloadUrl)
    {
        // Uses the same two-directory lookup as checkFileIfDownloaded, but returns the file it
        // finds, or null with an error log when neither directory has it.
        String fileName = IOStreamUtils.parsePackname(downloadUrl);
        YWLogger.d(TAG, "getAppPathByDownloadUrl fileName:" + fileName);
        File file = new File(YWBasePath.SDOWNLOADPATH + fileName + ".apk");
        if(!file.exists())
        {
            file = new File(YWBasePath.GDOWNLOADPATH + fileName + ".apk");
            if(!file.exists())
            {
                file = null;
                YWLogger.e(TAG, "getAppPathByDownloadUrl fileName:" + fileName + ",not found");
            }
        }
        return file;
    }

    /**
     * 获取应用信息
     * @param context
     * @param packageName
     * @return
     */
    public static YWAppBean queryAppInfo(Context context, String packageName) {
        // Returns null when the package is not installed. Otherwise the bean holds the version
        // data, the package name and the ignore-update flag, but no label.
        YWAppBean appBean = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            appBean = new YWAppBean();
            appBean.versionCode = packageInfo.versionCode;
            appBean.versionName = packageInfo.versionName;
            appBean.packageName = packageName;

            YWIgnoreUpdateDBHelper dbHelper = YWIgnoreUpdateDBHelper.getInstance(context);
            appBean.ignoreUpdate = dbHelper.query(packageName);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            appBean = null;
        }

        return appBean;
    }

    /**
     * 检查apk文件是否有效
     * @param pm
     * @param path
     * @return
     */
    public static boolean checkApkInvalidate(final PackageManager pm, final String path){
        // Returns true whenever the package manager can parse the archive at path, and false
        // otherwise.
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        return info != null;
    }

    /**
     * 通过选择的apk获取包名
     * @param context
     * @param path
     * @return
     */
    public static String getPackageNameByFile(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(path, 0);
        // A file the package manager cannot parse gives null.
        if (packageInfo == null)
            return null;
        return packageInfo.packageName;
    }

    /**
     * Returns the APK's versionCode, or 0 when the file is missing or cannot be parsed; a file
     * that cannot be parsed is also deleted.
     */
    public static int getVersionCodeByFile(final Context context, final String path) {
        File file = new File(path);
        if(!file.exists())
            return 0;
        final PackageManager pm = context.getPackageManager();
        PackageInfo pack = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
        if (pack == null) {
            file.delete();
            return 0;
        }

        return pack.versionCode;
    }
}

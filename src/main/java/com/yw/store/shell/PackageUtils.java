/*
 * Installs, uninstalls, backs up and relocates APKs. It does this either through system screens
 * started by Intent or silently by running pm commands under su via ShellCommand. Silent methods
 * return the int from CommandResult.getReturnMsgType, or -3 when their own checks fail before any
 * command runs; screen-based methods report only whether a screen was launched. move2sd and
 * move2rom first copy the installed APK to external storage with backUpSystemApk and reinstall
 * from that copy. Each path or package name handed to pm goes through quoteShellArg, so it reaches
 * the shell as one argument.
 */
package com.yw.store.shell;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 关于程序包的安装、卸载、移动等操作的方法；
 * 包括普通方式和静默方式。
 *
 */
public class PackageUtils {
    
	public static final String TAG = "PackageUtils";
	    
    /**
	 * 检查root权限
	 * @return
	 */
	public static boolean checkRootPermission() {
		// Root is assumed only when su runs "id" successfully and its output contains "uid=0"; any
		// su failure yields false.
		CommandResult commandResult = ShellCommand.execCommandBySu("id");
		if(commandResult.success()) {
			if(commandResult.getSuccessMsg().contains("uid=0")){
				return true;
			}
		}
		return false;
	}
    
    /**
     * 申请root权限
     * @return
     */
    public static boolean requestRootPermission() {
		// Runs the same su "id" check as checkRootPermission and returns the same answer.
		CommandResult commandResult = ShellCommand.execCommandBySu("id");
		if(commandResult.success()) {
			if(commandResult.getSuccessMsg().contains("uid=0")){
				return true;
			}
		}
		return false;
    }
    
    /**
     * 进入应用详情界面
     * @param context
     * @param packagename
     */
    public static void showInstalledAppDetails(Context context, String packagename) {  
        Intent intent = new Intent();  
        final int apiLevel = Build.VERSION.SDK_INT;  
        // API 9 and up use the public details action with a package: URI. Older levels target the
        // settings component directly, and the extra's name depends on the level: "pkg" on level 8
        // and the longer name below that.
        if (apiLevel >= 9) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口  
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);  
            Uri uri = Uri.fromParts("package", packagename, null);  
            intent.setData(uri); 
            
        } else { // 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）  
            // 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。  
            final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";  
            final String APP_PKG_NAME_22 = "pkg";  
            // InstalledAppDetails所在包名  
            final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";  
            // InstalledAppDetails类名  
            final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";  
  
            intent.setAction(Intent.ACTION_VIEW);  
            intent.setClassName(APP_DETAILS_PACKAGE_NAME, APP_DETAILS_CLASS_NAME);  
            // 2.2以后版本
            String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22: APP_PKG_NAME_21);  
            intent.putExtra(appPkgName, packagename);  
        } 
        
        // NEW_TASK lets the activity be started from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    } 
    
    /**
     * 备份软件
     * packageName不为空
     * */
    public static String backUpSystemApk(Context context, String packageName, String paramString)
    {
    	String result  = null;
    	
    	String path = Environment.getExternalStorageDirectory().getAbsolutePath();
    	// For example, paramString "" and package com.example.app give <external
    	// storage>/com.example.app.apk.
    	String resultpath = path + File.separator + paramString + packageName + ".apk";
    	
      // An existing backup is returned as is, without checking that it matches the installed APK.
      if ((new File(resultpath)).exists()) {//检查备份目录下的文件是否已经存在。
      
    	  Log.i("PackageUtils", "文件已经存在！查看" + resultpath);
    	  result  = resultpath;
      } else {  
    	  String preResultPath =  null;
    	  try {
  			// If the package is unknown, preResultPath stays null and new File then throws. The
  			// catch below absorbs that exception and the method returns null.
  			preResultPath =  context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
  			} catch (PackageManager.NameNotFoundException e) {
  				Log.e("PackageUtils", packageName + "is not exist");
  			}
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
        	File localFile = new File(preResultPath);
        	
        	if(localFile.exists()){//检查源文件是否存在,如果存在就备份
               inStream = new FileInputStream(preResultPath); 
               File checkFile = new File(resultpath);
               checkFile.createNewFile();
               fs = new FileOutputStream(resultpath); 
               int byteread = 0;
               byte[] buffer = new byte[1024]; 
               // Copies in 1 KB chunks until read returns -1 at end of stream.
               while ((byteread = inStream.read(buffer)) != -1) {
                  fs.write(buffer, 0, byteread); 
                } 
                fs.close(); 
                inStream.close();
                result = resultpath; 
                Log.i("PackageUtils", "文件备份成功！查看" + resultpath);//备份成功提示并显示备份位置
        	 }     
        } catch (Exception e) {  
        	e.printStackTrace(); 
        } finally {
        	// On success the streams were already closed; closing them again here covers the
        	// exception path and has no further effect.
        	closeQuietly(fs);
        	closeQuietly(inStream);
        }
        if (result == null) {
        	Log.e("sdfds", resultpath);
        }
      } 
      return result;
    }
    
    /**
     * 安装
     */
    public static boolean installNormal(Context context, String filePath) {
		File file=new File(filePath);
		// Only a non-empty regular file is handed to the installer. True means the installer
		// screen was started, not that installation finished.
		if(file!=null&&file.length()>0&&file.exists()&&file.isFile()){
			Uri localUri=Uri.fromFile(new File(filePath));
			Intent localIntent=new Intent();
			localIntent.setData(localUri);
			localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			localIntent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
			context.startActivity(localIntent);
			return true;
		}else {
			return false;
		}
	}
    
    
    /**
     * 卸载
     * */
    public static boolean uninstallNormal(Context context, String packageName) {
    	
		try {
			// Returns false if the package is not installed, so no uninstall screen is shown for
			// it.
			context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		Uri packageUri = Uri.fromParts("package", packageName, null);
		Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
    
    /**
     * 安装
     * */
    public static int installSilent(Context context, String filepath) {
		// -3 marks bad input without running pm: a null or empty path, or a file that is missing,
		// empty or not a regular file.
		if(filepath == null || filepath.length() == 0) {
			return -3;
		}

		File file = new File(filepath);
		if (file == null || file.length() <= 0 || !file.exists() || !file.isFile()) {
			return -3;
		}

		// -r lets pm replace an already installed package.
		String command = "pm install -r " + quoteShellArg(filepath);
		CommandResult commandResult = ShellCommand.execCommandBySu(command);
		return commandResult.getReturnMsgType();
	}
    
    
    /**
     * 卸载
     * */
    public static int uninstallSilent(Context context, String packagename) {
    	// No local checks are made; a missing package shows up only through pm's own result.
    	String command = "pm uninstall " + quoteShellArg(packagename);
    	
    	CommandResult commandResult  = ShellCommand.execCommandBySu(command);
    	return commandResult.getReturnMsgType();
    }
    
    
    /**
     * 移动到SD卡
     * packagename 不能为空
     * */
    public static int move2sd(Context context, String packageName) {
    	// The APK is copied to the storage root with an empty prefix, and the copy is not deleted
    	// afterwards.
    	String preResultPath = backUpSystemApk(context, packageName, "");
    	
  	  if(preResultPath != null) {
  		// Both spellings of the location command are sent and their results ignored. Only the
  		// reinstall's result is returned, and the location is set back to 0 after it whatever that
  		// result was.
  		ShellCommand.execCommandBySu("pm setInstallLocation " + 2);
  		ShellCommand.execCommandBySu("pm set-install-location " + 2);
  		CommandResult commandResult = ShellCommand.execCommandBySu("pm install -r -s "+quoteShellArg(preResultPath));
  		ShellCommand.execCommandBySu("pm setInstallLocation " + 0);
  		ShellCommand.execCommandBySu("pm set-install-location " + 0);
  		return commandResult.getReturnMsgType();
    	}
  	  // -3 when the backup failed, the same code installSilent uses for bad input.
  	  return -3;
    }
    
    
    /**
     * 移动到ROM
     * packagename 不能为空
     * */
    public static int move2rom(Context context,String packageName) {
    	String preResultPath = backUpSystemApk(context, packageName, "");
    	  if(preResultPath != null) {
    		 ShellCommand.execCommandBySu("pm setInstallLocation " + 1);
    		 ShellCommand.execCommandBySu("pm set-install-location " + 1);
    		 // Reinstalls with -f from the same backup as move2sd, with location 1 set around it
    		 // instead of 2.
    		 CommandResult commandResult = ShellCommand.execCommandBySu("pm install -r -f "+quoteShellArg(preResultPath));
    		 ShellCommand.execCommandBySu("pm setInstallLocation " + 0);
    		 ShellCommand.execCommandBySu("pm set-install-location " + 0);
    		 return commandResult.getReturnMsgType();
    	  }
    	return -3;
    }
    
    /**
     * Swallows close failures so the finally blocks that call it never throw over the method's
     * result.
     */
    private static void closeQuietly(Closeable c) {
    	if (c != null) {
    		try {
    			c.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * 将参数用单引号包裹，作为单个shell参数传递
     * */
    private static String quoteShellArg(String arg) {
    	// Each embedded quote becomes '\'', which ends the quoted run, adds an escaped quote and
    	// reopens it; for example, a'b becomes 'a'\''b'. A null argument becomes the text 'null'.
    	return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }
}

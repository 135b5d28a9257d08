/*
 * Persists the app's settings as "true"/"false" strings and a few login values in a
 * java.util.Properties file named "config" in the app's private storage. Each setting lives twice,
 * in a field and in mProp. Every setter updates both and then rewrites the whole file through
 * store(). The constructor calls load(), which copies file values into the fields or, when the
 * file is absent, writes a default set. Callers normally share one lazily created instance, and
 * release() drops it so the next getInstance builds a fresh one and rereads the file.
 */
package com.yw.store.db;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.yw.store.utils.Transform;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * @ClassName: YWSettingProperties
 * @Description: 记录 设置 属性
 */
public class YWSettingProperties {

    private static final String mFileName = "config";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile YWSettingProperties instance = null;

    /**
     * The context from whichever call first builds the instance is kept for its whole lifetime.
     */
    private Context mContext;

    /**
     * In-memory copy of the file. store() writes all of its entries, not just the changed one.
     */
    private Properties mProp = new Properties();


    /**
     * These initial values are used only until load runs. A successful load overwrites them with
     * whatever the file holds, including null for missing keys read with get().
     */
    private String mLoadIcon = "true";

    private String mallowEWD = "true";

    private String mInstallKeepPackage = "true";

    private String mLoginState = "false";

    private String mUserName = null;

    /**
     * 16-byte default that is hex-encoded into the file whenever the default set is written.
     */
    private byte[] mTokenKey = new byte[16];

    /**
     * Null unless loaded from the file or set through setLoginEncode.
     */
    private byte[] mLoginEncode;

    private String mStartState = "true";

    private String mAutoInstall = "true";

    private String mAutoUpdate = "true";

    private String mAppsUpdatePrompt = "true";

    private String mCookies = "";


    /**
     * Public, so code can create an instance outside the singleton. Each instance reads the file
     * on construction.
     */
    public YWSettingProperties(Context context) {
        mContext = context;
        load();
    }

    /**
     * 获取实例
     *
     * @param context
     * @return
     */
    public static YWSettingProperties getInstance(Context context) {
        // The first null check avoids locking once the instance exists. The second one inside the
        // lock stops two threads from both constructing it.
        if (instance == null) {
            synchronized (YWSettingProperties.class) {
                if (instance == null) {
                    instance = new YWSettingProperties(context);
                }
            }
        }
        return instance;
    }

    /**
     * 释放资源
     */
    public void release() {
        // Only clears the static reference. Objects already held by callers keep working, and the
        // next getInstance reloads from the file.
        instance = null;
    }

    /**
     * @Description: 加载属性文件
     */
    private void load() {
        // Keys read with get() yield null when absent from the file, whereas autoInstall and
        // autoUpdate fall back to "true" through getProperty.
        try {
            FileInputStream fis = mContext.openFileInput(mFileName);
            mProp.load(fis);
            fis.close();
            mLoadIcon = (String) mProp.get("loadIcon");
            mallowEWD = (String) mProp.get("allowDownloadAnyWay");
            mInstallKeepPackage = (String) mProp.get("keepPackage");
            mAutoInstall = mProp.getProperty("autoInstall", "true");
            mAutoUpdate = mProp.getProperty("autoUpdate", "true");

            mLoginState = (String) mProp.get("loginState");
            mUserName = (String) mProp.get("userName");
            mCookies = (String) mProp.get("cookies");
            mTokenKey = Transform.hexStr2Bytes((String) mProp.get("tokenkey"));
            mLoginEncode = Transform.hexStr2Bytes(mProp.getProperty("loginEncode", null));
            mStartState = (String) mProp.get("startState");
            mAppsUpdatePrompt = (String) mProp.get("appsUpdatePrompt");
        } catch (FileNotFoundException e) {
            mProp.put("loadIcon", "true");
            mProp.put("allowDownloadAnyWay", "true");
            mProp.put("keepPackage", "true");
            mProp.put("loginState", "false");
            mProp.put("userName", "Y+");
            mProp.put("cookies", "");
            mProp.put("tokenkey", Transform.byteToHexStr(mTokenKey));
            mProp.put("loginEncode", Transform.byteToHexStr(mLoginEncode));
            mProp.put("startState", "true");
            mProp.put("autoInstall", "true");
            mProp.put("autoUpdate", "true");
            mProp.put("appsUpdatePrompt", "true");
            store();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            mProp.clear();
            mProp.put("loadIcon", "true");
            mProp.put("allowDownloadAnyWay", "true");
            mProp.put("keepPackage", "true");
            mProp.put("loginState", "false");
            mProp.put("userName", "Y+");
            mProp.put("cookies", "");
            mProp.put("tokenkey", Transform.byteToHexStr(mTokenKey));
            mProp.put("loginEncode", Transform.byteToHexStr(mLoginEncode));
            mProp.put("startState", "true");
            mProp.put("autoInstall", "true");
            mProp.put("appsUpdatePrompt", "true");
            store();
        }
    }

    /**
     * @Description: 存储属性信息
     */
    private void store() {
        // Errors are printed, not thrown, so a failed write leaves the new value in memory while
        // the file keeps the old one.
        FileOutputStream output = null;
        try {
            output = mContext.openFileOutput(mFileName,
                    Context.MODE_PRIVATE);
            mProp.store(output, "PPSettingProperties");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @param loadIcon boolean
     * @return void
     * @Description: 设置是否加载图标的属性值
     */
    public void setLoadIcon(boolean loadIcon) {
        // Every boolean setter follows this pattern: update the field and the property together,
        // then store, so each call costs one full file rewrite.
        if (loadIcon) {
            mProp.put("loadIcon", "true");
            mLoadIcon = "true";
        } else {
            mProp.put("loadIcon", "false");
            mLoadIcon = "false";
        }
        store();
    }

    /**
     * @return boolean
     * @Description: 获取是否需要加载呢icon的属性值。如果为true 则需要加载
     */
    public boolean getLoadIcon() {
        // Only the exact string "true" gives true. Any other stored text reads as false.
        return mLoadIcon.equals("true") ? true : false;
    }

    /**
     * @param isAllowed boolean
     * @return void
     * @Description:设置是否允许 流量下载
     */
    public void setAllowEWD(boolean isAllowed) {
        if (isAllowed) {
            mallowEWD = "true";
            mProp.put("allowDownloadAnyWay", "true");
        } else {
            mallowEWD = "false";
            mProp.put("allowDownloadAnyWay", "false");

        }
        store();
    }

    /**
     * @return boolean
     * @Description: 获取是否允许流量下载的值
     */
    public boolean getAllowEWD() {
        return mallowEWD.equals("true") ? true : false;
    }

    /**
     * @param isAutoInstall
     * @Description: 设置是否允许自动安装的值
     */
    public void setAutoInstall(boolean isAutoInstall) {
        if (isAutoInstall) {
            mAutoInstall = "true";
            mProp.put("autoInstall", "true");
        } else {
            mAutoInstall = "false";
            mProp.put("autoInstall", "false");
        }
        store();
    }

    /**
     * @return
     * @Description: 获取是自动安装的状态
     */
    public boolean getAutoInstallState() {
        // Comparing from the literal side means a null field gives false rather than throwing.
        return "true".equals(mAutoInstall) ? true : false;
    }

    /**
     * @param isAllowed boolean
     * @return void
     * @Description:允许 安装之后保留安装文件
     */
    public void setInstallKeepPackage(boolean isAllowed) {
        if (isAllowed) {
            mInstallKeepPackage = "true";
            mProp.put("keepPackage", "true");
        } else {
            mInstallKeepPackage = "false";
            mProp.put("keepPackage", "false");

        }
        store();
    }

    /**
     * @return boolean
     * @Description: 获取是否 安装之后保留安装文件
     */
    public boolean getInstallKeepPackage() {
        return mInstallKeepPackage.equals("true") ? true : false;
    }

    /**
     * 获取登录状态
     *
     * @return true为已登录, false为未登录
     */
    public boolean getLoginState() {
        return mLoginState.equals("true") ? true : false;
    }

    /**
     * 存储登录状态
     *
     * @param state
     */
    public void setLoginState(boolean state) {
        if (state) {
            mLoginState = "true";
            mProp.put("loginState", "true");
        } else {
            mLoginState = "false";
            mProp.put("loginState", "false");

        }
        store();
    }

    /**
     * 获取用户名
     *
     * @return
     */
    public String getUserName() {
        return mUserName;
    }

    /**
     * 存储用户名
     *
     * @param userName
     */
    public void setUserName(String userName) {
        // A null name is ignored, leaving both the field and the file unchanged.
        if (userName != null) {
            mUserName = userName;
            mProp.put("userName", userName);
            store();
        }
    }

    /**
     * 获取cookies
     *
     * @return
     */
    public String getCookie() {
        return mCookies;
    }

    /**
     * 存储cookies
     *
     * @param cookies
     */
    public void setCookies(String cookies) {
        // Null or empty cookies are ignored, so this setter cannot clear a stored cookie.
        if (!TextUtils.isEmpty(cookies)) {
            mCookies = cookies;
            mProp.put("cookies", cookies);
            store();
        }
    }

    /**
     * 获取tokenkey
     *
     * @return
     */
    public byte[] getTokenKey() {
        // Returns the stored array itself. Changes made through it are not saved until setTokenKey
        // is called.
        return mTokenKey;
    }

    /**
     * 存储tokenkey
     *
     * @param tokenkey
     */
    public void setTokenKey(byte[] tokenkey) {
        // Null is ignored. Otherwise the array is kept by reference and saved as hex.
        if (tokenkey != null) {
            mTokenKey = tokenkey;
            mProp.put("tokenkey", Transform.byteToHexStr(mTokenKey));
            store();
        }
    }

    /**
     * 获取加密方式
     *
     * @return
     */
    public byte[] getLoginEncode() {
        return mLoginEncode;
    }

    /**
     * 设置加密方式
     *
     * @param encode
     */
    public void setLoginEncode(byte[] encode) {
        // Unlike the other setters, this one has no null check, so the passed value is stored as
        // given.
        mLoginEncode = encode;
        mProp.put("loginEncode", Transform.byteToHexStr(encode));
        store();
    }

    /**
     * 获取启动状态
     *
     * @return 1:初装 2:回访
     */
    public byte getStartState() {
        // Example: mStartState "true" returns 1, and "false" or any other text returns 2. Each
        // call logs at error level.
        byte result;
        if (mStartState.equals("true")) {
            Log.e("getStartState", "初装");
            result = 1;
        } else {
            Log.e("getStartState", "回访");
            result = 2;
        }
        return result;
    }

    /**
     * 启动状态
     *
     * @param state false 回访 true 初装
     */
    public void setStartState(boolean state) {
        if (state) {
            mStartState = "true";
            mProp.put("startState", "true");
        } else {
            mStartState = "false";
            mProp.put("startState", "false");

        }
        store();
    }

    public boolean getAutoUpdateState() {
        return "true".equals(mAutoUpdate) ? true : false;
    }

    public void setAutoUpdate(boolean isAutoInstall) {
        if (isAutoInstall) {
            mAutoUpdate = "true";
            mProp.put("autoUpdate", "true");
        } else {
            mAutoUpdate = "false";
            mProp.put("autoUpdate", "false");
        }
        store();
    }

    /**
     * @return boolean
     * @Description: 获取应用更新提示的状态
     */
    public boolean getUpdatePromptState() {
        // Null-tolerant like getAutoInstallState, since the comparison starts from the literal.
        return "true".equals(mAppsUpdatePrompt) ? true : false;
    }

    /**
     * @param isPrompt
     * @Description: 设置应用下载更新提示的模式
     */
    public void setUpdatePromptState(boolean isPrompt) {
        if (isPrompt) {
            mAppsUpdatePrompt = "true";
            mProp.put("appsUpdatePrompt", "true");
        } else {
            mAppsUpdatePrompt = "false";
            mProp.put("appsUpdatePrompt", "false");
        }
        store();
    }

}

/*
 * Base for the store's fragments. It holds the load-state values kept in mDownLoadState, a list of
 * Futures that onDestroyView cancels and clears, and a scroll listener that pauses image loading
 * while a list moves. Download buttons route through onListItemDownloadClick, which reads the
 * row's ViewHolder and re-checks the app's state with YWApplication.getAppState. If the button is
 * current, it then stops, continues, installs, opens, updates or starts a download. Before an
 * install, update or new download, it registers an install listener that redraws the button when
 * that package's install event arrives and then removes itself from mApkInstalls.
 */
package com.yw.store.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.store.MainTabActivity;
import com.yw.store.R;
import com.yw.store.YWApplication;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWBaseDTask;
import com.yw.store.db.YWDMDBHelper;
import com.yw.store.db.YWSettingProperties;
import com.yw.store.dialogfragment.DetailsDialogFragment;
import com.yw.store.fragment.adapter.YWAppListAdapter;
import com.yw.store.frame.ISOScrollView;
import com.yw.store.frame.YWListView;
import com.yw.store.service.YWService;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.service.manager.YWApkManager;
import com.yw.store.utils.IOStreamUtils;
import com.yw.store.widget.DownloadButton;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public class BaseFragment extends Fragment implements ISOScrollView.ISOListListener {
    protected static final int DIALOG_WAITING_CANCELABLE = 1000;
    protected static final int DIALOG_SETING_RING = 1001;
    protected static final int DIALOG_WAITING = 1002;
    /**
     * Load states kept in mDownLoadState, which starts at DOWNLOAD_INIT.
     */
    protected static final int DOWNLOAD_INIT = -1;
    protected static final int DOWNLOAD_FIRST_ING = 0;
    protected static final int DOWNLOAD_FIRST_FAILED = 1;
    protected static final int DOWNLOAD_FIRST_SUCCESS = 2;
    protected static final int DOWNLOAD_NEXT_ING = 3;
    protected static final int DOWNLOAD_NEXT_FAILED = 4;
    protected static final int DOWNLOAD_NEXT_SUCCESS = 5;
    private static final String TAG = "BaseFragment";
    protected Handler mHandler = null;
    protected int mDownLoadState = DOWNLOAD_INIT;
    protected Animation mLoadingAnimation;

    /**
     * Created on the first listener registration with capacity 5; each entry stays until the
     * install event for its package arrives.
     */
    protected HashSet<YWApplication.onApkInstallListener> mApkInstalls;
    /**
     * Created in onCreate; onDestroyView cancels every Future in it and then empties it.
     */
    protected List<Future<?>> mFutureList;
    protected View mPlayingView;
    protected AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollstate) {
            // Scroll states follow AbsListView: 0 is idle, 1 is touch scrolling and 2 is fling, so
            // images load again only once the list is idle.
            switch (scrollstate) {
            case 0:
                YWHttpManager.getInstance().getImageLoader().resume();
                break;
            case 1:
                YWHttpManager.getInstance().getImageLoader().pause();
                break;
            case 2:
                YWHttpManager.getInstance().getImageLoader().pause();
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {

        }

    };

    @Override
    public void onDestroyView() {
        // Cancelling before clearing stops the work tied to the view being destroyed; clearing
        // afterwards keeps later cancelTask calls away from old Futures.
        cancelTask();
        mFutureList.clear();
        super.onDestroyView();
    }

    /**
     * True from view creation until destruction, while getView is non-null; isHasContentView gives
     * the same answer.
     */
    protected boolean isViewExist() {
        View view = getView();
        if (view != null) {
            return true;
        }
        return false;
    }

    protected void cancelTask() {
        if (mFutureList != null) {
            int count = mFutureList.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    // cancel(true) also interrupts tasks that are already running; the list itself
                    // is not emptied here.
                    mFutureList.get(i).cancel(true);
                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadingAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.rotate);
        mFutureList = new ArrayList<Future<?>>();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onDoNothingClick(View v) {

    }

    public void onCancellCollectionClick(View v) {

    }

    public void onListItemClick(View v) {
        // Expects the clicked view's grandparent to be a YWListView and always passes position 0;
        // a view with no parent is only logged.
        ViewGroup parent = (ViewGroup) v.getParent();
        YWLogger.e(TAG, "onListItemClick can run here? parent:" + parent);
        if (parent != null) {
            ((YWListView) parent.getParent()).onItemClick(0, v);
        }
    }

    protected void showDetailsDialog(Object tag) {
        // Any open dialog tagged "details_dialog" is removed in the same transaction, so only one
        // is shown; adding to the back stack lets Back undo the transaction.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("details_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        @SuppressWarnings("unchecked")
        DialogFragment newFragment = DetailsDialogFragment
                .getInstance((Map<String, Object>) tag);
        // The tag must be a Map<String, Object>, because the cast above is unchecked.
        newFragment.show(ft, "details_dialog");
    }

    public void onListItemDownloadClick(View v) {
        // The button's tag holds the state it currently shows, and the ViewHolder is the tag of
        // the view three parents up. The name view's tag is the key passed to getAppState, openApp
        // and the install listener; the size view's tag is the download URL.
        Byte item_type = (Byte) v.getTag();
        View text_layout = (View) v.getParent().getParent()
                .getParent();
        YWAppListAdapter.ViewHolder holder = (YWAppListAdapter.ViewHolder) text_layout.getTag();
        TextView name = holder.appName;
        TextView dSize = holder.appSize;
        String appName = (String) name.getTag();
        String dUrl = (String) dSize.getTag();
        Byte item_state = YWApplication.getAppState(appName, dUrl);
        // A stale button, whose shown state differs from the current one, is only redrawn, and
        // nothing else happens on that click.
        if (item_state != item_type) {
            // state changed, update icon and text
            YWAppListAdapter.updateAppDownloadContent(item_state,
                    (DownloadButton) v);
        } else {
            int tag = 4;
            YWService service = null;
            YWDMDBHelper helper = new YWDMDBHelper(getActivity());
            switch (item_type) {
            // State 1 stops the download whose task id is looked up by URL and shows state 2.
            // State 2 continues it and shows state 1, so repeated clicks toggle between the two.
            case 1: {
                long taskid = helper.queryTaskId(dUrl);
                service = (YWService) MainTabActivity.getService();
                service.stopDownLoad(taskid);

                YWAppListAdapter.setAppDownloadContent(
                        (byte) 2, (DownloadButton) v);
            }
                break;
            case 2: {
                long taskid = helper.queryTaskId(dUrl);
                service = (YWService) MainTabActivity.getService();
                service.continueDownLoad(taskid, dUrl, tag,
                        holder.appName.getText().toString());

                YWAppListAdapter.setAppDownloadContent(
                        (byte) 1, (DownloadButton) v);
            }
                break;

            case 3: {
                File apk_file = YWApkManager.getAppPathByDownloadUrl(dUrl);
                YWApplication app = (YWApplication) getActivity()
                        .getApplication();
                // If the apk is missing, a toast is shown and the button is redrawn from the app's
                // current state instead of installing.
                if (apk_file == null || !apk_file.exists()) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            "安装失败文件不存在", Toast.LENGTH_SHORT).show();
                    byte state = YWApplication.getAppState(appName, dUrl);
                    YWAppListAdapter.setAppDownloadContent(state,
                            (DownloadButton) v);
                } else {
                    registerOnApkInstallListener(v, holder, appName);
                    String title = holder.appName.getText().toString();
                    // The text after the first '.' is the app title: "3.Maps" gives "Maps", and a
                    // title without '.' is used whole because indexOf returns -1.
                    app.installApk(null, appName, apk_file.getAbsolutePath(),
                            title.substring(title.indexOf('.') + 1));
                }
            }
                break;
            case 4: {
                boolean ret = YWApkManager.openApp(
                        getActivity().getApplicationContext(),
                        (String) holder.appName.getTag());
                // If openApp returns false, the only result is a toast naming the app.
                if (!ret) {
                    String title = holder.appName.getText().toString();
                    Toast.makeText(getActivity().getApplicationContext(),
                            "打开 " + title.substring(title.indexOf('.') + 1)
                                    + " 失败", Toast.LENGTH_SHORT).show();
                }
            }
                break;
            case 5: {
                // Registering before the update starts means the install event redraws this
                // button. The button shows state 1 at once, which a further click handles as stop.
                registerOnApkInstallListener(v, holder, appName);
                onUpdateClick(holder);
                YWAppListAdapter.setAppDownloadContent(
                        (byte) 1, (DownloadButton) v);
            }
                break;
            default: {
                // Any other shown state starts a new download, registered and redrawn the same way
                // as an update.
                registerOnApkInstallListener(v, holder, appName);
                onDownLoadClick(holder);
                YWAppListAdapter.setAppDownloadContent(
                        (byte) 1, (DownloadButton) v);
            }
                break;
            }
        }
    }

    /**
     * The listener compares the reported name with packageName, redraws the button from the
     * current state and removes itself from mApkInstalls. This form reads the URL from the holder
     * when the event arrives; the other form is given the URL up front.
     */
    protected void registerOnApkInstallListener(final View v,
            final YWAppListAdapter.ViewHolder holder, final String packageName) {
        if (mApkInstalls == null) {
            mApkInstalls = new HashSet<YWApplication.onApkInstallListener>(5);
        }
        YWApplication.onApkInstallListener installListener = new YWApplication.onApkInstallListener() {
            @Override
            public void onApkInstall(String appName, boolean installed) {
                if (appName.equals(packageName)) {
                    String dUrl = (String) holder.appSize.getTag();
                    byte state = YWApplication.getAppState(packageName, dUrl);
                    YWAppListAdapter.updateAppDownloadContent(state,
                            (DownloadButton) v);
                    mApkInstalls.remove(this);
                }

            }

        };
        YWApplication.registerOnApkInstallListener(installListener);
        mApkInstalls.add(installListener);
    }

    protected void registerOnApkInstallListener(final View v,
            final String dUrl, final String packageName) {
        if (mApkInstalls == null) {
            mApkInstalls = new HashSet<YWApplication.onApkInstallListener>(5);
        }
        YWApplication.onApkInstallListener installListener = new YWApplication.onApkInstallListener() {
            @Override
            public void onApkInstall(String appName, boolean installed) {
                if (appName.equals(packageName)) {
                    byte state = YWApplication
                            .getAppState(packageName, dUrl);
                    YWAppListAdapter.updateAppDownloadContent(state,
                            (DownloadButton) v);
                    mApkInstalls.remove(this);
                }

            }

        };
        YWApplication.registerOnApkInstallListener(installListener);
        mApkInstalls.add(installListener);
    }

    /**
     * Builds a YWBaseDTask from the row and hands it to YWService.downLoad. The task takes the
     * label after its first '.', the URL from the size view's tag, the type from getAppType and
     * auto-install from settings. The button and the row map are held through WeakReferences,
     * which do not stop them from being collected.
     */
    public void onDownLoadClick(final YWAppListAdapter.ViewHolder holder) {
        ImageView image = holder.appImage;
        TextView name = holder.appName;
        TextView dSize = holder.appSize;
        String str = name.getText().toString();
        int index = str.indexOf(".");
        // A label such as "12.Chat" becomes "Chat"; a label without '.' is kept as it is.
        if (index > -1) {
            YWLogger.e(TAG, "why why taskName:" + str);
            str = str.substring(index + 1);
        }
        YWBaseDTask task = new YWBaseDTask();
        task.id = 0;
        task.icon = image.getDrawable();
        task.url = (String) dSize.getTag();
        YWLogger.i(TAG, "onclick app url:" + task.url);
        task.name = str;
        // The file name is the last URL segment without its extension, so ".../apps/foo.apk" gives
        // "foo". Without a '.' after its last '/', the whole last segment is used.
        task.fileName = IOStreamUtils.parsePackname(task.url);
        task.size = 0;
        task.dsize = 0;
        task.support = true;
        task.type = getAppType(holder.appDownload
                .getTag(R.id.app_item_text_layout));
        task.install = YWSettingProperties.getInstance(
                getActivity().getApplicationContext()).getAutoInstallState();
        task.dataString = name.getTag();
        task.itemDownload = new WeakReference<DownloadButton>(
                holder.appDownload);
        Object map = holder.appDownload.getTag(R.id.pp_app_list_item);
        YWLogger.i("base", "appdownload tag:" + map);
        // The row map is optional; without it, task.map stays unset.
        if (map != null) {
            @SuppressWarnings("unchecked")
            WeakReference<Map<String, Object>> tmp = new WeakReference<Map<String, Object>>(
                    (Map<String, Object>) map);
            task.map = tmp;
        }
        YWService service = (YWService) MainTabActivity.getService();
        service.downLoad(task);
    }

    /**
     * Same as onDownLoadClick, except support is left unset.
     */
    public void onUpdateClick(final YWAppListAdapter.ViewHolder holder) {
        ImageView image = holder.appImage;
        TextView name = holder.appName;
        TextView dSize = holder.appSize;
        String str = name.getText().toString();
        int index = str.indexOf(".");
        if (index > -1) {
            str = str.substring(index + 1);
        }
        YWBaseDTask task = new YWBaseDTask();
        task.id = 0;
        task.icon = image.getDrawable();
        task.url = (String) dSize.getTag();
        task.name = str;
        task.fileName = IOStreamUtils.parsePackname(task.url);
        task.size = 0;
        task.dsize = 0;
        task.type = getAppType(holder.appDownload
                .getTag(R.id.app_item_text_layout));
        task.install = YWSettingProperties.getInstance(
                getActivity().getApplicationContext()).getAutoInstallState();
        task.dataString = name.getTag();
        task.itemDownload = new WeakReference<DownloadButton>(
                holder.appDownload);
        Object map = holder.appDownload.getTag(R.id.pp_app_list_item);
        if (map != null) {
            @SuppressWarnings("unchecked")
            WeakReference<Map<String, Object>> tmp = new WeakReference<Map<String, Object>>(
                    (Map<String, Object>) map);
            task.map = tmp;
        }
        YWService service = (YWService) MainTabActivity.getService();
        service.downLoad(task);
    }

    /**
     * A Byte 1 maps to type 4; anything else, including null or a tag that is not a Byte, maps to
     * 1.
     */
    public static byte getAppType(Object type) {
        YWLogger.d(TAG, "getAppType type:" + type);
        byte typeid = 1;
        if (type instanceof Byte) {
            byte to = (Byte) type;
            if (to == 1) {
                typeid = 4;
            }
        }
        return typeid;
    }

    /**
     * Returns mHandler, which BaseFragment itself never assigns, so it is null unless a subclass
     * sets it.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Empty implementations of the ISOScrollView.ISOListListener callbacks.
     */
    @Override
    public void handlerLoadingNext(Object msg) {
    }

    @Override
    public void handlerRefresh(Object msg) {
    }

    @Override
    public void onLoadingNext(Object msg) {
    }

    @Override
    public void onRefresh(Object msg) {
    }

    /**
     * A null image counts as loaded. Otherwise the Boolean tag keyed by R.layout.main_tab_layout
     * decides; no tag, or a tag that is not a Boolean (the cast failure is caught), gives false.
     */
    public boolean haslLoadedImage(ImageView image) {
        if (image == null) {
            return true;
        }
        Object tag = image.getTag(R.layout.main_tab_layout);
        if (tag != null) {
            boolean loaded = false;
            try {
                loaded = (Boolean) tag;
            } catch (Exception e) {
                e.printStackTrace();
            }
            YWLogger.i(TAG, "haslLoadedImage:" + loaded);
            return loaded;
        }
        return false;
    }

    public boolean isHasContentView() {
        View view = getView();
        if (view != null) {
            return true;
        } else {
            return false;
        }
    }

}

/*
 * Carries out one package operation chosen by commandType and reports back through handler. With
 * root it runs the silent PackageUtils method and sends a message whose what is that method's
 * result. Without root it opens the matching system screen and always sends what 1.
 */
package com.yw.store.shell;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Runnable implementation. Run ShellCommand in a thread.
 * 
 */
public class ShellCommandRunnable implements Runnable {
	private Context context;
	private Handler handler;
	private int commandType;
	private String packageNameOrFilepath;

	public static final int INSTALL = 1;
	public static final int UNINSTALL = 2;
	public static final int MOVETOSD = 3;
	public static final int MOVETOROM = 4;

	public ShellCommandRunnable(Context context, Handler handler,
			int commandType, String packageNameOrFilepath) {
		this.context = context;
		this.handler = handler;
		this.commandType = commandType;
		this.packageNameOrFilepath = packageNameOrFilepath;
	}

	@Override
	public void run() {
		// Stays as the what value if commandType matches none of the four constants.
		int result = -1000000;
		
		Message msgMessage;
		
		if(PackageUtils.checkRootPermission()){//有root权限
			switch (commandType) {
			case INSTALL:
				result = PackageUtils.installSilent(context,
						packageNameOrFilepath);
				break;
			case UNINSTALL:
				result = PackageUtils.uninstallSilent(context,
						packageNameOrFilepath);
				break;
			case MOVETOSD:
				result = PackageUtils.move2sd(context,
						packageNameOrFilepath);
				break;
			case MOVETOROM:
				result = PackageUtils.move2rom(context,
						packageNameOrFilepath);
				break;

			default:
				break;
			}
			
			/*只有在有root权限的情况下才会有处理结果*/
			
			msgMessage = handler.obtainMessage(result);
			msgMessage.sendToTarget();
		}else{//没有root权限
			// Without root, both move commands open the app's details screen.
			switch (commandType) {
			case INSTALL:
				PackageUtils.installNormal(context, packageNameOrFilepath);
				break;

			case UNINSTALL:
				PackageUtils.uninstallNormal(context, packageNameOrFilepath);
				break;
			
			case MOVETOSD:
				PackageUtils.showInstalledAppDetails(context, packageNameOrFilepath);
				break;
				
			case MOVETOROM:
				PackageUtils.showInstalledAppDetails(context, packageNameOrFilepath);
				break;
				default:
					break;
			}
		
			// Sent right after the screen is launched; it carries no outcome from that screen.
			msgMessage = handler.obtainMessage(1);
			msgMessage.sendToTarget();
		}
	}
}

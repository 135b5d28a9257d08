package com.yw.store.shell;

import java.util.Arrays;
import java.util.List;

/**
 * What a shell command returned: its exit code and its standard and error output.
 */
public class CommandResult {
	/** The pm install failures in the order of their PackageManager codes, -1 to -25. */
	private static final List<String> INSTALL_FAILURES = Arrays.asList("ALREADY_EXISTS", "INVALID_APK",
			"INVALID_URI", "INSUFFICIENT_STORAGE", "DUPLICATE_PACKAGE", "NO_SHARED_USER", "UPDATE_INCOMPATIBLE",
			"SHARED_USER_INCOMPATIBLE", "MISSING_SHARED_LIBRARY", "REPLACE_COULDNT_DELETE", "DEXOPT", "OLDER_SDK",
			"CONFLICTING_PROVIDER", "NEWER_SDK", "TEST_ONLY", "CPU_ABI_INCOMPATIBLE", "MISSING_FEATURE",
			"CONTAINER_ERROR", "INVALID_INSTALL_LOCATION", "MEDIA_UNAVAILABLE", "VERIFICATION_TIMEOUT",
			"VERIFICATION_FAILURE", "PACKAGE_CHANGED", "UID_CHANGED", "VERSION_DOWNGRADE");
	/** PackageManager.INSTALL_FAILED_INTERNAL_ERROR, for any other failure. */
	private static final int OTHER_FAILURE = -110;

	private final int mResult;
	private final String mSuccessMsg;
	private final String mErrorMsg;

	public CommandResult(int result, String successMsg, String errorMsg) {
		mResult = result;
		mSuccessMsg = successMsg;
		mErrorMsg = errorMsg;
	}

	public boolean success() {
		return mResult == 0;
	}

	public String getSuccessMsg() {
		return mSuccessMsg;
	}

	/**
	 * 1 when pm printed "Success"; for "Failure [INSTALL_FAILED_X]" the PackageManager code of X;
	 * -1 when nothing ran.
	 */
	public int getReturnMsgType() {
		if (mSuccessMsg == null && mErrorMsg == null) {
			return -1;
		}
		String out = mSuccessMsg + " " + mErrorMsg;
		if (out.contains("Success")) {
			return 1;
		}
		int start = out.indexOf("INSTALL_FAILED_");
		if (start >= 0) {
			int end = out.indexOf(']', start);
			String name = out.substring(start + "INSTALL_FAILED_".length(), end < 0 ? out.length() : end).trim();
			int index = INSTALL_FAILURES.indexOf(name);
			if (index >= 0) {
				return -(index + 1);
			}
		}
		return OTHER_FAILURE;
	}
}

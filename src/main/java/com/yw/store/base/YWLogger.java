package com.yw.store.base;

/**
 * The store's logger; all calls are inherited from the SDK's YWLogger.
 */
public class YWLogger extends com.yw.platform.log.YWLogger {
}

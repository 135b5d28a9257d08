/*
 * Holds one game's gid, gname and two maps, servers and types, which start empty so callers can
 * put entries without a null check.
 */
package com.yw.store.service.http.runnable;

import java.util.HashMap;
import java.util.Map;

public class YWGameDataInfo {
	public String gid;
	public String gname;
	public Map<String, Object> servers = new HashMap<String, Object>();
	public Map<String, Object> types = new HashMap<String,Object>();
	@Override
	public String toString() {
		return "PlayedGameDateInfo [gid=" + gid + ", gname=" + gname
				+ ", servers=" + servers + ", types=" + types + "]";
	}
	 
}

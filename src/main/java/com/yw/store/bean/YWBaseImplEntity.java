package com.yw.store.bean;

/**
 * Base of the entities that are cached through CacheManager, so they must stay Serializable.
 */
public class YWBaseImplEntity extends YWBaseEntity {
	private static final long serialVersionUID = 1L;
}

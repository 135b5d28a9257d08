package com.yw.platform.control;

/**
 * 控制类基类
 */
public class YWBaseControl {
}

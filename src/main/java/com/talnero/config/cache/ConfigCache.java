package com.talnero.config.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 使用一个hashMap存放数据的全部属性，也就是获得全部的值
 */
public class ConfigCache extends ConcurrentHashMap<String, Object> {
}

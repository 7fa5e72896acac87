package com.evbebex.cache;

import com.evbebex.exception.MyRuntimeException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.spy.memcached.CASResponse;
import net.spy.memcached.CASValue;
import net.spy.memcached.MemcachedClient;

import org.apache.log4j.Logger;

/**
 * Wraps a single spymemcached client for one server. Every operation except connect and disconnect
 * uses client directly, so connect must have succeeded first.
 */
public class MemcachedManager {

	/** 日志器 **/
	private final static Logger logger = Logger.getLogger(MemcachedManager.class);
	/** 默认超时时间 5秒 **/
	private final int DEFAULT_TIMEOUT = 5;
	/** 与memcached建立链接的客户端 **/
	private MemcachedClient client;
    /** 缓存服务器的ip **/
    private String cacheHostIp;
    /** 缓存服务器的port **/
    private int cachePort;
    
    /**
     * 构造函数1
     */
    public MemcachedManager(){
    }
    
    /**
     * 构造函数2
     * @param cacheHostIp 缓存服务器的ip
     * @param cachePort 缓存服务器的port
     */
    public MemcachedManager(String cacheHostIp, int cachePort) {
        this.cacheHostIp = cacheHostIp;
        this.cachePort = cachePort;
		connect();
	}

	/**
	 * 初始化建立与memcached的链接
	 * @return MemcachedClient
	 */
	public MemcachedClient connect() {
		try {
			// The client is created once; later calls return the same instance.
			if(null == client) {
				client = new MemcachedClient(new InetSocketAddress[] {new InetSocketAddress(cacheHostIp, cachePort)});
			}
		} catch (IOException e) {
            logger.error("连接Memcached系统异常", e);
			// The cause is logged here and the rethrown exception carries only the message.
			throw new MyRuntimeException("连接Memcached系统异常");
		}
		return client;
	}

	/**
	 * 断开与memcached的链接
	 */
	public void disconnect(){
		if(null == client) return;
		client.shutdown();
	}
	
	/**
	 * 获取结果（不延时）
	 * @param key
	 * @return Object
	 */
	public Object get(String key){
		return client.get(key);
	}
	
	/**
	 * 获取结果（延时获取，默认超时时间5秒）
	 * @param key
	 * @return Object
	 */
	public Object asyncGet(String key){
		Object obj = null;
		Future<Object> f = client.asyncGet(key);
		try {
			obj = f.get(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
		} catch (Exception e) {
			// Timeout, interruption or failure all return null, the same as a cache miss.
			// cancel(false) drops the pending request without interrupting it.
			f.cancel(false);
		}
		return obj;
	}
	
	/**
	 * 存入缓存（前提：不存在）
	 * @param key
	 * @param value
	 * @param expire 过期时间 单位秒
	 * @return boolean
	 */
	public boolean add(String key, Object value, int expire) {
		Future<Boolean> f = client.add(key, expire, value);
		return getBooleanValue(f);
	}

	/**
	 * 更新缓存
	 * @param key
	 * @param value
	 * @param expire 过期时间 单位秒
	 * @return boolean
	 */
	public boolean update(String key, Object value, int expire) {
		Future<Boolean> f = client.set(key, expire, value);
		return getBooleanValue(f);
	}

	/**
	 * 替换缓存（前提：存在）
	 * @param key
	 * @param value
	 * @param expire 过期时间 单位秒
	 * @return boolean
	 */
	public boolean replace(String key, Object value, int expire) {
		Future<Boolean> f = client.replace(key, expire, value);
		return getBooleanValue(f);
	}

	/**
	 * 删除缓存
	 * @param key
	 * @return boolean
	 */
	public boolean delete(String key) {
		Future<Boolean> f = client.delete(key);
		return getBooleanValue(f);
	}
	
	/**
	 * 刷新缓存
	 * @return boolean
	 */
	public boolean flush() {
		Future<Boolean> f = client.flush();
		return getBooleanValue(f);
	}
	
	/**
	 * 同步批量获取同key缓存（同步且不延时）
	 * @param keys
	 * @return Map<String,Object>
	 */
	public Map<String, Object> getMulti(Collection<String> keys){
		// This call blocks. Keys not found in the cache are absent from the map.
		return client.getBulk(keys);
	}
	
	/**
	 * 同步批量获取同key缓存（同步且不延时）
	 * @param keys
	 * @return Map<String,Object>
	 */
	public Map<String, Object> getMulti(String[] keys){
		return client.getBulk(keys);
	}
	
	/**
	 * 批量获取同key缓存（延时获取，默认超时时间5秒）
	 * @param keys
	 * @return Map<String,Object>
	 */
	public Map<String, Object> asyncGetMulti(Collection<String> keys){
		Map<String, Object> map = null;
		Future<Map<String, Object>> f = client.asyncGetBulk(keys);
		try {
			map = f.get(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
		} catch (Exception e) {
		     // As in asyncGet, a timeout or failure returns null rather than an empty map.
		     f.cancel(false);
		}
		return map;
	}
	
	/**
	 * 批量获取同key缓存（延时获取，默认超时时间5秒）
	 * @param keys
	 * @return Map<String,Object>
	 */
	public Map<String, Object> asyncGetMulti(String[] keys){
		Map<String, Object> map = null;
		Future<Map<String, Object>> f = client.asyncGetBulk(keys);
		try {
			map = f.get(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
		} catch (Exception e) {
		     f.cancel(false);
		}
		return map;
	}
	
	/**
	 * 获取Future中的boolean结果，超时或异常时返回false
	 * @param f
	 * @return boolean
	 */
	private boolean getBooleanValue(Future<Boolean> f){
		// false covers both a rejected operation, such as add on an existing key, and a timeout or
		// failure, so callers cannot tell them apart.
		boolean result = false;
		try {
			result = f.get(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
		} catch (Exception e) {
			f.cancel(false);
		}
		return result;
	}
	
	public String asynUpdate(final String key, Object value, long casId){
		String status = null;
		try {
			// The write succeeds only if casId still matches the value's current CAS id, as
			// returned by gets(). The result is the CASResponse name, or null if the call threw.
			CASResponse resp = client.cas(key, casId, value);
			status = resp.toString();
		} catch (Exception e) {
            logger.error("同步更新"+key+"异常", e);
		}
		return status;
	}
	
	public CASValue<Object> gets(final String key){
		return client.gets(key);
	}
	
}

/*
 * Builds a list of MemcachedManager connections from the serverList entry of a classpath
 * properties file, one per comma-separated server, and hands them out by list index. The
 * properties field is loaded as a field initializer, which runs before either constructor calls
 * init(), so init() can already read it. Servers whose manager cannot be built are logged and left
 * out, so the pool may hold fewer managers than there are configured entries.
 */
package com.evbebex.cache;

import com.evbebex.exception.MyRuntimeException;
import com.evbebex.util.StringUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class MemcachedPool {
	
	/** 日志器 **/
	private static Logger logger = Logger.getLogger(MemcachedPool.class);
	/** 配置文件名称 **/
	private final String FILE_NAME = "/memcahced.properties";
	/** 参数配置 **/
	private Properties properties = getProperties(FILE_NAME);
	/** 连接池的名称 **/
	private String poolName;
	/** 连接池 **/
	private List<MemcachedManager> pools = new ArrayList<MemcachedManager>();
	
	/**
	 * 获取properties
	 * @param fileName
	 * @return Properties
	 */
	private Properties getProperties(String fileName){
		Properties result = new Properties();
		try (InputStream in = MemcachedPool.class.getResourceAsStream(fileName)) {
			result.load(in);
		} catch (FileNotFoundException e) {
            logger.error("系统文件未找到", e);
		} catch (IOException e) {
            logger.error("I/O错误", e);
		}
		return result;
	}
	
	/**
	 * 获取properties的值
	 * @param name
	 * @return
	 */
	public String getProperty(String name) {
		return properties.getProperty(name);
	}
	
	/**
	 * 构造器
	 */
	public MemcachedPool() {
		init();
	}
	
	/**
	 * 构造器
	 * @param poolName 连接池名称
	 */
	public MemcachedPool(String poolName) {
		this.poolName = poolName;
		init();
	}
	
	/**
	 * 初始化连接池
	 */
	private void init() {
		try {
			String serverList = getProperty("serverList");
			if(StringUtils.isEmpty(serverList)) {
				throw new MyRuntimeException("请定义Memcached连接池参数");
			}
			// A value such as "," passes the emptiness check but splits to a zero-length array,
			// because split drops trailing empty strings, and is rejected here.
			String[] serverArray = serverList.split(",");
			if(null == serverArray || serverArray.length==0) {
				throw new MyRuntimeException("请定义Memcached连接池参数");
			}
			
			MemcachedManager memcachedManager;
			for(String server : serverArray) {
				// Only the second and third colon-separated fields are used, as host and port; an
				// entry with fewer than three fields throws, and the catch below turns that into a
				// failure of the whole pool.
				String[] serverParams = server.split(":");	// 拆分服务器参数
				memcachedManager = buildMemcacedManager(serverParams[1], serverParams[2]);
				if(null != memcachedManager) {
				    pools.add(memcachedManager);
				}
			}
			
		} catch (Exception e) {
            logger.error("初始化Memcached连接池异常", e);
            throw new MyRuntimeException("初始化Memcached连接池异常");
		}
	}
	
	/**
	 * 构建MemcacedManager
	 * @param ip
	 * @param port
	 * @return MemcacedManager 服务异常返回null
	 */
	private MemcachedManager buildMemcacedManager(String ip, String port) {
		MemcachedManager memcachedManager = null;
		try {
			// The MemcachedManager constructor connects at once, so a connection error or a
			// non-numeric port ends up here and yields null.
			memcachedManager = new MemcachedManager(ip, Integer.parseInt(port));
		} catch (Exception e) {
			logger.error("创建Memcached连接异常："+ip, e);
			memcachedManager = null;
		}
		return memcachedManager;
	}
	
	/**
	 * 返回连接池中连接总数(不包含异常连接)
	 * @return
	 */
	public int getPoolSize() {
		return pools.size();
	}
	
	/**
	 * 返回连接池key指定的Memcached
	 * @param key
	 * @return
	 */
	public MemcachedManager getMemcachedManager(int key) {
		// Indexes follow the managers that were built, not the configured entries: with three
		// entries where the second fails, index 1 is the third server.
		return pools.get(key);
	}
	
	public String getPoolName() {
		return poolName;
	}

	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}
	
	public static void main(String[] args) {
		new MemcachedPool();
	}
	
}

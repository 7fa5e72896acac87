package com.evbebex.cache;

/**
 * Memcached路由规则
 */
public interface MemcachedRouter {

    /**
     * 采用默认路由规则
     * @param pool
     */
    public MemcachedManager router(MemcachedPool pool);

    /**
     * 采用指定key的路由规则
     * @param key
     * @param pool
     */
    public MemcachedManager router(final Object key, MemcachedPool pool);
    
    /**
     * 获取默认的connection
     * @param pool
     * @return
     */
    public MemcachedManager getDefault(MemcachedPool pool);
    
}

/*
 * A test thread that appends its marker string to a list cached under key "test", using the value
 * and CAS token read through gets. Paired with TestThread1, which does the same, it prints the CAS
 * and list it reads back afterwards to show how the two updates interleaved.
 */
package com.evbebex.test;

import com.evbebex.cache.MemcachedManager;
import com.evbebex.cache.MemcachedPool;

import java.util.ArrayList;
import java.util.List;

import net.spy.memcached.CASValue;

import org.apache.log4j.Logger;

public class TestThread2 extends Thread{

	private static final Logger logger=Logger.getLogger(TestThread2.class);
	private MemcachedManager mm;
	
	public TestThread2(){
		// Both test threads take manager 0 from a new pool, so they talk to the same cache.
		mm=new MemcachedPool().getMemcachedManager(0);
	}
	
	@SuppressWarnings("unchecked")
	public void run() {
		try {
			CASValue<Object> casValue = mm.gets("test");
			if (casValue == null) {
				// Seeds an empty list when the key is missing, so the second gets has a value to
				// read.
				mm.update("test", new ArrayList<Object>(), 2);
			}

			CASValue<Object> casValue1=mm.gets("test");
			// The token is read before the list is changed, so an update by the other thread in
			// between makes it stale.
			long cas = casValue1.getCas();
			List<String> tmpl = (List<String>) casValue1.getValue();
			tmpl.add("testtttttt222");
			mm.asynUpdate("test", tmpl, cas);
			CASValue<Object> casValue2=mm.gets("test");
			long cas1 = casValue2.getCas();
			List<String> tmpl1 = (List<String>) casValue2.getValue();
			System.out.println(cas1+"----------------------2");
			System.out.println(tmpl1+"-----------------------2");
		} catch (Exception e) {
			logger.error("异常", e);
		}
	}
}

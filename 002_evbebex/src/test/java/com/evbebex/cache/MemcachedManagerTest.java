package com.evbebex.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evbebex.test.TestThread1;
import com.evbebex.test.TestThread2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.spy.memcached.CASValue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 缓存任务，连接本机127.0.0.1:11211的memcached
 */
public class MemcachedManagerTest {

	private static MemcachedManager mm;

	@BeforeClass
	public static void connect() {
		mm = new MemcachedManager("127.0.0.1", 11211);
	}

	@AfterClass
	public static void disconnect() {
		mm.disconnect();
	}

	@Test
	public void singleKeyOperations() {
		// Clearing e1 first makes the replace fail and the first add succeed even after an earlier
		// run.
		mm.delete("e1");
		assertFalse(mm.replace("e1", "none", 0));
		assertTrue(mm.add("e1", "a", 0));
		assertFalse(mm.add("e1", "b", 0));
		assertEquals("a", mm.get("e1"));
		assertTrue(mm.update("e1", "c", 0));
		assertTrue(mm.replace("e1", "d", 0));
		assertEquals("d", mm.asyncGet("e1"));
		assertTrue(mm.delete("e1"));
		assertNull(mm.asyncGet("e1"));
	}

	@Test
	public void bulkReads() {
		mm.update("e2a", "1", 0);
		mm.update("e2b", "2", 0);
		// e2c is deleted so it is missing; the expected map leaves it out, so each bulk read must
		// omit misses.
		mm.delete("e2c");
		Map<String, Object> expected = new HashMap<String, Object>();
		expected.put("e2a", "1");
		expected.put("e2b", "2");
		String[] keys = {"e2a", "e2b", "e2c"};
		assertEquals(expected, mm.getMulti(keys));
		assertEquals(expected, mm.getMulti(Arrays.asList(keys)));
		assertEquals(expected, mm.asyncGetMulti(keys));
		assertEquals(expected, mm.asyncGetMulti(Arrays.asList(keys)));
	}

	@Test
	public void casUpdate() {
		mm.update("e3", "v1", 0);
		CASValue<Object> first = mm.gets("e3");
		assertEquals("OK", mm.asynUpdate("e3", "v2", first.getCas()));
		// The successful update changed the CAS, so reusing the old one is refused.
		assertEquals("EXISTS", mm.asynUpdate("e3", "v3", first.getCas()));
		assertEquals("v2", mm.get("e3"));
	}

	@Test
	public void flushAndDisconnect() {
		// A separate manager is used so that disconnecting it leaves the shared one open.
		MemcachedManager other = new MemcachedManager("127.0.0.1", 11211);
		other.update("e4", "v", 0);
		assertTrue(other.flush());
		assertNull(other.get("e4"));
		other.disconnect();
	}

	@Test
	public void poolFromSettings() {
		MemcachedPool pool = new MemcachedPool();
		assertEquals(1, pool.getPoolSize());
		assertTrue(pool.getMemcachedManager(0).update("e5", "v", 0));
		assertEquals("v", mm.get("e5"));
	}

	@Test
	public void casThreadsAppendToOneList() {
		mm.delete("test");
		// run is called directly rather than start, so both execute on this thread in turn and the
		// list order is fixed.
		new TestThread1().run();
		new TestThread2().run();
		assertEquals(Arrays.asList("testtttttt111", "testtttttt222"), mm.get("test"));
	}
}

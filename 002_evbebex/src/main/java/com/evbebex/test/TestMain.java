/*
 * Starts both test threads at once so their check-and-set updates to the shared memcached key
 * race.
 */
package com.evbebex.test;

public class TestMain {

	public void testMemcachedCas(){
		TestThread1 t1=new TestThread1();
		TestThread2 t2=new TestThread2();
		t1.start();
		t2.start();
	}
	
	public static void main(String[] args) {
		new TestMain().testMemcachedCas();
	}
}

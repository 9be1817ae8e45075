/*
 * Runs Runnables on one lazily created, shared thread pool and reports whether the pool accepted
 * each task.
 */
package com.melneza.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtils{
	private ThreadPoolExecutor pool;
	private static ThreadPoolUtils instance;
	private ThreadPoolUtils(){};
	public static ThreadPoolUtils getInstance(){
		if(instance == null){
			instance = new ThreadPoolUtils();
		}
		return instance;
	}
	
	public boolean execute(Runnable run){
		if(pool == null){
			createExecutor();
		}
		try{
			pool.execute(run);
			return true;
		}catch(RejectedExecutionException e){
			return false;
		}
	}
	
	private void createExecutor(){
		// With an unbounded LinkedBlockingQueue, tasks beyond the 20 core threads wait in the
		// queue instead of starting extra threads.
		pool = new ThreadPoolExecutor(20, 1000, 5000, TimeUnit.MILLISECONDS, 
				new LinkedBlockingQueue<Runnable>());
	}
}

/*
 * Creates one process-wide cached thread pool on first use; the synchronized getter makes
 * concurrent first calls share a single pool.
 */
package cn.lordalio.tuangou.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局共享的线程池. MApplication 交给它一个不会结束的日志读取任务, 所以池子按需增加线程,
 * 其他任务不会排在它后面等待.
 */
public class GetSingleThreadPool {
	private static ExecutorService instance;

	public static synchronized ExecutorService getInstance() {
		if (instance == null) {
			instance = Executors.newCachedThreadPool();
		}
		return instance;
	}
}

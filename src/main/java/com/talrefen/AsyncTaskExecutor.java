package com.talrefen;

import android.os.AsyncTask;

/**
 * Runs a task on the shared thread pool, so that several tasks run at the same time instead of
 * one after another on the serial executor.
 */
public class AsyncTaskExecutor {

	@SafeVarargs
	public static <P> void executeConcurrently(AsyncTask<P, ?, ?> task, P... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}

/*
 * Runs work on a dedicated HandlerThread by posting messages to a MessageHandler. start() posts
 * the start message once; the handler then calls onStart and requests a run, which calls doWork
 * unless shouldWait holds, in which case it requests finish, and release quits the looper.
 * schedule() and unschedule() park and wake that thread, while the started, scheduled and paused
 * flags are guarded by the task's monitor.
 */
package com.evrotia.go.backup.pro.model;

import android.os.HandlerThread;

/**
 * Describe: 模板类，实现类似线程task功能，减少创建特大量线程
 */
public abstract class ThreadedTask {

	private MessageHandler handler;
	boolean paused;
	private boolean scheduled;
	private boolean started;

	public ThreadedTask(String name) {
		HandlerThread thread = new HandlerThread(name);
		thread.start();
		this.handler = new MessageHandler(this, thread.getLooper());
		this.paused = false;
	}

	protected abstract boolean canRun();

	protected abstract void doWork();

	public void start() {
		synchronized (this) {
			if (!this.started) {
				this.started = true;
				this.handler.sendEmptyMessage(4097);
			}
		}
	}

	public void pause() {
		synchronized (this) {
			this.paused = true;
			if (this.scheduled) unschedule();
		}
	}

	public void schedule() {
		synchronized (this) {
			if (!this.scheduled) {
				this.scheduled = true;
				// Queues a blocking wait on the worker thread, behind any messages already queued.
				this.handler.sendEmptyMessage(4100);
			}
		}
	}

	public void unschedule() {
		synchronized (this) {
			if (this.scheduled) {
				this.scheduled = false;
				this.handler.signal();
			}
		}
	}

	public boolean isScheduled() {
		synchronized (this) {
			return this.scheduled;
		}
	}

	public String getName() {
		return null;
	}

	protected void requestRun() {
		this.handler.sendEmptyMessage(4098);
	}

	protected void requestFinish() {
		this.handler.sendEmptyMessage(4099);
	}

	protected void onStart() {
	}

	protected void release(boolean completed) {
		this.handler.getLooper().quit();
		this.handler = null;
	}

	protected synchronized boolean shouldWait() {
		return (this.paused) || (!canRun());
	}
}

package com.ellaza.android.net;

/**
 * A background task run on the AsyncTaskManager pool of its name. Cancelled before it runs, it
 * does not run and onCancelled is told instead.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {
	private final String name;
	private volatile boolean cancelled;

	public AsyncTaskEx(String name) {
		this.name = name;
	}

	public abstract Result doInBackground(Params... params);

	protected void onCancelled() {
	}

	public final void cancel() {
		cancelled = true;
	}

	public final void execute(final Params... params) {
		AsyncTaskManager.getExecutor(name).execute(new Runnable() {
			public void run() {
				if (cancelled) {
					onCancelled();
				} else {
					doInBackground(params);
				}
			}
		});
	}
}

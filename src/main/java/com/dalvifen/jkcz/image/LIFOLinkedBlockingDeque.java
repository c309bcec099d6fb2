/*
 * Work queue whose offer and remove act on the head, so the item offered last is taken first, with
 * helpers that find or drop queued DownloadImageTask entries by URL. Elements that are not
 * DownloadImageTask are skipped by every lookup.
 */
package com.dalvifen.jkcz.image;

import android.annotation.SuppressLint;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A LinkedBlockingDeque whose offer/remove work like a LIFO stack.
 */
@SuppressLint("NewApi")
public class LIFOLinkedBlockingDeque<T> extends LinkedBlockingDeque<T> {

	private static final long serialVersionUID = 1L;

	public LIFOLinkedBlockingDeque() {
		super();
	}

	public LIFOLinkedBlockingDeque(int capacity) {
		super(capacity);
	}

	/**
	 * Only offer is redirected; add and put inherited from LinkedBlockingDeque still append at the
	 * tail.
	 */
	@Override
	public boolean offer(T e) {
		//Inserts data at top of stack.
		return super.offerFirst(e);
	}

	@Override
	public T remove() {
		//Removes the topmost data from the stack
		return super.removeFirst();
	}

	public boolean containsUrl(String url) {
		boolean isTask = false;
		for (T t : this) {
			if (!(t instanceof DownloadImageTask))
				continue;
			DownloadImageTask downTask = (DownloadImageTask) t;
			if (downTask.getUrl().equals(url)) {
				isTask = true;
				break;
			}
		}
		return isTask;
	}

	
	/**
	 * Drops just the first task whose URL matches; later duplicates stay queued.
	 */
	public void removeTask(String url) {
		for (T t : this) {
			if (!(t instanceof DownloadImageTask))
				continue;
			DownloadImageTask task = (DownloadImageTask) t;
			if (task.getUrl().equals(url)) {
				remove(task);
				break;
			}
		}
	}

	/**
	 * Matches on URL plus an equal view tag under key -1; a task whose own tag is null is never
	 * removed.
	 */
	public void removeTask(DownloadImageTask tk) {
		if (tk.getView().getTag(-1) == null) {
			return;
		}

		for (T t : this) {
			if (!(t instanceof DownloadImageTask))
				continue;
			DownloadImageTask task = (DownloadImageTask) t;
			if (task.getView().getTag(-1) != null
					&& task.getUrl().equals(tk.getUrl())
					&& task.getView().getTag(-1)
							.equals(tk.getView().getTag(-1))) {
				remove(task);
				return;
			}
		}
	}
}

// Stand-in for the Play Core review ReviewManagerFactory, for this project's build; not the real
// SDK. Its manager has no store to talk to: both flows complete at once and successfully.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory
{
	private ReviewManagerFactory()
	{
	}

	public static ReviewManager create(Context context)
	{
		return new ReviewManager()
		{
			@Override
			public Task<ReviewInfo> requestReviewFlow()
			{
				return new CompletedTask<ReviewInfo>(new ReviewInfo());
			}

			@Override
			public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo)
			{
				// This shows nothing and ignores its arguments, whereas the SDK may show the
				// in-app review dialog.
				return new CompletedTask<Void>(null);
			}
		};
	}

	/** A task that has already completed successfully; listeners are posted to the main looper. */
	private static final class CompletedTask<T> extends Task<T>
	{
		private final T result;

		CompletedTask(T result)
		{
			this.result = result;
		}

		@Override
		public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener)
		{
			final Task<T> task = this;
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					listener.onComplete(task);
				}
			});
			return this;
		}

		@Override
		public boolean isSuccessful()
		{
			// This is always true here, whereas the SDK's task can fail.
			return true;
		}

		@Override
		public T getResult()
		{
			return result;
		}
	}
}

// Stand-in for the Play Core tasks Task, for this project's build; not the real SDK.
package com.google.android.play.core.tasks;

public abstract class Task<T>
{
	public abstract Task<T> addOnCompleteListener(OnCompleteListener<T> listener);

	public abstract boolean isSuccessful();

	public abstract T getResult();
}

// Stand-in for the Play Core tasks OnCompleteListener, for this project's build; not the real
// SDK.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T>
{
	void onComplete(Task<T> task);
}

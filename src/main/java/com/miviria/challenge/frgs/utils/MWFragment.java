/*
 * Base fragment that requires subclasses to report a message id and to handle android.os.Message
 * objects passed to msgDispatch.
 */
package com.miviria.challenge.frgs.utils;

import android.os.Message;

import androidx.fragment.app.Fragment;

public abstract class MWFragment extends Fragment{
	
	public abstract int msgId();
	public abstract void msgDispatch(Message msg);
	
}

/*
 * Resolves a numeric event type, given as an int or as text, through EventType.getCode, and starts
 * an Activity only when a case sets the flag. The switch has a default case alone, which clears
 * the flag, so no Activity is started for any code.
 */
package com.ralrevik.ledong.common;

import android.content.Context;
import android.content.Intent;

public class EventCommon {
	
	public static final void forware(Context act, int type,String url){
		forware(act, String.valueOf(type), url);
	}

	public static final void forware(Context act, String type,String url) {
		Intent intent = null;
		boolean forward_flag = true; 
		// Integer.valueOf throws NumberFormatException on text that is not a decimal integer, so
		// type must be numeric. Any code that matches no constant resolves to EventType.DEFAULT.
		switch (EventType.getCode(Integer.valueOf(type))) {
		
		default:
			forward_flag = false;
			break;
		}
		if (forward_flag) {
			act.startActivity(intent);
		}
	}

	

}

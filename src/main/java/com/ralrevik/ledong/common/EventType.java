/*
 * Numeric event codes. The static getCode(int) maps a raw number back to its constant and falls
 * back to DEFAULT (-1) when no constant matches.
 */
package com.ralrevik.ledong.common;

public enum EventType {
	LOGIN(1),  SHARE(2),  POST(3),
						  NEED_SHARE(4), NEED_NEWTAB(5), NEED_CLOSE(6),  NEED_SERVER_CONTROL(7), LOGIN_SUCCESS(8),
						  DEFAULT(-1);

	private int code;

	private EventType(int code) {
		this.code = code;
	}
	
	/**
	 * Scans values() in declaration order and returns the first match. The codes are unique, so 7
	 * gives NEED_SERVER_CONTROL and 99 gives DEFAULT.
	 */
	public static EventType getCode(int s){
		EventType[] ets = EventType.values();
		for(EventType et:ets){
			if(et.getCode() == s){
				return et;
			}
		}
		return DEFAULT;
	}

	public int getCode() {
		return code;
	}

}

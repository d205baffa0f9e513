/*
 * Wraps one chat message for EventBus subscribers; ChatService posts it on the main thread.
 */
package com.welnoria.shuidianke.eventbean;

import com.welnoria.shuidianke.bean.Msg;

/**
 * Posted on EventBus for each chat message that arrives.
 */
public class ChatEvent {
	private Msg msg;

	public ChatEvent(Msg msg) {
		this.msg = msg;
	}

	public Msg getMsg() {
		return msg;
	}
}

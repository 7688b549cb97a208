/*
 * Forwards actions to a Main activity as Android messages, so callers can trigger a restore, a
 * progress update or showing the bar on the handler's looper thread. Each sender method puts an
 * action name and any value into the message's data bundle and posts it after 1 ms. handleMessage
 * reads them back and calls the matching Main method.
 */
package ru.obvador.foreman.gd;

import android.os.Handler;
import android.os.Message;

public class SetupImGoogleHandler extends Handler {

	/**
	 * The activity that every message acts on, set once by the constructor.
	 */
	private Main target=null;
	public SetupImGoogleHandler(Main target) {
		this.target=target;
	}
	@Override
	public void handleMessage(Message msg) {

		// Switching on a null string throws, so every message must carry an action.
		String action=msg.getData().getString("action");
		String message=msg.getData().getString("message");
		switch (action){

			// The backup case is empty and calls nothing.
			case "backup": {

			}
			break;
			case "restore": target.get();
				break;
			case "update": {
				int i=msg.getData().getInt("progress");
				target.updateProgress(i);
				}
				break;
			case "show":{ target.showProgress(message);
				}
			break;
		}
	}

	public void backup(){
		Message msg=new Message();
		msg.getData().putString("action","backup");
		sendMessageDelayed(msg,1);
	}
	public void restore(){
		Message msg=new Message();
		msg.getData().putString("action","restore");
		sendMessageDelayed(msg,1);
	}
	public void update(int i){
		Message msg=new Message();
		msg.getData().putString("action","update");
		msg.getData().putInt("progress",i);
		sendMessageDelayed(msg,1);
	}
	public void show(String message){
		Message msg=new Message();
		msg.getData().putString("action","show");
		msg.getData().putString("message",message);
		sendMessageDelayed(msg,1);
	}
}

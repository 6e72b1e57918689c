/*
 * Sends login and API-key checks to the Indoors object and reports each reply through a
 * StatusListener, choosing the error callback when the reply Bundle has an "error" key. initialize
 * supplies both the Indoors instance and the listener, and it builds the Handler and Messenger
 * used as the reply address, so it must run before either check.
 */
package com.norlavik.library.bridges;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.norlavik.library.Indoors;
import com.norlavik.service.MessageType;
import com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndoorsAuthenticationBridge implements Handler.Callback {

	public interface StatusListener {
		public void onSuccessCheckingCredentials(Bundle data);

		public void onErrorCheckingCredentials(Bundle data);

		public void onSuccessCheckingApiKey(Bundle data);

		public void onErrorCheckingApiKey(Bundle data);
	}

	private Indoors indoors;

	private Messenger messenger;

	private Handler h;

	private StatusListener statusListener;

	private static final Logger logger = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

    public void initialize(Indoors indoors, StatusListener statusListener) {
        this.indoors = indoors;
        this.statusListener = statusListener;
        // Handler(this) uses the calling thread's Looper, so replies run on that thread.
        h = new Handler(this);
        messenger = new Messenger(h);
    }

	public void checkCredentials(String password, String email){

        Bundle b = new Bundle();
        b.putString("email", email);
        b.putString("password", password);
        IndoorsBridgeUtil.sendMessage(indoors, messenger, MessageType.AUTHENTICATION_LOGIN, b);
	}

	public void checkApiKey(String apiKey){

        Bundle b = new Bundle();
        b.putString("apikey",apiKey);
        IndoorsBridgeUtil.sendMessage(indoors, messenger, MessageType.AUTHENTICATION_CHECK_API_KEY, b);
	}

	@Override
	public boolean handleMessage(Message msg) {
		Preconditions.checkNotNull(statusListener);
		Bundle b = msg.getData();

		// msg.what indexes MessageType by ordinal, and an out-of-range value throws
		// ArrayIndexOutOfBoundsException.
		MessageType messageType = MessageType.values()[msg.what];
        // Each handled case returns from inside the switch, so reaching the log line below means
        // the type was neither of the two checks.
        switch (messageType) {
            case AUTHENTICATION_LOGIN:
				if(b.containsKey("error"))
				    statusListener.onErrorCheckingCredentials(b);
				else
				    statusListener.onSuccessCheckingCredentials(b);
				return false;
            case AUTHENTICATION_CHECK_API_KEY:
                if (b.containsKey("error")) {
                    statusListener.onErrorCheckingApiKey(b);
                } else {
                    statusListener.onSuccessCheckingApiKey(b);
                }
                return false;
        }
		
		logger.info("unknown messageType sent to IndoorsAuthenticationBridge: " + messageType);	
		return false;
	}
}

/*
 * Controls a recording session in the Indoors service and keeps a local list of ground-truth
 * points that are sent only when recording stops. startRecorder stores the listener and sends the
 * radio selection, the add and edit methods accumulate points in groundTruths, and stopRecorder
 * flushes them before sending RECORDER_STOP. Metadata goes out as parallel lists of key and value
 * strings, and persist tells the service what to do with the recording. Replies about persisting
 * and about the recorder stopping come back to handleMessage through the messenger that initialize
 * builds.
 */
package com.norlavik.library.bridges;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.norlavik.library.Indoors;
import com.norlavik.locator.RadioType;
import com.norlavik.service.DeviceInfo;
import com.norlavik.service.MessageType;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndoorsRecorderBridge implements Handler.Callback {
	public static final String EXTRA_RECORDER_TIMESTAMP = "EXTRA_RECORDER_TIMESTAMP";
	public static final String EXTRA_RECORDER_UPLOAD = "EXTRA_RECORDER_UPLOAD";
	public static final String EXTRA_RECORDER_METADATA_KEYS = "EXTRA_RECORDER_METADATA_KEYS";
	public static final String EXTRA_RECORDER_METADATA_VALUES = "EXTRA_RECORDER_METADATA_VALUES";
	
	//inquiry bundle keys
	public static final String RECORDER_IS_ACCELERATION_AVAILABLE = "RECORDER_IS_ACCELERATION_AVAILABLE";
	public static final String RECORDER_IS_RADIO_DATA_AVAILABLE = "RECORDER_IS_RADIO_DATA_AVAILABLE";
	public static final String RECORDER_IS_ROTATION_DATA_AVAILABLE = "RECORDER_IS_ROTATION_DATA_AVAILABLE";
	public static final String RECORDER_IS_STEPS_AVAILABLE = "RECORDER_IS_STEPS_AVAILABLE";
	public static final String RECORDER_IS_GROUND_TRUTH_AVAILABLE = "RECORDER_IS_GROUND_TRUTH_AVAILABLE";

    /**
     * Each constant is sent as its ordinal, so reordering the constants changes what the service
     * receives.
     */
    public enum PersistMode {
        DISCARD,
        UPLOAD
    }

    public interface StatusListener{
		public void onSuccessRecording(Bundle data);
		public void onErrorRecording(Bundle data);
		public void onRecorderStopped(Bundle data);
	}

	private Indoors indoors;
	
	private Messenger messenger;

	private Handler h;
	
	/**
	 * Holds pending ground truths in insertion order; flushGroundTruths sends and empties the
	 * list, so it only holds points added since the last flush.
	 */
	private LinkedList<GroundTruthEntry> groundTruths = new LinkedList<GroundTruthEntry>();

	private StatusListener statusListener;
	
	private static final Logger logger = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

    public void initialize(Indoors indoors) {
        this.indoors = indoors;
        h = new Handler(this);
        messenger = new Messenger(h);
    }

	public void startRecorder(StatusListener statusListener,List<RadioType> radioTypes){
		this.statusListener = statusListener;
		
		Bundle b = new Bundle();
        // Every RadioType gets an enable_<NAME> flag, set to false for types that are absent from
        // radioTypes.
        for (RadioType type : RadioType.values()) {
        	boolean shouldEnable = radioTypes.contains(type);
        	b.putBoolean("enable_" + type.name(), shouldEnable);
		}
        IndoorsBridgeUtil.sendMessage(indoors, messenger, MessageType.RECORDER_START, b);
	}

	public void stopRecorder(){
        // Ground truths are flushed first so they are sent ahead of the stop request.
        flushGroundTruths();
        IndoorsBridgeUtil.sendMessage(indoors, messenger, MessageType.RECORDER_STOP);
	}

	public void addGroundTruth(Coordinate coordinate) {
		GroundTruthEntry entry = new GroundTruthEntry();
		entry.coordinate = coordinate;
		entry.timestamp = System.currentTimeMillis();
		groundTruths.add(entry);
	}
	
	/**
	 * The timestamp stays 0 until setTimeStampForDrawingMode fills it in by index.
	 */
	public void addGroundTruthWithoutTimeStamp(Coordinate coordinate) {
		GroundTruthEntry entry = new GroundTruthEntry();
		entry.coordinate = coordinate;
		groundTruths.add(entry);
	}

	/**
	 * An index past the end is ignored, and a negative index makes get throw
	 * IndexOutOfBoundsException. The entry is replaced by a new one that keeps the coordinate and
	 * takes the current time; with three entries and index 1, only the middle entry is restamped.
	 */
	public void setTimeStampForDrawingMode(int index){
		if(groundTruths != null && !groundTruths.isEmpty()){
			if(index < groundTruths.size()){
				GroundTruthEntry newEntry = new GroundTruthEntry();
				newEntry.coordinate = groundTruths.get(index).coordinate;
				newEntry.timestamp = System.currentTimeMillis();
				groundTruths.set(index,newEntry);
			}
		}
	}
	
	public void removeLastGroundTruth(){
		// An empty list is a no-op here rather than a NoSuchElementException.
		if(!groundTruths.isEmpty()) groundTruths.removeLast();
	}
	
	public List<Coordinate> getAllGroundTruth(){
		// Returns a new list holding only the coordinates, in insertion order, without their
		// timestamps.
		List<Coordinate> result = new LinkedList<Coordinate>(); 
		for (GroundTruthEntry entry : groundTruths) {
			result.add(entry.coordinate);
		}
		return result;
	}

	public void addComment(String comment) {
        // keys and values are parallel lists: the value at each index belongs to the key at the
        // same index.
        ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		
		keys.add("comment");
		values.add(comment);
		
		Message m = Message.obtain(null, MessageType.RECORDER_SEND_METADATA.ordinal());
		Bundle b = new Bundle();
		b.putStringArrayList(IndoorsRecorderBridge.EXTRA_RECORDER_METADATA_KEYS,keys);
		b.putStringArrayList(IndoorsRecorderBridge.EXTRA_RECORDER_METADATA_VALUES,values);
		
		m.setData(b);
		indoors.sendMessage(m);
	}

	public void addUsername(String username) {
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		
		keys.add("username");
		values.add(username);
		
		Message m = Message.obtain(null, MessageType.RECORDER_SEND_METADATA.ordinal());
		Bundle b = new Bundle();
		b.putStringArrayList(IndoorsRecorderBridge.EXTRA_RECORDER_METADATA_KEYS,keys);
		b.putStringArrayList(IndoorsRecorderBridge.EXTRA_RECORDER_METADATA_VALUES,values);
		
		m.setData(b);
		indoors.sendMessage(m);
	}
	
	/**
	 * Adds basic metadata: the api_key and building_id the recording was done for, the device name, app version and android version.
	 * @param apiKey the api_key the user is using for recording.
	 * @param buildingId the building id of the building recorded.
	 */
	public void setBasicMetadata(String apiKey,long buildingId) {
	    ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		
		keys.add("api_key");
		values.add(apiKey);
		
		keys.add("building_id");
		// The id is sent as its decimal string, so 42 becomes "42".
		values.add("" + buildingId);
		
		keys.add("device_name");
		values.add(DeviceInfo.getDeviceName());
		
		keys.add("app_version");
		values.add("4.4.0");
		
		keys.add("os_version");
		// Sent as "android-" followed by the SDK level number.
		values.add("android-" + Build.VERSION.SDK_INT);
		
		// The metadata messages in this class carry no replyTo.
		Message m = Message.obtain(null, MessageType.RECORDER_SEND_METADATA.ordinal());
		Bundle b = new Bundle();
		b.putStringArrayList(IndoorsRecorderBridge.EXTRA_RECORDER_METADATA_KEYS,keys);
		b.putStringArrayList(IndoorsRecorderBridge.EXTRA_RECORDER_METADATA_VALUES,values);
		
		m.setData(b);
		indoors.sendMessage(m);
	}
	
	private void flushGroundTruths(){
		
		// Sends one RECORDER_SEND_GROUND_TRUTH message per entry, in insertion order; an entry
		// added without a timestamp is sent with 0.
		for (int i = 0; i < groundTruths.size(); i++) {
			GroundTruthEntry entry = groundTruths.get(i);
			Bundle b = new Bundle();
			b.putSerializable("coordinate", entry.coordinate);
			b.putLong(EXTRA_RECORDER_TIMESTAMP, entry.timestamp);
			
			Message m = Message.obtain(null, MessageType.RECORDER_SEND_GROUND_TRUTH.ordinal());
			
			m.setData(b);
			indoors.sendMessage(m);
		}
		
		// The list is cleared only after every entry has been sent; if sendMessage throws, the
		// exception leaves the list uncleared.
		groundTruths.clear();
	}
	
	/**
	 * Holds one point and its System.currentTimeMillis timestamp, or 0 when no timestamp was set.
	 */
	private class GroundTruthEntry{
		Coordinate coordinate;
		long timestamp;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// msg.what must be a MessageType ordinal; any other value throws
		// ArrayIndexOutOfBoundsException.
		MessageType messageType = MessageType.values()[msg.what];
		Bundle b = msg.getData();
        // Neither case checks the listener, so a reply that arrives before startRecorder has set
        // it throws NullPointerException.
        switch (messageType){
            case RECORDER_PERSIST:
                    if(b.containsKey("error"))
                        statusListener.onErrorRecording(b);
                    else
                        statusListener.onSuccessRecording(b);
                    break;
            case CLIENT_RECORDER_STOPPED:
                    statusListener.onRecorderStopped(b);
                break;
            default:
                logger.info("unknown messageType sent to IndoorsRecorderBridge: " + messageType);
                break;
        }						
		return false;
	}

	public void setWorkerPermanent(boolean keepAlive, String apiKey) {

        Bundle b = new Bundle();
        b.putBoolean("flag", keepAlive);
        b.putString("text", apiKey);
        IndoorsBridgeUtil.sendMessage(indoors, messenger, MessageType.WORKER_PERMANENT, b);
	}

    public void persist(PersistMode mode) {
        Bundle b = new Bundle();
        // The mode is sent as its ordinal: DISCARD is 0 and UPLOAD is 1.
        b.putInt("recorder_persist_mode", mode.ordinal());
        IndoorsBridgeUtil.sendMessage(indoors, messenger, MessageType.RECORDER_PERSIST, b);
    }

}

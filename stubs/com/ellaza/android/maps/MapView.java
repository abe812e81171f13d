// Stand-in for the map library's MapView (a map renderer that can't be had here). It draws no map:
// it keeps the commands it is given for the page to fetch by name, records what the page's bridge
// asks of it, and shows the last route as text.
package com.ellaza.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MapView extends TextView {
	public final List<Map<String, Object>> commands = new ArrayList<Map<String, Object>>();
	/** What the page asked through the bridge, in order. */
	public final List<String> calls = new ArrayList<String>();
	private final Map<String, String> commandData = new HashMap<String, String>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Object command(Map<String, Object> command) {
		commands.add(command);
		commandData.put(String.valueOf(command.get("command")), new JSONObject(command).toString());
		setText(command.get("command") + ": " + command.get("startName") + " -> " + command.get("endName"));
		return null;
	}

	void callback(String data) {
		calls.add("callback:" + data);
	}

	String getCommandData(String command) {
		return commandData.get(command);
	}

	boolean getBtnLocationVisible() {
		return true;
	}

	boolean getBtnZoomVisible() {
		return true;
	}

	boolean getSearchBoxVisible() {
		return false;
	}

	void setPositionType(int type) {
		calls.add("positionType:" + type);
	}

	void sendPosition() {
		calls.add("sendPosition");
	}

	void startSensor(int type, int interval) {
		calls.add("startSensor:" + type + "," + interval);
	}

	void stopSensor(int type) {
		calls.add("stopSensor:" + type);
	}

	void stopAllSensor() {
		calls.add("stopAllSensor");
	}
}

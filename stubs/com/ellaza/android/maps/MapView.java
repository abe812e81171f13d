// Stand-in for the map library's MapView (a map renderer that can't be had here). It draws no map:
// it keeps the commands it is given and shows the last route as text.
package com.ellaza.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapView extends TextView {
	public final List<Map<String, Object>> commands = new ArrayList<Map<String, Object>>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Object command(Map<String, Object> command) {
		commands.add(command);
		setText(command.get("command") + ": " + command.get("startName") + " -> " + command.get("endName"));
		return null;
	}
}

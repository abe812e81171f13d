// Stand-in for the map library's MapActivity (part of a map renderer that can't be had here): a
// plain Activity base.
package com.ellaza.android.maps;

import android.app.Activity;

public class MapActivity extends Activity {
}

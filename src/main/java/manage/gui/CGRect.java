/*
 * Plain integer rectangle built from four ints, or from a map whose x, y, width and height entries
 * are each parsed as an int.
 */
package manage.gui;

import java.util.HashMap;

public class CGRect {

	public int x;
	public int y;
	public int width;
	public int height;
	
	public CGRect(int _x, int _y, int _width, int _height){
		x = _x;
		y = _y;
		width = _width;
		height = _height;
	}
	
	@SuppressWarnings("rawtypes")
	public CGRect(HashMap dict){
		// A missing key or a value that is not a whole number throws here, so a partly built
		// rectangle is never returned.
		x = Integer.parseInt(dict.get("x").toString());
		y = Integer.parseInt(dict.get("y").toString());
		width = Integer.parseInt(dict.get("width").toString());
		height = Integer.parseInt(dict.get("height").toString());
	}
}

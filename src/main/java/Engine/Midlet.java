/*
 * Application entry point: on first start it builds one MainCanvas, makes it current and starts
 * it, and it forwards pause and resume to that canvas as hide and show notifications. Static
 * instance and currentScreen let other code reach the MIDlet and canvas, and exitApp clears both.
 * getProperty reads JAD attributes first and falls back to a key: value resource that
 * loadProperties parses and caches.
 */
package Engine;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

public class Midlet extends MIDlet {

	public static MainCanvas	currentScreen;
	public static Midlet		instance;

	public Midlet() {
		try {
			instance = this;
		} catch (Exception e) {
			MainCanvas.ignore(e);
		}
	}

	protected void startApp() {
		// A null current displayable means a first start; otherwise the canvas only gets
		// showNotify if it is still the one on screen.
		Displayable d = Display.getDisplay(this).getCurrent();
		if (d==null) {
			currentScreen = null;
			currentScreen = new MainCanvas(this);
			Display.getDisplay(this).setCurrent(currentScreen);
			currentScreen.start();
		}
		else if(currentScreen != null && d == currentScreen) {
			currentScreen.showNotify();
		}
	}

	protected void pauseApp() {
		Displayable d = Display.getDisplay(this).getCurrent();
		if(currentScreen != null && d == currentScreen) {
			currentScreen.hideNotify();
		}
	}

	protected void destroyApp(boolean arg0) {
		exitApp();
	}
	/**
	 * Stays null while /asjad is missing, so every later lookup tries the load again.
	 */
	private static Hashtable properties  = null;

	public static String getProperty(String key) {
		String ret = null;
		try {
			ret = instance.getAppProperty(key);

			// Only JAD values are checked; a char in 128..255 makes the value get re-encoded with
			// the default charset and decoded as UTF-8 below.
			boolean nonLatin = false;
			if (ret != null) {
				// value came from the JAD
				for (int i = 0; i < ret.length(); i++) {
					if (ret.charAt(i) >= 128 && ret.charAt(i) <= 255){
						nonLatin = true;
						break;
					}
				}
			} else {
				// fall back to the bundled property file
				if(properties == null){
					properties = loadProperties("/asjad");
				}
				if(properties != null){
					if(properties.containsKey(key)){
						ret = properties.get(key).toString();
					}
				}
			}

			if (nonLatin) {
				ret = new String(ret.getBytes(), "utf-8");
			}
			return ret;
		} catch (Exception e) {
			MainCanvas.ignore(e);
		}
		return null;
	}

	public static Hashtable loadProperties(String path) {
		Hashtable properties = new Hashtable();
		try {
			// path.getClass() is String.class, so the path resolves from the resource root; a
			// first pass counts bytes to size the buffer for the second.
			InputStream is = path.getClass().getResourceAsStream(path);
			if (is!= null) {
				// first pass only counts the bytes
				int j = 0;
				while(is.read() != -1)
					j++;
				is.close();
				is = null;

				is = path.getClass().getResourceAsStream(path);
				is.skip(-1);
				byte[] buffer2 = new byte[j];
				new DataInputStream(is).readFully(buffer2);
				is.close();
				is = null;
				String s = new String(buffer2,"UTF-8");
				int begin=0,end=-1;
				end = s.indexOf("\n");
				String line = "";
				buffer2 = null;
				while(true){
					if(end == -1){
						break;
					}

					// begin stays 0 because s is cut after each line; "a: 1" stores a -> 1, and a
					// repeated key overwrites the earlier value.
					line = s.substring(begin,s.indexOf("\n"));
					if(line.indexOf(":")>0){
						buffer2 = null;
						String key =  line.substring(0,line.indexOf(":")) ;
						// The value starts past the colon; trim() drops the space after it and a
						// trailing \r from CRLF files.
						String value = line.substring(line.indexOf(":")+1,line.length());
						properties.put(key.trim(),value.trim());
						key =null;
						value =null;
					}
					s = s.substring(line.length() +1, s.length());
					end = s.indexOf("\n");
					buffer2 =  null;
				}

				// Text after the last newline has no terminator, so for "a:1\nb:2" entry b is
				// picked up here.
				if(s.indexOf(":")!=-1){
					String key = s.substring(0,s.indexOf(":")) ;
					String value = s.substring(s.indexOf(":") + 1,s.length());
					properties.put(key.trim(),value.trim());
					key = null;
					value = null;
				}

			} else {
				return null;
			}
		} catch (Exception e) {
			// keep the entries read so far
		} finally {
			System.gc();
		}
		return properties;
	}


	/**
	 * Nulling both fields makes a second call do nothing.
	 */
	public static final void exitApp() {
		if (currentScreen != null) {
			currentScreen.stop();
			currentScreen = null;
		}
		if (instance != null) {
			instance.notifyDestroyed();
			instance = null;
		}
	}

}

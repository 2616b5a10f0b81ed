package kr.ixtevio.lib.media.libimgcore;

/**
 * Stand-in for the native media engine, which can't be had here. It holds the settings handed
 * to it and renders nothing.
 */
public class LibIMG {

	private static LibIMG instance;

	private int hardwareAcceleration = -1;
	private String chroma = "";
	private int networkCaching;

	public static synchronized LibIMG getInstance() throws LibIMGException {
		if (instance == null) {
			instance = new LibIMG();
		}
		return instance;
	}

	public void setHardwareAcceleration(int value) {
		hardwareAcceleration = value;
	}

	public int getHardwareAcceleration() {
		return hardwareAcceleration;
	}

	public void setChroma(String value) {
		chroma = value;
	}

	public String getChroma() {
		return chroma;
	}

	public void setNetworkCaching(int value) {
		networkCaching = value;
	}

	public int getNetworkCaching() {
		return networkCaching;
	}

	/**
	 * The engine decodes no frames here, so there is no thumbnail.
	 */
	public byte[] getThumbnail(String mrl, int width, int height) {
		return null;
	}
}

package kr.ixtevio.lib.media.libimgcore;

/**
 * Describes a track of a media source.
 */
public class TrackInfo {
	/** Unknown track type value */
	public static final int TYPE_UNKNOWN = -1;

	/** Audio track type value */
	public static final int TYPE_AUDIO = 0;

	/** Video track type value */
	public static final int TYPE_VIDEO = 1;

	/** Text track type value */
	public static final int TYPE_TEXT = 2;

	/** Meta track type value */
	public static final int TYPE_META = 3;

	// General variables
	/** Id of the current track */
	public int Id;
	/** Type of the current track, one of the types above. */
	public int Type;
	/** Length of the current track */
	public long Length;
	/** Codec name of the current track */
	public String Codec;
	/** Language of the current track */
	public String Language;

	// Meta data
	/** Title name of the current track */
	public String Title;
	/** Artist name of the current track */
	public String Artist;
	/** Album name of the current track */
	public String Album;
	/** Genre name of the current track */
	public String Genre;
	/** Artwork URL of the current track */
	public String ArtworkURL;

	// Video specific
	/** Video width of the current track */
	public int Width;
	/** Video height of the current track */
	public int Height;
	/** Frame rate of the current video track */
	public float Framerate;

	// Audio specific
	/** Bitrate of the current audio track */
	public int Bitrate;
	/** Samplerate of the current audio track */
	public int Samplerate;
	/** Channel count of the current audio track */
	public int Channels;
}

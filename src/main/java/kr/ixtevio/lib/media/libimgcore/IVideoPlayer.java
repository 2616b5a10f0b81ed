/*
 * Declares one callback through which a player receives surface size values.
 */
package kr.ixtevio.lib.media.libimgcore;

public interface IVideoPlayer {
	public void setSurfaceSize(int iVSec, int iASec, int cx, int cy, int vx, int vy);
}

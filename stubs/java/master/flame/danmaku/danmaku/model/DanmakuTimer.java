// A plain stand-in for the DanmakuFlameMaster danmaku renderer, which no registry serves.
package master.flame.danmaku.danmaku.model;

/**
 * Play position of a danmaku view, in milliseconds.
 */
public class DanmakuTimer {

	public long currMillisecond;
}

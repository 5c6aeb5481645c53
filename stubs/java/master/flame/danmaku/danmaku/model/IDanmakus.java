// A plain stand-in for the DanmakuFlameMaster danmaku renderer, which no registry serves.
package master.flame.danmaku.danmaku.model;

/**
 * A collection of danmaku items, iterated in the order they were added. Not thread-safe: users
 * that share one between threads synchronize on it.
 */
public interface IDanmakus extends Iterable<BaseDanmaku> {

	void addItem(BaseDanmaku item);
}

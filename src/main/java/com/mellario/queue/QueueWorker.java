/*
 * Base for a named queue worker. The constructor binds the worker to the shared queue from
 * QueueRegistry and sets up an optional persistence directory given by getPersistencePath. persist
 * appends a list of messages to a file named after the queue in that directory. restore reads
 * those messages back into the queue and deletes the file. start restores first when persistence
 * is on, then runs this worker on a single named thread.
 */
package com.mellario.queue;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 队列工人,用于初始化队列和读取消息
 * 
 */
public abstract class QueueWorker implements Runnable {
	protected ExecutorService executor;
	protected Object lock = new Object();
	protected String queueName;
	protected boolean persistent = false;
	protected BlockingQueue queue = null;
	private String persistencePath = null;
	protected Context context = null;

	public QueueWorker(Context context, String queueName) {
		this.context = context;
		// IllegalArgumentException when the name is null or empty.
		if (org.common.text.StringUtils.isEmpty(queueName)) {
			throw new IllegalArgumentException("队列名称不能为空!");
		}
		this.queueName = queueName;

		queue = QueueRegistry.getQueue(this.queueName);

		// This calls the subclass's getPersistencePath before the subclass constructor body runs,
		// so the path must not depend on subclass fields.
		initPersistence();
	}

	private void initPersistence() {
		String persistencePathTmp = getPersistencePath();
		// A null path leaves persistent false and persistencePath null.
		if (persistencePathTmp != null) {
			File file = new File(persistencePathTmp);
			// persistent ends up true only if the directory already exists or mkdirs succeeds; an
			// exception leaves it false.
			boolean persistentTmp = false;
			try {
				if (!file.exists()) {
					persistentTmp = file.mkdirs();
					Log.i("QueueConsumer", "持久化目录创建状态:" + persistentTmp);
				} else {
					persistentTmp = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			this.persistent = persistentTmp;
			this.persistencePath = file.getAbsolutePath();

			Log.d("QueueConsumer", "异常时是否需要持久化:" + this.persistent);
			Log.d("QueueConsumer", "persistencePath = " + this.persistencePath);
		}
	}

	public void persist(List<Object> msglist) {
		if (persistent) {
			if (!msglist.isEmpty()) {
				File file = null;
				ObjectOutputStream oos = null;
				// Keeps concurrent persist calls from interleaving their objects in one file, and
				// from sharing the static file field of AppendObjectOutputStream across workers.
				synchronized (AppendObjectOutputStream.class) {
					try {
						// One file per queue, so a path "/x" and queue "log" give "/x/log".
						file = new File(this.persistencePath, this.queueName);
						if (!file.exists()) {
							file.createNewFile();
						}
						
						// This must be set before the stream is built, because the
						// ObjectOutputStream constructor calls writeStreamHeader.
						AppendObjectOutputStream.file = file;
						oos = new AppendObjectOutputStream(
								new BufferedOutputStream(new FileOutputStream(file, true)));

						for (Object msg : msglist) {
							oos.writeObject(msg);
						}
						Log.d("QueueConsumer", "队列" + queueName + "已持久化" + msglist.size() + "个消息到"
								+ file.getAbsolutePath() );
					} catch (Exception ex) {
						Log.e("QueueConsumer", "队列" + queueName + "持久化至本地时发生错误!", ex);
						// A failed write deletes the whole file, including batches persisted
						// earlier.
						try {
							if (file != null && file.exists()) {
								file.delete();
							}
						} catch (Exception e2) {
						}
					} finally {
						if (oos != null) {
							try {
								// close flushes the BufferedOutputStream; without it, objects
								// still buffered would not reach the file.
								oos.close();
							} catch (Exception e) {
							}
						}
						
					}
				}
			} else{
				Log.d("QueueConsumer", "队列" + queueName + "为空,不需要持久化至本地!");
			}
		}
	}
	
	/**
	 * 获取持久化地址，子类继承，并自定义
	 */
	protected abstract String getPersistencePath();

	/**
	 * start calls this only when persistent is true, and in that case persistencePath is set.
	 */
	public void restore() {
		File file = new File(this.persistencePath, this.queueName);
		if (file.exists() && file.isFile()) {
			ObjectInputStream ois = null;
			int msgnum = 0;
			try {
				ois = new ObjectInputStream(new BufferedInputStream(
						new FileInputStream(file)));

				// Reads until EOFException, which marks the normal end of the file. Each object is
				// offered to the bounded queue, so messages beyond its free capacity are not
				// added.
				while (true) {
					Object msg = ois.readObject();
					queue.offer(msg);
					msgnum++;
				}
			} catch (EOFException eofex) {
				Log.i("QueueConsumer", "队列" + this.queueName + "已从"
						+ file.getAbsolutePath() + "中恢复" + msgnum + "个消息!");
			} catch (Exception ex) {
				Log.e("QueueConsumer", "队列" + queueName + "从本地恢复时发生错误!", ex);
				if (file != null && file.exists()) {
					try {
						file.delete();
					} catch (Exception e2) {
					}
				}
			} finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (Exception e) {
					}
				}
				// The file is deleted after every restore attempt, successful or not, so the same
				// messages are not restored a second time.
				file.delete();
			}
		}
	}

	public void start() {
        if (persistent)
        {
            // restore finishes before the consumer thread is created, so restored messages are
            // already queued when consumption begins.
            synchronized (this.lock)
            {
            	restore();
            }
        }

        // A single thread per worker, named by ConsumerThreadFactory, which then executes this
        // worker's run.
        executor = Executors.newSingleThreadExecutor(new ConsumerThreadFactory(this));

        executor.execute(this);
        Log.i("QueueConsumer", "启动队列[" + this.queueName + "]");
	}
}

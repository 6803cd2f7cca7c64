/*
 * Generates 64-bit ids that grow with time: nextId packs milliseconds since twepoch, datacenter
 * and worker numbers and a per-millisecond counter into one long, and getID returns it as decimal
 * text. sequence and lastTimestamp carry over between calls, guarded by synchronized on nextId.
 */
package com.seldetia.util;

/**
 * @Info 分布式ID生成: 41位时间戳(毫秒, 自twepoch起) + 5位数据中心 + 5位机器 + 12位序列, 同一毫秒内序列递增
 */
public class IdWorker {

	private static final long twepoch = 1288834974657L;
	private static final long workerIdBits = 5L;
	private static final long datacenterIdBits = 5L;
	/**
	 * -1L ^ (-1L << 5) keeps the low 5 bits, giving 31; sequenceMask likewise gives 4095.
	 */
	private static final long maxWorkerId = -1L ^ (-1L << workerIdBits);
	private static final long maxDatacenterId = -1L ^ (-1L << datacenterIdBits);
	private static final long sequenceBits = 12L;
	private static final long workerIdShift = sequenceBits;
	private static final long datacenterIdShift = sequenceBits + workerIdBits;
	/**
	 * Worker bits start at bit 12, datacenter at 17 and the timestamp at 22.
	 */
	private static final long timestampLeftShift = sequenceBits + workerIdBits + datacenterIdBits;
	private static final long sequenceMask = -1L ^ (-1L << sequenceBits);

	private final long workerId;
	private final long datacenterId;
	private long sequence = 0L;
	private long lastTimestamp = -1L;

	public IdWorker(long workerId, long datacenterId) {
		if (workerId > maxWorkerId || workerId < 0 || datacenterId > maxDatacenterId || datacenterId < 0) {
			throw new IllegalArgumentException("workerId/datacenterId out of range");
		}
		this.workerId = workerId;
		this.datacenterId = datacenterId;
	}

	public synchronized long nextId() {
		long timestamp = System.currentTimeMillis();
		// A clock that runs backwards throws rather than risk repeating an id.
		if (timestamp < lastTimestamp) {
			throw new IllegalStateException("Clock moved backwards");
		}
		if (timestamp == lastTimestamp) {
			sequence = (sequence + 1) & sequenceMask;
			// After 4096 ids in one millisecond the counter wraps to 0, so this spins until the
			// next millisecond to keep ids distinct.
			if (sequence == 0) {
				while ((timestamp = System.currentTimeMillis()) <= lastTimestamp) { }
			}
		} else {
			sequence = 0L;
		}
		lastTimestamp = timestamp;
		return ((timestamp - twepoch) << timestampLeftShift) | (datacenterId << datacenterIdShift)
				| (workerId << workerIdShift) | sequence;
	}

	public String getID() {
		return String.valueOf(nextId());
	}
}

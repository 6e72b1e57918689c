/*
 * Produces long ids by MD5-hashing a per-instance seed with a fresh SecureRandom value.
 * getInstance creates the single instance lazily, and later calls ignore their Context. The seed
 * is set once, from IdServiceAndroid when Settings2 enables it, otherwise from SecureRandom.
 */
package com.norlavik.service;

import android.content.Context;

import com.norlavik.config.Settings2;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import java.security.SecureRandom;

public class SessionIdGenerator {

	public long getSeed() {
		return seed;
	}

	private SessionIdGenerator() {};

	private static SessionIdGenerator instance = null;
	private static HashFunction hashFunction = Hashing.md5();
	private static final SecureRandom secureRandom = new SecureRandom();

	private long seed;
	
	public static SessionIdGenerator getInstance(Context context) {
		if (instance == null) {
			instance = new SessionIdGenerator(context);
		}
		return instance;
	}

	private SessionIdGenerator(Context context) {
		long seed = 0;
		if (Settings2.INSTANCE.useServiceId) {
			seed = readIdFromService(context);
		}
		// A service id of 0 counts as absent, so a random seed takes its place.
		if (seed == 0) {
			seed = randomSeed();
		}
		this.seed = seed;
	}

	public long generateId() {
		return hashSeed(randomSeed());
	}

	public long hashSeed(long input) {
		// asLong keeps only the first eight bytes of the 16-byte digest.
		return hashFunction.newHasher().putLong(seed).putLong(input).hash()
				.asLong();
	}

	public static long randomSeed() {
		return secureRandom.nextLong();
	}

	private long readIdFromService(Context context) {
		return IdServiceAndroid.getId(context);
	}
}

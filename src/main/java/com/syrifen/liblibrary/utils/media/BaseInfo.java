/*
 * A serializable record of one audio clip: its source path, an effect ID, a base time used for
 * ordering, trim and in/out points, and volume. Two static helpers sort lists of these records by
 * base time.
 */
package com.syrifen.liblibrary.utils.media;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class BaseInfo implements Serializable {

	/***本地录音*/
	public static final int RECOD = 0x01;
	/***音乐*/
	public static final int MUSIC = 0x02;


	private String path; // 文件路径

	private String fxID;

	private long baseTime;

	private long trimIn;

	private long trimOut;

	private long inPoint;

	private long outPoint;

	private float volume;


	public long getBaseTime() {
		return baseTime;
	}

	public String getFxID() {
		return fxID;
	}

	public void setFxID(String fxID) {
		this.fxID = fxID;
	}

	public long getInPoint() {
		return inPoint;
	}

	public long getOutPoint() {
		return outPoint;
	}

	public void setOutPoint(long outPoint) {
		this.outPoint = outPoint;
	}

	public void setInPoint(long inPoint) {
		this.inPoint = inPoint;
	}

	public long getTrimIn() {
		return trimIn;
	}

	public void setTrimIn(long trimIn) {
		this.trimIn = trimIn;
	}

	public long getTrimOut() {
		return trimOut;
	}

	public void setTrimOut(long trimOut) {
		this.trimOut = trimOut;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setBaseTime(long baseTime) {
		this.baseTime = baseTime;
	}


	public float getVolume() {
		return volume;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	/**
	 * Always returns RECOD in this class.
	 */
	public int getAudioType() {
		return RECOD;
	}


	/**
	 * Sorts in place with the largest baseTime first, so 100, 300, 200 becomes 300, 200, 100; the
	 * Date objects compare the same millisecond values, and equal times keep their order.
	 */
	public static void sortByTimeRepoListAscend(List<BaseInfo> list) {
		Collections.sort(list, new Comparator<BaseInfo>() {
			@Override
			public int compare(BaseInfo o1, BaseInfo o2) {
				Date d1 = new Date(o1.getBaseTime());
				Date d2 = new Date(o2.getBaseTime());
				return d2.compareTo(d1);
			}
		});
	}

	/**
	 * Sorts in place with the smallest baseTime first, so 300, 100, 200 becomes 100, 200, 300.
	 */
	public static void sortByTimeRepoListDescend(List<BaseInfo> list) {
		Collections.sort(list, new Comparator<BaseInfo>() {
			@Override
			public int compare(BaseInfo o1, BaseInfo o2) {
				Date d1 = new Date(o1.getBaseTime());
				Date d2 = new Date(o2.getBaseTime());
				return d1.compareTo(d2);
			}
		});
	}


}

package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/** The stream quality setting of a channel, as the reply to commands 204/205 carries it. */
public class ImageQualityVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private Video video;

	public Video getVideo() {
		return video;
	}

	public void setVideo(Video video) {
		this.video = video;
	}

	/** Quality of the video stream: a decimal string. */
	public static class Video implements Serializable {
		private static final long serialVersionUID = 1L;
		private String quality;

		public String getQuality() {
			return quality;
		}

		public void setQuality(String quality) {
			this.quality = quality;
		}
	}
}

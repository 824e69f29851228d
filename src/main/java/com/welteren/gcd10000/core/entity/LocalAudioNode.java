package com.welteren.gcd10000.core.entity;

/** An audio frame waiting to be decoded; the data is copied. */
public class LocalAudioNode {
	public int codeId;
	public byte[] audioData;
	public int nAudioDataSize;

	public LocalAudioNode(byte[] data, int size, int codeId) {
		this.codeId = codeId;
		nAudioDataSize = size;
		audioData = VideoNode.copy(data, size);
	}
}

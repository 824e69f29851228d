package com.welteren.gcd10000.core;

import com.welteren.gcd10000.core.entity.RecordListVO;

import java.util.List;

/**
 * Callbacks for replies the caller waits on directly rather than through a broadcast.
 */
public class DevRetCallback {
	/** Result of a record search for one day (command 401). */
	public interface GetRecordInfoByDayListener {
		void onSuccess(List<RecordListVO> list);

		void onFail();
	}
}

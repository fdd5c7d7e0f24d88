/*
 * Handles the result of one idle GPS upload: on success it deletes the uploaded rows and then
 * re-runs the stage through IdleGpsRetryCallback; on failure it passes null straight to the next
 * stage.
 */
package com.welnerio.others;

import com.welnerio.DBHelper.DatabaseManager;
import com.welnerio.DBHelper.IdleGpsPointDao;
import com.welnerio.callback.ICallBack1MWithObject;

import java.util.LinkedList;

final class IdleGpsUploadCallback implements ICallBack1MWithObject {

	final UploadManager uploader;
	final LinkedList list;
	final ICallBack1MWithObject callback;

	IdleGpsUploadCallback(UploadManager uploader, LinkedList list, ICallBack1MWithObject callback) {
		this.uploader = uploader;
		this.list = list;
		this.callback = callback;
	}

	@Override
	public final void callBack(Object success) {
		// A failed upload, or a failed compression that reports false, skips the delete, so the
		// rows stay in the table.
		if (((Boolean)success).booleanValue()) {
			// When the batch covers every row in the table, the last list entry is left out of the
			// delete, so one row stays. uploadIdleGpsData needs more than one row, so the retry
			// loop then ends. For example, with 5 rows in the table and 5 in the list, 4 are
			// deleted and the retry finds 1 and moves on.
			if (DatabaseManager.getInstance().count("IdleGpsPoint") == this.list.size()) {
				this.list.remove(this.list.size() - 1);
			}
			IdleGpsPointDao.getInstance().delete(this.list, new IdleGpsRetryCallback(this));
		} else {
			this.callback.callBack(null);
		}
	}
}

package com.zalrator.common.utils.dialog;

/**
 * Told which ConfirmDialog button it was closed with.
 */
public interface ConfirmListener {
	void doConfirm();

	void doCancel();
}

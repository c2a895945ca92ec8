package com.zalrator.common.utils.dialog;

/**
 * Told when a PromptDialog completes.
 */
public interface PromptListener {
	void onComplete();
}

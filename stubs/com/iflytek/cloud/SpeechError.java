/*
 * Stand-in for the iFlytek MSC speech SDK (voice dictation; not served by any registry). With no
 * recogniser here, the user types what was said and it comes back in the SDK's dictation result form.
 */
package com.iflytek.cloud;

public class SpeechError {
	/** Nothing was said. */
	public static final int NO_SPEECH = 10118;
	private final int code;

	public SpeechError(int code) {
		this.code = code;
	}

	public String getPlainDescription(boolean withCode) {
		String text = code == NO_SPEECH ? "您好像没有说话哦" : "听写出错";
		return withCode ? text + "（错误码：" + code + "）" : text;
	}
}

/*
 * Wraps a parsed ZXing result and gives its display text with carriage returns removed and line
 * feeds kept.
 */
package com.obrilor.qrcodescan;

import com.google.zxing.client.result.ParsedResult;

/**
 * 描述：扫描结果的包装，给出要显示/处理的内容
 */
public final class ResultHandler {

	private final ParsedResult result;

	public ResultHandler(ParsedResult result) {
		this.result = result;
	}

	/**
	 * 扫描结果的文字内容（去掉回车）
	 */
	public CharSequence getDisplayContents() {
		String contents = result.getDisplayResult();
		return contents.replace("\r", "");
	}
}

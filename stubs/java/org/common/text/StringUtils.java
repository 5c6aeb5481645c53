// A plain stand-in for org.common.text.StringUtils (not served by any registry), written from its
// callers in com.mellario.download, queue and date: it hands on to commons-lang 2.6, which has
// endsWith, isEmpty, substringBeforeLast and substringAfterLast, and adds hasText.
package org.common.text;

public class StringUtils extends org.apache.commons.lang.StringUtils {

	/**
	 * True when the string holds at least one non-whitespace character.
	 */
	public static boolean hasText(String str) {
		return isNotBlank(str);
	}
}

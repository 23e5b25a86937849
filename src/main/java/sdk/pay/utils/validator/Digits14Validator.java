/*
 * Checks that a character sequence is exactly 14 ASCII digits; null or empty input gives false.
 */
package sdk.pay.utils.validator;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 14位数字<br/>
 */
public final class Digits14Validator
{
	private static final Pattern pattern = Pattern.compile("[0-9]{14}");

	
	public static boolean isValid(CharSequence data)
	{
		if(TextUtils.isEmpty(data))
		{
			return false;
		}
		// matches() needs the whole input to fit, so 15 digits fail.
		return pattern.matcher(data).matches();
	}

}

/*
 * Checks that a character sequence is exactly 32 lowercase ASCII letters or digits; null or empty
 * gives false.
 */
package sdk.pay.utils.validator;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 32位字符小写字母加数字<br/>
 */
public final class Hex32Validator
{
	private static final Pattern pattern = Pattern.compile("[a-z0-9]{32}");


	public static boolean isValid(CharSequence data)
	{
		if(TextUtils.isEmpty(data))
		{
			return false;
		}
		// matches() needs the whole input to fit, so uppercase or 33 characters fail.
		return pattern.matcher(data).matches();
	}

}

/*
 * Maps the integer result codes of password validation to named reasons. Each reason is paired
 * with an Android string resource id for the message to show. VALID carries 0 because it has no
 * message, and several reasons share the generic invalid-password string.
 */
package com.framework.core.serverapi.response;

import com.obmerex.nmdirect.R;

/**
 * <p/>
 * The reason that password is not valid
 */
public enum PasswordValidationResult
{
    UNKNOWN(0, R.string.direct_password_invalid),
    VALID(1, 0),
    INVALID_EMPTY(2, R.string.direct_password_invalid),
    INVALID_TOO_LONG(3, R.string.direct_password_too_long),
    INVALID_TOO_SHORT(4, R.string.direct_password_too_short),
    INVALID_MUST_USE_UPPER_LOWER_CASE(5, R.string.direct_password_must_user_upper_lower_case),
    INVALID_MUST_CONTAIN_ONE_SYMBOL(6, R.string.direct_password_must_contain_one_symbol),
    INVALID_TOO_SIMPLE(7, R.string.direct_password_too_simple),
    INVALID_ILLEGAL_CHARACTERS(8, R.string.direct_password_illegal_characters),
    INVALID_OUT_OF_RANGE(9, R.string.direct_password_invalid),
    INVALID_EXIST(10, R.string.direct_password_exist),
    ERROR_UNKNOWN(11, R.string.direct_password_invalid),
    ERROR_NULL_INPUT(12, R.string.direct_password_invalid),
    INVALID_CANNOT_REUSE(13, R.string.direct_password_cannot_reuse),
    INVALID_EXPIRED(14, R.string.direct_password_expired);

    /**
     * Wire code matched by fromCode; each constant has a distinct value from 0 to 14.
     */
    private int code;

    public int messageResId;


    private PasswordValidationResult(int v, int messageResId)
    {
        code = v;
        this.messageResId = messageResId;
    }

    public static PasswordValidationResult fromCode(int code)
    {
        PasswordValidationResult result = UNKNOWN;

        // Linear scan over all constants. A code with no match, such as 99, falls back to UNKNOWN,
        // while 7 returns INVALID_TOO_SIMPLE.
        for (PasswordValidationResult item : values())
        {
            if (item.code == code)
            {
                result = item;
                break;
            }
        }

        return result;
    }
}

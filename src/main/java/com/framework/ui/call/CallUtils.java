/*
 * Empty final class with no members; it appears only as a parameter type.
 */
package com.framework.ui.call;

public final class CallUtils
{

}

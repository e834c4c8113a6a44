package com.framework.core.serverapi.response;

/**
 * This is a placeholder class for the response package and the response package only
 */
public final class ResponsePlaceholder
{
}

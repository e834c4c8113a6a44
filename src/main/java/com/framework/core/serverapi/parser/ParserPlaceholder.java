package com.framework.core.serverapi.parser;

/**
 * This is a placeholder class for the parser package and the parser package only
 */
public final class ParserPlaceholder
{
}

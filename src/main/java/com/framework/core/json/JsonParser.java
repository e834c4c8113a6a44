package com.framework.core.json;

/**
 * Reads JSON for ResponseMapper. No caller reads anything from it yet.
 */
public final class JsonParser {
}

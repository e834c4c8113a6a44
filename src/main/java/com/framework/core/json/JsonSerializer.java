package com.framework.core.json;

/**
 * Writes JSON for ResponseMapper. No caller reads anything from it yet.
 */
public final class JsonSerializer {
}

package com.framework.core.common.config;

/**
 * Symmetric encryption of file contents under a string key.
 */
public interface CommonDependencies {
    byte[] encrypt(String key, byte[] data) throws Exception;

    byte[] decrypt(String key, byte[] data) throws Exception;
}

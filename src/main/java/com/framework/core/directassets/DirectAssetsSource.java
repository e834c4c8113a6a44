/*
 * Abstracts how one DirectAssetsData snapshot is obtained; the loader calls fetch once per load.
 */
package com.framework.core.directassets;

public interface DirectAssetsSource {

    DirectAssetsData fetch();
}

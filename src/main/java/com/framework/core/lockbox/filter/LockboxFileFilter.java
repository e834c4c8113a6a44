/*
 * Selects file ids from a DirectAssetsData status list. Each public method filters
 * data.fileStatuses with a private predicate through CollectionUtils.filter, then maps the kept
 * statuses to their id with CollectionUtils.map, so the output keeps the order of the status list.
 * The download and retrieve queries also take the ids already held locally and use them to exclude
 * or include entries, while the other two look only at each status.
 */
package com.framework.core.lockbox.filter;

import com.framework.core.directassets.DirectAssetsData;
import com.framework.core.function.Predicate;
import com.framework.core.function.Transformer;
import com.framework.core.util.CollectionUtils;

import java.util.List;

/**
 * Filters files in the LockBox
 */
public final class LockboxFileFilter {
	
	/**
	 * Returns ids of all files waiting to be deleted
	 */
	public static List<String> getDeletePendingIds(DirectAssetsData data) {
		List<DirectAssetsData.FileStatus> deletePending = CollectionUtils.filter(data.fileStatuses,
				(Predicate<DirectAssetsData.FileStatus>) status -> isDeletePending(status));
		return CollectionUtils.map(deletePending,
				(Transformer<DirectAssetsData.FileStatus, String>) deletePending2 -> getFileId(deletePending2));
	}
	
	private static boolean isDeletePending(DirectAssetsData.FileStatus status) {
		// Matches the exact, case-sensitive text "Delete Pending", so "delete pending" would not
		// match.
		return "Delete Pending".equals(status.statusDescription);
	}
	
	private static String getFileId(DirectAssetsData.FileStatus status) {
		return status.id;
	}
	
	/**
	 * Returns ids of files to be downloaded
	 */
	public List<String> getIdsToDownload(DirectAssetsData data, List<String> currentIds) {
		List<DirectAssetsData.FileStatus> toDownload = CollectionUtils.filter(data.fileStatuses,
				(Predicate<DirectAssetsData.FileStatus>) status -> needsDownload(currentIds, status));
		return CollectionUtils.map(toDownload,
				(Transformer<DirectAssetsData.FileStatus, String>) toDownload2 -> getRecordId(toDownload2));
	}
	
	private static String getRecordId(DirectAssetsData.FileStatus status) {
		return status.id;
	}
	
	/**
	 * Returns ids of available files
	 */
	public static List<String> getAvailableIds(DirectAssetsData data) {
		List<DirectAssetsData.FileStatus> deletePending = CollectionUtils.filter(data.fileStatuses,
				(Predicate<DirectAssetsData.FileStatus>) status -> isAvailable(status));
		return CollectionUtils.map(deletePending,
				(Transformer<DirectAssetsData.FileStatus, String>) deletePending2 -> getAvailableId(deletePending2));
	}
	
	private static boolean isAvailable(DirectAssetsData.FileStatus status) {
		return status.outdated;
	}
	
	private static String getAvailableId(DirectAssetsData.FileStatus status) {
		return status.id;
	}
	
	/**
	 * Returns ids of retrieved or viewed files
	 */
	public List<String> getIdsToRetrieve(DirectAssetsData data, List<String> currentIds) {
		List<DirectAssetsData.FileStatus> toDelete = CollectionUtils.filter(data.fileStatuses,
				(Predicate<DirectAssetsData.FileStatus>) status -> isRetrievedOrViewed(currentIds, status));
		return CollectionUtils.map(toDelete,
				(Transformer<DirectAssetsData.FileStatus, String>) toDelete2 -> getRecordIdOf(toDelete2));
	}
	
	private boolean isRetrievedOrViewed(List<String> fileIds, DirectAssetsData.FileStatus status) {
		boolean retrieved = "Retrieved".equals(status.statusDescription);
		boolean viewed = "Viewed".equals(status.statusDescription);
		// A retrieved or viewed status whose id is already in fileIds is dropped, so only such
		// files not yet held locally are returned.
		return (retrieved || viewed) && !fileIds.contains(status.id);
	}
	
	private static String getRecordIdOf(DirectAssetsData.FileStatus status) {
		return status.id;
	}
	
	/**
	 * Not pending deletion and not present locally, or explicitly pending download
	 */
	private boolean needsDownload(List<String> fileIds, DirectAssetsData.FileStatus status) {
		// Because && binds tighter than ||, this reads as (not delete pending and not held
		// locally) or download pending. A "Download Pending" file is therefore returned even when
		// its id is already in fileIds, and a "Delete Pending" file is never returned.
		return !"Delete Pending".equals(status.statusDescription) && !fileIds.contains(status.id)
				|| "Download Pending".equals(status.statusDescription);
	}
}

/*
 * Maps a file extension to a FileType through a fixed table filled once in the static block,
 * returning UNKNOWN for any extension not in the table.
 */
package com.framework.core.lockbox.filter;

import com.framework.core.lockbox.model.FileType;

import java.util.HashMap;
import java.util.Map;

public final class FileTypeMapper {
	
	private static Map<String, FileType> typeByExtension = new HashMap<>();
	
	static {
		typeByExtension.put("pdf", FileType.PDF);
		typeByExtension.put("png", FileType.PNG);
		typeByExtension.put("tif", FileType.TIF);
		typeByExtension.put("jpg", FileType.JPG);
		typeByExtension.put("txt", FileType.TXT);
	}
	
	public static FileType getFileType(String extension) {
		// Lower-casing lets "PDF" and "pdf" both map to PDF, and a null extension throws here.
		FileType type = typeByExtension.get(extension.toLowerCase());
		return type != null ? type : FileType.UNKNOWN;
	}
}

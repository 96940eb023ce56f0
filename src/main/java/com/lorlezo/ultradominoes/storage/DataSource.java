/*
 * Reads a text asset fully into memory through the platform asset loader that AssetManager holds.
 */
package com.lorlezo.ultradominoes.storage;

import com.lorlezo.ultradominoes.crash.ReportException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads text assets.
 */
public class DataSource {
	private final AssetManager assets;

	public DataSource(AssetManager assets) {
		this.assets = assets;
	}

	/**
	 * Returns the whole text asset at path, decoded as UTF-8.
	 * @throws ReportException wrapping the IOException when the asset is missing or unreadable
	 */
	public String readText(String path) throws ReportException {
		try (InputStream in = assets.getLoader().open(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			// Bytes are collected before decoding, so a UTF-8 character split across two 4096-byte
			// reads still decodes whole.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// The stream is closed by try-with-resources before the exception is wrapped.
			throw new ReportException(e);
		}
	}
}

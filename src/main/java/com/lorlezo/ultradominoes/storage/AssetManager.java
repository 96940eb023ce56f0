/*
 * Gives access to the platform asset loader and keeps the player's settings in settings.xml under
 * the files directory. Settings are written in two steps: saveProfile turns the profile into XML
 * at once, and flush writes the most recent XML, so several saves between flushes cost a single
 * write.
 */
package com.lorlezo.ultradominoes.storage;

import com.lorlezo.ultradominoes.chain.Settings2;
import com.lorlezo.ultradominoes.util.LogBuffer;
import com.lorlezo.ultradominoes.util.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The app's bundled assets and its saved settings file.
 */
public class AssetManager {
	private static final String SETTINGS_FILE = "settings.xml";
	private final LogBuffer log;
	/**
	 * filesDir and assets stay null until their setters run; readSettingsXml and flush need
	 * filesDir, and callers of getLoader need assets.
	 */
	private File filesDir;
	private android.content.res.AssetManager assets;
	/** The profile XML that flush writes; null when there is nothing to write. */
	private String pendingXml;

	public AssetManager(LogBuffer log) {
		this.log = log;
	}

	public void setFilesDir(File dir) {
		this.filesDir = dir;
	}

	public void setAssets(android.content.res.AssetManager assets) {
		this.assets = assets;
	}

	public android.content.res.AssetManager getLoader() {
		return assets;
	}

	/**
	 * Returns the root element of the saved settings, or null when there is no settings file or it
	 * cannot be read or parsed (the failure is logged).
	 */
	public Element readSettingsXml() {
		File file = new File(filesDir, SETTINGS_FILE);
		if (!file.isFile()) {
			return null;
		}
		try {
			// The whole file is read as UTF-8 before parsing, the same encoding that flush writes.
			String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			return XmlUtil.parse(xml).getDocumentElement();
		} catch (IOException | ParserConfigurationException | SAXException e) {
			log.logException(e);
			return null;
		}
	}

	/**
	 * Keeps the profile's XML for the next flush.
	 */
	public void saveProfile(Settings2 profile) {
		// A later save before flush replaces this XML, so only the newest profile is written.
		pendingXml = profile.toXml();
	}

	/**
	 * Writes the XML kept by saveProfile to the settings file as UTF-8. A failure is logged and
	 * the XML kept for the next flush.
	 */
	public void flush() {
		if (pendingXml == null) {
			return;
		}
		// FileOutputStream replaces the file's contents; a failure while closing the writer is
		// also caught below.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(filesDir, SETTINGS_FILE)), StandardCharsets.UTF_8)) {
			out.write(pendingXml);
		} catch (IOException e) {
			log.logException(e);
			return;
		}
		// Reached only when both the write and the close succeed.
		pendingXml = null;
	}
}

/*
 * Loads a key=value dictionary for a locale, falling back to the part before '_'; for example,
 * "pt_BR" falls back to "pt". translate returns the term itself when there is no entry.
 * getLanguage stays "" if nothing loaded.
 */
package com.lorlezo.ultradominoes.util;

import com.lorlezo.ultradominoes.crash.ReportException;
import com.lorlezo.ultradominoes.storage.DataSource;

import java.util.HashMap;
import java.util.Map;

public class Localizer {
	private final Map<String, String> strings;
	private String language;
	
	public Localizer(String language, DataSource dataSource) {
		this.strings = new HashMap<String, String>();
		this.language = "";
		if (language != null && language.length() != 0) {			
			if (!loadDictionary(language, dataSource)) {
				loadDictionary(language.split("_")[0], dataSource);
			}
		}
	}
	
	private boolean loadDictionary(String language, DataSource dataSource) {
		try {
			String path = "data/i8ln/" + language + ".dat";
			String contents = dataSource.readText(path);
			String[] lines = contents.split("\n");
			for (String line : lines) {
				// Split on '=' unless it is escaped with a backslash
				String[] parts = line.split("(?<!\\\\)=");
				if (parts.length == 2) {
					strings.put(parts[0], parts[1]);
				}
			}				
			this.language = (language.equals("ms")) ? "in" : language;
			return true;
		} catch (ReportException e) {
			System.out.println("No dictionary for " + language);
			return false;
		}
	}
	
	public String getLanguage() {
		return language;
	}
	
	public String translate(String term) {
		String string = strings.get(term);
		if (string != null) {
			return string;
		}
		return term;
	}
	
}

/*
 * Keeps the player's preferences and win and loss counts, reads them from a DOM element through
 * XmlUtil and writes them back as an XML string that uses the same element names. load overwrites
 * the saved fields and then counts the current startup, so a later toXml call writes the raised
 * count. recordResult changes only the counters, which persist on the next toXml.
 */
package com.lorlezo.ultradominoes.chain;

import com.lorlezo.ultradominoes.util.XmlUtil;
import org.w3c.dom.Element;

/*
 * Holder for in-game settings, which persist across sessions.
 */
public class Settings2 {
  private boolean firstRun = true;
  private String playerName = "Player";
  /**
   * A fresh object with no saved data counts the current run as its first startup.
   */
  private int startups = 1;
  private int wins, losses, backgroundTheme, dominoTheme;
  private String avatarName;

  public int getBackgroundTheme() {
    return backgroundTheme;
  }

  public int getDominoTheme() {
    return dominoTheme;
  }

  public String getAvatarName() {
    return avatarName;
  }

  public String getPlayerName() {
    return playerName;
  }

  public int getStartups() {
    return startups;
  }

  public boolean isFirstRun() {
    return firstRun;
  }

  public void setFirstRun(boolean firstRun) {
    this.firstRun = firstRun;
  }

  public void load(Element element) {
    firstRun = XmlUtil.getBoolean("first_run", element);
    startups = XmlUtil.getInt("startups", element);
    playerName = XmlUtil.getChildText("player_name", element);
    // An empty saved name falls back to "Player", but a null name stays null, and toXml then
    // leaves out the player_name element.
    if (playerName != null && playerName.length() == 0) {
      playerName = "Player";
    }
    wins = XmlUtil.getInt("wins", element);
    losses = XmlUtil.getInt("losses", element);
    backgroundTheme = XmlUtil.getInt("background_theme", element);
    dominoTheme = XmlUtil.getInt("domino_theme", element);
    // The count is raised after reading, so a saved value of 4 becomes 5 for this session and is
    // written back as 5.
    startups++;
  }

  /**
   * True counts a win, false counts a loss.
   */
  public void recordResult(boolean forSelf) {
    if (forSelf) {
      wins++;
    } else {
      losses++;
    }
  }

  public void setAvatarName(String avatarName) {
    this.avatarName = avatarName;
  }

  public void setPlayerName(String playerName) {
    this.playerName = playerName;
  }

  /* Escape markup characters so free text cannot break the saved document. */
  private static String escapeXml(String text) {
    // & must be replaced first, or the & in the later &lt; and &gt; would be escaped again; e.g.
    // a<b&c becomes a&lt;b&amp;c.
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  public String toXml() {
    StringBuilder XML = new StringBuilder();
    // Element names match the ones load reads, so the output can be parsed back into another
    // Settings2.
    XML.append("<settings>");
    XML.append("<first_run>");
    XML.append(firstRun);
    XML.append("</first_run>");
    XML.append("<startups>");
    XML.append(startups);
    XML.append("</startups>");
    if (playerName != null) {
      XML.append("<player_name>");
      XML.append(escapeXml(playerName));
      XML.append("</player_name>");
    }
    XML.append("<background_theme>");
    XML.append(backgroundTheme);
    XML.append("</background_theme>");
    XML.append("<domino_theme>");
    XML.append(dominoTheme);
    XML.append("</domino_theme>");
    XML.append("<wins>");
    XML.append(wins);
    XML.append("</wins>");
    XML.append("<losses>");
    XML.append(losses);
    XML.append("</losses>");
    XML.append("</settings>");
    return XML.toString();
  }
}

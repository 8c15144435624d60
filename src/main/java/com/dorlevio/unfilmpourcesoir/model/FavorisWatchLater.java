/*
 * Models one saved movie or series entry, for a type held in FavoriteManager.FAVORITE_TYPE. For
 * series it also tracks season numbers and seen episodes stored as strings. getMap turns the entry
 * into the key/value map written to Firestore. The seen-episode list feeds isEpisodeSeen and
 * isSeasonAllEpisodesSeen.
 */
package com.dorlevio.unfilmpourcesoir.model;

import com.google.firebase.firestore.FieldValue;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager;
import com.dorlevio.unfilmpourcesoir.manager.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavorisWatchLater {
  private FavoriteManager.FAVORITE_TYPE type;
  private String userId;
  private String tmdId;
  private String title;
  private String posterPath;
  private String backdropPath;
  private String releaseDate;
  private List<Integer> seasons;
  private List<String> episodes;
  private boolean isSeen;

  /**
   * Both seasons and episodes start as empty lists, so the add and lookup methods work at once.
   * The userId argument is stored but is not used by getMap.
   */
  public FavorisWatchLater(FavoriteManager.FAVORITE_TYPE type, String userId, String tmdId, String title, String posterPath, String backdropPath, String releaseDate, boolean isSeen) {
    this.type = type;
    this.userId = userId;
    this.tmdId = tmdId;
    this.title = title;
    this.posterPath = posterPath;
    this.backdropPath = backdropPath;
    this.releaseDate = releaseDate;
    this.isSeen = isSeen;
    this.seasons = new ArrayList<>();
    this.episodes = new ArrayList<>();
  }

  public FavoriteManager.FAVORITE_TYPE getType() {
    return type;
  }

  public void setType(FavoriteManager.FAVORITE_TYPE type) {
    this.type = type;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getTmdId() {
    return tmdId;
  }

  public void setTmdId(String tmdId) {
    this.tmdId = tmdId;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getPosterPath() {
    return posterPath;
  }

  public void setPosterPath(String posterPath) {
    this.posterPath = posterPath;
  }

  public String getBackdropPath() {
    return backdropPath;
  }

  public void setBackdropPath(String backdropPath) {
    this.backdropPath = backdropPath;
  }

  public String getReleaseDate() {
    return releaseDate;
  }

  public void setReleaseDate(String releaseDate) {
    this.releaseDate = releaseDate;
  }

  public boolean isSeen() {
    return isSeen;
  }

  public void setSeen(boolean seen) {
    isSeen = seen;
  }

  public Map<String, Object> getMap() {
    Map<String, Object> map = new HashMap<>();
    // The userId comes from SessionManager, not the field, and is null when nobody is signed in.
    map.put("userId", SessionManager.getInstance().getUserId());
    // String.valueOf on a String picks the Object overload, so a null tmdId is written as the text
    // "null".
    map.put("tmdId", String.valueOf(tmdId));
    // The type must be non-null, or toString throws a NullPointerException.
    map.put("type", type.toString());
    map.put("title", title);
    map.put("posterPath", posterPath);
    map.put("backdropPath", backdropPath);
    map.put("releaseDate", releaseDate);
    map.put("isSeen", isSeen);
    // FieldValue.serverTimestamp is a placeholder that Firestore replaces with the server time on
    // write.
    map.put("timestamp", FieldValue.serverTimestamp());
    // Seasons and episodes are written only for SERIE entries, and episodes go under the key
    // "episodes_seen".
    if (type == FavoriteManager.FAVORITE_TYPE.SERIE) map.put("seasons", seasons);
    if (type == FavoriteManager.FAVORITE_TYPE.SERIE) map.put("episodes_seen", episodes);
    return map;
  }

  public void addSeason(Integer seasonNumber) {
    seasons.add(seasonNumber);
  }

  /**
   * Replaces the list reference. Passing null makes later addSeason calls throw.
   */
  public void setSeasons(List<Integer> seasons) {
    this.seasons = seasons;
  }

  public List<Integer> getSeasons() {
    return seasons;
  }

  public void addEpisode(String episode) {
    episodes.add(episode);
  }

  /**
   * Appends without removing duplicates.
   */
  public void addEpisodes(List<String> newEpisodes) {
    episodes.addAll(newEpisodes);
  }

  public List<String> getEpisodes() {
    return episodes;
  }

  /**
   * Replaces the list reference. A null list makes addEpisode, isEpisodeSeen and
   * isSeasonAllEpisodesSeen throw.
   */
  public void setEpisodes(List<String> episodes) {
    this.episodes = episodes;
  }

  /**
   * Needs an exact match of the whole episode string.
   */
  public boolean isEpisodeSeen(String episode) {
    return episodes.contains(episode);
  }

  /**
   * Counts the episodes whose string starts with season + "_". For example, episodes "2_1" and "2_2"
   * with season "2" and max 2 give true. A max of 0 or less always gives false.
   */
  public boolean isSeasonAllEpisodesSeen(String season, int max) {
    int size = 0;
    for (String episode : episodes) {
      // The "_" in the prefix keeps season "1" from matching episodes such as "10_3".
      if (episode.startsWith(season + "_")) {
        size++;
      }
    }
    return max > 0 && size == max;
  }
}

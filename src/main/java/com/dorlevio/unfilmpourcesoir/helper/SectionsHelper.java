/*
 * Turns the first Firestore document of a result into Section objects. It reads that document's
 * "sections" array and, for each entry, the name, type, rail type, position and "items" list. Each
 * item becomes a Movie through DocumentFSHelper's getters, so missing fields become 0, "" or
 * false. A null or empty input list, or a first document without "sections", gives an empty list.
 */
package com.dorlevio.unfilmpourcesoir.helper;

import com.google.firebase.firestore.DocumentSnapshot;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.model.Section;
import com.dorlevio.unfilmpourcesoir.model.Statistics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SectionsHelper {

    public static List<Section> parseData(List<DocumentSnapshot> sectionsDocument) {
        List<Section> sections = new ArrayList<>();
        if (sectionsDocument != null && sectionsDocument.size() > 0) {
            // Only the first snapshot is read; any later documents are ignored.
            if (sectionsDocument.get(0).getData().containsKey("sections")) {
                // The cast is unchecked, so each entry is taken as a map only when the loop
                // reaches it.
                for (Map<String, Object> sectionDoc : (List<Map<String, Object>>) sectionsDocument.get(0).getData().get("sections")) {
                    String name = DocumentFSHelper.getStringField(sectionDoc, "name");
                    String type = DocumentFSHelper.getStringField(sectionDoc, "type");
                    String railType = DocumentFSHelper.getStringField(sectionDoc, "rail_type");
                    int position = DocumentFSHelper.getIntField(sectionDoc, "position");
                    List<Movie> items = new ArrayList<>();
                    // A section without "items" gets an empty list, not null.
                    if (sectionDoc.containsKey("items")) {
                        for (Map<String, Object> item : (List<Map<String, Object>>) sectionDoc.get("items")) {
                            // A missing "isSerie" reads as false, so the item is built as a movie.
                            Movie movie = new Movie(DocumentFSHelper.getBoolean(item, "isSerie"));
                            movie.setBackdropPath(DocumentFSHelper.getStringField(item, "backdrop_path"));
                            movie.setDescription(DocumentFSHelper.getStringField(item, "overview"));
                            movie.setPosterPath(DocumentFSHelper.getStringField(item, "poster_path"));
                            // Movies take their date from "release_date" and series from
                            // "air_date"; the other key is not read.
                            if (!movie.isSeries()) {
                                movie.setReleaseDate(DocumentFSHelper.getStringField(item, "release_date"));
                            } else {
                                movie.setReleaseDate(DocumentFSHelper.getStringField(item, "air_date"));
                            }
                            movie.setTitle(DocumentFSHelper.getStringField(item, "title"));
                            // tmdbId goes through getIntField, so the string "550" becomes 550 and
                            // a Long is narrowed.
                            movie.setTmdbId(DocumentFSHelper.getIntField(item, "tmdbId"));
                            // vote_average may be a Double, a Long or a numeric string; anything
                            // else gives 0.0.
                            movie.setStats(new Statistics(DocumentFSHelper.getDoubleField(item, "vote_average"), DocumentFSHelper.getIntField(item, "vote_count")));
                            movie.setEpisode(DocumentFSHelper.getIntField(item, "episode"));
                            movie.setSeason(DocumentFSHelper.getIntField(item, "season"));
                            movie.setNumberOfEpisodes(DocumentFSHelper.getIntField(item, "number_of_episodes"));
                            movie.setNumberOfSeasons(DocumentFSHelper.getIntField(item, "number_of_seasons"));
                            items.add(movie);
                        }
                    }
                    // Sections keep their document order; position is stored but the list is not
                    // sorted here.
                    Section section = new Section(name, type, position, items, railType);
                    sections.add(section);
                }
            }
        }
        return sections;
    }
}

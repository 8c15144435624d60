/*
 * Wraps a search hit so the floating search view can list it as a suggestion and the app can turn
 * it into a Movie or a Cast. Because SearchSuggestion is Parcelable, writeToParcel and CREATOR
 * must stay in step: seven values are written in one order and read back in that order into the
 * seven-argument constructor.
 */
package com.dorlevio.unfilmpourcesoir.model;

import android.os.Parcel;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

/**
 * One search result (movie, tv or person), shown as a suggestion and in the result grid. The id
 * is the TMDB id as text. A person's title and poster path are its name and profile path.
 */
public class SearchResponse implements SearchSuggestion {

    private String id;
    private String title;
    private String name;
    private String posterPath;
    private String profilePath;
    private String backdropPath;
    private String mediaType;
    private double voteAverage;
    /**
     * Never null: it starts empty and setReleaseDate turns null into empty, so callers can compare
     * it without checks.
     */
    private String releaseDate = "";

    public SearchResponse(String id, String title, String posterPath, String mediaType) {
        this.id = id;
        this.title = title;
        // name and profilePath mirror the title and poster, so one constructor serves movie and
        // person hits alike.
        this.name = title;
        this.posterPath = posterPath;
        this.profilePath = posterPath;
        // A null media type becomes empty so toMovie's equals call cannot throw; such a hit is
        // then treated as not a series.
        this.mediaType = mediaType != null ? mediaType : "";
    }

    public SearchResponse(String id, String title, String posterPath, String backdropPath, String mediaType, double voteAverage, String releaseDate) {
        this(id, title, posterPath, mediaType);
        this.backdropPath = backdropPath;
        this.voteAverage = voteAverage;
        setReleaseDate(releaseDate);
    }

    public Movie toMovie() {
        // Only "tv" marks a series; "movie", "person" or "" give a film.
        Movie movie = new Movie(mediaType.equals("tv"));
        // The id must be numeric text: "550" gives 550, while any other text makes parseInt throw
        // NumberFormatException.
        movie.setTmdbId(Integer.parseInt(id));
        movie.setTitle(title);
        movie.setPosterPath(posterPath);
        movie.setBackdropPath(backdropPath);
        movie.setReleaseDate(releaseDate);
        return movie;
    }

    public Cast toCast() {
        return new Cast(Integer.parseInt(id), name, profilePath);
    }

    @Override
    public String getBody() { return title; }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getName() { return name; }
    public String getPosterPath() { return posterPath; }
    public String getProfilePath() { return profilePath; }
    public String getMediaType() { return mediaType; }
    public double getVoteAverage() { return voteAverage; }

    public String getReleaseDate() { return releaseDate; }
    public void setReleaseDate(String releaseDate) { this.releaseDate = releaseDate != null ? releaseDate : ""; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // name and profilePath are not written; on reading, the constructor rebuilds them from
        // title and posterPath, which matches because they were copies.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(posterPath);
        dest.writeString(backdropPath);
        dest.writeString(mediaType);
        dest.writeDouble(voteAverage);
        dest.writeString(releaseDate);
    }

    public static final Creator<SearchResponse> CREATOR = new Creator<SearchResponse>() {
        @Override
        public SearchResponse createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads happen in write order: id,
            // title, posterPath, backdropPath, mediaType, voteAverage, releaseDate.
            return new SearchResponse(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readDouble(), in.readString());
        }

        @Override
        public SearchResponse[] newArray(int size) { return new SearchResponse[size]; }
    };
}

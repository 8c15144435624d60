package com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response;

import com.dorlevio.unfilmpourcesoir.model.Cast;
import com.dorlevio.unfilmpourcesoir.model.Crew;

import java.io.Serializable;
import java.util.List;

/**
 * Cast and crew credits, of a title or of a person. Cached in Firestore inside a season.
 */
public class TMDBCreditsResponse implements Serializable {

    private List<Cast> cast;
    private List<Crew> crew;

    public TMDBCreditsResponse() { }

    public List<Cast> getCast() { return cast; }
    public void setCast(List<Cast> cast) { this.cast = cast; }

    public List<Crew> getCrew() { return crew; }
    public void setCrew(List<Crew> crew) { this.crew = crew; }
}

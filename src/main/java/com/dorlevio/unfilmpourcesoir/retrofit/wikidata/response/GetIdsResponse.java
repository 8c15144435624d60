/*
 * Gson maps the SPARQL JSON layout: results.bindings is the list of rows, and each bound variable
 * is an object whose value field holds the string.
 */
package com.dorlevio.unfilmpourcesoir.retrofit.wikidata.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A WikiData SPARQL JSON answer: one binding per title, with its IMDb and AlloCiné ids.
 */
public class GetIdsResponse {

    private Results results;

    public Results getResults() { return results; }

    public static class Results {
        private List<Binding> bindings;

        public List<Binding> getBindings() { return bindings; }
    }

    public static class Binding {
        @SerializedName("allocine_id")
        private Value allocineId;
        private Value imdbId;

        public Value getAllocineId() { return allocineId; }
        public Value getImdbId() { return imdbId; }
    }

    public static class Value {
        private String value;

        public String getValue() { return value; }
    }
}

/*
 * Builds percent-encoded query text that looks records up by a list of ids, ready to embed in a
 * URL. Each method wraps every id in single quotes and appends them, with nothing in between, into
 * the query's VALUES block. The first method binds the ids to one variable and the other two bind
 * them to another. The third also uses different class and property identifiers in its match
 * pattern.
 */
package com.dorlevio.unfilmpourcesoir.helper;

import java.util.List;

public class WikiDataHelper
{
    public static String getAllocineRequest(List<String> allocinePagesList){

        // An empty list leaves the VALUES block empty. Ids go in unchanged, so a, b becomes
        // 'a''b'.
        String queryString = "";

        for (String allocineID : allocinePagesList) {
            queryString += "'" + allocineID + "'";
        }

        String query =
                "SELECT%20DISTINCT%20%3FimdbId%20%3Fallocine_id%20%3FtmdbId%0A" +
                "WHERE%20%7B%0A" +
                "%20%20%20%20%20%20%20%20VALUES%20%3Fallocine_id%20%7B" + queryString + "%7D%0A" +
                "%20%20%20%20%20%20%20%20%3Ffilm%20wdt%3AP31%20wd%3AQ11424%0A" +
                "%20%20%20%20%20%20%20%20%3Bwdt%3AP345%20%3FimdbId%0A" +
                "%20%20%20%20%20%20%20%20%3Bwdt%3AP4947%20%3FtmdbId%0A" +
                "%20%20%20%20%20%20%20%20%3Bwdt%3AP1265%20%3Fallocine_id%20.%0A" +
                "%7D";

        return query;
    }

    public static String getTMDBRequest(List<String> tmdbIds){

        String queryString = "";

        for (String tmdbId : tmdbIds) {
            queryString += "'" + tmdbId + "'";
        }

        String query =
                "SELECT%20DISTINCT%20%3FimdbId%20%3Fallocine_id%20%3FtmdbId%0A" +
                        "WHERE%20%7B%0A" +
                        "%20%20%20%20%20%20%20%20VALUES%20%3FtmdbId%20%7B" + queryString + "%7D%0A" +
                        "%20%20%20%20%20%20%20%20%3Ffilm%20wdt%3AP31%20wd%3AQ11424%0A" +
                        "%20%20%20%20%20%20%20%20%3Bwdt%3AP345%20%3FimdbId%0A" +
                        "%20%20%20%20%20%20%20%20%3Bwdt%3AP4947%20%3FtmdbId%0A" +
                        "%20%20%20%20%20%20%20%20%3Bwdt%3AP1265%20%3Fallocine_id%20.%0A" +
                        "%7D";

        return query;
    }

    public static String getTMDBSerieRequest(List<String> tmdbIds){

        String queryString = "";

        for (String tmdbId : tmdbIds) {
            queryString += "'" + tmdbId + "'";
        }

        // Differs from getTMDBRequest only in the identifiers of the match pattern.
        String query =
                "SELECT%20DISTINCT%20%3FimdbId%20%3Fallocine_id%20%3FtmdbId%0A" +
                        "WHERE%20%7B%0A" +
                        "%20%20%20%20%20%20%20%20VALUES%20%3FtmdbId%20%7B" + queryString + "%7D%0A" +
                        "%20%20%20%20%20%20%20%20%3Ffilm%20wdt%3AP31%20wd%3AQ5398426%0A" +
                        "%20%20%20%20%20%20%20%20%3Bwdt%3AP345%20%3FimdbId%0A" +
                        "%20%20%20%20%20%20%20%20%3Bwdt%3AP4983%20%3FtmdbId%0A" +
                        "%20%20%20%20%20%20%20%20%3Bwdt%3AP1267%20%3Fallocine_id%20.%0A" +
                        "%7D";

        return query;
    }
}
